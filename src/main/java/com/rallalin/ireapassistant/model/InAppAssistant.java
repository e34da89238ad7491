/*
 * Holds one in-app purchase record (code, order id, three dates, and the company, store and mobile
 * ids it belongs to) and carries it between Android components as a Parcel. writeToParcel and the
 * private Parcel constructor work as a pair and must handle fields in exactly the same order.
 * CREATOR is the hook Android calls to rebuild an instance from a Parcel. Fields marked @Expose
 * are the ones Gson includes when it is set to honour that annotation, so id and syncTime stay out
 * of JSON.
 */
package com.rallalin.ireapassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InAppAssistant implements Parcelable {
    public static final String TABLE_NAME = "INAPPPURCHASE";
    public static final String SUBSCRIBED = "SUBSCRIBED";
    public static final String TRIAL = "TRIAL";

    /**
     * Used only by dump. The pattern keeps year, month and day and drops the time of day, so two
     * purchases on the same day log identically.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int id;
    @Expose
    private String code;
    @Expose
    private String orderId = "";
    @Expose
    private Date purchaseDate;
    @Expose
    private Date applyDate;
    @Expose
    private Date activeUntil;
    @Expose
    private long companyId;
    @Expose
    private long storeId;
    @Expose
    private String mobileId;
    private Date syncTime;

    public InAppAssistant() {
    }

    /**
     * Leaves id, companyId, storeId, mobileId and syncTime at their defaults of 0 or null until
     * the setters fill them.
     */
    public InAppAssistant(String code, String orderId, Date purchaseDate, Date applyDate, Date activeUntil) {
        this.code = code;
        this.orderId = orderId;
        this.purchaseDate = purchaseDate;
        this.applyDate = applyDate;
        this.activeUntil = activeUntil;
    }


    /**
     * Writes the five purchase fields at verbose level under the class name. All three dates must
     * be non-null here, because format is called on each one.
     */
    public void dump() {
        android.util.Log.v(InAppAssistant.class.getName(), "code: " + getCode());
        android.util.Log.v(InAppAssistant.class.getName(), "orderId: " + getOrderId());
        android.util.Log.v(InAppAssistant.class.getName(), "purchaseDate: " + dateFormat.format(getPurchaseDate()));
        android.util.Log.v(InAppAssistant.class.getName(), "applyDate: " + dateFormat.format(getApplyDate()));
        android.util.Log.v(InAppAssistant.class.getName(), "activeUntil: " + dateFormat.format(getActiveUntil()));
    }

    public Date getActiveUntil() {
        return activeUntil;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public String getCode() {
        return code;
    }

    public long getCompanyId() {
        return companyId;
    }

    public int getId() {
        return id;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public long getStoreId() {
        return storeId;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public void setActiveUntil(Date activeUntil) {
        this.activeUntil = activeUntil;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout: int, string, string, three longs, string, long,
        // long. The private constructor reads in the same order, so adding or moving a field means
        // changing both. Dates travel as epoch milliseconds and must be non-null. syncTime is not
        // written, so a copy rebuilt from the parcel has it null.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(orderId);
        dest.writeLong(purchaseDate.getTime());
        dest.writeLong(applyDate.getTime());
        dest.writeLong(activeUntil.getTime());
        dest.writeString(mobileId);
        dest.writeLong(companyId);
        dest.writeLong(storeId);
    }

    /**
     * Turns each long back into a new Date of equal value. dateFormat is set by its field
     * initializer, not read from the parcel.
     */
    private InAppAssistant(Parcel dest) {
        id = dest.readInt();
        code = dest.readString();
        orderId = dest.readString();
        purchaseDate = new Date(dest.readLong());
        applyDate = new Date(dest.readLong());
        activeUntil = new Date(dest.readLong());
        mobileId = dest.readString();
        companyId = dest.readLong();
        storeId = dest.readLong();
    }

    /**
     * Required by Parcelable. createFromParcel unmarshals one instance through the private
     * constructor, and newArray allocates a typed array of the given size.
     */
    public static final Parcelable.Creator<InAppAssistant> CREATOR
        = new Parcelable.Creator<InAppAssistant>() {
        public InAppAssistant createFromParcel(Parcel in) {
            return new InAppAssistant(in);
        }

        public InAppAssistant[] newArray(int size) {
            return new InAppAssistant[size];
        }
    };
}
