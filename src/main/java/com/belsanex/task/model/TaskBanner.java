package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The banner row of the task list: pages that each open the activity named by act. */
public class TaskBanner {

    @SerializedName("banners")
    public List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    public static class Banner {
        /** gc_lucky_card, gc_daily_invite_friends, gc_slot, gc_lottery_spin or gc_scratch_card. */
        @SerializedName("act")
        public String act;

        @SerializedName("image")
        public String image;

        @SerializedName("url")
        public String url;
    }
}
