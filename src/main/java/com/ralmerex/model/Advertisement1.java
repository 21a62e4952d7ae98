/*
 * Carries an advertisement's id, name, content, link type and link target, and implements
 * Parcelable so that Android can move it between components. writeToParcel and the protected
 * constructor, which CREATOR calls, must handle the five fields in the same order: int, string,
 * string, int, string.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Advertisement1 implements Parcelable {

	private int adId;// 广告ID
	private String adName;// 广告名字
	private String adContent;// 广告内容
	private int targetType;// 广告链接类型
	private String tarGet;// 链接

	/**
	 * Reading out of the order that writeToParcel uses would put values into the wrong fields or
	 * read an int where a string was written.
	 */
	protected Advertisement1(Parcel in) {
		adId = in.readInt();
		adName = in.readString();
		adContent = in.readString();
		targetType = in.readInt();
		tarGet = in.readString();
	}

	/**
	 * createFromParcel delegates to the protected constructor. newArray only allocates an array of
	 * nulls of the given size.
	 */
	public static final Creator<Advertisement1> CREATOR = new Creator<Advertisement1>() {
		@Override
		public Advertisement1 createFromParcel(Parcel in) {
			return new Advertisement1(in);
		}

		@Override
		public Advertisement1[] newArray(int size) {
			return new Advertisement1[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns nothing and writes every field. A new field must be added here and in the
	 * constructor at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(adId);
		dest.writeString(adName);
		dest.writeString(adContent);
		dest.writeInt(targetType);
		dest.writeString(tarGet);
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getTarGet() {
		return tarGet;
	}

	public void setTarGet(String tarGet) {
		this.tarGet = tarGet;
	}

}
