/*
 * Gson model for one coin history entry, plugged into AbsRecord for display. The raw fields are
 * filled from JSON; getDataText, getDateText and getCategory derive display text from score and
 * ctime, and the last two cache their result in the inherited fields.
 */
package com.belsanex.task.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.belsanex.base.util.PackageUtil;
import com.google.gson.annotations.SerializedName;

public class CoinRecord extends AbsRecord {

    @SerializedName("action_id")
    private String action_id;

    @SerializedName("action_name")
    private String action_name;

    @SerializedName("action_type")
    private String action_type;

    @SerializedName("ctime")
    private String ctime;

    @SerializedName("detail")
    private String detail;

    @SerializedName("dt")
    private String dt;

    @SerializedName("id")
    private String id;

    /**
     * name has no setter here; only Gson fills it.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("score")
    private String score;

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCtime() {
        return ctime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getDt() {
        return dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }


    @Override
    public int getNameColor(Context context) {
        // The color is fixed to white, whatever the context.
        return Color.WHITE;
    }

    @Override
    public String getName(Context context) {
        return name;
    }

    @Override
    public String getDataText(Context context) {
        // A null or empty score gives "". A score containing a minus sign, such as "-20", is
        // returned as it is; any other, such as "20", becomes the format argument of a string
        // resource.
        String result = "";
        if (!TextUtils.isEmpty(score)) {
            if (score.contains("-")) {
                result = score;
            } else {
                result = context.getString(2131689986, score);
            }
        }
        return result;
    }

    @Override
    public String getData() {
        return score;
    }

    @Override
    public String getDateText() {
        // Computed from ctime on the first call and cached in dateText. A null or empty result is
        // recomputed on the next call, and a value already set through setDateText is returned
        // without reading ctime.
        if (TextUtils.isEmpty(dateText)) {
            dateText = PackageUtil.formatDate(ctime);
        }
        return dateText;
    }

    @Override
    public String getCategory() {
        // Uses the same lazy caching as getDateText, with category and PackageUtil.formatCategory.
        if (TextUtils.isEmpty(category)) {
            category = PackageUtil.formatCategory(ctime);
        }
        return category;
    }
}
