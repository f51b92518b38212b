package com.belsanex.pancard.net;

import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.pancard.api.PanCardApi;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.Map;

/** The states a PAN card can be registered in (pancard/states), for the upload form. */
public final class StateListApi {

    private StateListApi() {
    }

    public static BaseRequest<StateListResponse> request(boolean debug, String mid, String uid, String token,
                                                         ResponseCallback<StateListResponse> callback) {
        HttpRequest.RequestBuilder<StateListResponse> builder = new HttpRequest.RequestBuilder<>();
        builder.baseUrl = PanCardApi.host(debug);
        builder.path = "pancard/states";
        Map<String, String> params = ParamsBuilder.buildCommonParams();
        params.put("mid", mid);
        params.put("uid", uid);
        params.put("token", token);
        builder.params = params;
        builder.method = HttpRequest.METHOD_POST;
        builder.callback = callback;
        builder.client = HttpClientFactory.getClient();
        return new BaseRequest<StateListResponse>(builder, "pancard/states") {
            @Override
            public Object parse(String body) {
                return mGson.fromJson(body, StateListResponse.class);
            }
        };
    }
}
