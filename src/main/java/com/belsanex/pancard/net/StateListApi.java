/*
 * Builds the state-list request from ParamsBuilder's common params plus mid, uid and token, posted
 * through PanCardApi.post to pancard/states and parsed into StateListResponse. The request object
 * is returned to the caller, with the callback attached.
 */
package com.belsanex.pancard.net;

import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.pancard.api.PanCardApi;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.Map;

/** The states a PAN card can be registered in (pancard/states), for the upload form. */
public final class StateListApi {

    private StateListApi() {
    }

    public static BaseRequest<StateListResponse> request(boolean debug, String mid, String uid, String token,
                                                         ResponseCallback<StateListResponse> callback) {
        Map<String, String> params = ParamsBuilder.buildCommonParams();
        params.put("mid", mid);
        params.put("uid", uid);
        params.put("token", token);
        return PanCardApi.post(debug, "pancard/states", params, StateListResponse.class, callback);
    }
}
