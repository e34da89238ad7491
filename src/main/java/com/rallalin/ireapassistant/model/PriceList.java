/*
 * Gson model whose id and name are also written to a Parcel, so it can travel inside a Partner
 * extra. writeToParcel writes id and then name, and CREATOR reads them back in that same order; a
 * new field must be added to both at the same position.
 */
package com.rallalin.ireapassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A customer price list: its rows are PriceListDetail. Parcelable so that it travels inside a
 * Partner.
 */
public class PriceList implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String name;

    /**
     * Used both by Gson and by CREATOR, which then sets the private fields directly.
     */
    public PriceList() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    public static final Creator<PriceList> CREATOR = new Creator<PriceList>() {
        @Override
        public PriceList createFromParcel(Parcel in) {
            PriceList priceList = new PriceList();
            priceList.id = in.readLong();
            priceList.name = in.readString();
            return priceList;
        }

        @Override
        public PriceList[] newArray(int size) {
            return new PriceList[size];
        }
    };
}
