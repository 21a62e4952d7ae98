/*
 * Represents one shop's share of a cart or order: its identity, products, cart lines, selection
 * state, totals, remark, buy count and coupon lists. It can travel between Android components as a
 * Parcel, and writeToParcel and the protected Shop(Parcel) constructor must handle the same fields
 * in the same order. Only part of the state is flattened. The cart lines, mProductAmount, the
 * three coupon lists, isGold and isUnion are not written, so a copy rebuilt from a Parcel holds
 * null or 0 for them.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Shop implements Parcelable {

    /**
     * This public no-argument constructor is for ordinary creation, and the Parcel path uses the
     * protected constructor instead; fields start as null, 0 or false.
     */
    public Shop(){}

    private int shopId;
    private String shopName;
    private String url;
    private String logo;
    private List<Product> productList;
    private List<ShopCart> shoppingCartList;
    private boolean isSelect;
    /**
     * productAmount and mProductAmount are separate doubles; nothing in this class derives one
     * from the other.
     */
    private double productAmount;
    private double mProductAmount;
    private int isSupportVerify;
    private String orderRemark;
    private int totalBuyNum;

    private List<CouponModel> aredPackList;
    private List<CouponModel> abuyCpnList;
    private List<CouponModel> acouponList;
    private int isGold;
    private int isUnion;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<ShopCart> getShoppingCartList() {
        return shoppingCartList;
    }

    public void setShoppingCartList(List<ShopCart> shoppingCartList) {
        this.shoppingCartList = shoppingCartList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public double getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(double productAmount) {
        this.productAmount = productAmount;
    }

    public double getmProductAmount() {
        return mProductAmount;
    }

    public void setmProductAmount(double mProductAmount) {
        this.mProductAmount = mProductAmount;
    }

    public int getIsSupportVerify() {
        return isSupportVerify;
    }

    public void setIsSupportVerify(int isSupportVerify) {
        this.isSupportVerify = isSupportVerify;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public int getTotalBuyNum() {
        return totalBuyNum;
    }

    public void setTotalBuyNum(int totalBuyNum) {
        this.totalBuyNum = totalBuyNum;
    }

    public List<CouponModel> getAredPackList() {
        return aredPackList;
    }

    public void setAredPackList(List<CouponModel> aredPackList) {
        this.aredPackList = aredPackList;
    }

    public List<CouponModel> getAbuyCpnList() {
        return abuyCpnList;
    }

    public void setAbuyCpnList(List<CouponModel> abuyCpnList) {
        this.abuyCpnList = abuyCpnList;
    }

    public List<CouponModel> getAcouponList() {
        return acouponList;
    }

    public void setAcouponList(List<CouponModel> acouponList) {
        this.acouponList = acouponList;
    }

    public int getIsGold() {
        return isGold;
    }

    public void setIsGold(int isGold) {
        this.isGold = isGold;
    }

    public int getIsUnion() {
        return isUnion;
    }

    public void setIsUnion(int isUnion) {
        this.isUnion = isUnion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is shopId, shopName, logo, url, products, selection flag, amount, verify
        // flag, remark and count. Logo comes before url here even though url is declared first,
        // and the Parcel constructor must read in this same sequence.
        dest.writeInt(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.logo);
        dest.writeString(this.url);
        // writeTypedList writes each element through its own writeToParcel, so Product must be
        // Parcelable; a null list is written as a null marker.
        dest.writeTypedList(this.productList);
        // The flag goes out as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.isSelect ? 1 : 0));
        dest.writeDouble(this.productAmount);
        dest.writeInt(this.isSupportVerify);
        dest.writeString(this.orderRemark);
        dest.writeInt(this.totalBuyNum);
    }

    /**
     * The reads must match writeToParcel one for one; adding a field to one side without the other
     * shifts every later read.
     */
    protected Shop(Parcel in) {
        this.shopId = in.readInt();
        this.shopName = in.readString();
        this.logo = in.readString();
        this.url = in.readString();
        // The product list is rebuilt through Product.CREATOR, and the result is null if a null
        // list was written.
        this.productList = in.createTypedArrayList(Product.CREATOR);
        this.isSelect = in.readByte() != 0;
        this.productAmount = in.readDouble();
        this.isSupportVerify = in.readInt();
        this.orderRemark = in.readString();
        this.totalBuyNum = in.readInt();
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
