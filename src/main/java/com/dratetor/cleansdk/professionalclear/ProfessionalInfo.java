/*
 * A parcelable record for one file found by a scan, holding its path, selection flag, size, file
 * type and time. The constructor and writeToParcel read and write these fields in the same fixed
 * order.
 */
package com.dratetor.cleansdk.professionalclear;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfessionalInfo implements Parcelable,Cloneable {
    public String path;
    public boolean isSelected;
    public long size;
    public int fileType;
    public long time;

    public ProfessionalInfo(){}

    /**
     * The read order is path, selection byte, size, fileType, time, mirroring writeToParcel; a new
     * field must go at the same position in both methods.
     */
    protected ProfessionalInfo(Parcel in) {
        path = in.readString();
        isSelected = in.readByte() != 0;
        size = in.readLong();
        fileType = in.readInt();
        time = in.readLong();
    }

    @Override
    public String toString() {
        return "ProfessionalInfo{" +
                "\n path=" + path +
                "\n isSelected=" + isSelected +
                "\n size='" + size + '\'' +
                "\n time='" + time + '\'' +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The boolean is encoded as byte 1 or 0 because the constructor reads it back with
        // readByte() != 0.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeLong(time);
    }

    public static final Creator<ProfessionalInfo> CREATOR = new Creator<ProfessionalInfo>() {
        @Override
        public ProfessionalInfo createFromParcel(Parcel in) {
            return new ProfessionalInfo(in);
        }

        @Override
        public ProfessionalInfo[] newArray(int size) {
            return new ProfessionalInfo[size];
        }
    };
}
