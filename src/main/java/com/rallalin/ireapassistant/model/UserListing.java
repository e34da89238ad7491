/*
 * Links one user to one store with a role, serving both as an entry in a user's listing and as a
 * row in its own table. Only role and store carry @Expose; id and the owning user are plain fields
 * set in code. dump logs the entry and each linked object, noting any that are null.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;

public class UserListing {

    public final static String TABLE_NAME = "USERLISTING";

    private long id;

    private User header;

    @Expose
    private Role role;

    @Expose
    private Store store;

    public UserListing() {
    }

    /**
     * Leaves role null, and it must be set before getValue, which reads its id.
     */
    public UserListing(User u, Store s) {
        this.header = u;
        this.store = s;
    }

    public void dump() {
        Log.v(UserListing.class.getName(), "id: " + getId());
        if (getHeader() != null) {
            getHeader().dump();
        } else {
            Log.v(UserListing.class.getName(), "null user!");
        }
        if (getStore() != null) {
            getStore().dump();
        } else {
            Log.v(UserListing.class.getName(), "null store!");
        }
        if (getRole() != null) {
            getRole().dump();
        } else {
            Log.v(UserListing.class.getName(), "null role!");
        }
    }

    public User getHeader() {
        return header;
    }

    public long getId() {
        return id;
    }

    public Role getRole() {
        return role;
    }

    public Store getStore() {
        return store;
    }

    /**
     * Header, store and role must all be non-null; the row holds just their three ids, and each id
     * is logged at verbose level.
     */
    public ContentValues getValue() {
        ContentValues cv = new ContentValues();
        cv.put("user_id",  getHeader().getId());
        cv.put("store_id", getStore().getId());
        cv.put("role_id",  getRole().getId());
        Log.v(UserListing.class.getName(), "user_id: " + cv.get("user_id"));
        Log.v(UserListing.class.getName(), "store_id: " + cv.get("store_id"));
        Log.v(UserListing.class.getName(), "role_id: " + cv.get("role_id"));
        return cv;
    }

    public void setHeader(User header) {
        this.header = header;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setStore(Store store) {
        this.store = store;
    }

}
