/*
 * Represents a coupon with validity dates, a selection flag, a receive state code and record
 * identifiers, and implements Parcelable so it can cross Android component boundaries. The public
 * no-arg constructor leaves every field at its default. The protected Parcel constructor, used by
 * CREATOR, restores the fields that writeToParcel wrote.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel implements Parcelable {
    private int couponId;//优惠券主键
    private String couponName;//优惠券名称
    private double price;//优惠券金额
    private double fullAmount;//满多少使用金额
    private String startDate;//生效起始时间
    private String endDate;//生效结束时间
    private boolean isSelect;//当前是否选择
    private String fullAmountDesc;
    /**
     * Compare against the listed codes. A fresh instance starts at 0, which by that list reads as
     * expired until a setter or a Parcel supplies the real state.
     */
    private int receiveState;//领取状态  999 =超出规定数量 0=已过期，1=未领取，2=已领取
    private String ticketName;//券短切
    private String couponSn;
    private int recordId;


    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getFullAmountDesc() {
        return fullAmountDesc;
    }

    public void setFullAmountDesc(String fullAmountDesc) {
        this.fullAmountDesc = fullAmountDesc;
    }
    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getFullAmount() {
        return fullAmount;
    }

    public void setFullAmount(double fullAmount) {
        this.fullAmount = fullAmount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }



    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
    public String getCouponSn() {
        return couponSn;
    }

    public void setCouponSn(String couponSn) {
        this.couponSn = couponSn;
    }



    public int getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declaration order: recordId and couponSn come right
     * after isSelect, and the Parcel constructor follows this same order. Keep both in step when
     * adding or moving a field, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couponId);
        dest.writeString(this.couponName);
        dest.writeDouble(this.price);
        dest.writeDouble(this.fullAmount);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        // The boolean goes into the Parcel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recordId);
        dest.writeString(this.couponSn);
        dest.writeString(this.fullAmountDesc);
        dest.writeInt(this.receiveState);
        dest.writeString(this.ticketName);
    }

    public CouponModel() {
    }

    protected CouponModel(Parcel in) {
        this.couponId = in.readInt();
        this.couponName = in.readString();
        this.price = in.readDouble();
        this.fullAmount = in.readDouble();
        this.startDate = in.readString();
        this.endDate = in.readString();
        // Any non-zero byte reads back as true, matching the 1 written for a selected coupon.
        this.isSelect = in.readByte() != 0;
        this.recordId = in.readInt();
        this.couponSn = in.readString();
        this.fullAmountDesc = in.readString();
        this.receiveState = in.readInt();
        this.ticketName = in.readString();
    }

    /**
     * Android finds this public static final CREATOR by name when rebuilding instances; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<CouponModel> CREATOR = new Parcelable.Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel source) {
            return new CouponModel(source);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };
}
