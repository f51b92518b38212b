/*
 * For POST requests with a form body, merges the global public parameters with the form's fields,
 * letting form values win on shared names. When the config enables signing, it replaces the map
 * with the one SignHelper.sign returns. It then rebuilds the form from that map. Non-POST requests
 * and non-form bodies are sent unchanged.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.util.Log;

import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.SignHelper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加公共参数及签名
 *
 */
public final class SignParamsInterceptor implements Interceptor {


    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equals("POST")) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                // The TreeMap sorts keys, so unsigned forms list fields alphabetically.
                Map<String, String> allParams = new TreeMap<>(NetConfig.getPublicParams());

                FormBody oldBody = (FormBody) body;
                FormBody.Builder builder = new FormBody.Builder(oldBody.contentType().charset((Charset) null));
                for (int i = 0; i < oldBody.size(); i++) {
                    allParams.put(oldBody.name(i), oldBody.value(i));
                }

                if(NetConfig.getConfig().isEnableAddSign()) {
                    // The map returned by SignHelper is used as it is, and its iteration order
                    // decides the field order of the new form.
                    allParams = SignHelper.sign(allParams);
                }
                Set<String> keys = allParams.keySet();
                for (String key : keys) {
                    String value = allParams.get(key);
                    // Null values are dropped from the form and only logged.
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
