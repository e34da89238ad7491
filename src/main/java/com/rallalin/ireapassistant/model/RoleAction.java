/*
 * Links one Role to one Action, the pairing that is stored as a ROLEACTION row. The linked objects
 * travel in JSON, but the row keeps only their ids.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

public class RoleAction {
    public static final String TABLE_NAME = "ROLEACTION";

    @Expose
    private int id;
    @Expose
    private Role role;
    @Expose
    private Action action;

    /**
     * role and action must both be non-null, because their names are read for the log.
     */
    public void dump() {
        android.util.Log.v(RoleAction.class.getName(), "id: " + id);
        android.util.Log.v(RoleAction.class.getName(), "role: " + getRole().getName());
        android.util.Log.v(RoleAction.class.getName(), "action: " + getAction().getName());

    }

    public Action getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Stores the pairing as two ids read from the linked objects, so both must be set first. This
     * record's own id is not put.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("role_id", getRole().getId());
        values.put("action_id", getAction().getId());

        return values;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
