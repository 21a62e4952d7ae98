/*
 * Holds one flash-sale activity with its names, images, price range, schedule times, rebate text
 * and can-buy flag, and parcels it so it can be passed between Android components. writeToParcel
 * and CREATOR.createFromParcel share one fixed order of seventeen values; a change to one must be
 * mirrored in the other or every later field reads the wrong bytes. The product list is not part
 * of that order, so an instance rebuilt from a parcel has a null list until setList is called.
 * Times are kept as the strings received, with no parsing here.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FlashSale implements Parcelable {

	//活动id
	private int activity_id;
	//活动名称
	private String activity_name;
	//活动描述
	private String activity_desc;
	//活动图片地址
	private String activity_imgapp;
	//最小抢购价
	private double discount_min;
	//最大抢购价
	private double discount_max;
	//剩余档期时间
	private String over_time;
	/**
	 * Double kept beside discount_min and discount_max; in the parcel it sits between over_time
	 * and applystart_time.
	 */
	private double discount_start;
	//预约开始时间
	private String applystart_time;
	//预约结束时间
	private String applyend_time;
	//发布时间
	private String release_time;
	//抢购开始时间
	private String start_time;
	//抢购结束时间
	private String end_time;
	//分类名称
	private String cateName;
	//活动小图地址
	private String activity_imgsmall;
	//返利展示
	private String rebateshow;
	//是否可以抢购
	private int canput;
	/**
	 * Products of the activity; left out of the parcel, so it is null after unparceling and must
	 * be set again.
	 */
	private List<Product> list;
	
	public String getOver_time() {
		return over_time;
	}
	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	/**
	 * Returns the stored reference itself, so a caller that changes the list changes this object's
	 * list too.
	 */
	public List<Product> getList() {
		return list;
	}
	public void setList(List<Product> list) {
		this.list = list;
	}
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
	public String getActivity_imgapp() {
		return activity_imgapp;
	}
	public void setActivity_imgapp(String activity_imgapp) {
		this.activity_imgapp = activity_imgapp;
	}
	public double getDiscount_start() {
		return discount_start;
	}
	public void setDiscount_start(double discount_start) {
		this.discount_start = discount_start;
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
	public String getRebateshow() {
		return rebateshow;
	}
	public void setRebateshow(String rebateshow) {
		this.rebateshow = rebateshow;
	}
	public String getActivity_desc() {
		return activity_desc;
	}
	public void setActivity_desc(String activity_desc) {
		this.activity_desc = activity_desc;
	}
	public int getCanput() {
		return canput;
	}
	/**
	 * Stored and parceled as an int, not a boolean, so the raw value is kept as received.
	 */
	public void setCanput(int canput) {
		this.canput = canput;
	}
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire layout; for instance over_time goes out as a String before
		// discount_start as a double, and createFromParcel reads them in that same order.
		dest.writeInt(activity_id);
		dest.writeString(activity_name);
		dest.writeString(activity_desc);
		dest.writeString(activity_imgapp);
		dest.writeDouble(discount_min);
		dest.writeDouble(discount_max);
		dest.writeString(over_time);
		dest.writeDouble(discount_start);
		dest.writeString(applystart_time);
		dest.writeString(applyend_time);
		dest.writeString(release_time);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(cateName);
		dest.writeString(activity_imgsmall);
		dest.writeString(rebateshow);
		dest.writeInt(canput);
	}
	
	/**
	 * The framework looks up this static field by the name CREATOR when it rebuilds objects from a
	 * parcel.
	 */
	public static final Parcelable.Creator<FlashSale> CREATOR = new Parcelable.Creator() {
		public FlashSale createFromParcel(Parcel source) {
			// Fills a fresh object through setters, so each read must pair with the setter of the
			// field written at that position.
			FlashSale flashSale = new FlashSale();
			flashSale.setActivity_id(source.readInt());
			flashSale.setActivity_name(source.readString());
			flashSale.setActivity_desc(source.readString());
			flashSale.setActivity_imgapp(source.readString());
			flashSale.setDiscount_min(source.readDouble());
			flashSale.setDiscount_max(source.readDouble());
			flashSale.setOver_time(source.readString());
			flashSale.setDiscount_start(source.readDouble());
			flashSale.setApplystart_time(source.readString());
			flashSale.setApplyend_time(source.readString());
			flashSale.setRelease_time(source.readString());
			flashSale.setStart_time(source.readString());
			flashSale.setEnd_time(source.readString());
			flashSale.setCateName(source.readString());
			flashSale.setActivity_imgsmall(source.readString());
			flashSale.setRebateshow(source.readString());
			// canput is the last value written, so it must stay the last value read.
			flashSale.setCanput(source.readInt());
		      return flashSale;
		}
		@Override
		public FlashSale[] newArray(int size) {
			// Returns an array of nulls of the requested size for unparceling arrays.
			return new FlashSale[size];
		}
	};
}
