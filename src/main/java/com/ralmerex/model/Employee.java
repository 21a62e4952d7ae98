/*
 * Employee record that travels as a Parcelable and exposes getters only, so its fields are fixed
 * once it is unparceled.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Employee implements Parcelable {

	private String userId;
	private String userName;
	private String realName;
	private String mobile;
	private int allowProduct;

	public Employee() {
	}

	/**
	 * Reads four strings and then allowProduct as an int, the exact order in which writeToParcel
	 * writes them. Changing only one side shifts later fields onto the wrong values.
	 */
	protected Employee(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		realName = in.readString();
		mobile = in.readString();
		allowProduct = in.readInt();
	}

	/**
	 * Android looks up the unparceling factory by the field name CREATOR.
	 */
	public static final Creator<Employee> CREATOR = new Creator<Employee>() {
		@Override
		public Employee createFromParcel(Parcel in) {
			return new Employee(in);
		}

		@Override
		public Employee[] newArray(int size) {
			return new Employee[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(realName);
		dest.writeString(mobile);
		dest.writeInt(allowProduct);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public int getAllowProduct() {
		return allowProduct;
	}
}
