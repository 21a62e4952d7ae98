/*
 * Sku option node that can pass through an Android Parcel: an id, name and value, a num count,
 * notEnabled and selected flags, and a nested list of Sku children. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them; each boolean goes as one byte, 1 for true
 * and 0 for false, and children recurse through CREATOR.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sku implements Parcelable {

	private int skuId;
	private String skuName;
	private String skuValue;
	private int num;
	private boolean notEnabled;
	private boolean selected;
	private List<Sku> skuList;

	public Sku() {
	}

	protected Sku(Parcel in) {
		skuId = in.readInt();
		skuName = in.readString();
		skuValue = in.readString();
		num = in.readInt();
		// Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
		notEnabled = in.readByte() != 0;
		selected = in.readByte() != 0;
		skuList = in.createTypedArrayList(Sku.CREATOR);
	}

	public static final Creator<Sku> CREATOR = new Creator<Sku>() {
		@Override
		public Sku createFromParcel(Parcel in) {
			return new Sku(in);
		}

		@Override
		public Sku[] newArray(int size) {
			return new Sku[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(skuId);
		dest.writeString(skuName);
		dest.writeString(skuValue);
		dest.writeInt(num);
		dest.writeByte((byte) (notEnabled ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeTypedList(skuList);
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public String getSkuValue() {
		return skuValue;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isNotEnabled() {
		return notEnabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Sku> getSkuList() {
		return skuList;
	}
}
