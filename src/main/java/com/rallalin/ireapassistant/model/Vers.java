/*
 * Read-only Gson model: it has no setters, so versionCode and versionName are set only by
 * deserialization.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

/**
 * The app version that the master server requires (v1/ver).
 */
public class Vers {
    @Expose
    private int versionCode;
    @Expose
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
