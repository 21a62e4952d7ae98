/*
 * Member profile that travels as a Parcelable: writeToParcel flattens its fifteen fields, and the
 * protected Parcel constructor, reached through CREATOR, reads them back. Most profile fields have
 * setters. memberName, regionFull, companyName, isSupportVerify and isShowBuyerInfo are read-only,
 * so they keep whatever value arrived at loading or unparceling.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Member implements Parcelable {

	private String memberName;
	private String realName;
	private String mobile;
	private String avatar;
	private String sex;
	private String birthday;
	/**
	 * regionId and regionFull are separate fields. setRegionId does not touch regionFull, so after
	 * a change the full region text still describes the earlier region.
	 */
	private int regionId;
	private String regionFull;
	private String address;
	private String companyName;
	private String shopName;
	private String shopLogo;
	private String kfMobile;
	private int isSupportVerify;
	/**
	 * isShowBuyerInfo is a String, unlike the int isSupportVerify, and passes through writeString
	 * and readString.
	 */
	private String isShowBuyerInfo;

	public Member() {
	}

	/**
	 * Reads in writeToParcel's order: six strings, regionId, six strings, isSupportVerify, then
	 * isShowBuyerInfo. Reordering only one side sends later values into the wrong fields.
	 */
	protected Member(Parcel in) {
		memberName = in.readString();
		realName = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		sex = in.readString();
		birthday = in.readString();
		regionId = in.readInt();
		regionFull = in.readString();
		address = in.readString();
		companyName = in.readString();
		shopName = in.readString();
		shopLogo = in.readString();
		kfMobile = in.readString();
		isSupportVerify = in.readInt();
		isShowBuyerInfo = in.readString();
	}

	/**
	 * Android finds this factory by the field name CREATOR; newArray returns an array of nulls.
	 */
	public static final Creator<Member> CREATOR = new Creator<Member>() {
		@Override
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		@Override
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(memberName);
		dest.writeString(realName);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(sex);
		dest.writeString(birthday);
		dest.writeInt(regionId);
		dest.writeString(regionFull);
		dest.writeString(address);
		dest.writeString(companyName);
		dest.writeString(shopName);
		dest.writeString(shopLogo);
		dest.writeString(kfMobile);
		dest.writeInt(isSupportVerify);
		dest.writeString(isShowBuyerInfo);
	}

	public String getMemberName() {
		return memberName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegionFull() {
		return regionFull;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getKfMobile() {
		return kfMobile;
	}

	public void setKfMobile(String kfMobile) {
		this.kfMobile = kfMobile;
	}

	public int getIsSupportVerify() {
		return isSupportVerify;
	}

	public String getIsShowBuyerInfo() {
		return isShowBuyerInfo;
	}
}
