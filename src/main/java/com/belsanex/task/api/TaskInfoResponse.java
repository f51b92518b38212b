package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.belsanex.task.model.TaskItem;
import com.google.gson.annotations.SerializedName;

/** Reply of task/info: the task in {@code data}. */
public class TaskInfoResponse extends BaseResponse {

    @SerializedName("data")
    public TaskItem data;

    public TaskItem getData() {
        return data;
    }
}
