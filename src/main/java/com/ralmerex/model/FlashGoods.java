/*
 * Holds one goods entry of a flash-sale activity, with its prices, stock, state and image, and
 * makes it Parcelable so it can be passed between Android components. writeToParcel writes the
 * values in a fixed order and CREATOR.createFromParcel reads them back in that same order through
 * the setters, so the two lists must change together; adding, dropping or reordering a field in
 * only one shifts every later read. isOk is not written, so an object rebuilt from a parcel has
 * isOk at its default false.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlashGoods implements Parcelable {

    private int goods_id;//goodsid
    private String goods_name;//商品名称
    private String goods_sn;//商品货号
    private int store_num;//库存
    private double partnerprice;//合伙人价
    private double activityprice;//活动价
    private int actitem_id;//活动项id
    private String activitycstate;//活动状态
    private String storeAreaDesc;//零售区域
    private String stateColor;//活动状态颜色
    private String img_default;//图片
    /**
     * Flag set only through setOk; it has no slot in the parcel layout.
     */
    private boolean isOk;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_sn() {
        return goods_sn;
    }

    public void setGoods_sn(String goods_sn) {
        this.goods_sn = goods_sn;
    }

    public int getStore_num() {
        return store_num;
    }

    public void setStore_num(int store_num) {
        this.store_num = store_num;
    }

    public double getPartnerprice() {
        return partnerprice;
    }

    public void setPartnerprice(double partnerprice) {
        this.partnerprice = partnerprice;
    }

    public double getActivityprice() {
        return activityprice;
    }

    public void setActivityprice(double activityprice) {
        this.activityprice = activityprice;
    }

    public int getActitem_id() {
        return actitem_id;
    }

    public void setActitem_id(int actitem_id) {
        this.actitem_id = actitem_id;
    }

    public String getActivitycstate() {
        return activitycstate;
    }

    public void setActivitycstate(String activitycstate) {
        this.activitycstate = activitycstate;
    }

    public String getStoreAreaDesc() {
        return storeAreaDesc;
    }

    public void setStoreAreaDesc(String storeAreaDesc) {
        this.storeAreaDesc = storeAreaDesc;
    }

    public String getStateColor() {
        return stateColor;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public String getImg_default() {
        return img_default;
    }

    public void setImg_default(String img_default) {
        this.img_default = img_default;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire layout: int, String, String, int, double, double, int, then
        // four Strings; createFromParcel must read the same types in the same sequence.
        dest.writeInt(goods_id);
        // writeString accepts null and readString gives null back, so an unset name survives the
        // round trip as null.
        dest.writeString(goods_name);
        dest.writeString(goods_sn);
        dest.writeInt(store_num);
        dest.writeDouble(partnerprice);
        dest.writeDouble(activityprice);
        dest.writeInt(actitem_id);
        dest.writeString(activitycstate);
        dest.writeString(storeAreaDesc);
        dest.writeString(stateColor);
        dest.writeString(img_default);
    }

    /**
     * The framework looks up this static field by the name CREATOR when it rebuilds objects from a
     * parcel.
     */
    public static final Parcelable.Creator<FlashGoods> CREATOR = new Parcelable.Creator() {
        public FlashGoods createFromParcel(Parcel source) {
            // Fills a fresh object through setters, so each read must pair with the setter of the
            // field written at that position.
            FlashGoods good = new FlashGoods();
            good.setGoods_id(source.readInt());
            good.setGoods_name(source.readString());
            good.setGoods_sn(source.readString());
            good.setStore_num(source.readInt());
            good.setPartnerprice(source.readDouble());
            good.setActivityprice(source.readDouble());
            good.setActitem_id(source.readInt());
            good.setActivitycstate(source.readString());
            good.setStoreAreaDesc(source.readString());
            good.setStateColor(source.readString());
            good.setImg_default(source.readString());
            return good;
        }

        @Override
        public FlashGoods[] newArray(int size) {

            // Returns an array of nulls of the requested size, which the framework fills when
            // unparceling arrays.
            return new FlashGoods[size];
        }
    };
}
