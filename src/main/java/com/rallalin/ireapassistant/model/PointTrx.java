/*
 * Records a single loyalty point movement against a document number and turns it into
 * ContentValues keyed by column name for a row of the POINTTRX table. TRX_TYPE_EARN and
 * TRX_TYPE_REDEEM supply the two type strings, and this class only stores whichever one it is
 * given.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PointTrx {
    public static final String TABLE_NAME = "POINTTRX";
    public static final String TRX_TYPE_EARN = "EARN";
    public static final String TRX_TYPE_REDEEM = "REDEEM";

    private long id;
    @Expose
    private String trxType;
    @Expose
    private Date trxDate;
    @Expose
    private String docNum;
    @Expose
    private int point;
    @Expose
    private String createBy;
    @Expose
    private Date createTime;
    private Date syncTime;
    /**
     * Each instance owns its own pair of formatters, built with the default locale and time zone;
     * trxDate is stored as a date only, createTime down to the second.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PointTrx() {
    }

    /**
     * Maps each field to its column name; trxDate and createTime must be set beforehand, because
     * SimpleDateFormat.format throws on a null date.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("trxType", this.getTrxType());
        values.put("trxDate", dateFormat.format(this.getTrxDate()));
        values.put("docNum", this.getDocNum());
        values.put("point", this.getPoint());
        values.put("createBy", this.getCreateBy());
        values.put("createTime", dateTimeFormat.format(this.getCreateTime()));
        return values;
    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDocNum() {
        return docNum;
    }

    public long getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public Date getTrxDate() {
        return trxDate;
    }

    public String getTrxType() {
        return trxType;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public void setTrxDate(Date trxDate) {
        this.trxDate = trxDate;
    }

    public void setTrxType(String trxType) {
        this.trxType = trxType;
    }

}
