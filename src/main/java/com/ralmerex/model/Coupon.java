/*
 * Describes a shop coupon (its shop, name, amount, spending threshold, remaining amount still to
 * spend and rule text) and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens the nine fields in a fixed order. The Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    private int couponId;//优惠券发放规则表主键
    private int shopId;//店铺Id
    private String  shopName;//店铺名称
    private String couponName;//优惠券名称
    private double price;//优惠券金额
    private double fullAmount;//满足金额
    private String rulesRemark;// 优惠券使用条件描述
    private double needMoney;//还需消费金额
    private String fullAmountDesc;//满多少可使用


    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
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

    public String getRulesRemark() {
        return rulesRemark;
    }

    public void setRulesRemark(String rulesRemark) {
        this.rulesRemark = rulesRemark;
    }

    public double getNeedMoney() {
        return needMoney;
    }

    public void setNeedMoney(double needMoney) {
        this.needMoney = needMoney;
    }

    public String getFullAmountDesc() {
        return fullAmountDesc;
    }

    public void setFullAmountDesc(String fullAmountDesc) {
        this.fullAmountDesc = fullAmountDesc;
    }

    /**
     * Returns 0 because nothing written is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed sequence: int, int, String, String, double, double, String, double,
     * String. The Parcel constructor must read the same types in the same order, and a change on
     * one side alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(couponId);
        dest.writeInt(shopId);
        dest.writeString(shopName);
        dest.writeString(couponName);
        dest.writeDouble(price);
        dest.writeDouble(fullAmount);
        dest.writeString(rulesRemark);
        dest.writeDouble(needMoney);
        dest.writeString(fullAmountDesc);
    }
    /**
     * Android's unparceling looks up this static field by the name CREATOR, so it must stay public
     * static final with that name.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>(){

        @Override
        public Coupon createFromParcel(Parcel source) {
            Coupon item=new Coupon(source);
            return item;
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }

    };


    /**
     * This is the only constructor, so instances come from CREATOR or from code that can reach a
     * protected constructor. It mirrors writeToParcel field by field.
     */
    protected Coupon(Parcel in) {
        couponId = in.readInt();
        shopId = in.readInt();
        shopName = in.readString();
        couponName = in.readString();
        price = in.readDouble();
        fullAmount = in.readDouble();
        rulesRemark = in.readString();
        needMoney = in.readDouble();
        fullAmountDesc = in.readString();
    }
}
