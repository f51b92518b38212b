package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The short invite rules block: a title, a text and (when shown) three steps with a reward. */
public class InviteSimpleRulesConfig {

    @SerializedName("enable")
    public boolean enable;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("rules")
    public List<Rule> rulesList;

    public boolean isEnable() {
        return enable;
    }

    public static class Rule {
        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("reward")
        public String reward;
    }
}
