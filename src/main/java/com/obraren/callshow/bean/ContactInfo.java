/*
 * Carries a picked contact through an Intent extra as a Parcelable; Lombok @Data gives the
 * accessors.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A contact picked in ContactSelectActivity.
 */
@Data
public class ContactInfo implements Parcelable {
    private long id;
    private String name;
    private String number;

    public ContactInfo() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them: id, name, number.
     */
    protected ContactInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the entries of the parcelable list that
     * ContactSelectActivity returns.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
