/*
 * Carries a task's reward between screens. Gson fills type and quota from the server JSON. As a
 * Parcelable, writeToParcel flattens the object and CREATOR rebuilds it through the protected
 * Parcel constructor.
 */
package com.belsanex.task.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A task's reward: type 4 is coins, other types cash; quota is the amount as the server wrote it. */
public class TaskRewardInfo implements Parcelable {

    public static final int TYPE_COINS = 4;

    @SerializedName("type")
    public int type;

    @SerializedName("quota")
    public String quota;

    public TaskRewardInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the int type and then the string
     * quota. Changing the order on either side would misread the parcel.
     */
    protected TaskRewardInfo(Parcel in) {
        type = in.readInt();
        quota = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getQuota() {
        return quota;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(quota);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskRewardInfo> CREATOR = new Creator<TaskRewardInfo>() {
        @Override
        public TaskRewardInfo createFromParcel(Parcel source) {
            return new TaskRewardInfo(source);
        }

        @Override
        public TaskRewardInfo[] newArray(int size) {
            return new TaskRewardInfo[size];
        }
    };
}
