/*
 * Model for one task, filled by Gson and passed between Android components as a Parcelable. The
 * nested ExtInfo holds score lists and ExtMap holds timing values; each is Parcelable on its own,
 * so the whole tree is written in one pass. writeToParcel and the Parcel constructor must list the
 * fields in the same order and with the same types, because a Parcel has no keys and is read back
 * strictly in sequence. TYPE holds string codes for task kinds.
 */
package com.belsanex.task.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskItem implements Parcelable {

    @SerializedName("act")
    private String act;
    /**
     * act_count, is_done, is_receive, rece_count and un_receive_count are primitive ints, so a
     * missing key leaves 0 rather than null.
     */
    @SerializedName("act_count")
    private int act_count;
    @SerializedName("action")
    private String action;
    @SerializedName("activity_id")
    private String activity_id;
    @SerializedName("desc")
    private String desc;
    @SerializedName("image")
    private String image;
    @SerializedName("is_done")
    private int is_done;
    @SerializedName("is_receive")
    private int is_receive;
    @SerializedName("name")
    private String name;
    @SerializedName("rece_count")
    private int rece_count;
    /**
     * reward_info, extInfo and ext_map stay null when their keys are absent; writeParcelable and
     * readParcelable carry null through the round trip.
     */
    @SerializedName("reward_info")
    private TaskRewardInfo reward_info;
    @SerializedName("target")
    private String target;
    @SerializedName("task_id")
    private String task_id;
    @SerializedName("un_receive_count")
    private int un_receive_count;
    /**
     * The Java field is extInfo, but the annotation binds it to the JSON key "ext_info".
     */
    @SerializedName("ext_info")
    private ExtInfo extInfo;
    @SerializedName("receive_quota")
    private String receive_quota;
    @SerializedName("total_quota")
    private String total_quota;
    @SerializedName("ext_map")
    private ExtMap ext_map;

    public ExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(ExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * String codes for task kinds; compare them with equals, not ==.
     */
    public static class TYPE {
        public static final String DAILY_TASK = "1";
        public static final String ONE_NEW_TASK = "3";

        public static final String LIMIT_TASK = "31";
        public static final String SPECIAL_TASK = "32";
        public static final String ONE_TIME_TASK = "39";
    }

    /**
     * True only when is_receive is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isReceive() {
        return is_receive == 1;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getAct() {
        return act;
    }

    public void setAct_count(int act_count) {
        this.act_count = act_count;
    }

    public int getAct_count() {
        return act_count;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setIs_done(int is_done) {
        this.is_done = is_done;
    }

    public int getIs_done() {
        return is_done;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRece_count(int rece_count) {
        this.rece_count = rece_count;
    }

    public int getRece_count() {
        return rece_count;
    }

    public void setReward_info(TaskRewardInfo reward_info) {
        this.reward_info = reward_info;
    }

    public TaskRewardInfo getReward_info() {
        return reward_info;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setUn_receive_count(int un_receive_count) {
        this.un_receive_count = un_receive_count;
    }

    public int getUn_receive_count() {
        return un_receive_count;
    }

    public String getReceive_quota() {
        return receive_quota;
    }

    public void setReceive_quota(String receive_quota) {
        this.receive_quota = receive_quota;
    }

    public String getTotal_quota() {
        return total_quota;
    }

    public void setTotal_quota(String total_quota) {
        this.total_quota = total_quota;
    }

    /**
     * Returns the raw int, while isReceive reduces the same field to a boolean.
     */
    public int getIs_receive() {
        return is_receive;
    }

    public void setExt_map(ExtMap ext_map) {
        this.ext_map = ext_map;
    }

    public ExtMap getExt_map() {
        return ext_map;
    }


    /**
     * Public no-arg constructor; Gson uses it, so every field starts at its Java default.
     */
    public TaskItem() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with TaskItem(Parcel): adding, removing or reordering a
        // field here without the same change there shifts every later read.
        dest.writeString(this.act);
        dest.writeInt(this.act_count);
        dest.writeString(this.action);
        dest.writeString(this.activity_id);
        dest.writeString(this.desc);
        dest.writeString(this.image);
        dest.writeInt(this.is_done);
        dest.writeInt(this.is_receive);
        dest.writeString(this.name);
        dest.writeInt(this.rece_count);
        // writeParcelable records the object's class name, so readParcelable can locate that
        // type's CREATOR.
        dest.writeParcelable(this.reward_info, flags);
        dest.writeString(this.target);
        dest.writeString(this.task_id);
        dest.writeInt(this.un_receive_count);
        dest.writeParcelable(this.extInfo, flags);
        dest.writeString(this.receive_quota);
        dest.writeString(this.total_quota);
        dest.writeParcelable(this.ext_map, flags);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; each nested object needs the class loader of
     * its own type to find its CREATOR.
     */
    protected TaskItem(Parcel in) {
        this.act = in.readString();
        this.act_count = in.readInt();
        this.action = in.readString();
        this.activity_id = in.readString();
        this.desc = in.readString();
        this.image = in.readString();
        this.is_done = in.readInt();
        this.is_receive = in.readInt();
        this.name = in.readString();
        this.rece_count = in.readInt();
        this.reward_info = in.readParcelable(TaskRewardInfo.class.getClassLoader());
        this.target = in.readString();
        this.task_id = in.readString();
        this.un_receive_count = in.readInt();
        this.extInfo = in.readParcelable(ExtInfo.class.getClassLoader());
        this.receive_quota = in.readString();
        this.total_quota = in.readString();
        this.ext_map = in.readParcelable(ExtMap.class.getClassLoader());
    }

    /**
     * Parcelable requires this public static CREATOR; the framework uses it to rebuild single
     * items and arrays.
     */
    public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
        @Override
        public TaskItem createFromParcel(Parcel source) {
            return new TaskItem(source);
        }

        @Override
        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };

    /**
     * Holds the two string lists under "ext_info": extra_score and score.
     */
    public static class ExtInfo implements Parcelable {

        @SerializedName("extra_score")
        private List<String> extraScore;
        @SerializedName("score")
        private List<String> score;

        public List<String> getExtraScore() {
            return extraScore;
        }

        public void setExtraScore(List<String> extraScore) {
            this.extraScore = extraScore;
        }

        public List<String> getScore() {
            return score;
        }

        public void setScore(List<String> score) {
            this.score = score;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeStringList marks a null list, and createStringArrayList returns null for that
            // mark, so a null list survives the round trip; non-null lists come back as ArrayList.
            dest.writeStringList(this.extraScore);
            dest.writeStringList(this.score);
        }

        public ExtInfo() {
        }

        protected ExtInfo(Parcel in) {
            this.extraScore = in.createStringArrayList();
            this.score = in.createStringArrayList();
        }

        /**
         * Used by readParcelable in TaskItem(Parcel) to rebuild extInfo.
         */
        public static final Creator<ExtInfo> CREATOR = new Creator<ExtInfo>() {
            @Override
            public ExtInfo createFromParcel(Parcel source) {
                return new ExtInfo(source);
            }

            @Override
            public ExtInfo[] newArray(int size) {
                return new ExtInfo[size];
            }
        };
    }

    /**
     * Holds timing values. act_interval and last_act are boxed Long and can be null; countdown and
     * interval are primitives that default to 0.
     */
    public static class ExtMap implements Parcelable {

        @SerializedName("act_interval")
        private Long act_interval;
        @SerializedName("last_act")
        private Long last_act;

        @SerializedName("show_quota")
        private String show_quota;

        @SerializedName("countdown")
        private long countdown;

        @SerializedName("interval")
        private long interval;

        public long getCountdown() {
            return countdown;
        }

        public void setCountdown(long countdown) {
            this.countdown = countdown;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public void setAct_interval(Long act_interval) {
            this.act_interval = act_interval;
        }

        public void setLast_act(Long last_act) {
            this.last_act = last_act;
        }

        public Long getAct_interval() {
            return act_interval;
        }

        public Long getLast_act() {
            return last_act;
        }

        public void setShow_quota(String show_quota) {
            this.show_quota = show_quota;
        }

        public String getShow_quota() {
            return show_quota;
        }

        public ExtMap() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each value with its type, so a null Long is written as null and read
            // back as null; writeLong could not hold null.
            dest.writeValue(this.act_interval);
            dest.writeValue(this.last_act);
            dest.writeString(this.show_quota);
            // countdown and interval use writeLong and must be read with readLong in this same
            // order.
            dest.writeLong(this.countdown);
            dest.writeLong(this.interval);
        }

        protected ExtMap(Parcel in) {
            // The cast is needed because readValue returns Object; a null written above comes back
            // as null.
            this.act_interval = (Long) in.readValue(Long.class.getClassLoader());
            this.last_act = (Long) in.readValue(Long.class.getClassLoader());
            this.show_quota = in.readString();
            this.countdown = in.readLong();
            this.interval = in.readLong();
        }

        /**
         * Used by readParcelable in TaskItem(Parcel) to rebuild ext_map.
         */
        public static final Creator<ExtMap> CREATOR = new Creator<ExtMap>() {
            @Override
            public ExtMap createFromParcel(Parcel source) {
                return new ExtMap(source);
            }

            @Override
            public ExtMap[] newArray(int size) {
                return new ExtMap[size];
            }
        };
    }


}
