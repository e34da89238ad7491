/*
 * Ties a mobile device id to a company and store; getValue writes only mobileid to the DEVICE
 * table, so id, company and store are not saved through that path, while all four fields are
 * exposed to Gson.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

public class Device{
	public static final String TABLE_NAME = "DEVICE";

	/**
	 * Used only by dump as the log tag.
	 */
	private static final String LOG_TAG = "Device";

	@Expose
	private long id;

	@Expose
	private Company company;

	@Expose
	private Store store;

	@Expose
	private String mobileId;

	public void dump(){
		android.util.Log.v(LOG_TAG, "mobileid: " +getMobileId());
	}

	public Company getCompany() {
		return company;
	}

	public long getId() {
		return id;
	}

	public String getMobileId() {
		return mobileId;
	}

	public Store getStore() {
		return store;
	}

	public ContentValues getValue() {
		ContentValues cv = new ContentValues();
		cv.put("mobileid", getMobileId());
		return cv;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public void setStore(Store store) {
		this.store = store;
	}
}
