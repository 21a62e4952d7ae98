/*
 * A value and text string pair that can be passed as a Parcelable. writeToParcel writes value and
 * then text, and the protected Parcel constructor reads them back in that order. Swapping the
 * order on either side would swap the two strings.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ComplaintType implements Parcelable {

	private String value;
	private String text;

	public ComplaintType() {
	}

	protected ComplaintType(Parcel in) {
		value = in.readString();
		text = in.readString();
	}

	public static final Creator<ComplaintType> CREATOR = new Creator<ComplaintType>() {
		@Override
		public ComplaintType createFromParcel(Parcel in) {
			return new ComplaintType(in);
		}

		@Override
		public ComplaintType[] newArray(int size) {
			return new ComplaintType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeString(text);
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
