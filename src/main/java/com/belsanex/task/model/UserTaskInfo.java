/*
 * Gson model for the user's task account: balances, invite data, streak and a countdown. The
 * caller sets updateTime when the data arrives, and getDiffNoviceTime combines it with novice_time
 * to give the time left on that countdown.
 */
package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

public class UserTaskInfo {

    @SerializedName("cash_show")
    private String cash_show;

    @SerializedName("code")
    private String code;

    @SerializedName("coin")
    private String coin;

    @SerializedName("continue_day")
    private int continue_day;

    @SerializedName("invite_code")
    private String invite_code;

    @SerializedName("invite_num")
    private int invite_num;

    @SerializedName("money")
    private double money;

    @SerializedName("nick_name")
    private String nick_name;

    /**
     * Multiplied by 1000 in getDiffNoviceTime, so it is read as seconds against the millisecond
     * clock.
     */
    @SerializedName("novice_time")
    private long novice_time;

    @SerializedName("paytm")
    private String paytm;

    @SerializedName("score")
    private long score;

    @SerializedName("uid")
    private String uid;


    public String getCash_show() {
        return cash_show;
    }

    public void setCash_show(String cash_show) {
        this.cash_show = cash_show;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    /**
     * Private, so code outside this class cannot read coin through this getter.
     */
    private String getCoin() {
        return coin;
    }

    public void setContinue_day(int continue_day) {
        this.continue_day = continue_day;
    }

    public int getContinue_day() {
        return continue_day;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getMoney() {
        return money;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setPaytm(String paytm) {
        this.paytm = paytm;
    }

    public String getPaytm() {
        return paytm;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public long getNovice_time() {
        return novice_time;
    }

    public void setNovice_time(long novice_time) {
        this.novice_time = novice_time;
    }

    /**
     * Defaults to -1 until set. It has no SerializedName and is not transient, so Gson maps it by
     * its field name; when the key is absent, the implicit no-arg constructor keeps -1.
     */
    private long updateTime = -1;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the milliseconds left: novice_time in ms minus the time since updateTime. For
     * example, novice_time 600 with updateTime 30 000 ms ago gives 600 000 - 30 000 = 570 000. The
     * result turns negative once the time has run out. While updateTime is still -1, the elapsed
     * time is the whole clock value plus one, so the result is large and negative.
     */
    public long getDiffNoviceTime() {
        long cur = System.currentTimeMillis() - updateTime;
        return novice_time * 1000 - cur;
    }
}
