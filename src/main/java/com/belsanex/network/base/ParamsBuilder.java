package com.belsanex.network.base;

import com.belsanex.network.ParamProvider;
import com.belsanex.network.client.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpRequest;

import java.util.TreeMap;

/**
 * Base of the activity API requests, and the source of the params they start from: the public
 * params plus the signed-in user's values, as a new sorted map each time.
 */
public abstract class ParamsBuilder<T> extends BaseRequest<T> {

    public ParamsBuilder(HttpRequest.RequestBuilder<T> builder, String path) {
        super(builder, path);
    }

    public static TreeMap<String, String> getParams() {
        TreeMap<String, String> params = new TreeMap<>(new ParamProvider().getParams());
        new HttpClientFactory().process(params);
        return params;
    }

    public static TreeMap<String, String> getBaseParams() {
        return getParams();
    }

    public static TreeMap<String, String> buildBaseParams() {
        return getParams();
    }

    public static TreeMap<String, String> buildCommonParams() {
        return getParams();
    }
}
