/*
 * Holds a coupon's id, name, amount, threshold and validity dates, and moves them through an
 * Android Parcel. Fields use capitalized names while the accessors use the usual get/set forms.
 * writeToParcel writes the six fields in declaration order, and the protected Parcel constructor,
 * called from CREATOR, reads them back in the same order.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel2 implements Parcelable {

    private int Couponid;//优惠券发放规则表主键
    private String Couponname;//优惠券名称
    private double Price;//优惠券金额
    private double Fullamount;//满多少减掉金额
    private String Startdate;//生效起始时间
    private String Enddate;//生效结束时间
    public int getCouponid() {
        return Couponid;
    }

    public void setCouponid(int couponid) {
        Couponid = couponid;
    }

    public String getCouponname() {
        return Couponname;
    }

    public void setCouponname(String couponname) {
        Couponname = couponname;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getFullamount() {
        return Fullamount;
    }

    public void setFullamount(double fullamount) {
        Fullamount = fullamount;
    }

    public String getStartdate() {
        return Startdate;
    }

    public void setStartdate(String startdate) {
        Startdate = startdate;
    }

    public String getEnddate() {
        return Enddate;
    }

    public void setEnddate(String enddate) {
        Enddate = enddate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and types here (int, String, double, double, String, String) must match the Parcel
     * constructor exactly. Adding a field means appending it on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(Couponid);
        dest.writeString(Couponname);
        dest.writeDouble(Price);
        dest.writeDouble(Fullamount);
        dest.writeString(Startdate);
        dest.writeString(Enddate);
    }
    public static final Creator<CouponModel2> CREATOR = new Creator<CouponModel2>(){

        @Override
        public CouponModel2 createFromParcel(Parcel source) {
            CouponModel2 item=new CouponModel2(source);
            return item;
        }

        @Override
        public CouponModel2[] newArray(int size) {
            return new CouponModel2[size];
        }

    };


    /**
     * Because this is the only constructor, instances are built from a Parcel through CREATOR, or
     * by subclasses and classes in this package.
     */
    protected CouponModel2(Parcel in) {
        Couponid = in.readInt();
        Couponname = in.readString();
        Price = in.readDouble();
        Fullamount = in.readDouble();
        Startdate = in.readString();
        Enddate = in.readString();
    }
}
