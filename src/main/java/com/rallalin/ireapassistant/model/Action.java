package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import b.e.b.a.a_2;

public class Action{
	public static final String TABLE_NAME = "ACTION";

	@a_2
	private int id;

	@a_2
	private String name;

	/**
	 * Writes the id and name to the verbose log.
	 */
	public void dump(){
		android.util.Log.v(Action.class.getName(), "action id: " +getId());
		android.util.Log.v(Action.class.getName(), "action name: " +getName());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only the name is written; the id is not part of these values.
	 */
	public ContentValues getValue() {
		ContentValues cv = new ContentValues();
		cv.put("name", getName());
		return cv;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
