/*
 * Describes a discount activity: id, name, description, two images, minimum and maximum discount,
 * a threshold amount, a category name, and time strings for application, release, start, end and
 * expiry. It is Parcelable. writeToParcel writes all fifteen fields, and CREATOR rebuilds an
 * instance with the no-arg constructor and setters, reading the values in the same order. The time
 * fields are plain Strings, and the class does no format checking or comparison on them.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Discount implements Parcelable {
    private int activity_id;
    private String activity_name;
    private String activity_desc;
    private String activity_imgapp;
    private String activity_imgsmall;
    /**
     * discount_min and discount_max are stored as given. Nothing here checks that min does not
     * exceed max, or that either value is non-negative.
     */
    private double discount_min;
    private double discount_max;
    private String over_time;
    /**
     * Defaults to 0.0 when never set, and also when the Parcel held 0.0, so a reader cannot tell
     * an unset threshold from a zero one.
     */
    private double discount_start;// 满多少才减
    private String cateName;

    private String applystart_time;
    private String applyend_time;
    private String release_time;
    private String start_time;
    private String end_time;

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getActivity_imgapp() {
        return activity_imgapp;
    }

    public void setActivity_imgapp(String activity_imgapp) {
        this.activity_imgapp = activity_imgapp;
    }

    public double getDiscount_min() {
        return discount_min;
    }

    public void setDiscount_min(double discount_min) {
        this.discount_min = discount_min;
    }

    public double getDiscount_max() {
        return discount_max;
    }

    public void setDiscount_max(double discount_max) {
        this.discount_max = discount_max;
    }

    public String getOver_time() {
        return over_time;
    }

    public void setOver_time(String over_time) {
        this.over_time = over_time;
    }

    public double getDiscount_start() {
        return discount_start;
    }

    public void setDiscount_start(double discount_start) {
        this.discount_start = discount_start;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getApplystart_time() {
        return applystart_time;
    }

    public void setApplystart_time(String applystart_time) {
        this.applystart_time = applystart_time;
    }

    public String getApplyend_time() {
        return applyend_time;
    }

    public void setApplyend_time(String applyend_time) {
        this.applyend_time = applyend_time;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getActivity_imgsmall() {
        return activity_imgsmall;
    }

    public void setActivity_imgsmall(String activity_imgsmall) {
        this.activity_imgsmall = activity_imgsmall;
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields are written, including cateName, activity_imgsmall and the five time fields, so
     * an instance rebuilt from a Parcel keeps them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is a contract with createFromParcel. cateName and activity_imgsmall
        // come after discount_start rather than at their declaration positions, and the five time
        // strings close the sequence.
        dest.writeInt(activity_id);
        dest.writeString(activity_name);
        dest.writeString(activity_desc);
        dest.writeString(activity_imgapp);
        dest.writeDouble(discount_min);
        dest.writeDouble(discount_max);
        dest.writeString(over_time);
        dest.writeDouble(discount_start);
        dest.writeString(cateName);
        dest.writeString(activity_imgsmall);
        dest.writeString(applystart_time);
        dest.writeString(applyend_time);
        dest.writeString(release_time);
        dest.writeString(start_time);
        dest.writeString(end_time);
    }

    /**
     * Android reads this public static final CREATOR field to rebuild Discount objects. Its
     * createFromParcel builds through setters rather than a Parcel constructor.
     */
    public static final Parcelable.Creator<Discount> CREATOR = new Creator() {

        @Override
        public Discount createFromParcel(Parcel source) {
            // Starts from the default constructor and fills each field through its setter, so
            // every read below must follow the write order in writeToParcel. One missing or extra
            // read shifts all later values into the wrong fields.
            Discount item = new Discount();
            item.setActivity_id(source.readInt());
            item.setActivity_name(source.readString());
            item.setActivity_desc(source.readString());
            item.setActivity_imgapp(source.readString());
            item.setDiscount_min(source.readDouble());
            item.setDiscount_max(source.readDouble());
            item.setOver_time(source.readString());
            item.setDiscount_start(source.readDouble());
            // Reading cateName ninth matches its ninth position in writeToParcel. Skipping this
            // read would put the small image string into cateName and shift each time field down
            // by one.
            item.setCateName(source.readString());
            item.setActivity_imgsmall(source.readString());
            item.setApplystart_time(source.readString());
            item.setApplyend_time(source.readString());
            item.setRelease_time(source.readString());
            item.setStart_time(source.readString());
            item.setEnd_time(source.readString());

            return item;
        }

        // Returns an array of the requested length whose slots are all null.
        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

}
