/*
 * Plain data filled by Gson through its @Expose fields and flattened into a Parcel when passed
 * between screens. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order and with the same types, because a Parcel carries no field names. The store shrinks to its
 * id, while the price list travels as a nested Parcelable.
 */
package com.rallalin.ireapassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A customer or supplier of the store. It travels as the Intent extra "partner"; of its store only
 * the id is carried in the parcel.
 */
public class Partner implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String email;
    @Expose
    private String address;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String country;
    @Expose
    private String postal;
    @Expose
    private String phone;
    @Expose
    private String fax;
    @Expose
    private String idno;
    /**
     * Only the id survives a trip through a parcel; after unparceling, every other Store field
     * holds its default value.
     */
    @Expose
    private Store store;
    @Expose
    private PriceList priceList;
    /**
     * Coordinates stay 0.0 when the JSON has none, so a position of 0,0 looks the same as a
     * missing one.
     */
    @Expose
    private double lat;
    @Expose
    private double lon;

    public Partner() {
    }

    public long getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read in the same position in createFromParcel, so a new
        // field must go in at the same place in both.
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(postal);
        dest.writeString(phone);
        dest.writeString(fax);
        dest.writeString(idno);
        // A null store is written as -1, which the reader treats as no store. A store with id 42
        // reads back as a new Store with id 42, and a store whose id really is -1 reads back as
        // null.
        dest.writeLong(store == null ? -1 : store.getId());
        // writeParcelable records the class name before the data, and a null priceList reads back
        // as null.
        dest.writeParcelable(priceList, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Partner from a
     * Parcel.
     */
    public static final Creator<Partner> CREATOR = new Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel in) {
            // Fields are set directly because the creator sits inside the class; store and
            // priceList stay null unless the parcel carried them.
            Partner partner = new Partner();
            partner.id = in.readLong();
            partner.type = in.readString();
            partner.name = in.readString();
            partner.email = in.readString();
            partner.address = in.readString();
            partner.city = in.readString();
            partner.state = in.readString();
            partner.country = in.readString();
            partner.postal = in.readString();
            partner.phone = in.readString();
            partner.fax = in.readString();
            partner.idno = in.readString();
            long storeId = in.readLong();
            if (storeId != -1) {
                partner.store = new Store();
                partner.store.setId(storeId);
            }
            // PriceList's own class loader lets readParcelable resolve the class name that
            // writeParcelable wrote.
            partner.priceList = in.readParcelable(PriceList.class.getClassLoader());
            partner.lat = in.readDouble();
            partner.lon = in.readDouble();
            return partner;
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };
}
