/*
 * Represents one payment against a sale: its type, card details, amount, change, paid value,
 * approval text and an optional due date. getValue turns these into ContentValues for a row of the
 * PAYMENT table. id and the back-reference to Sales appear neither in that row nor, lacking
 * @Expose, in Gson output.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Payment {
    public static final String TABLE_NAME = "PAYMENT";
    public static final String TYPE_CASH = "CASH";
    public static final String TYPE_CASH_DESC = "Cash / Tunai";
    public static final String TYPE_CARD = "CARD";
    public static final String TYPE_CARD_DESC = "Credit Card";
    public static final String TYPE_VOUCHER = "VOUCHER";
    public static final String TYPE_CREDIT_SALES = "CREDIT";
    public static final String TYPE_CREDIT_SALES_DESC = "Credit Sales";

    /**
     * Formats only year, month and day, so any time of day on dueDate is lost when it is stored.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int id;
    @Expose
    private String type = TYPE_CASH;
    @Expose
    private String cardno = "";
    @Expose
    private String cardname = "";
    @Expose
    private double amount;
    @Expose
    private double changes;
    @Expose
    private double paid;
    @Expose
    private String approval = "";
    @Expose
    private Date dueDate;
    private Sales sales;

    public double getAmount() {
        return amount;
    }

    public String getApproval() {
        return approval;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardno() {
        return cardno;
    }

    public double getChanges() {
        return changes;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public int getId() {
        return id;
    }

    public double getPaid() {
        return paid;
    }

    public Sales getSales() {
        return sales;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds column/value pairs keyed by lower-case column names. id and sales are not included.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();

        values.put("type", getType());
        values.put("cardno", getCardno());
        values.put("cardname", getCardname());
        values.put("amount", getAmount());
        values.put("changes", getChanges());
        values.put("paid", getPaid());
        values.put("approval", getApproval());
        // dueDate is optional. When it is null, the duedate key is left out entirely rather than
        // stored as null. An insert then gives that column its default, and an update leaves it
        // unchanged.
        if (getDueDate() != null)
            values.put("duedate", dateFormat.format(getDueDate()));

        return values;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setChanges(double changes) {
        this.changes = changes;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

    public void setType(String type) {
        this.type = type;
    }
}
