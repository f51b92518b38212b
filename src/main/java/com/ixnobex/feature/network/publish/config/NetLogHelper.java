/*
 * Tallies per-API request outcomes in a SharedPreferences file and uploads them in batches. logNet
 * queues a TaskRunner task that reads the apikey's stored counters as a comma-separated string,
 * rebuilds a NetLog, bumps it, writes it back and calls check(). check() opens a time window on
 * the first record it sees. Once the window is longer than the configured interval, uploadLog()
 * turns each stored key into a Front, serializes the list with Gson, sends it if the sampling roll
 * allows, and then wipes the file. Settings are read from NetConfig.getConfig() at each use.
 */
package com.ixnobex.feature.network.publish.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.UrlUtils;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.ixnobex.library.base.AppContextHolder;
import com.ixnobex.library.base.prefs.PrefsUtil;
import com.ixnobex.library.base.util.thread.TaskRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 用于收集网络请求的汇总结果，并周期上报.
 */
public class NetLogHelper {

    private final static String TAG = "NetLogHelper1";

    private static String appVer;

    private static final String NET_LOG_PREF_NAME = "NET_LOG_PREF_NAME";

    private static final String KEY_FIRST_LOG_TIME = "KEY_FIRST_LOG_TIME";

    /**
     * Start of the current batching window in epoch milliseconds, where 0 means no window is open.
     * It is stored in the same preferences file as the per-API counters, so uploadLog must skip
     * its key.
     */
    private long firstLogTime;

    private SharedPreferences preference;

    private NetLogHelper() {
        // Runs when NetLog's static field is initialized, so the application context must already
        // be available the first time NetLog is touched.
        preference = PrefsUtil.getSharedPreferences(AppContextHolder.getContext(), NET_LOG_PREF_NAME);
        firstLogTime = preference.getLong(KEY_FIRST_LOG_TIME, 0); //第一次存储一条记录的时间
    }

    /**
     * The single instance lives in NetLog's static field and is created on the first use of the
     * NetLog class.
     */
    public static NetLogHelper getInstance() {
        return NetLog.instance;
    }

    /**
     * One API's counters. Gson serializes the annotated fields, and zero counters drop out of the
     * JSON through IntIgnoreZeroAdapter.
     */
    public static class NetLog {

        private static NetLogHelper instance = new NetLogHelper();

        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_fail")
        public int sum_fail; // 请求失败

        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_succ")
        public int sum_succ; // 请求成功

        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_error")
        public int sum_error; // 代码报错失败

        /**
         * 耗时200hao 以下
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt200")
        public int sum_rt200;

        /**
         * 耗时 200~500
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt500")
        public int sum_rt500;

        /**
         * 耗时 500-1000
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt1000")
        public int sum_rt1000;

        /**
         * 耗时 1000-2000
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt2000")
        public int sum_rt2000;

        /**
         * 耗时 2000-5000
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt5000")
        public int sum_rt5000;

        /**
         * 耗时 5000以上
         */
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rtmore")
        public int sum_rtmore;

        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("pv")
        public int pv; //pv

