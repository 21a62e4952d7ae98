/*
 * Holds one bank account record as a Parcelable: writeToParcel flattens its nine fields into a
 * Parcel, and the protected Parcel constructor, reached through CREATOR, reads them back. Only
 * bankId, bankName, bankAccount and isDefault have setters. The account name and the region fields
 * are read-only once the object is loaded or unparceled.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bank implements Parcelable {

	private int bankId;
	private String bankName;
	private String bankAccount;
	private String accountName;
	private String provinceName;
	private String cityName;
	private String regionName;
	private int regionId;
	private int isDefault;

	public Bank() {
	}

	/**
	 * Must read in the same order that writeToParcel writes: one int, six strings, then two ints.
	 * A change on only one side misaligns every later field.
	 */
	protected Bank(Parcel in) {
		bankId = in.readInt();
		bankName = in.readString();
		bankAccount = in.readString();
		accountName = in.readString();
		provinceName = in.readString();
		cityName = in.readString();
		regionName = in.readString();
		regionId = in.readInt();
		isDefault = in.readInt();
	}

	/**
	 * The static field must keep the name CREATOR for Android to unparcel Bank objects.
	 */
	public static final Creator<Bank> CREATOR = new Creator<Bank>() {
		@Override
		public Bank createFromParcel(Parcel in) {
			return new Bank(in);
		}

		@Override
		public Bank[] newArray(int size) {
			return new Bank[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bankId);
		dest.writeString(bankName);
		dest.writeString(bankAccount);
		dest.writeString(accountName);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(regionName);
		dest.writeInt(regionId);
		dest.writeInt(isDefault);
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getRegionId() {
		return regionId;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
