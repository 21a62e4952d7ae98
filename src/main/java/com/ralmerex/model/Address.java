/*
 * Holds one shipping address and can cross Android component or process boundaries as a
 * Parcelable. writeToParcel flattens the ten fields into a Parcel, and the protected Parcel
 * constructor, reached through CREATOR, rebuilds them. A Parcel keeps no field names, so both
 * sides must handle the fields in the same order and with the same types. The public no-argument
 * constructor leaves every field at its default (0 or null) until the setters fill it.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

	private int shipaddressId;
	private String shipName;
	private String mobile;
	private String provinceName;
	private String cityName;
	private String regionName;
	private int regionId;
	private String address;
	private String zipcode;
	private int isDefault;

	public Address() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, with the three ints
	 * interleaved among the seven strings. Adding, removing or reordering a field on only one side
	 * shifts every later read onto the wrong value.
	 */
	protected Address(Parcel in) {
		shipaddressId = in.readInt();
		shipName = in.readString();
		mobile = in.readString();
		provinceName = in.readString();
		cityName = in.readString();
		regionName = in.readString();
		regionId = in.readInt();
		address = in.readString();
		zipcode = in.readString();
		isDefault = in.readInt();
	}

	/**
	 * Android finds the unparceling factory through the static field named CREATOR, so that name
	 * must stay. newArray only allocates an array of nulls of the given size.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(shipaddressId);
		dest.writeString(shipName);
		dest.writeString(mobile);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(regionName);
		dest.writeInt(regionId);
		dest.writeString(address);
		dest.writeString(zipcode);
		dest.writeInt(isDefault);
	}

	public int getShipaddressId() {
		return shipaddressId;
	}

	public void setShipaddressId(int shipaddressId) {
		this.shipaddressId = shipaddressId;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
