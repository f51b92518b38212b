/*
 * Holds the network layer's settings, which can only be built through the nested Builder because
 * the constructor is private and the outer class has getters only. The Builder's chained config
 * methods collect values. build() then requires a ParamProvider, copies each field across, and
 * fills in the decoder from ContentEncryptor.getService() when response decoding is on and no
 * CipherService was set. The three lists are handed over by reference, not copied. Log-report
 * values are only set through configLogReport, which also turns log reporting on.
 */
package com.ixnobex.feature.network.publish.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixnobex.feature.base.host.CipherService;
import com.ixnobex.feature.base.publish.crypto.ContentEncryptor;
import com.ixnobex.feature.network.okhttp.ParamsProcessor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class AppNetConfig {

    private String appIdentity;

    /**
     * Taken from the Builder, where it starts as true. When it is true, build() has already filled
     * in dataCrypto with the default service if the caller configured none.
     */
    private boolean decodeRespEnable; // 默认true

    /**
     * Becomes true only through Builder.configLogReport. No Builder method turns it off again once
     * it is set.
     */
    private boolean logReportEnable; // 默认false

    private CipherService dataCrypto;

    private ParamProvider paramProvider;

    private CrashReporter crashReporter;

    private List<String> cacheFilterParams;

    private List<Interceptor> commonInterceptors;

    private boolean enableDebug;

    private boolean enableAddSign;//客户端是否要添加校验值

    private String logReportHost;
    private String logReportApi;
    /**
     * In seconds, per configLogReport. NetLogHelper multiplies it by 1000 before comparing it with
     * elapsed milliseconds.
     */
    private int logIntervalTime; // 日志上报间隔
    /**
     * Compared in NetLogHelper against a random value from 1 to 100. A batch is sent when that
     * value is at or below this number, so 0 sends nothing and 100 or more sends every batch.
     */
    private int logReportPercent; // 日志上报百分比百分比

    /**
     * The Builder starts this list as an empty ArrayList and skips entries already present, so a
     * built config has a non-null list with no equal duplicates.
     */
    private List<ParamsProcessor> iParamsPostProcessors;

    private AppNetConfig() {
    }

    public String getAppIdentity() {
        return appIdentity;
    }

    public List<String> getCacheFilterParams() {
        return cacheFilterParams;
    }

    /**
     * Null unless Builder.customInterceptors was called with a non-null list, so callers must
     * check before iterating.
     */
    @Nullable
    public List<Interceptor> getCommonInterceptors() {
        return commonInterceptors;
    }

    public boolean isDecodeRespEnable() {
        return decodeRespEnable;
    }

    public boolean isLogReportEnable() {
        return logReportEnable;
    }

    public CipherService getDataCrypto() {
        return dataCrypto;
    }

    public ParamProvider getParamProvider() {
        return paramProvider;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public int getLogIntervalTime() {
        return logIntervalTime;
    }

    public int getLogReportPercent() {
        return logReportPercent;
    }

    public String getLogReportHost() {
        return logReportHost;
    }

    public String getLogReportApi() {
        return logReportApi;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public boolean isEnableAddSign() {
        return enableAddSign;
    }

    public List<ParamsProcessor> getParamsPostProcessors() {
        return iParamsPostProcessors;
    }

    /**
     * Every setter returns the same Builder, so calls can be chained in any order before build().
     * Calls that touch the same field follow last-call-wins, except configDecoder, which ignores
     * null.
     */
    public static final class Builder {
        private boolean decodeRespEnable = true;
        private boolean logReportEnable = false;

        private CipherService dataCrypto;

        private ParamProvider paramProvider;

        private CrashReporter crashReporter;

        private List<String> cacheFilterParams;

        private List<Interceptor> commonInterceptors;

        private boolean enableDebug;

        /**
         * Defaults to true in the Builder, while the outer field's Java default is false. A config
         * only gets the true default when it is made through build().
         */
        private boolean enableAddSign = true;//客户端是否要添加校验值

        private String logReportHost;
        private String logReportApi;

        private int logIntervalTime;
        private int logReportPercent; // 百分比

        private List<ParamsProcessor> iParamsPostProcessors = new ArrayList<>();

        private String appIdentity;

        public Builder(String appIdentity) {
            this.appIdentity = appIdentity;
        }

        /**
         * 配置公共参数提供者
         */
        public final Builder configParamProvider(ParamProvider paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }

        /**
         * 配置日志上报
         *
         * @param logIntervalTime 上报间隔，单位 s
         * @param logReportPercent      上报百分比
         * @param logReportHost   上报Host
         * @param logReportApi    上报Api
         */
        public final Builder configLogReport(int logIntervalTime, int logReportPercent, String logReportHost, String logReportApi) {
            // TextUtils.isEmpty treats both null and "" as empty, so an empty string is also
            // rejected with NullPointerException. A failed call leaves logReportEnable unchanged.
            if (TextUtils.isEmpty(logReportHost) || TextUtils.isEmpty(logReportApi)) {
                throw new NullPointerException("The logReportHost or logReportApi can't be null!");
            }
            this.logReportEnable = true;
            this.logIntervalTime = logIntervalTime;
            this.logReportPercent = logReportPercent;
            this.logReportHost = logReportHost;
            this.logReportApi = logReportApi;
            return this;
        }

        /**
         * 配置{@link CipherService}
         * 如果没有配置此处且需要解码，则使用默认实现
         */
        public final Builder configDecoder(CipherService decoder) {
            // A null decoder is ignored, which keeps any earlier decoder and flag. A non-null one
            // forces decoding back on. For example, configDecodeResp(false) followed by
            // configDecoder(x) ends with decoding enabled, while the reverse order keeps x but
            // disables decoding.
            if (decoder == null) {
                return this;
            }
            this.decodeRespEnable = true;
            this.dataCrypto = decoder;
            return this;
        }

        /**
         * 是否解码接收的资源
         * 默认 true
         * 如果配置了{@link #configDecoder(CipherService)}, 此处则默认为true
         */
        public final Builder configDecodeResp(boolean decodeRespEnable) {
            this.decodeRespEnable = decodeRespEnable;
            return this;
        }

        /**
         * 配置{@link CrashReporter}
         */
        public final Builder configCrashReporter(CrashReporter crashReporter) {
            this.crashReporter = crashReporter;
            return this;
        }

        /**
         * 用于配置 缓存时需要过滤掉的参数
         */
        public final Builder configCacheFilterParams(List<String> filterParams) {
            this.cacheFilterParams = filterParams;
            return this;
        }

        /**
         * 添加自定义拦截器
         */
        public final Builder customInterceptors(List<Interceptor> interceptors) {
            this.commonInterceptors = interceptors;
            return this;
        }

        /**
         * 是否是debug
         */
        public final Builder enableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        /**
         * 客户端是否要添加校验值
         */
        public final Builder enableAddSign(boolean enableSign) {
            this.enableAddSign = enableSign;
            return this;
        }

        /**
         * 添加通用参数处理器，已添加过的不再重复添加
         */
        public final Builder addParamsPostProcessor(ParamsProcessor paramsProcessor) {
            // Uses List.contains, so duplicates are judged by equals(). A null processor can be
            // added once.
            if (!iParamsPostProcessors.contains(paramsProcessor)) {
                iParamsPostProcessors.add(paramsProcessor);
            }
            return this;
        }

        public final AppNetConfig build() {

            // ParamProvider is the only mandatory setting. Nothing is built until one is
            // configured.
            if (paramProvider == null) {
                throw new IllegalArgumentException("ParamProvider is null");
            }
            AppNetConfig appNetConfig = new AppNetConfig();
            appNetConfig.appIdentity = this.appIdentity;
            appNetConfig.decodeRespEnable = this.decodeRespEnable;
            appNetConfig.logReportEnable = this.logReportEnable;
            appNetConfig.logIntervalTime = this.logIntervalTime;
            appNetConfig.logReportPercent = this.logReportPercent;
            appNetConfig.logReportHost = this.logReportHost;
            appNetConfig.logReportApi = this.logReportApi;
            appNetConfig.paramProvider = this.paramProvider;
            appNetConfig.crashReporter = this.crashReporter;
            appNetConfig.dataCrypto = this.dataCrypto;
            appNetConfig.cacheFilterParams = this.cacheFilterParams;
            appNetConfig.commonInterceptors = this.commonInterceptors;
            appNetConfig.enableDebug = this.enableDebug;
            appNetConfig.enableAddSign = this.enableAddSign;
            // The built config shares this list object with the Builder. Calling
            // addParamsPostProcessor on the same Builder after build() also changes that config's
            // list.
            appNetConfig.iParamsPostProcessors = this.iParamsPostProcessors;

            // The fallback only applies while decoding is enabled. With configDecodeResp(false)
            // and no decoder, dataCrypto stays null.
            if (appNetConfig.decodeRespEnable) {
                if (appNetConfig.dataCrypto == null) {
                    appNetConfig.dataCrypto = ContentEncryptor.getService();
                }
            }

            return appNetConfig;
        }
    }
}
