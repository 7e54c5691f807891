/*
 * A Parcelable record holding a process or package name, its component names and a flag field.
 * Fields are written and read in the fixed order name, flag, components, so readFromParcel and
 * writeToParcel must stay in step.
 */
package com.dratetor.cleancore.processclear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ProcessFilterItem implements Parcelable {

    /**
     * Process 名
     */
    public String packageName;

    /**
     * Process 中的组件名
     */
    public String[] components;

    /**
     * 进程的清理开关位
     */
    public int flag = 0;

    @Override
    public String toString() {
        return "Process [components=" + Arrays.toString(components) + ", flag=" + flag
                + packageName + "]";
    }

    /**
     * Required by Parcelable; rebuilds an item through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ProcessFilterItem> CREATOR = new Parcelable.Creator<ProcessFilterItem>() {
        @Override
        public ProcessFilterItem createFromParcel(Parcel in) {
            return new ProcessFilterItem(in);
        }

        @Override
        public ProcessFilterItem[] newArray(int size) {
            return new ProcessFilterItem[size];
        }
    };

    public ProcessFilterItem() {
    }

    private ProcessFilterItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must match writeToParcel exactly, or fields would be read from the wrong
     * positions.
     */
    public void readFromParcel(Parcel in) {
        packageName = in.readString();
        flag = in.readInt();
        components = in.createStringArray();
    }

    public void writeToParcel(Parcel dest) {
        dest.writeString(packageName);
        dest.writeInt(flag);
        dest.writeStringArray(components);
    }

    @Override
    public int describeContents() {
        // 0 because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

}
