/*
 * Holds an action's id and name, logs both through dump, and turns the name into ContentValues for
 * the ACTION table; id is left out of getValue, so that path never writes it.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

public class Action{
	public static final String TABLE_NAME = "ACTION";

	@Expose
	private int id;

	@Expose
	private String name;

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
