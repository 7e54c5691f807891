/*
 * Carries one trash item between processes as a Parcelable, with fixed fields plus an open Bundle
 * of extras. The parcel constructor must read values in the same order writeToParcel writes them:
 * three ints, two longs, two flag bytes, four strings, then the bundle.
 */
package com.dratetor.cleansdk.trashclear;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trash item as the SDK hands it out. Everything beyond the plain fields travels in bundle.
 */
public class TrashInfo implements Parcelable, Cloneable {

    public int type;
    public int dataType;
    public int clearType;
    public long size;
    public long count;
    public boolean isSelected;
    public boolean isInWhiteList;
    public String desc;
    public String path;
    public String packageName;
    public String clearAdvice;
    /**
     * Starts as an empty Bundle so extras can be read without a null check, and the parcel
     * constructor restores an empty one when none was read.
     */
    public Bundle bundle = new Bundle();

    public TrashInfo() {
    }

    protected TrashInfo(Parcel in) {
        type = in.readInt();
        dataType = in.readInt();
        clearType = in.readInt();
        size = in.readLong();
        count = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isSelected = in.readByte() != 0;
        isInWhiteList = in.readByte() != 0;
        desc = in.readString();
        path = in.readString();
        packageName = in.readString();
        clearAdvice = in.readString();
        // The class's own loader is passed so that Parcelable values stored in the bundle can be
        // rebuilt.
        bundle = in.readBundle(TrashInfo.class.getClassLoader());
        if (bundle == null) {
            bundle = new Bundle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(dataType);
        dest.writeInt(clearType);
        dest.writeLong(size);
        dest.writeLong(count);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isInWhiteList ? 1 : 0));
        dest.writeString(desc);
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeString(clearAdvice);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The copy gets its own bundle, so replacing a key in the copy leaves this item unchanged.
     */
    @Override
    public TrashInfo clone() throws CloneNotSupportedException {
        TrashInfo info = (TrashInfo) super.clone();
        if (bundle != null) {
            // Only the key-to-value map is copied, so mutable values in it, such as lists, stay
            // shared with the original.
            info.bundle = new Bundle(bundle);
        }
        return info;
    }

    public static final Creator<TrashInfo> CREATOR = new Creator<TrashInfo>() {
        @Override
        public TrashInfo createFromParcel(Parcel in) {
            return new TrashInfo(in);
        }

        @Override
        public TrashInfo[] newArray(int size) {
            return new TrashInfo[size];
        }
    };
}
