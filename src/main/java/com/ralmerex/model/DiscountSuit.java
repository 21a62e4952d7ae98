/*
 * Describes a bundle offer: an activity id and name, the bundle price, the amount saved, and the
 * list of products in it. All of these pass through an Android Parcel. Scalars are written and
 * read in a fixed order, and the product list travels last using writeList and readArrayList.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiscountSuit implements Parcelable {

    private int activityId;   // 套装ID
    private String activityName;
    private double tzPrice;   //套装金额
    private double savePrice; //节省金额
    private List<ProductModel> goodsList;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public double getTzPrice() {
        return tzPrice;
    }

    public void setTzPrice(double tzPrice) {
        this.tzPrice = tzPrice;
    }

    public double getSavePrice() {
        return savePrice;
    }

    public void setSavePrice(double savePrice) {
        this.savePrice = savePrice;
    }

    public List<ProductModel> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ProductModel> goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityId);
        dest.writeString(activityName);
        dest.writeDouble(tzPrice);
        dest.writeDouble(savePrice);
        // writeList records each element's type along with its value, so elements must be types a
        // Parcel can write, such as Parcelable ProductModel objects. A null list is written as a
        // marker and comes back as null.
        dest.writeList(goodsList);
    }

    public static final Parcelable.Creator<DiscountSuit> CREATOR = new Creator() {

        @Override
        public DiscountSuit createFromParcel(Parcel source) {
            DiscountSuit item = new DiscountSuit();
            item.setActivityId(source.readInt());
            item.setActivityName(source.readString());
            item.setTzPrice(source.readDouble());
            item.setSavePrice(source.readDouble());
            // The ProductModel class loader lets the Parcel resolve the list's element classes
            // when reading them back.
            item.setGoodsList(source.readArrayList(ProductModel.class.getClassLoader()));
            return item;
        }

        @Override
        public DiscountSuit[] newArray(int size) {
            return new DiscountSuit[size];
        }
    };
}
