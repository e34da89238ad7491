/*
 * Holds one line of a sales order and keeps its money fields consistent. setPrice, setQuantity,
 * setDiscount and setTax store their rounded input and then recompute tax and amount from
 * quantity, price, discount and discTotal. The remaining setters store values as given. Rounding
 * uses a number of decimals read from PosSettings.getLowStockThreshold() on every call, except
 * quantity, which uses getMaxItemCount(). getValue flattens the line into ContentValues for a
 * SALESORDERLINE row. The recomputing setters other than setTax read the article's tax rate, so
 * the article must be set before they are called.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.rallalin.ireapassistant.PosSettings;

public class SalesOrderLine {

    public static final String TABLE_NAME = "SALESORDERLINE";

    /**
     * Codes for the kind of discount on a line, meant for discountLineType, which this class
     * stores but never checks against these values.
     */
    public static final String TYPE_DISC_BY_QTY = "Q";
    public static final String TYPE_DISC_BY_PROMO = "P";
    public static final String TYPE_DISC_BY_PROMO_SPECIAL_PRICE = "S";
    public static final String TYPE_DISC_MANUAL = "M";
    public static final String TYPE_NORMAL = "";

    private SalesOrder header;
    @Expose
    private int lineNo;
    @Expose
    private Article article;
    @Expose
    private double quantity;
    @Expose
    private double price;
    @Expose
    private int pricetype;
    @Expose
    private double discount;
    @Expose
    private double tax;
    /**
     * Line total including tax: rounded quantity times price, minus discount and discTotal, plus
     * tax. Only the four recomputing setters keep it in step; setAmount overwrites it directly.
     */
    @Expose
    private double amount;
    @Expose
    private String note;
    @Expose
    private User team1;
    @Expose
    private User team2;
    /**
     * Second discount subtracted from the amount besides discount; setDiscTotal stores it without
     * recomputing amount or tax, so set it before calling a recomputing setter.
     */
    @Expose
    private double discTotal;
    @Expose
    private PriceList priceList;
    @Expose
    private long discountVersion;
    @Expose
    private String discountLineType;

    /**
     * Quantity times price, rounded HALF_DOWN, with neither discount applied; for 3 × 1.235 at
     * scale 2 the exact product 3.705 becomes 3.70.
     */
    public double getGrossAmount(){
        return BigDecimal.valueOf(quantity)
                .multiply(BigDecimal.valueOf(price))
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .doubleValue();
    }

    /**
     * Subtracts only discount from the rounded gross and leaves discTotal in; with gross 21.00,
     * discount 1 and discTotal 2 it returns 20.00, not 18.00.
     */
    public double getNetAmountBeforeDiscountTotal(){
        return BigDecimal.valueOf(quantity)
                .multiply(BigDecimal.valueOf(price))
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .subtract(BigDecimal.valueOf(discount))
                .doubleValue();
    }

    /**
     * The article must be non-null, since its id is always written. team1_id, team2_id and
     * pricelist_id are left out of the map when the related object is null.
     */
    public ContentValues getValue() {
        ContentValues cv = new ContentValues();
        cv.put("lineno", getLineNo());
        cv.put("article_id", getArticle().getId());
        cv.put("quantity", getQuantity());
        cv.put("price", getPrice());
        cv.put("pricetype", getPricetype());
        cv.put("discount", getDiscount());
        cv.put("tax", getTax());
        cv.put("amount", getAmount());
        cv.put("note", getNote());
        if(getTeam1()!=null){
            cv.put("team1_id", getTeam1().getId());
        }
        if(getTeam2()!=null){
            cv.put("team2_id", getTeam2().getId());
        }
        cv.put("disctotal", getDiscTotal());
        if(getPriceList()!=null){
            cv.put("pricelist_id", getPriceList().getId());
        }
        cv.put("discountlinetype", getDiscountLineType());
        cv.put("discountversion", getDiscountVersion());
        return cv;
    }

    /**
     * Stores the discount rounded HALF_DOWN, then rebuilds tax and amount. Example at scale 2 with
     * quantity 2, price 10.50, discTotal 0 and a 10% article tax: setDiscount(1) gives net 21.00 −
     * 1.00 = 20.00, tax 2.00 and amount 22.00.
     */
    public void setDiscount(double discount) {
        BigDecimal discount_dec = BigDecimal.valueOf(discount).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.discount = discount_dec.doubleValue();
        BigDecimal quantity_dec = BigDecimal.valueOf(quantity);
        BigDecimal price_dec = BigDecimal.valueOf(price);
        BigDecimal disc_total_dec = BigDecimal.valueOf(discTotal);
        BigDecimal amount_dec = quantity_dec.multiply(price_dec).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .subtract(discount_dec).subtract(disc_total_dec);

        // Tax is charged on the amount after both discounts and rounds HALF_UP, while the amounts
        // themselves round HALF_DOWN.
        BigDecimal tax_dec = amount_dec.multiply(BigDecimal.valueOf((getArticle().getTax() / 100.0)))
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
        this.tax = tax_dec.doubleValue();

        BigDecimal total_dec = amount_dec.add(tax_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.amount = total_dec.doubleValue();
        StringBuilder sb = new StringBuilder();
        sb.append("amount: ").append(amount);
    }

    /**
     * The price is cut to scale with RoundingMode.DOWN, so 10.129 at scale 2 is stored as 10.12,
     * and tax and amount are rebuilt from that cut price. Discount and discTotal stay as they are.
     */
    public void setPrice(double price) {
        BigDecimal price_dec = BigDecimal.valueOf(price)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.DOWN);
        this.price = price_dec.doubleValue();

        BigDecimal quantity_dec = BigDecimal.valueOf(quantity);
        BigDecimal discount_dec = BigDecimal.valueOf(discount);
        BigDecimal disc_total_dec = BigDecimal.valueOf(discTotal);
        BigDecimal tax_rate_dec = BigDecimal.valueOf(getArticle().getTax() / 100.0);
        BigDecimal amount_dec = quantity_dec.multiply(price_dec).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .subtract(discount_dec).subtract(disc_total_dec);
        BigDecimal tax_dec = amount_dec.multiply(tax_rate_dec).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
        this.tax = tax_dec.doubleValue();
        BigDecimal total_dec = amount_dec.add(tax_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.amount = total_dec.doubleValue();
        StringBuilder sb = new StringBuilder();
        sb.append("amount: ").append(amount);
    }

    /**
     * Works out the per-unit discount and discTotal from the old quantity at 5 decimals, then
     * multiplies them by the new quantity. Example: old quantity 2 with discount 3 gives 1.50000
     * per unit, so setQuantity(3) sets discount 4.50. Amount and tax are then rebuilt.
     */
    public void setQuantity(double quantity) {
        // Keep discounts proportional to the quantity by scaling the per-unit values
        BigDecimal quantity_dec_old = BigDecimal.valueOf(this.quantity);
        BigDecimal discount_dec_old = BigDecimal.valueOf(this.discount);
        BigDecimal disc_total_dec_old = BigDecimal.valueOf(this.discTotal);

        BigDecimal discount_per_unit_dec = new BigDecimal(0);
        // When the old quantity is zero the per-unit values stay 0, which avoids dividing by zero.
        // It also means a line that starts at quantity 0 ends with both discounts at zero.
        if(this.quantity!=0) {
            discount_per_unit_dec = discount_dec_old.divide(quantity_dec_old, 5, RoundingMode.HALF_DOWN);
        }
        BigDecimal disc_total_per_unit_dec = new BigDecimal(0);
        if(this.quantity!=0) {
            disc_total_per_unit_dec = disc_total_dec_old.divide(quantity_dec_old, 5, RoundingMode.HALF_DOWN);
        }

        // Rounded only after the per-unit values are taken, because those must be divided by the
        // old quantity.
        BigDecimal quantity_dec = BigDecimal.valueOf(quantity)
                .setScale(PosSettings.getInstance().getMaxItemCount(), RoundingMode.HALF_DOWN);
        this.quantity = quantity_dec.doubleValue();

        BigDecimal discount_dec = discount_per_unit_dec.multiply(quantity_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.discount = discount_dec.doubleValue();

        BigDecimal disc_total_dec = disc_total_per_unit_dec.multiply(quantity_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.discTotal = disc_total_dec.doubleValue();

        BigDecimal price_dec = BigDecimal.valueOf(price);
        BigDecimal amount_dec = quantity_dec
                .multiply(price_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .subtract(discount_dec).subtract(disc_total_dec);

        BigDecimal tax_dec = amount_dec.multiply(BigDecimal.valueOf((getArticle().getTax() / 100.0)))
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
        this.tax = tax_dec.doubleValue();

        BigDecimal total_dec = amount_dec.add(tax_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.amount = total_dec.doubleValue();

        StringBuilder sb = new StringBuilder();
        sb.append("amount: ").append(amount);
    }

    /**
     * Uses the given tax, rounded HALF_UP, instead of the article rate, and rebuilds only amount.
     * A later setPrice, setQuantity or setDiscount replaces it with the rate-based tax.
     */
    public void setTax(double tax){
        BigDecimal tax_dec = BigDecimal.valueOf(tax).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
        this.tax = tax_dec.doubleValue();
        BigDecimal quantity_dec = BigDecimal.valueOf(quantity);
        BigDecimal price_dec = BigDecimal.valueOf(price);
        BigDecimal discount_dec = BigDecimal.valueOf(discount);
        BigDecimal disc_total_dec = BigDecimal.valueOf(discTotal);
        BigDecimal amount_dec = quantity_dec.multiply(price_dec).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .subtract(discount_dec).subtract(disc_total_dec);
        BigDecimal total_dec = amount_dec.add(tax_dec)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
        this.amount = total_dec.doubleValue();
        StringBuilder sb = new StringBuilder();
        sb.append("amount: ").append(amount);
    }

    public double getAmount() {
        return amount;
    }

    public Article getArticle() {
        return article;
    }

    public double getDiscTotal() {
        return discTotal;
    }

    public double getDiscount() {
        return discount;
    }

    public String getDiscountLineType() {
        return discountLineType;
    }

    public long getDiscountVersion() {
        return discountVersion;
    }

    public SalesOrder getHeader() {
        return header;
    }

    public int getLineNo() {
        return lineNo;
    }

    public String getNote() {
        return note;
    }

    public double getPrice() {
        return price;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public int getPricetype() {
        return pricetype;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTax() {
        return tax;
    }

    public User getTeam1() {
        return team1;
    }

    public User getTeam2() {
        return team2;
    }

    /**
     * Stores the value unrounded; any recomputing setter called afterwards overwrites it.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setDiscTotal(double discTotal) {
        this.discTotal = discTotal;
    }

    public void setDiscountLineType(String discountLineType) {
        this.discountLineType = discountLineType;
    }

    public void setDiscountVersion(long discountVersion) {
        this.discountVersion = discountVersion;
    }

    public void setHeader(SalesOrder header) {
        this.header = header;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

    public void setPricetype(int pricetype) {
        this.pricetype = pricetype;
    }

    public void setTeam1(User team1) {
        this.team1 = team1;
    }

    public void setTeam2(User team2) {
        this.team2 = team2;
    }
}
