/*
 * Holds one picked image — file path, display name, selection flag and thumbnail path — and
 * carries it across a Parcel. writeToParcel and the CREATOR's readFromParcel must keep the same
 * field order (path, display name, selected byte, thumbnail); adding a field means adding it at
 * the same spot in both, or every later field is read wrongly.
 */
package com.ralmerex.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data object that contain all information of specific gallery
 */
public class CustomGallery implements Parcelable {

    private String path;
    /**
     * Not selected until an adapter sets it.
     */
    private boolean selected = false;
    private String thumbnail;
    private String displayName;

    public String getPath() {

        return path;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public boolean isSelected() {

        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    public String getThumbnail() {

        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {

        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {

         return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(path);
        dest.writeString(displayName);
        // Parcel has no boolean writer here, so the flag is stored as a byte: 1 for true, 0 for
        // false.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(thumbnail);
    }

    public String getDisplayName() {

        return displayName;
    }

    public void setDisplayName(String displayName) {

        this.displayName = displayName;
    }

    /**
     * Raw Creator whose methods delegate to the typed helpers below, which build the object and
     * array.
     */
    public static final Creator<CustomGallery> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {

            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {

            return newArrayOf(size);
        }

        public CustomGallery[] newArrayOf(int size) {

            return new CustomGallery[size];
        }

        public CustomGallery readFromParcel(Parcel source) {

            CustomGallery p = new CustomGallery();
            p.setPath(source.readString());
            p.setDisplayName(source.readString());
            // Any nonzero byte counts as selected, matching the 1 written for true.
            if (source.readByte() != 0) {
                p.setSelected(true);
            } else {
                p.setSelected(false);
            }
            p.setThumbnail(source.readString());
            return p;
        }
    };
}
