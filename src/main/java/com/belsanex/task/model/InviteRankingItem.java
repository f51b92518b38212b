/*
 * Gson model for one row of an invite ranking, with nickname, avatar, rank, score, invite count
 * and amount all kept as strings. isUser is a local flag that is never read from JSON.
 */
package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

public class InviteRankingItem {

    @SerializedName("amount")
    private String amount;

    /**
     * avatar_url, nickname, rank and uid are public, so code can write them directly without the
     * setters.
     */
    @SerializedName("avatar_url")
    public String avatar_url;

    @SerializedName("invite_num")
    private String invite_num;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("rank")
    public String rank;

    @SerializedName("score")
    private String score;

    @SerializedName("uid")
    public String uid;

    //是否是用户本身
    public transient boolean isUser;

    /**
     * Gson uses this no-arg constructor, so parsed rows also start with isUser false; because the
     * field is transient, JSON never changes it.
     */
    public InviteRankingItem() {
        isUser = false;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setInvite_num(String invite_num) {
        this.invite_num = invite_num;
    }

    public String getInvite_num() {
        return invite_num;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }
}
