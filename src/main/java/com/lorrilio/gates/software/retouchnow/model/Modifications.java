/*
 * A Parcelable value carrying the chosen SingleModification items, the free text, and a user order
 * id that is set afterwards through setUserOrder. writeToParcel and the Parcel constructor must
 * keep the same field order: items, then description, then userOrder.
 */
package com.lorrilio.gates.software.retouchnow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The retouch request: the chosen items, free text and the user order id. Field names are the
 * JSON format stored in the DB and sent to the backend.
 */
public class Modifications implements Parcelable {
    private List<SingleModification> items;
    private String description;
    /**
     * Not set by the public constructor; it stays null until setUserOrder is called.
     */
    private String userOrder;

    public Modifications(List<SingleModification> items, String description) {
        this.items = items;
        this.description = description;
    }

    /**
     * Fields are read in the order writeToParcel writes them. Swapping either side would put the
     * description into userOrder and the order id into description.
     */
    protected Modifications(Parcel in) {
        items = in.createTypedArrayList(SingleModification.CREATOR);
        description = in.readString();
        userOrder = in.readString();
    }

    public List<SingleModification> getItems() {
        return items;
    }

    public String getDescription() {
        return description;
    }

    public void setUserOrder(String userOrder) {
        this.userOrder = userOrder;
    }

    /**
     * Text alone does not count: a null or empty item list returns false even when the description
     * is filled in.
     */
    public boolean hasModifications() {
        return items != null && !items.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeString(description);
        dest.writeString(userOrder);
    }

    public static final Parcelable.Creator<Modifications> CREATOR = new Parcelable.Creator<Modifications>() {
        @Override
        public Modifications createFromParcel(Parcel source) {
            return new Modifications(source);
        }

        @Override
        public Modifications[] newArray(int size) {
            return new Modifications[size];
        }
    };
}
