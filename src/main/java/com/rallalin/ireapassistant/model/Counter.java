/*
 * Keeps the last number used for one transaction type on one document date, logs it, and maps it
 * to ContentValues for the COUNTER table with the date written as yyyy-MM-dd. id and syncTime are
 * neither exposed nor written by getValue.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Counter {
	public static final String TABLE_NAME = "COUNTER";
	public static final String TYPE_SR = "SR";
	public static final String TYPE_GR = "GR";
	public static final String TYPE_GI = "GI";
	public static final String TYPE_SALES = "SALES";

	private int id;

	@Expose
	private String transType;

	@Expose
	private Date docDate;

	@Expose
	private int lastNo;

	private Date syncTime;
	
	/**
	 * Each instance owns its formatter; dump and getValue both call format on docDate, so docDate
	 * must be set before either.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public void dump() {
		android.util.Log.v(Counter.class.getName(), "transtype: " + getTransType());
		android.util.Log.v(Counter.class.getName(), "docdate: " + dateFormat.format(getDocDate()));
		android.util.Log.v(Counter.class.getName(), "lastno: " + getLastNo());
	}

	public Date getDocDate() {
		return docDate;
	}

	public int getId() {
		return id;
	}

	public int getLastNo() {
		return lastNo;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public String getTransType() {
		return transType;
	}

	public ContentValues getValue() {
		ContentValues cv = new ContentValues();
		cv.put("transtype", getTransType());
		// The time of day is dropped, so any two moments on the same calendar day give the same
		// text.
		cv.put("docdate", dateFormat.format(getDocDate()));
		cv.put("lastno", getLastNo());
		return cv;
	}

	public void setDocDate(Date docDate) {
		this.docDate = docDate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLastNo(int lastNo) {
		this.lastNo = lastNo;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

}
