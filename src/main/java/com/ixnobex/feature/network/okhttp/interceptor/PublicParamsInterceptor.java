/*
 * For POST requests with a form body, merges the global public parameters with the form's own
 * fields and lets a processor add more. It then rebuilds the form with the keys in sorted order.
 * Other requests pass through. A form field with the same name as a public parameter replaces it.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.util.Log;

import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.ParamsProcessor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加公共参数，支持自定义参数选项
 *
 */
public final class PublicParamsInterceptor implements Interceptor {

    /**
     * The processor may be null. In that case the first of the config's common post-processors is
     * used instead.
     */
    private ParamsProcessor paramsProcessor;

    public PublicParamsInterceptor(ParamsProcessor paramsProcessor) {
        this.paramsProcessor = paramsProcessor;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equals("POST")) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                if (request.url() != null){
                    request.url().uri();
                }

                // The TreeMap keeps keys sorted, so the rebuilt form lists fields alphabetically.
                // For example, public a=1 with form b=2 gives the body a=1&b=2.
                Map<String, String> allParams = new TreeMap<>(NetConfig.getPublicParams());
                if (allParams == null){
                    allParams = new TreeMap<>();
                }

                FormBody oldBody = (FormBody) body;
                // The charset is taken from the old form's content type, or null when that type
                // names none.
                FormBody.Builder builder = new FormBody.Builder(oldBody.contentType().charset((Charset) null));
                boolean hasNewParams = false;
                for (int i = 0; i < oldBody.size(); i++) {
                    // Form fields are put after the public parameters, so a form value wins for
                    // any shared name.
                    allParams.put(oldBody.name(i), oldBody.value(i));
                }
                // 添加新的参数
                if (paramsProcessor != null) {
                    request.url().uri().toASCIIString();
                    // A true result means the processor added parameters, and the common
                    // post-processors are then skipped.
                    hasNewParams = paramsProcessor.process(allParams);
                }
                if (!hasNewParams) {
                    // This list is iterated without a null check. An empty list adds nothing.
                    List<ParamsProcessor> commonPostProcessors = NetConfig.getConfig().getParamsPostProcessors();
                    Iterator<ParamsProcessor> iterator = commonPostProcessors.iterator();
                    while (iterator.hasNext()) {
                        ParamsProcessor item = iterator.next();
                        // 只使用第一个处理器
                        item.process(allParams);
                        break;
                    }
                }
                Set<String> keys = allParams.keySet();
                for (String key : keys) {
                    String value = allParams.get(key);
                    // Entries with a null value are left out of the form and only logged.
                    if (key != null && value != null) {
                        builder.add(key, value);
                    } else {
                        Log.e("PublicParams", "param value is null");
                    }
                }

                // The method is kept and only the body is replaced.
                Request newRequest = request.newBuilder().method(request.method(), builder.build()).build();
                return chain.proceed(newRequest);
            } else {
                return chain.proceed(request);
            }
        } else {
            return chain.proceed(request);
        }
    }
}
