/*
 * Gson model for one withdraw option: amount, class, invite count and two int flags, each with
 * plain accessors.
 */
package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

public class WithdrawItem {

    /**
     * Constant for the "b" value of className; this class never compares against it itself.
     */
    public static final String CLASS_B = "b";

    @SerializedName("amount")
    private double amount;

    /**
     * The JSON key "class" is a Java keyword, so it is bound to className.
     */
    @SerializedName("class")
    private String className;

    @SerializedName("invite_num")
    private int invite_num;

    /**
     * is_novice and is_receive stay raw ints; there is no boolean helper here like
     * TaskItem.isReceive.
     */
    @SerializedName("is_novice")
    private int is_novice;

    @SerializedName("is_receive")
    private int is_receive;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setIs_novice(int is_novice) {
        this.is_novice = is_novice;
    }

    public int getIs_novice() {
        return is_novice;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    public int getInvite_num() {
        return invite_num;
    }


}
