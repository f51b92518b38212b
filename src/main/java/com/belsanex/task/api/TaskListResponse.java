package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.belsanex.task.model.TaskBanner;
import com.belsanex.task.model.TaskItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of task/list (TaskManager): the task groups in display order, the banner pages, the
 * check-in task, the welcome image and the server clock (seconds).
 */
public class TaskListResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        /** false turns the task center off (TaskManager.isTaskDisabled). */
        @SerializedName("enable")
        public boolean enable = true;

        /** true when only the limited-time offer is given. */
        @SerializedName("limited")
        public boolean limited;

        @SerializedName("server_time")
        public Long serverTime;

        @SerializedName("groups")
        public List<Group> groups;

        @SerializedName("banners")
        public List<TaskBanner.Banner> banners;

        /** The 7-day check-in: ext_info.score and ext_info.extra_score per day. */
        @SerializedName("sign_in")
        public TaskItem signIn;

        @SerializedName("flash")
        public FlashInfo flash;
    }

    public static class Group {
        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        /** TaskHeader.TASK_TYPE_LIMITED (1) or TASK_TYPE_OTHER (2). */
        @SerializedName("type")
        public int type;

        @SerializedName("tasks")
        public List<TaskItem> tasks;
    }

    public static class FlashInfo {
        @SerializedName("image_url")
        public String imageUrl;
    }
}
