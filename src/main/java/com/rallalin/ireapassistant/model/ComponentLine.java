/*
 * Links a parent article to one component article with a quantity and list position, forming one
 * line of the parent's bom that Article.getPackageCost multiplies by the component's cost. It logs
 * itself through dump and maps to ContentValues for the COMPLINE table by the ids of both
 * articles.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ComponentLine {
	public static final String TABLE_NAME = "COMPLINE";

	@Expose
	private int id;

	@Expose
	private Article parent;

	@Expose
	private Article component;

	@Expose
	private double quantity;

	/**
	 * Position of this line within the parent's list; nothing here checks it for gaps or
	 * duplicates.
	 */
	@Expose
	private int listindex;

	@Expose
	private Date updateTime;

	@Expose
	private boolean deleted;

	public ComponentLine() {
		deleted = false;
	}

	/**
	 * Both articles must be non-null before dump or getValue is called, since both dereference
	 * them.
	 */
	public ComponentLine(Article parent, Article component,
			double quantity, int listindex) {
		this.parent = parent;
		this.component = component;
		this.quantity = quantity;
		this.listindex = listindex;
		deleted = false;
	}

	public void dump(){
		android.util.Log.v(ComponentLine.class.getName(), "parent_id: " +getParent().getId());
		android.util.Log.v(ComponentLine.class.getName(), "parent_description: " +getParent().getDescription());
		android.util.Log.v(ComponentLine.class.getName(), "component_id: " +getComponent().getId());
		android.util.Log.v(ComponentLine.class.getName(), "component_description: " +getComponent().getDescription());
		android.util.Log.v(ComponentLine.class.getName(), "quantity: " +getQuantity());
		android.util.Log.v(ComponentLine.class.getName(), "listindex: " +getListindex());
		android.util.Log.v(ComponentLine.class.getName(), "deleted: " +isDeleted());
	}
	public Article getComponent() {
		return component;
	}

	public int getId() {
		return id;
	}

	public int getListindex() {
		return listindex;
	}

	public Article getParent() {
		return parent;
	}

	public double getQuantity() {
		return quantity;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Stores the two articles by id only, so each must already carry its id; deleted is written as
	 * 1 or 0 rather than a boolean, and id and updateTime are not written.
	 */
	public ContentValues getValue() {
		ContentValues cv = new ContentValues();
		cv.put("parent_id", getParent().getId());
		cv.put("component_id", getComponent().getId());
		cv.put("quantity", getQuantity());
		cv.put("listindex", getListindex());
		cv.put("deleted", isDeleted() ? 1 : 0);
		return cv;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setComponent(Article component) {
		this.component = component;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setListindex(int listindex) {
		this.listindex = listindex;
	}

	public void setParent(Article parent) {
		this.parent = parent;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
