/*
 * Holds a company's identity, contact details, status and configuration, logs them through dump,
 * and maps them to ContentValues for the COMPANY table. New instances start with status NEW and
 * empty phone and fax, so getValue writes those defaults unless a setter replaces them.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

public class Company{
	public static final String TABLE_NAME = "COMPANY";
	public static final String STATUS_NEW = "NEW";
	public static final String STATUS_SUSPENDED = "SUSPENDED";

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
	 * Empty strings rather than null, so a fresh company stores blanks in these columns; setPhone
	 * and setFax can still put null back.
	 */
	@Expose
	private String phone = "";

	@Expose
	private String fax = "";

	/**
	 * STATUS_NEW and STATUS_SUSPENDED are the only status constants declared, but setStatus
	 * accepts any string.
	 */
	@Expose
	private String status = STATUS_NEW;

	@Expose
	private Configuration configuration;

	/**
	 * Logs at verbose level under the class name; null fields print as the text null.
	 */
	public void dump(){
		android.util.Log.v(Company.class.getName(), "name: " +getName());
		android.util.Log.v(Company.class.getName(), "address: " +getAddress());
		android.util.Log.v(Company.class.getName(), "city: " +getCity());
		android.util.Log.v(Company.class.getName(), "state: " +getState());
		android.util.Log.v(Company.class.getName(), "country: " +getCountry());
		android.util.Log.v(Company.class.getName(), "postal: " +getPostal());
		android.util.Log.v(Company.class.getName(), "phone: " +getPhone());
		android.util.Log.v(Company.class.getName(), "fax: " +getFax());
		android.util.Log.v(Company.class.getName(), "status: " +getStatus());
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public String getCountry() {
		return country;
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

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Writes the nine scalar fields under lower-case keys; id and configuration are left out, so
	 * saving through this map never touches them.
	 */
	public ContentValues getValue() {
		ContentValues cv = new ContentValues();
		cv.put("name", getName());
		cv.put("address", getAddress());
		cv.put("city", getCity());
		cv.put("state", getState());
		cv.put("country", getCountry());
		cv.put("postal", getPostal());
		cv.put("phone", getPhone());
		cv.put("fax", getFax());
		cv.put("status", getStatus());
		return cv;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
