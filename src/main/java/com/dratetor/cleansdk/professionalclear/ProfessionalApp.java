/*
 * A parcelable value holding an app's integer ID, description and package name, the type returned
 * by getAppList and passed to scanApp in IProfessionalClear.
 */
package com.dratetor.cleansdk.professionalclear;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfessionalApp implements Parcelable,Cloneable {

    public int appID;
    public String desc;
    public String packageName;

    public ProfessionalApp(){}

    /**
     * Reads the int and then the two strings in the same order writeToParcel writes them; changing
     * the order in only one of the two methods would put values into the wrong fields after a
     * parcel round trip.
     */
    protected ProfessionalApp(Parcel in) {
        appID = in.readInt();
        desc = in.readString();
        packageName = in.readString();
    }

    @Override
    public String toString() {
        return "ProfessionalApp{" +
                "\n appID=" + appID +
                "\n desc=" + desc +
                "\n packageName='" + packageName + '\'' +
                "\n}";
    }

    public static final Creator<ProfessionalApp> CREATOR = new Creator<ProfessionalApp>() {
        @Override
        public ProfessionalApp createFromParcel(Parcel in) {
            return new ProfessionalApp(in);
        }

        @Override
        public ProfessionalApp[] newArray(int size) {
            return new ProfessionalApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appID);
        dest.writeString(desc);
        dest.writeString(packageName);
    }
}
