/*
 * Base for records shown in a list: subclasses supply the name, color, data and date text, while
 * the shared fields hold display state that callers set or subclasses cache.
 */
package com.belsanex.task.model;

import android.content.Context;

public abstract class AbsRecord {

    /**
     * Gson skips transient fields, so these are never filled from the JSON reply.
     */
    protected transient String dateText;
    protected transient String category;
    protected transient boolean isLast;

    /**
     * Stored and returned by reference, so later edits to the builder show through
     * getTotalScoreText.
     */
    protected transient StringBuilder totalScoreText;

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isLast() {
        return isLast;
    }

    public abstract int getNameColor(Context context);

    public abstract String getName(Context context);

    public abstract String getDataText(Context context);

    public abstract String getData();

    public abstract String getDateText();


    public abstract String getCategory();

    public StringBuilder getTotalScoreText() {
        return totalScoreText;
    }

    public void setTotalScoreText(StringBuilder score) {
        this.totalScoreText = score;
    }

}
