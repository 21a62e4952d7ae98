/*
 * Tree of regions that can pass through an Android Parcel, each node holding an id, a name and a
 * list of child regions. writeToParcel and the Parcel constructor handle the fields in the same
 * order, and children recurse through CREATOR, so a whole subtree crosses as one value.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Region implements Parcelable {

	private int regionId;
	private String regionName;
	private List<Region> children;

	public Region() {
	}

	protected Region(Parcel in) {
		regionId = in.readInt();
		regionName = in.readString();
		children = in.createTypedArrayList(Region.CREATOR);
	}

	public static final Creator<Region> CREATOR = new Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel in) {
			return new Region(in);
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(regionId);
		dest.writeString(regionName);
		// A null children list is written as a marker that createTypedArrayList reads back as
		// null.
		dest.writeTypedList(children);
	}

	public int getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public List<Region> getChildren() {
		return children;
	}
}
