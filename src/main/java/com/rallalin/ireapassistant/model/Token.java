/*
 * Holds a code tied to one store, mapped to JSON through Gson's @Expose fields and to a database
 * row through getValue; dump logs its fields at verbose level.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;

public class Token {

    public static final String TABLE_NAME = "TOKEN";

    @Expose
    private int id;

    @Expose
    private String code;

    @Expose
    private Store store;

    public void dump() {
        Log.v(Token.class.getName(), "id: " + getId());
        Log.v(Token.class.getName(), "code: " + getCode());
        Log.v(Token.class.getName(), "store: " + getStore().getName());
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public Store getStore() {
        return store;
    }

    /**
     * The row holds only the store's id under store_id and leaves out id, so store must be set
     * before this is called.
     */
    public ContentValues getValue() {
        ContentValues cv = new ContentValues();
        cv.put("code", getCode());
        cv.put("store_id", getStore().getId());
        return cv;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStore(Store store) {
        this.store = store;
    }
}
