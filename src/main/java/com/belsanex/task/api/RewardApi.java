package com.belsanex.task.api;

import android.text.TextUtils;

import com.belsanex.base.RunTime;
import com.belsanex.network.base.ParamsBuilder;
import com.belsanex.task.util.ParamsSigner;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.TreeMap;

/**
 * Reports a task action (user/act, the same call as {@link ActionRequest}) and reads the reply as
 * a {@link WatchAdResponse}: success, or code 610 when the reward was granted before.
 */
public final class RewardApi {

    private RewardApi() {
    }

    /**
     * action_code = act, task_id = taskId (left out when empty), ext = ext (left out when empty).
     */
    public static TaskApiRequest<WatchAdResponse> claim(String taskId, String act, String ext,
                                                        ResponseCallback<WatchAdResponse> callback) {
        HttpRequest.RequestBuilder<WatchAdResponse> builder = new HttpRequest.RequestBuilder<>();
        if (RunTime.isDebug) {
            builder.baseUrl = "http://203.0.113.1:7212/";
        } else {
            builder.baseUrl = "https://api.app.example/vapi/nemo_activity/";
        }
        builder.path = "user/act";
        builder.callback = callback;
        TreeMap<String, String> params = ParamsBuilder.getParams();
        params.put("action_code", act);
        if (!TextUtils.isEmpty(taskId)) {
            params.put("task_id", taskId);
        }
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }
        ParamsSigner.sign(params);
        builder.params = params;
        builder.method = HttpRequest.METHOD_POST;
        builder.client = HttpClientFactory.getClient();
        return new TaskApiRequest<WatchAdResponse>(builder, "user/act") {
            @Override
            public Object parse(String body) {
                try {
                    return mGson.fromJson(body, WatchAdResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    /** The share-reward form: the game's resource id goes as ext. */
    public static TaskApiRequest<WatchAdResponse> createTaskRequest(String taskId, String act, String resourceId,
                                                                    ResponseCallback<WatchAdResponse> callback) {
        return claim(taskId, act, resourceId, callback);
    }
}
