/*
 * Carries a time-limited activity's id, its preview flag, the remaining time split into day, hour,
 * minute and second counts, and a start-time text, so that Android can pass it between components
 * as a Parcelable. writeToParcel writes the seven fields in a fixed order. The protected
 * constructor, which CREATOR calls, reads them back in that same order. No field is computed or
 * checked, so the four remaining-time parts are kept exactly as set.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 限时活动返回数据
 */
public class ActivityLimitTime implements Parcelable {

	private int activeId;// "活动id",
	private int isPreview;// "0-进行中，1-预览"
	private int restDay;// 剩余天数
	private int restHour;// "剩余小时",
	private int restMinute;// "剩余分钟",
	private int restSecond;// "剩余秒钟",
	private String beginTimeDesc;// "开始时间"

	/**
	 * Reads must mirror writeToParcel exactly: six ints (id, preview flag, day, hour, minute,
	 * second) and then the string. Reordering or adding a field on one side only shifts every
	 * later value into the wrong field.
	 */
	protected ActivityLimitTime(Parcel in) {
		activeId = in.readInt();
		isPreview = in.readInt();
		restDay = in.readInt();
		restHour = in.readInt();
		restMinute = in.readInt();
		restSecond = in.readInt();
		beginTimeDesc = in.readString();
	}

	/**
	 * Android uses this to rebuild objects from a Parcel. newArray only allocates an array of
	 * nulls of the requested size.
	 */
	public static final Creator<ActivityLimitTime> CREATOR = new Creator<ActivityLimitTime>() {
		@Override
		public ActivityLimitTime createFromParcel(Parcel in) {
			return new ActivityLimitTime(in);
		}

		@Override
		public ActivityLimitTime[] newArray(int size) {
			return new ActivityLimitTime[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added to the class must be written here and read at the same position in the
	 * constructor, or it is lost when the object crosses a Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(activeId);
		dest.writeInt(isPreview);
		dest.writeInt(restDay);
		dest.writeInt(restHour);
		dest.writeInt(restMinute);
		dest.writeInt(restSecond);
		dest.writeString(beginTimeDesc);
	}

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}

	public int getIsPreview() {
		return isPreview;
	}

	public void setIsPreview(int isPreview) {
		this.isPreview = isPreview;
	}

	public int getRestDay() {
		return restDay;
	}

	public void setRestDay(int restDay) {
		this.restDay = restDay;
	}

	public int getRestHour() {
		return restHour;
	}

	public void setRestHour(int restHour) {
		this.restHour = restHour;
	}

	public int getRestMinute() {
		return restMinute;
	}

	public void setRestMinute(int restMinute) {
		this.restMinute = restMinute;
	}

	public int getRestSecond() {
		return restSecond;
	}

	public void setRestSecond(int restSecond) {
		this.restSecond = restSecond;
	}

	public String getBeginTimeDesc() {
		return beginTimeDesc;
	}

	public void setBeginTimeDesc(String beginTimeDesc) {
		this.beginTimeDesc = beginTimeDesc;
	}

}
