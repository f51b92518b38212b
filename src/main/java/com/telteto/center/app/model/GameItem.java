package com.telteto.center.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game of the lobby, as the server sends it. An H5 game opens {@code gameUrl}; an APK game
 * also names its {@code packageName}. Kotlin callers also read the name as {@code gameName} and the
 * rank in its list as {@code whereat}.
 */
public class GameItem implements Parcelable {

    public String gameId;
    public String name;
    public String description;
    public String iconUrl;
    public String picUrl;
    public String bannerUrl;
    public String gameUrl;
    public String packageName;
    /** 1-based rank in the list the game was shown in, set by the lists. */
    public String position;
    public Background background;

    public GameItem() {
    }

    public String getGameName() {
        return name;
    }

    public String getWhereat() {
        return position;
    }

    public Background getBackground() {
        return background;
    }

    /** Background of a hot-game card: an image, else two colours "bottom,top". */
    public static class Background implements Parcelable {
        public String imageUrl;
        public String gradientColors;

        public Background() {
        }

        protected Background(Parcel in) {
            imageUrl = in.readString();
            gradientColors = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageUrl);
            dest.writeString(gradientColors);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Background> CREATOR = new Creator<Background>() {
            @Override
            public Background createFromParcel(Parcel in) {
                return new Background(in);
            }

            @Override
            public Background[] newArray(int size) {
                return new Background[size];
            }
        };
    }

    protected GameItem(Parcel in) {
        gameId = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        picUrl = in.readString();
        bannerUrl = in.readString();
        gameUrl = in.readString();
        packageName = in.readString();
        position = in.readString();
        background = in.readParcelable(Background.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(picUrl);
        dest.writeString(bannerUrl);
        dest.writeString(gameUrl);
        dest.writeString(packageName);
        dest.writeString(position);
        dest.writeParcelable(background, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameItem> CREATOR = new Creator<GameItem>() {
        @Override
        public GameItem createFromParcel(Parcel in) {
            return new GameItem(in);
        }

        @Override
        public GameItem[] newArray(int size) {
            return new GameItem[size];
        }
    };
}
