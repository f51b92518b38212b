/*
 * Plain holder for a task section header: a title, optional content and a type.
 */
package com.belsanex.task.model;

public class TaskHeader {

    /**
     * The two type values. A new header is TASK_TYPE_OTHER until setTaskType changes it, and
     * setTaskType accepts any int.
     */
    public static final int TASK_TYPE_LIMITED = 1;
    public static final int TASK_TYPE_OTHER = 2;

    private String mTitle;
    private String mContent;

    private int mTaskType = TASK_TYPE_OTHER;

    public TaskHeader(String title) {
        // Content stays null until setContent is called.
        this.mTitle = title;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public void setTaskType(int type) {
        this.mTaskType = type;
    }

    public int getTaskType() {
        return mTaskType;
    }
}
