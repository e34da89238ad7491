package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import b.e.b.a.a_2;

/**
 * Join row linking a role to an action.
 */
public class RoleAction {
    public static final String TABLE_NAME = "ROLEACTION";

    @a_2
    private int id;
    @a_2
    private Role role;
    @a_2
    private Action action;

    /**
     * Throws NullPointerException if role or action is unset.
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
     * Stores only the two foreign keys. Both role and action must be set before calling.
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
