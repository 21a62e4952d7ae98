/*
 * A category node that can nest child categories and travel as a Parcelable. writeToParcel writes
 * the scalar fields, then the children list, then the select flag, the two positions and
 * elementType. The protected Parcel constructor reads them back in the same order and recurses
 * through Category.CREATOR for each child. Besides ids, names, icon, adsFile and targetUrl, the
 * class carries screen state: a select flag, parent and child positions, and the elementType tag.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * elementType is set only on items built for the category screen: "title", "banner" or
 * "webview"; the isTypeX methods read it.
 */
public class Category implements Parcelable {

	private int categoryId;
	private String categoryName;
	private String categoryIcon;
	private int pdtTypeId;
	private String adsFile;
	private String targetUrl;
	private List<Category> children;
	private boolean select;
	private int parentPosition;
	private int childPosition;
	private String elementType;

	public Category() {
	}

	protected Category(Parcel in) {
		categoryId = in.readInt();
		categoryName = in.readString();
		categoryIcon = in.readString();
		pdtTypeId = in.readInt();
		adsFile = in.readString();
		targetUrl = in.readString();
		// Children are rebuilt recursively through CREATOR, so a tree of any depth round-trips. A
		// null children list is written as a null marker and comes back as null, not as an empty
		// list.
		children = in.createTypedArrayList(Category.CREATOR);
		// The boolean is stored as one byte. writeToParcel writes 1 for true and 0 for false, and
		// any nonzero byte reads back as true.
		select = in.readByte() != 0;
		parentPosition = in.readInt();
		childPosition = in.readInt();
		elementType = in.readString();
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		dest.writeString(categoryName);
		dest.writeString(categoryIcon);
		dest.writeInt(pdtTypeId);
		dest.writeString(adsFile);
		dest.writeString(targetUrl);
		dest.writeTypedList(children);
		dest.writeByte((byte) (select ? 1 : 0));
		dest.writeInt(parentPosition);
		dest.writeInt(childPosition);
		dest.writeString(elementType);
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public int getPdtTypeId() {
		return pdtTypeId;
	}

	public String getAdsFile() {
		return adsFile;
	}

	public void setAdsFile(String adsFile) {
		this.adsFile = adsFile;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public List<Category> getChildren() {
		return children;
	}

	public void setChildren(List<Category> children) {
		this.children = children;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	/**
	 * childPosition has a setter but no getter here, yet it is still written to and read from the
	 * Parcel.
	 */
	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	/**
	 * Calling equals on the literal means a null elementType makes all three checks return false
	 * instead of throwing.
	 */
	public boolean isTypeTitle() {
		return "title".equals(elementType);
	}

	public boolean isTypeBanner() {
		return "banner".equals(elementType);
	}

	public boolean isTypeWebView() {
		return "webview".equals(elementType);
	}
}
