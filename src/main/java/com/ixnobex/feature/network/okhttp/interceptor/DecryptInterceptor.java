/*
 * Processes the JSON body of each successful response after the rest of the chain has run. It
 * reads the whole body, records on the call's EventTracker entry whether "status" equals 1,
 * decrypts the string under "data" with DataCrypto, and parses the result back into that field.
 * The rewritten JSON goes out as a new body. A body can be read only once, so every path after the
 * read builds a fresh body from the text already held, and a failure after the read still returns
 * that text unchanged.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.base.host.DataCrypto;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.EventTracker;
import com.ixnobex.library.base.log.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析response的数据
 */
public final class DecryptInterceptor implements Interceptor {

    /**
     * When null, responses pass through untouched. The eventTracker is dereferenced without a
     * check, so if it is null every response falls into the catch path and returns its raw text.
     */
    private DataCrypto dataCrypto;
    private EventTracker eventTracker;

    public DecryptInterceptor(DataCrypto dataCrypto, EventTracker eventTracker) {
        this.dataCrypto = dataCrypto;
        this.eventTracker = eventTracker;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Non-2xx responses skip all processing, so error bodies are never parsed or decrypted.
        if (response == null || !response.isSuccessful() || dataCrypto == null) {
            return response;
        }

        Response result;
        String content = null;
        try {
            // This consumes the original body, which is why both the success path and the catch
            // path must attach a new one.
            content = response.body().string();

            JSONObject jsonResult = new JSONObject(content);

            // A missing status counts as success because the default is 1. For example,
            // {"status":0} gives false and {} gives true.
            boolean success = jsonResult.optInt("status", 1) == 1;

            Call call = chain.call();
            // Calls with no entry in callInfoMap are skipped.
            EventTracker.CallInfo callInfo = eventTracker.callInfoMap.get(call);
            if (callInfo != null) {
                callInfo.success = success;
            }

            if (NetConfig.getConfig().isEnableDebug()) {
                Log.e("OkHttpEventManager", "onSuccessCall: " + EventTracker.describe(call));
            }

            String data = jsonResult.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                String decodeData = dataCrypto.decrypt(data);
                // JSONTokener turns the decrypted text into a JSONObject, array, number, boolean
                // or string, so "data" becomes nested JSON rather than a quoted string. For
                // example, decrypted {"id":5} becomes an object. Empty decrypted text leaves "".
                Object dataObject = TextUtils.isEmpty(decodeData) ? "" : new JSONTokener(decodeData).nextValue();
                jsonResult.putOpt("data", dataObject);
            }
            String newContent = jsonResult.toString();

            LogUtils.log("INemoService", "receive raw data: %s", new Object[]{newContent});

            // The new body keeps the original content type.
            ResponseBody resp = ResponseBody.create(response.body().contentType(), newContent);
            Response.Builder builder = response.newBuilder();
            builder.body(resp);
            result = builder.build();

        } catch (Exception e) {
            // On any failure, such as a non-JSON body or an error in decrypt, the text read above
            // is sent on unchanged. A body that could not be read passes its error on.
            e.printStackTrace();
            // A null content means the read at the top failed, so that I/O error is rethrown
            // instead of building a body.
            if (content == null && e instanceof IOException) {
                throw (IOException) e;
            }

            LogUtils.log("INemoService", "phase raw data: failed", new Object[]{e.getMessage()});
            ResponseBody resp = ResponseBody.create(response.body().contentType(), content);
            Response.Builder builder = response.newBuilder();
            builder.body(resp);
            result = builder.build();

        }
        return result;
    }

}
