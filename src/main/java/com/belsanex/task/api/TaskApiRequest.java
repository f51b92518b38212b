package com.belsanex.task.api;

import android.util.Log;

import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.HttpRequest;

/**
 * A task-service request whose builder the caller fills (host, path, params, callback). The body
 * is parsed by Gson into the type the callback names; a body that does not parse gives null.
 */
public class TaskApiRequest<T> extends ParamsBuilder<T> {

    public TaskApiRequest(HttpRequest.RequestBuilder<T> builder, String path) {
        super(builder, path);
    }

    @Override
    public Object parse(String body) {
        try {
            return mGson.fromJson(body, getType());
        } catch (Exception e) {
            Log.e("TaskApiRequest", "parse " + path + " failed", e);
            return null;
        }
    }
}
