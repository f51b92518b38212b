package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The invite rules as steps; each step has a text and an image shown at image_w x image_h dp. */
public class RulesStep {

    @SerializedName("steps")
    public List<StepItem> steps;

    public static class StepItem {
        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("image")
        public String image;

        @SerializedName("image_w")
        public Float image_w;

        @SerializedName("image_h")
        public Float image_h;
    }
}
