/*
 * Holds a role's id and name, plus a list of actions kept in memory only. That list has no @Expose
 * and is not written by getValue.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Role {
    public static final String TABLE_NAME = "ROLE";

    @Expose
    private int id;
    @Expose
    private String name;
    private List<Action> actions;

    public void dump() {
        android.util.Log.v(Role.class.getName(), "role id: " + id);
        android.util.Log.v(Role.class.getName(), "role name: " + name);
    }

    public List<Action> getActions() {
        return actions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the name is put, so an insert or update built from these values never sets id or
     * touches the actions.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("name", getName());

        return values;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
