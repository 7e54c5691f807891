/*
 * A parcelable group of scan results: a category's ID, text and resource labels, path, total size
 * and count, selection, clear and view settings, and the ProfessionalInfo entries found under it.
 * Parceling carries only the scalar and string fields, because professionalInfoList is neither
 * written nor read. An instance rebuilt through CREATOR therefore starts with an empty list.
 */
package com.dratetor.cleansdk.professionalclear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProfessionalCategory implements Parcelable,Cloneable {

    public int categoryID;
    public String desc;
    public int descID;
    public String path;
    public long size;
    public long count;
    public boolean isSelected;
    public int clearType;
    public int viewType;
    public String clearAdvice;
    public int clearAdviceID;
    /**
     * Starts empty with capacity 8 rather than null, so the null guard in toString only matters if
     * a caller assigns null.
     */
    public ArrayList<ProfessionalInfo> professionalInfoList = new ArrayList<>(8);

    public ProfessionalCategory(){}

    /**
     * The field order here must match writeToParcel exactly, and in both methods descID and
     * clearAdviceID travel last, after clearAdvice, not beside desc as they are declared.
     */
    protected ProfessionalCategory(Parcel in) {
        categoryID = in.readInt();
        desc = in.readString();
        path = in.readString();
        size = in.readLong();
        count = in.readLong();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isSelected = in.readByte() != 0;
        clearType = in.readInt();
        viewType = in.readInt();
        clearAdvice = in.readString();
        descID = in.readInt();
        clearAdviceID = in.readInt();
    }

    @Override
    public String toString() {
        return "ProfessionalCategory [" +
                "categoryID=" + categoryID +
                ", desc=" + desc +
                ", descID=" + descID +
                ", path=" + path +
                ", size=" + size +
                ", count=" + count +
                ", isSelected=" + isSelected +
                ", clearType=" + clearType +
                ", clearAdvice=" + clearAdvice +
                ", clearAdviceID=" + clearAdviceID +
                ", viewType=" + viewType +
                ", professionalInfoList.size=" + (professionalInfoList == null ? 0 : professionalInfoList.size()) +
                "]";
    }

    public static final Creator<ProfessionalCategory> CREATOR = new Creator<ProfessionalCategory>() {
        @Override
        public ProfessionalCategory createFromParcel(Parcel in) {
            return new ProfessionalCategory(in);
        }

        @Override
        public ProfessionalCategory[] newArray(int size) {
            return new ProfessionalCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryID);
        dest.writeString(desc);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(count);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(clearType);
        dest.writeInt(viewType);
        dest.writeString(clearAdvice);
        dest.writeInt(descID);
        dest.writeInt(clearAdviceID);
    }
}
