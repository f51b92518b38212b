/*
 * Wraps a builder the caller fills and parses replies into TaskInfoResponse.
 */
package com.belsanex.task.api;

import com.ixnobex.feature.network.okhttp.HttpRequest;

/** POST task/info: one task's current state, parsed as {@link TaskInfoResponse}. */
public class TaskInfoRequest extends TaskApiRequest<TaskInfoResponse> {

    public TaskInfoRequest(HttpRequest.RequestBuilder<TaskInfoResponse> builder, String path) {
        super(builder, path);
    }

    @Override
    public Object parse(String body) {
        try {
            // Names the class directly rather than the inherited generic type, and a failed parse
            // returns null without the base class's log line.
            return mGson.fromJson(body, TaskInfoResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