        /**
         * Expects ten integers in toArrayString order, and null or empty data gives all zeros.
         * Parse errors are swallowed, so fields before the failing index keep their values and the
         * rest stay zero. For example, "3,5" sets sum_fail=3 and sum_succ=5, then stops at the
         * missing third entry.
         */
        public NetLog(String data) {
            if (!TextUtils.isEmpty(data)) {
                String[] arrays = data.split(",");
                try {
                    sum_fail = Integer.valueOf(arrays[0]);
                    sum_succ = Integer.valueOf(arrays[1]);
                    sum_error = Integer.valueOf(arrays[2]);
                    sum_rt200 = Integer.valueOf(arrays[3]);
                    sum_rt500 = Integer.valueOf(arrays[4]);
                    sum_rt1000 = Integer.valueOf(arrays[5]);
                    sum_rt2000 = Integer.valueOf(arrays[6]);
                    sum_rt5000 = Integer.valueOf(arrays[7]);
                    sum_rtmore = Integer.valueOf(arrays[8]);
                    pv = Integer.valueOf(arrays[9]);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public String toString() {
            return "NetLog{" +
                    "sum_fail=" + sum_fail +
                    ", sum_succ=" + sum_succ +
                    ", sum_error=" + sum_error +
                    ", sum_rt200=" + sum_rt200 +
                    ", sum_rt500=" + sum_rt500 +
                    ", sum_rt1000=" + sum_rt1000 +
                    ", sum_rt2000=" + sum_rt2000 +
                    ", sum_rt5000=" + sum_rt5000 +
                    ", sum_rtmore=" + sum_rtmore +
                    ", pv=" + pv +
                    '}';
        }

        public String toArrayString() {
            // The field order here must match the array indices read by the constructor, or
            // counters would be swapped on reload.
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    sum_fail, sum_succ, sum_error,
                    sum_rt200, sum_rt500, sum_rt1000,
                    sum_rt2000, sum_rt5000, sum_rtmore, pv);
        }

        /**
         * Each call adds one to pv, one to succ or fail, and one to exactly one latency bucket.
         * Upper bounds are inclusive: rt=200 goes to sum_rt200, 201 to sum_rt500, 5000 to
         * sum_rt5000 and 5001 to sum_rtmore.
         */
        public void setSucc(boolean succ, long rt) {
            pv++;
            if (succ) {
                sum_succ++;
            } else {
                sum_fail++;
            }
            if (rt > 5000) {
                sum_rtmore++;
            } else if (rt > 2000) {
                sum_rt5000++;
            } else if (rt > 1000) {
                sum_rt2000++;
            } else if (rt > 500) {
                sum_rt1000++;
            } else if (rt > 200) {
                sum_rt500++;
            } else {
                sum_rt200++;
            }
        }

        /**
         * Errors count toward pv but not toward success, failure or any latency bucket. As a
         * result, pv equals succ+fail+error, while the buckets sum to succ+fail.
         */
        public void setError() {
            pv++;
            sum_error++;
        }
    }

    /**
     * Upload record that adds the API key and version to the counters parsed from the stored
     * string.
     */
    public static class Front extends NetLog {
        /**
         * 接口名
         */
        @SerializedName("apikey")
        public String apikey;
        /**
         * App大版本号
         */
        @SerializedName("ver")
        public String ver;

        public Front(String apikey, String ver, String data) {
            super(data);
            this.apikey = apikey;
            this.ver = ver;
        }
    }

    public boolean isEnable() {
        return NetConfig.getConfig().isLogReportEnable();
    }

    /**
     * Empty keys are dropped and all work runs off the caller's thread. When error is true, succ
     * and rt are ignored.
     */
    public void logNet(final String apikey, final boolean succ, final boolean error, final long rt) {
        if (TextUtils.isEmpty(apikey)) {
            return;
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String data = null;
                if (preference.contains(apikey)) {
                    data = preference.getString(apikey, null);
                }

                NetLog netLog = new NetLog(data);
                if (error) {
                    netLog.setError();
                } else {
                    netLog.setSucc(succ, rt);
                }

                SharedPreferences.Editor editor = preference.edit();
                editor.putString(apikey, netLog.toArrayString());
                // commit() writes synchronously, which is acceptable here because the code runs
                // inside the background task.
                editor.commit();

                if (NetConfig.getConfig().isEnableDebug()) {
                    Log.e(TAG, netLog.toString() + " apiKey = " + apikey);
                }

                // Checking after every record means an upload is only triggered by new traffic,
                // never by a timer.
                check();
            }
        });

    }

    private void check() {

        // The first record only opens the window, so no upload happens on it even if the interval
        // is zero.
        if (firstLogTime == 0) {
            firstLogTime = System.currentTimeMillis();
            preference.edit().putLong(KEY_FIRST_LOG_TIME, firstLogTime).commit();
            return;
        }

        long curTime = System.currentTimeMillis();
        long interval = curTime - firstLogTime;
        // Example: an interval of 60 gives 60000 ms, so the first record logged more than 60 s
        // after the window opened triggers the upload.
        if (interval > (NetConfig.getConfig().getLogIntervalTime() * 1000)) {
            uploadLog();
        }
    }

