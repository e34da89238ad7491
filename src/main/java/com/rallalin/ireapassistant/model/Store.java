/*
 * Describes one store: its address and contact details, open or close status, owning Company and
 * service-charge settings, plus in-memory lists of devices and tokens. getValue flattens it into a
 * STORE row, storing the company by its id. updateFrom refreshes the address, contact and status
 * fields from another Store. id, updateTime and the two lists are not part of the row. The lists
 * carry no @Expose, so Gson leaves them out as well.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class Store {
    public static final String TABLE_NAME = "STORE";
    public static final String STATUS_OPEN = "OPEN";
    public static final String STATUS_CLOSE = "CLOSE";

    @Expose
    private long id;
    @Expose
    private String name;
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
    /**
     * phone and fax start as empty strings and status as STATUS_OPEN. A store built without them
     * therefore still writes non-null values for those columns.
     */
    @Expose
    private String phone = "";
    @Expose
    private String fax = "";
    @Expose
    private String status = STATUS_OPEN;
    @Expose
    private Company company;
    /**
     * The two percentages start at 0.0 and the text as an empty string, so getValue never puts
     * null for the service-charge columns unless a setter stores one.
     */
    @Expose
    private double serviceChargePercentage = 0.0;
    @Expose
    private String serviceChargeText = "";
    @Expose
    private double serviceChargeTaxPercentage = 0.0;
    @Expose
    private Date updateTime;
    /**
     * Neither list is exposed to Gson or written by getValue. Both stay null until setDevices or
     * setTokenList fills them.
     */
    private List<Device> devices;
    private List<Token> tokenList;

    /**
     * Logs every exposed field except company and updateTime at verbose level. A null field prints
     * as the word null.
     */
    public void dump() {
        android.util.Log.v(Store.class.getName(), "id: " + getId());
        android.util.Log.v(Store.class.getName(), "name: " + getName());
        android.util.Log.v(Store.class.getName(), "address: " + getAddress());
        android.util.Log.v(Store.class.getName(), "city: " + getCity());
        android.util.Log.v(Store.class.getName(), "state: " + getState());
        android.util.Log.v(Store.class.getName(), "country: " + getCountry());
        android.util.Log.v(Store.class.getName(), "postal: " + getPostal());
        android.util.Log.v(Store.class.getName(), "phone: " + getPhone());
        android.util.Log.v(Store.class.getName(), "fax: " + getFax());
        android.util.Log.v(Store.class.getName(), "status: " + getStatus());
        android.util.Log.v(Store.class.getName(), "servicechargepercentage: " + getServiceChargePercentage());
        android.util.Log.v(Store.class.getName(), "servicechargetext: " + getServiceChargeText());
        android.util.Log.v(Store.class.getName(), "servicechargetaxpercentage: " + getServiceChargeTaxPercentage());
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public Company getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getFax() {
        return fax;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostal() {
        return postal;
    }

    public double getServiceChargePercentage() {
        return serviceChargePercentage;
    }

    public double getServiceChargeTaxPercentage() {
        return serviceChargeTaxPercentage;
    }

    public String getServiceChargeText() {
        return serviceChargeText;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public List<Token> getTokenList() {
        return tokenList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * company must be set, because its id fills company_id. id and updateTime are not put, so an
     * update built from these values never changes them.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("name", getName());
        values.put("address", getAddress());
        values.put("city", getCity());
        values.put("state", getState());
        values.put("country", getCountry());
        values.put("postal", getPostal());
        values.put("phone", getPhone());
        values.put("fax", getFax());
        values.put("status", getStatus());
        values.put("company_id", getCompany().getId());
        values.put("servicechargepercentage", getServiceChargePercentage());
        values.put("servicechargetext", getServiceChargeText());
        values.put("servicechargetaxpercentage", getServiceChargeTaxPercentage());

        return values;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setServiceChargePercentage(double serviceChargePercentage) {
        this.serviceChargePercentage = serviceChargePercentage;
    }

    public void setServiceChargeTaxPercentage(double serviceChargeTaxPercentage) {
        this.serviceChargeTaxPercentage = serviceChargeTaxPercentage;
    }

    public void setServiceChargeText(String serviceChargeText) {
        this.serviceChargeText = serviceChargeText;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTokenList(List<Token> tokenList) {
        this.tokenList = tokenList;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Copies the address, contact and status fields only. company, the service-charge settings,
     * id, updateTime and both lists keep this instance's values, so a service-charge change on the
     * source is not carried over by this call.
     */
    public void updateFrom(Store store) {
        setName(store.getName());
        setAddress(store.getAddress());
        setCity(store.getCity());
        setState(store.getState());
        setCountry(store.getCountry());
        setPostal(store.getPostal());
        setPhone(store.getPhone());
        setFax(store.getFax());
        setStatus(store.getStatus());
    }
}
