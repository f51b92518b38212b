package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.belsanex.task.model.UserTaskInfo;
import com.google.gson.annotations.SerializedName;

/** Reply of user/task_info (TaskManager): the user's coins, cash, check-in days... */
public class UserTaskInfoResponse extends BaseResponse {

    @SerializedName("data")
    public UserTaskInfo data;
}
