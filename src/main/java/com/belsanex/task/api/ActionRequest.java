/*
 * Builds a signed POST to the "user/act" endpoint that reports a user action, optionally tied to a
 * count and a task id, and parses the reply into an ActionResponse. create fills a RequestBuilder
 * with base URL, path, callback, sorted parameters, method and an HTTP client, then wraps it in an
 * ActionRequest; parse later turns the body into an ActionResponse through Gson.
 */
package com.belsanex.task.api;

import android.text.TextUtils;

import com.belsanex.base.RunTime;
import com.belsanex.base.util.ExceptionUtil;
import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.task.util.ParamsSigner;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.TreeMap;

public final class ActionRequest extends ParamsBuilder {

    @Override
    public final Object parse(String body) {
        // Delegates to parseResponse, so a body that Gson cannot read yields null rather than an
        // exception.
        return parseResponse(body);
    }

    private ActionRequest(HttpRequest.RequestBuilder<ActionResponse> builder, String path) {
        super(builder, path);
    }

    public static ActionRequest create(String action, String actionCount, String taskId, ResponseCallback<ActionResponse> callback) {
        HttpRequest.RequestBuilder<ActionResponse> builderT = new HttpRequest.RequestBuilder<>();
        // Only the base URL depends on RunTime.isDebug; both branches use the same path.
        if (RunTime.isDebug) {
            builderT.baseUrl = "http://203.0.113.1:7212/";
            builderT.path = "user/act";
        } else {
            builderT.baseUrl = "https://api.app.example/vapi/nemo_activity/";
            builderT.path = "user/act";
        }
        builderT.callback = callback;
        // The map is a TreeMap, so its keys stay sorted whatever order they are put in.
        TreeMap<String, String> params = ParamsBuilder.getParams();
        params.put("action_code", action);
        // A null or empty count or task id leaves its key out of the map, while action_code is
        // always put.
        if (!TextUtils.isEmpty(actionCount)) {
            params.put("act_count", actionCount);
        }
        if (!TextUtils.isEmpty(taskId)) {
            params.put("task_id", taskId);
        }
        // Called only once every key is in the map.
        ParamsSigner.sign(params);

        builderT.params = params;
        // POST
        builderT.method = 2;
        builderT.client = HttpClientFactory.getClient();
        return new ActionRequest(builderT, "user/act");
    }

    private ActionResponse parseResponse(String str) {
        // Stays null if fromJson throws; the exception goes to ExceptionUtil.handle and is not
        // rethrown.
        ActionResponse responseT = null;
        try {
            responseT = mGson.fromJson(str, getType());
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return responseT;
    }
}
