/*
 * Carries one log entry: the mobile id it came from, when it was logged, the message text and a
 * type taken from the three TYPE_ constants. Because this class is named Log, the other model
 * classes call android.util.Log by its fully qualified name to avoid the clash.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Log {
    @Expose
    private String mobileId;
    @Expose
    private Date logDate;
    @Expose
    private String log;
    @Expose
    private String type;

    public static final String TYPE_DEBUG = "DEBUG";
    public static final String TYPE_ERROR = "ERROR";
    public static final String TYPE_INFO = "INFO";

    public Log() {
    }

    public String getLog() {
        return log;
    }

    public Date getLogDate() {
        return logDate;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getType() {
        return type;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setLogDate(Date logDate) {
        this.logDate = logDate;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
