/*
 * Carries a category's id and name, and implements Parcelable so that it can be passed between
 * Android components.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CateModel implements Parcelable {

	private int cateId;// 分类标识
	private String cateName;// 分类名称

	/**
	 * Reads the int id and then the name string, the same order that writeToParcel uses. Changing
	 * one without the other corrupts both fields.
	 */
	protected CateModel(Parcel in) {
		cateId = in.readInt();
		cateName = in.readString();
	}

	public static final Creator<CateModel> CREATOR = new Creator<CateModel>() {
		@Override
		public CateModel createFromParcel(Parcel in) {
			return new CateModel(in);
		}

		@Override
		public CateModel[] newArray(int size) {
			return new CateModel[size];
		}
	};

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	/**
	 * Must stay in step with the constructor above.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cateId);
		dest.writeString(cateName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
