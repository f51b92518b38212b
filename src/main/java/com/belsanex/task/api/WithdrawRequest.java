/*
 * Builds the older screen's withdraw call, and create is the only way in because the constructor
 * is private. The host is picked by RunTime.isDebug, base parameters get amount and class, the map
 * is signed and the call goes as a POST. The listener becomes the builder's callback. parse turns
 * the body into WithdrawResponse, or null when parsing throws, and the request is returned unsent.
 */
package com.belsanex.task.api;

import com.belsanex.base.RunTime;
import com.belsanex.task.util.RequestParams;
import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.HttpCallback;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;

import java.util.Map;

/**
 * Withdraw request of the older withdraw screen: POST cashout/withdraw with amount and class; the
 * reply is a {@link WithdrawResponse}.
 */
public final class WithdrawRequest extends TaskApiRequest<WithdrawResponse> {

    private WithdrawRequest(HttpRequest.RequestBuilder<WithdrawResponse> builder, String path) {
        super(builder, path);
    }

    public static WithdrawRequest create(double amount, String className, HttpCallback.Listener<WithdrawResponse> listener) {
        HttpRequest.RequestBuilder<WithdrawResponse> builder = new HttpRequest.RequestBuilder<>();
        if (RunTime.isDebug) {
            builder.baseUrl = "http://203.0.113.10:7212/";
        } else {
            builder.baseUrl = "https://api.withdraw-service.example/vapi/nemo_activity/";
        }
        builder.path = "cashout/withdraw";
        builder.callback = listener;
        Map<String, String> params = ParamsBuilder.getBaseParams();
        // amount is a primitive double and so never null: 10 is sent as "10.0".
        params.put("amount", String.valueOf(amount));
        params.put("class", className);
        // Signing comes after amount and class are added and before the map goes to the builder,
        // so it sees the full parameter set.
        RequestParams.Signer.sign(params);
        builder.params = params;
        builder.method = HttpRequest.METHOD_POST;
        builder.client = HttpClientFactory.getClient();
        return new WithdrawRequest(builder, "cashout/withdraw");
    }

    @Override
    public Object parse(String body) {
        try {
            return mGson.fromJson(body, WithdrawResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
