/*
 * Gson model holding a list of ShareInfo entries and a banner string. banner has no setter, so
 * only parsing fills it.
 */
package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActionInfo {

    @SerializedName("share_list")
    private List<ShareInfo> share_list;

    @SerializedName("banner")
    private String banner;

    public void setShare_list(List<ShareInfo> share_list) {
        this.share_list = share_list;
    }

    public List<ShareInfo> getShare_list() {
        return share_list;
    }

    public String getBanner() {
        return banner;
    }
}
