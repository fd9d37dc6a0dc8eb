/*
 * Describes one named modification and whether it is set to its maximum. It can be sent through an
 * Android Parcel: writeToParcel and the Parcel constructor must handle the fields in the same
 * order, name first and then the flag. CREATOR rebuilds instances and arrays on the receiving
 * side.
 */
package com.lorrilio.gates.software.retouchnow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleModification implements Parcelable {
    private String name;
    private boolean isMax;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setIsMax(boolean isMax) {
        this.isMax = isMax;
    }

    @Override
    public String toString() {
        return "SingleModification{" +
                "name='" + name + '\'' +
                ", isMax=" + isMax +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0.
        dest.writeByte(this.isMax ? (byte) 1 : (byte) 0);
    }

    public SingleModification() {
    }

    protected SingleModification(Parcel in) {
        this.name = in.readString();
        // Any byte other than 0 reads back as true.
        this.isMax = in.readByte() != 0;
    }

    /**
     * Android finds this field by reflection; it must be public, static, and named CREATOR.
     */
    public static final Parcelable.Creator<SingleModification> CREATOR = new Parcelable.Creator<SingleModification>() {
        @Override
        public SingleModification createFromParcel(Parcel source) {
            return new SingleModification(source);
        }

        @Override
        public SingleModification[] newArray(int size) {
            return new SingleModification[size];
        }
    };
}
