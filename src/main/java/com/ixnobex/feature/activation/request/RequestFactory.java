/*
 * Builds a POST request builder for one activation call. It picks the path from the code, starts
 * from the shared public params, and adds device and app fields read from ActivationStore and the
 * application context. The given callback rides along on the builder.
 */
package com.ixnobex.feature.activation.request;

import android.content.Context;

import com.ixnobex.feature.activation.data.ActivationStore;
import com.ixnobex.feature.activation.util.ActivationContext;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.ixnobex.library.base.util.AppInfoUtils;

import java.util.Map;

/**
 * Builds the activation requests by code: 50000 did, 50001 install, 50002 sign-in. Each sends the
 * public params, the device's own id (aid), the software id (sid), package and version, and the
 * did once there is one.
 */
public final class RequestFactory {
    public static final String HOST = "https://api.gamecenter.example/";

    private RequestFactory() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static HttpRequest.RequestBuilder create(int code, ResponseCallback callback) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.baseUrl = HOST;
        // Any code other than 50000 or 50001 gets the sign-in path, so both 50002 and 12 give
        // signin.
        builder.path = code == 50000 ? "vapi/activate/did" : code == 50001 ? "vapi/activate/install" : "vapi/activate/signin";
        builder.method = HttpRequest.METHOD_POST;
        Context context = ActivationContext.getContext();
        ActivationStore store = ActivationStore.getInstance();
        Map<String, String> params = NetConfig.getPublicParams();
        // An unset androidId is sent as an empty string, so the aid key is always present, even
        // before DidFetcher has stored an id.
        params.put("aid", store.androidId == null ? "" : store.androidId);
        params.put("sid", store.getSid());
        params.put("pkg", context.getPackageName());
        params.put("ver", AppInfoUtils.getVersionName(context));
        // The did key is added only when a did is stored. A request sent before the server gave
        // one carries no did key at all, unlike aid and sid, which are sent empty.
        String did = store.getCachedDid();
        if (did != null) {
            params.put("did", did);
        }
        builder.params = params;
        builder.callback = callback;
        return builder;
    }
}
