/*
 * Builds a signed POST to "task/reward" that carries only task_id, and parses the reply into a
 * RewardResponse. create fills the builder and wraps it in a RewardRequest; parse maps the body
 * through Gson later.
 */
package com.belsanex.task.api;

import com.belsanex.base.RunTime;
import com.belsanex.base.util.ExceptionUtil;
import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.task.util.ParamsSigner;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.TreeMap;

public final class RewardRequest extends ParamsBuilder {

    @Override
    public final Object parse(String body) {
        // Delegates to parseResponse, so an unreadable body gives null.
        return parseResponse(body);
    }

    private RewardRequest(HttpRequest.RequestBuilder<RewardResponse> builder, String path) {
        super(builder, path);
    }

    public static RewardRequest create(String taskId, ResponseCallback<RewardResponse> callback) {
        HttpRequest.RequestBuilder<RewardResponse> builderT = new HttpRequest.RequestBuilder<>();
        // Only the base URL changes with RunTime.isDebug; the path is the same in both branches.
        if (RunTime.isDebug) {
            builderT.baseUrl = "http://203.0.113.1:7212/";
            builderT.path = "task/reward";
        } else {
            builderT.baseUrl = "https://api.app.example/vapi/nemo_activity/";
            builderT.path = "task/reward";
        }
        builderT.callback = callback;
        TreeMap<String, String> params = ParamsBuilder.getParams();
        // task_id is put even when null or empty, unlike ActionRequest, which skips an empty id.
        params.put("task_id", taskId);
        // Called after task_id is in the map, the only key this method adds.
        ParamsSigner.sign(params);

        builderT.params = params;
        // POST
        builderT.method = 2;
        builderT.client = HttpClientFactory.getClient();
        return new RewardRequest(builderT, "task/reward");
    }

    private RewardResponse parseResponse(String str) {
        // Remains null when fromJson throws; the exception is passed to ExceptionUtil.handle
        // instead of propagating.
        RewardResponse rewardResponse = null;
        try {
            rewardResponse = mGson.fromJson(str, getType());
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return rewardResponse;
    }
}
