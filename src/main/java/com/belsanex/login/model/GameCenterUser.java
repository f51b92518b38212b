/*
 * Holds a signed-in user's profile as parsed from JSON through Gson's SerializedName keys, and
 * lets the same object travel between Android components as a Parcelable. Gson fills the fields
 * from the keys, the Parcel constructor and writeToParcel copy them in one fixed order, and the
 * final getters expose the fields the login code reads. phoneBound has no SerializedName, so Gson
 * maps it by its own field name, and it stays false when absent.
 */
package com.belsanex.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GameCenterUser implements Parcelable {

    @SerializedName("token")
    public String token;

    //user_id
    @SerializedName("uid")
    public String userId = "";

    @SerializedName("nickname")
    public String nickname = "";

    @SerializedName("avatar_url")
    public String avatarUrl = "";

    @SerializedName("gender")
    public String gender;

    @SerializedName("phone")
    public String phone;

    @SerializedName("identity_type")
    public String identityType;

    @SerializedName("status")
    private String status;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("ctime")
    private long createTime;

    @SerializedName("id")
    private long recordId;

    @SerializedName("utype")
    private String userType;

    @SerializedName("utime")
    private long updateTime;

    public boolean phoneBound = false;

    public GameCenterUser() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. A Parcel carries no
     * field names, so adding, removing or reordering a field in one method but not the other
     * shifts every later value into the wrong field.
     */
    protected GameCenterUser(Parcel in) {
        avatarUrl = in.readString();
        birthday = in.readString();
        createTime = in.readLong();
        recordId = in.readLong();
        identityType = in.readString();
        nickname = in.readString();
        phone = in.readString();
        gender = in.readString();
        status = in.readString();
        token = in.readString();
        userId = in.readString();
        updateTime = in.readLong();
        userType = in.readString();
        // phoneBound travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        phoneBound = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(birthday);
        dest.writeLong(createTime);
        dest.writeLong(recordId);
        dest.writeString(identityType);
        dest.writeString(nickname);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(status);
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeLong(updateTime);
        dest.writeString(userType);
        dest.writeByte((byte) (phoneBound ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, for example when a user
     * is passed as an Intent extra.
     */
    public static final Creator<GameCenterUser> CREATOR = new Creator<GameCenterUser>() {
        @Override
        public GameCenterUser createFromParcel(Parcel in) {
            return new GameCenterUser(in);
        }

        @Override
        public GameCenterUser[] newArray(int size) {
            return new GameCenterUser[size];
        }
    };

    public final boolean isPhoneBound() {
        return phoneBound;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getToken() {
        return token;
    }

    public final String getUserId() {
        return userId;
    }
}
