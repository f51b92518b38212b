/*
 * Sends the install report and parses its answer into the response envelope holding a DidEntity,
 * the same shape the did request answers with.
 */
package com.ixnobex.feature.activation.request;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

/** The activation install request; its answer is the envelope with a DidEntity. */
public class InstallRequest extends BaseRequest<BaseRequestEntity<DidEntity>> {

    @SuppressWarnings("unchecked")
    public InstallRequest(HttpRequest.RequestBuilder builder) {
        super(builder, "activate/install");
    }

    @Override
    public Object parse(String body) {
        // The TypeToken subclass keeps the nested generic type visible to Gson at runtime.
        return mGson.fromJson(body, new TypeToken<BaseRequestEntity<DidEntity>>() {
        }.getType());
    }
}