    private void uploadLog() {
        // The result also holds the long stored under KEY_FIRST_LOG_TIME, which the loop below
        // skips.
        Map<String, ?> all = preference.getAll();
        if (all == null || all.isEmpty()) {
            return;
        }

        List<Front> toUpload = new ArrayList<>();
        String ver = getAppVer();

        Iterator<String> keys = all.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (KEY_FIRST_LOG_TIME.equals(key)) {
                continue;
            }
            String val = preference.getString(key, null);
            toUpload.add(new Front(key, ver, val));
        }
        
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(toUpload);
            if (NetConfig.getConfig().isEnableDebug()) {
                Log.e(TAG, "uploadLog: " + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 根据配置的概率进行上报
        if (json != null && !discard()) {
            reportToServer(json);
        }

        // Runs whether the batch was sent, sampled out or failed to serialize. Counters and the
        // window start are wiped, so unsent data is lost and the next record opens a new window.
        clear();
    }

    private boolean discard() {
        int ram = NetConfig.getConfig().getLogReportPercent();

        // Produces an integer from 1 to 100. With a percent of 30, values 1–30 keep the batch,
        // giving about a 30% chance.
        int val = ((int)(Math.random() * 100)) + 1;
        if (NetConfig.getConfig().isEnableDebug()) Log.e(TAG, "discard:" + (val > ram) + " ram = " + ram + " val = " + val);

        if (val <= ram) {
            return false;
        }

        return true;
    }

    private void reportToServer(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        HttpRequest.RequestBuilder<Object> builder = new HttpRequest.RequestBuilder<>();
        builder.method = 2;

        AppNetConfig netConfig = NetConfig.getConfig();
        builder.url = UrlUtils.buildUrl(netConfig.getLogReportHost(), netConfig.getLogReportApi());
        builder.callback = new ResponseCallback() {
            @Override
            public void onResponseSuccess(Object responseData, Object rawData, boolean fromCache) {
                if (NetConfig.getConfig().isEnableDebug()) {
                    Log.e(TAG, "onResponseSuccess: upload success");
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object rawData) {
                if (NetConfig.getConfig().isEnableDebug()) {
                    Log.e(TAG, "onResponseFailure: upload fail");
                }
            }
        };
        builder.needParamSign = false;
        Map<String, String> params = new HashMap<>();
        // The whole JSON array goes as one form value alongside a fixed flag, and signing is
        // disabled above.
        params.put("tickbat", "1");
        params.put("tickdata", data);
        builder.params = params;
        builder.httpClient = HttpClientFactory.getClient();

        // The response body is ignored. The callbacks only log in debug mode, and a failed upload
        // is not retried because clear() has already run.
        new HttpRequest(builder) {
            @Override
            public Object parseResponse(Response response, @NonNull String body) throws Exception {
                return null;
            }
        }.sendRequest();
    }

    /**
     * editor.clear() removes every key in this preferences file, including the stored window
     * start. Resetting the field keeps memory in line with that.
     */
    private void clear() {
        firstLogTime = 0;
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.commit();
    }

    private String getAppVer() {
	return "";
    }

    /*
     *  当int 类型用该adapter包裹，当int 类型为0时则不传输该字段
     */
    public static class IntIgnoreZeroAdapter extends TypeAdapter<Integer> {

        /**
         * Both null and zero are written as JSON null. Gson's default writer leaves out null
         * fields, so zero counters disappear from the upload.
         */
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null || value.equals(INT_ZERO)) {
                out.nullValue();
            } else {
                out.value((int) value);
            }
        }

        /**
         * Reads JSON null back as 0, the opposite of write. Otherwise it expects a JSON number.
         */
        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            return in.nextInt();
        }
    }

    /**
     * Boxed zero compared with equals() in write, so any Integer holding 0 matches regardless of
     * instance.
     */
    private static Integer INT_ZERO = 0;
}
