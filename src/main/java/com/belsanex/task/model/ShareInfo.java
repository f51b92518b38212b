/*
 * Gson model for one entry of ActionInfo's share_list, holding banner, title, text, content, icon,
 * image, id and pub values, all as strings. Gson writes the private fields directly, so the
 * setters serve code that builds or edits entries; keys missing from the JSON stay null.
 */
package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {

    /**
     * This banner belongs to the entry and is separate from ActionInfo's own banner.
     */
    @SerializedName("banner")
    private String banner;

    @SerializedName("share_content")
    private String share_content;

    @SerializedName("share_icon")
    private String share_icon;

    @SerializedName("share_id")
    private String share_id;

    @SerializedName("share_image")
    private String share_image;

    /**
     * share_pub and share_subpub are plain strings that this class stores without reading them.
     */
    @SerializedName("share_pub")
    private String share_pub;

    @SerializedName("share_subpub")
    private String share_subpub;

    @SerializedName("share_text")
    private String share_text;

    @SerializedName("share_title")
    private String share_title;


    /**
     * No value is checked or trimmed; each getter returns exactly what was parsed or last set.
     */
    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_image() {
        return share_image;
    }

    public String getShare_text() {
        return share_text;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_icon(String share_icon) {
        this.share_icon = share_icon;
    }

    public String getShare_icon() {
        return share_icon;
    }

    public String getShare_pub() {
        return share_pub;
    }

    public void setShare_pub(String share_pub) {
        this.share_pub = share_pub;
    }

    public void setShare_subpub(String share_subpub) {
        this.share_subpub = share_subpub;
    }

    public String getShare_subpub() {
        return share_subpub;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getShare_id() {
        return share_id;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
