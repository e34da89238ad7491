/*
 * Gson model for a voucher; activeUntil is a java.util.Date, so how it is parsed from JSON depends
 * on the date format of the Gson instance that reads it.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * A licence voucher: its code and the date it extends the licence to.
 */
public class Voucher {
    @Expose
    private String code;
    @Expose
    private Date activeUntil;

    public String getCode() {
        return code;
    }

    public Date getActiveUntil() {
        return activeUntil;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActiveUntil(Date activeUntil) {
        this.activeUntil = activeUntil;
    }
}
