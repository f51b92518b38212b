package com.belsanex.task.api;

import com.ixnobex.feature.network.okhttp.HttpRequest;

/**
 * The task-service request used by the Paytm binding and the older withdraw screen. Both builder
 * kinds (HttpRequest.RequestBuilder and BaseRequest.Builder) are RequestBuilders.
 */
public class TaskRequest<T> extends TaskApiRequest<T> {

    /** scene_code of user/set_info when the Paytm number is set. */
    public static final String SCENE_CODE_PAYTM = "paytm";

    public TaskRequest(HttpRequest.RequestBuilder<T> builder, String path) {
        super(builder, path);
    }

    public static String getSceneCode() {
        return SCENE_CODE_PAYTM;
    }
}
