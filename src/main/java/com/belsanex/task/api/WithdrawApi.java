/*
 * Builds the redeem request but does not send it. The host is chosen by RunTime.isDebug, then
 * common parameters plus amount and class are added and it goes as a POST through the shared
 * client. parse yields a RedeemResponse, or null when parsing throws. The callback is typed
 * Object, so receivers cast what they get.
 */
package com.belsanex.task.api;

import com.belsanex.base.RunTime;
import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.task.util.TaskParamsHelper;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.Map;

/**
 * Withdraw (redeem) request of the newer withdraw screen: POST cashout/withdraw on the
 * withdraw-menu host, with amount and class; the reply is a {@link RedeemResponse}.
 */
public final class WithdrawApi {

    private WithdrawApi() {
    }

    public static TaskApiRequest<Object> redeem(Double amount, String className, ResponseCallback<Object> callback) {
        HttpRequest.RequestBuilder<Object> builder = new HttpRequest.RequestBuilder<>();
        if (RunTime.isDebug) {
            builder.baseUrl = "http://203.0.113.10:7212/";
        } else {
            builder.baseUrl = "https://api.service.example/vapi/nemo_activity/";
        }
        builder.path = "cashout/withdraw";
        builder.callback = callback;
        Map<String, String> params = ParamsBuilder.buildCommonParams();
        // amount is a boxed Double, so 10.0 is sent as "10.0" and a null amount as the text
        // "null".
        params.put("amount", String.valueOf(amount));
        params.put("class", className);
        // This runs after amount and class are in the map, so it works on the full parameter set.
        TaskParamsHelper.appendParams(params);
        builder.params = params;
        builder.method = HttpRequest.METHOD_POST;
        builder.client = HttpClientFactory.getClient();
        return new TaskApiRequest<Object>(builder, "cashout/withdraw") {
            @Override
            public Object parse(String body) {
                try {
                    return mGson.fromJson(body, RedeemResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }
}
