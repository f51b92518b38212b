/*
 * Sends the sign-in request and parses its answer into the envelope holding a SigninEntity rather
 * than a plain DidEntity, so the country and reinstall fields survive parsing.
 */
package com.ixnobex.feature.activation.request;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.activation.publish.entity.SigninEntity;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

/** The activation signin request; its answer is the envelope with a SigninEntity. */
public class SigninRequest extends BaseRequest<BaseRequestEntity<SigninEntity>> {

    @SuppressWarnings("unchecked")
    public SigninRequest(HttpRequest.RequestBuilder builder) {
        super(builder, "activate/signin");
    }

    @Override
    public Object parse(String body) {
        // Capturing the type in a TypeToken subclass lets Gson see SigninEntity inside the
        // envelope.
        return mGson.fromJson(body, new TypeToken<BaseRequestEntity<SigninEntity>>() {
        }.getType());
    }
}
