package com.telteto.center.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One module (row or tab) of a lobby page: its games and how to show them. {@code type} is the
 * row kind ("carousel", "recently", "slide", "slide_normal"; other types are category tabs).
 * Kotlin callers also read the id as {@code moduleId}, the title as {@code name}/{@code moduleName}
 * and the place on the page as {@code location}/{@code count}.
 */
public class ModuleList implements Parcelable {

    public int id;
    public String title;
    public String type;
    /** Place of the module on its page, 1-based. */
    public int moduleLoc;
    public String iconUrl;
    /** How many games a slide row shows. */
    public int showCount;
    public List<GameItem> gameList;

    public ModuleList() {
    }

    public int getModuleId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getModuleName() {
        return title;
    }

    public int getLocation() {
        return moduleLoc;
    }

    public int getCount() {
        return moduleLoc;
    }

    protected ModuleList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        type = in.readString();
        moduleLoc = in.readInt();
        iconUrl = in.readString();
        showCount = in.readInt();
        gameList = in.createTypedArrayList(GameItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeInt(moduleLoc);
        dest.writeString(iconUrl);
        dest.writeInt(showCount);
        dest.writeTypedList(gameList == null ? new ArrayList<GameItem>() : gameList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModuleList> CREATOR = new Creator<ModuleList>() {
        @Override
        public ModuleList createFromParcel(Parcel in) {
            return new ModuleList(in);
        }

        @Override
        public ModuleList[] newArray(int size) {
            return new ModuleList[size];
        }
    };
}
