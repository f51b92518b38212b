package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The "how to earn" lines shown under the task list (kept as JSON in the local config). */
public class Tutorials {

    @SerializedName("description")
    public List<String> description;
}
