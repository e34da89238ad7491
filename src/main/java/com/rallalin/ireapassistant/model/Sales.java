/*
 * Models a sales or return document in memory as a header with numbered lines, and turns both into
 * ContentValues rows for the SALES and SALESLINE tables. Each addLine variant builds a Line, links
 * it back to this header, gives it the next line number and then calls recalculate, which rebuilds
 * the header totals from the lines plus the document discount and service charges. The Line
 * setters for price, discount and quantity recompute that line's tax and amount from the article's
 * tax percentage right away, so a line needs its article set before any of them. Amounts are
 * rounded to the scale from PosSettings getLowStockThreshold() and quantities to
 * getMaxItemCount(), read on every call.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;

import com.rallalin.ireapassistant.PosSettings;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The totals fields are overwritten by recalculate, so values given to their setters hold only
 * until the next addLine, removeLine or recalculate call.
 */
public class Sales {

    public static final String TABLE_NAME = "SALES";
    public static final String TYPE_SALES = "SALES";
    public static final String TYPE_RETUR = "RETURN";

    private int id;
    @Expose
    private String type = TYPE_SALES;
    @Expose
    private String docNum;
    @Expose
    private Date docDate;
    @Expose
    private String note = "";
    @Expose
    private List<Line> lines = new ArrayList<Line>();
    @Expose
    private double totalQuantity;
    @Expose
    private double totalAmount;
    @Expose
    private double netAmount;
    @Expose
    private double grossAmount;
    @Expose
    private double tax;
    @Expose
    private double totalCost;
    @Expose
    private Partner partner;
    @Expose
    private String holdNo;
    @Expose
    private Date createTime;
    @Expose
    private String createBy;
    @Expose
    private double serviceCharge;
    @Expose
    private double serviceChargeTax;
    @Expose
    private Date syncTime;
    @Expose
    private Payment payment;
    /**
     * Document-level discount amount, subtracted once in recalculate on top of the per-line
     * discounts and spread over the lines by setDiscTotal.
     */
    @Expose
    private double discTotal;
    /**
     * Used by getValue to write docDate as a plain date and createTime with seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stamped onto lines added by the price-list and discount-version addLine variants and matched
     * by getIndexWithArticlePriceAndStage.
     */
    private int currentStage = 0;

    /**
     * Takes an already built line; only header and line number are set here, so its price,
     * discount and tax must already be filled in before recalculate sums them.
     */
    public void addLine(Line line) {
        line.setHeader(this);
        line.setLineNo(getLines().size() + 1);
        getLines().add(line);
        recalculate();
    }

    /**
     * Adds a line at the given unit price with no line discount. Quantity is set before price and
     * discount so that setPrice and setDiscount each recompute tax and amount with the final
     * quantity, and setArticle comes first because those setters read the article's tax rate.
     */
    public void addLine(Article article, double quantity, double price, String note, PriceList priceList) {
        Line line = new Line();
        line.setArticle(article);
        line.setQuantity(quantity);
        line.setPrice(price);
        line.setDiscount(0);
        // A set article is costed at its package cost, otherwise at its plain cost; recalculate
        // multiplies this by quantity for totalCost.
        if (article.isSets()) {
            line.setCost(article.getPackageCost());
        } else {
            line.setCost(article.getCost());
        }
        line.setHeader(this);
        line.setLineNo(getLines().size() + 1);
        line.setNote(note);
        line.setPricetype(0);
        line.setStage(currentStage);
        line.setPriceList(priceList);
        getLines().add(line);
        recalculate();
    }

    /**
     * Keeps the article's list price as the line price and turns the gap to netUnitPrice into a
     * whole-line discount; normal price 12, net price 10 and quantity 3 give a discount of 3 × (12
     * − 10) = 6. The line's stage is not set here, so it stays 0.
     */
    public void addLine(Article article, double quantity, double netUnitPrice, int priceType, String note) {
        Line line = new Line();
        line.setArticle(article);
        line.setQuantity(quantity);
        if (priceType == 0) {
            // normal price
            line.setPrice(article.getNormalPrice());
            line.setDiscount(quantity * (article.getNormalPrice() - netUnitPrice));
        } else {
            // wholesale price
            line.setPrice(article.getWholesalePrice());
            line.setDiscount(quantity * (article.getWholesalePrice() - netUnitPrice));
        }
        if (article.isSets()) {
            line.setCost(article.getPackageCost());
        } else {
            line.setCost(article.getCost());
        }
        line.setHeader(this);
        line.setLineNo(getLines().size() + 1);
        line.setNote(note);
        line.setPricetype(priceType);
        getLines().add(line);
        recalculate();
    }

    /**
     * With a price list, netUnitPrice becomes the price itself and overrideDiscount is taken as
     * the whole-line discount. Without one, the list price is kept and overrideDiscount is added
     * per unit, so normal price 12, net 10, override 1 and quantity 2 give a discount of 2 × (12 −
     * 10 + 1) = 6.
     */
    public void addLine(Article article, double quantity, double netUnitPrice, String note
            , int priceType, PriceList priceList, double overrideDiscount, long discountVersion) {
        Line line = new Line();
        line.setArticle(article);
        line.setQuantity(quantity);
        if (priceList != null) {
            line.setPrice(netUnitPrice);
            line.setDiscount(overrideDiscount);
            line.setPricetype(0);
            line.setPriceList(priceList);
        } else {

            if (priceType == 0) {
                // normal price
                line.setPrice(article.getNormalPrice());
                line.setDiscount(quantity * (article.getNormalPrice() - netUnitPrice + overrideDiscount));
            } else {
                // wholesale price
                line.setPrice(article.getWholesalePrice());
                line.setDiscount(quantity * (article.getWholesalePrice() - netUnitPrice + overrideDiscount));
            }
            line.setPricetype(priceType);
        }
        if (article.isSets()) {
            line.setCost(article.getPackageCost());
        } else {
            line.setCost(article.getCost());
        }
        line.setHeader(this);
        line.setLineNo(getLines().size() + 1);
        line.setNote(note);
        line.setStage(currentStage);
        // Classifies the discount with a 0.0001 tolerance so floating-point residue is not
        // counted. A nonzero override marks it as by quantity; any other discount counts as
        // promotion, or special-price promotion when the article has a special price; no discount
        // counts as normal.
        if (Math.abs(overrideDiscount) > 0.0001) {
            line.setDiscountLineType(Line.TYPE_DISC_BY_QTY);
        } else {
            if (Math.abs(line.getDiscount()) > 0.0001) {
                if (article.getSpecialPrice() != null) {
                    line.setDiscountLineType(Line.TYPE_DISC_BY_PROMO_SPECIAL_PRICE);
                } else {
                    line.setDiscountLineType(Line.TYPE_DISC_BY_PROMO);
                }
            } else {
                line.setDiscountLineType(Line.TYPE_NORMAL);
            }
        }
        // Stored on the line exactly as passed in.
        line.setDiscountVersion(discountVersion);
        getLines().add(line);
        recalculate();
    }

    /**
     * Writes the header fields, one entry per Line and then the totals to the verbose log; every
     * line needs a non-null article.
     */
    public void dump() {
        Log.v(Sales.class.getName(), "Sales Document Type: " + type);
        Log.v(Sales.class.getName(), "Sales Document Date: " + docDate);
        Log.v(Sales.class.getName(), "Sales Document No: " + docNum);
        Log.v(Sales.class.getName(), "Sales Note: " + note);
        Log.v(Sales.class.getName(), "Sales Create Time: " + createTime);
        for (Line line : lines) {
            Log.v(Sales.class.getName(), line.getLineNo() + " " + line.getArticle().getDescription() + " "
                    + line.getQuantity() + " " + line.getPrice() + " " + line.getCost());
        }
        Log.v(Sales.class.getName(), "Gross Amount: " + grossAmount);
        Log.v(Sales.class.getName(), "Net Amount: " + netAmount);
        Log.v(Sales.class.getName(), "Tax: " + tax);
        Log.v(Sales.class.getName(), "Total Quantity: " + totalQuantity);
        Log.v(Sales.class.getName(), "Total Amount: " + totalAmount);
        Log.v(Sales.class.getName(), "Total Cost: " + totalCost);

    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public double getDiscTotal() {
        return discTotal;
    }

    public Date getDocDate() {
        return docDate;
    }

    public String getDocNum() {
        return docNum;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public String getHoldNo() {
        return holdNo;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the position of the first line for the same article id whose discount is exactly
     * zero, or -1 when none matches.
     */
    public int getIndexWithArticleNoDiscount(Article article) {
        for (int i = 0; i < getLines().size(); i++) {
            Line line = getLines().get(i);
            if (line.getArticle().getId() == article.getId() && line.getDiscount() == 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches on effective unit price, gross minus line discount divided by quantity, so quantity
     * 4, gross 40 and discount 4 give 9.0. The comparison is exact double equality and ignores the
     * document discount share; the first match wins and -1 means none.
     */
    public int getIndexWithArticlePrice(Article article, double price) {
        for (int i = 0; i < getLines().size(); i++) {
            Line line = getLines().get(i);
            Log.d(Sales.class.getName(), "netamount: " + line.getNetAmount() + ", " +
                    "quantity: " + line.getQuantity());
            double eff_price = line.getNetAmountBeforeDiscountTotal() / line.getQuantity();
            Log.d(Sales.class.getName(), "eff_price: " + eff_price + ", price: " + price);
            if (line.getArticle().getId() == article.getId() && eff_price == price) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same match as getIndexWithArticlePrice, but the line's stage must also equal currentStage,
     * so lines from another stage are skipped.
     */
    public int getIndexWithArticlePriceAndStage(Article article, double price) {
        for (int i = 0; i < getLines().size(); i++) {
            Line line = getLines().get(i);
            Log.d(Sales.class.getName(), "netamount: " + line.getNetAmountBeforeDiscountTotal() + ", " +
                    "quantity: " + line.getQuantity());
            double eff_price = line.getNetAmountBeforeDiscountTotal() / line.getQuantity();
            Log.d(Sales.class.getName(), "eff_price: " + eff_price + ", price: " + price);
            if (line.getArticle().getId() == article.getId() && eff_price == price
                    && line.getStage() == getCurrentStage()) {
                return i;
            }
        }

        return -1;
    }

    public List<Line> getLines() {
        return lines;

    }

    public double getNetAmount() {
        return netAmount;
    }

    /**
     * Increments the number in the last three characters of docNum and zero-pads it to three
     * digits, so "X-042" gives "043", while a null or empty docNum starts at "001". Returns null
     * when the result would pass 999 or the suffix does not parse as an integer; a docNum shorter
     * than three characters makes substring throw.
     */
    public String getNextNo() {
        if (docNum == null || "".equals(docNum)) {
            return "001";
        } else {
            String num = docNum.substring(docNum.length() - 3, docNum.length());
            Log.v(Sales.class.getName(), "last num: " + num);
            int last = 0;
            try {
                last = Integer.parseInt(num);
                last++;
                if (last > 999) {
                    return null;
                } else {
                    NumberFormat nf = NumberFormat.getIntegerInstance();
                    nf.setMaximumIntegerDigits(3);
                    nf.setMinimumIntegerDigits(3);
                    return nf.format(last);
                }
            } catch (NumberFormatException e) {
                Log.e(Sales.class.getName(), "failed parsing current docnum: " + docNum);
                return null;
            }
        }
    }

    public String getNote() {
        return note;
    }

    public Partner getPartner() {
        return partner;
    }

    public Payment getPayment() {
        return payment;
    }

    /**
     * Returns the number in the last three characters of docNum, or 0 when docNum is null, empty
     * or that suffix does not parse.
     */
    public int getSeq() {
        int seq = 0;
        if (docNum == null || "".equals(docNum)) {
        } else {
            String num = docNum.substring(docNum.length() - 3, docNum.length());
            Log.v(Sales.class.getName(), "last num: " + num);
            try {
                seq = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                Log.e(Sales.class.getName(), "failed parsing current docnum: " + docNum);
            }
        }

        return seq;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public double getServiceChargeTax() {
        return serviceChargeTax;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public double getTax() {
        return tax;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * @return the totalCost
     */
    public double getTotalCost() {
        return totalCost;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }

    public String getType() {
        return type;
    }

    /**
     * Maps header fields onto SALES columns. docDate and createTime are both formatted here and so
     * must be set, and partner_id is written only when a partner is linked. Lines, payment,
     * holdNo, syncTime and discTotal are not part of this row.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("type", getType());
        values.put("docnum", getDocNum());
        values.put("docdate", dateFormat.format(getDocDate()));
        values.put("note", getNote());
        values.put("totalQuantity", getTotalQuantity());
        values.put("totalAmount", getTotalAmount());
        values.put("netAmount", getNetAmount());
        values.put("grossAmount", getGrossAmount());
        values.put("tax", getTax());
        values.put("totalCost", getTotalCost());
        values.put("createtime", dateTimeFormat.format(getCreateTime()));
        values.put("createby", getCreateBy());
        if (partner != null) {
            values.put("partner_id", partner.getId());
        }
        values.put("servicecharge", getServiceCharge());
        values.put("servicechargetax", getServiceChargeTax());

        return values;
    }

    public void reIndexLineNo() {
        for (int i = 0; i < getLines().size(); i++) {
            Line line = getLines().get(i);
            line.setLineNo(i + 1);
        }
    }

    /**
     * Rebuilds every header total from the lines. The local discTotal sums the per-line discounts
     * and shadows the field, which is subtracted separately: gross 100 and 50, line discounts of
     * 10 and a document discount of 14 give a net of 150 − 10 − 14 = 126. Tax is the sum of the
     * stored line taxes, and serviceCharge and serviceChargeTax are added as they stand.
     */
    public void recalculate() {
        double discTotal = 0;
        totalCost = 0;
        totalQuantity = 0;
        grossAmount = 0;
        netAmount = 0;
        tax = 0;
        totalAmount = 0;

        for (Line line : getLines()) {
            totalQuantity += line.getQuantity();
            grossAmount += line.getGrossAmount();
            discTotal += line.getDiscount();
            tax += line.getTax();
            // Unit cost times quantity; for set articles this is the package cost chosen when the
            // line was built.
            totalCost += line.getQuantity() * line.getCost();
        }
        netAmount = grossAmount - discTotal - this.discTotal;
        totalAmount = netAmount + tax + serviceCharge + serviceChargeTax;
    }

    /**
     * Position is a list index, not a lineNo; List.remove throws on an index out of range before
     * any renumbering happens.
     */
    public void removeLine(int position) {
        getLines().remove(position);
        reIndexLineNo();
        recalculate();
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * Stores the discount, then rewrites each line's discTotal, tax and amount; the header
     * netAmount and totalAmount follow only at the next recalculate. When the lines' combined net
     * before this discount is zero, nothing is distributed and the lines keep their previous
     * shares.
     */
    public void setDiscTotal(double discTotal) {
        BigDecimal discTotalBD = BigDecimal.valueOf(discTotal);
        this.discTotal = discTotal;
        Log.d(Sales.class.getName(), "sales discount total: " + this.discTotal);

        // Spread the document discount over the lines in proportion to their net amount;
        // the last priced line takes whatever remains.
        BigDecimal totalAdded = BigDecimal.valueOf(0);
        // Counts only lines with a nonzero price, so the remainder below lands on the last priced
        // line rather than on a free item.
        int discountableItemCount = 0;
        int processedItem = 0;
        double grandTotal = 0;
        for (Line line : lines) {
            grandTotal += line.getNetAmountBeforeDiscountTotal();
            if (line.getPrice() != 0) {
                discountableItemCount++;
            }
        }
        if (grandTotal != 0) {
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                BigDecimal grandTotalBD = BigDecimal.valueOf(grandTotal);
                Log.d(Sales.class.getName(), "net amount : " + grandTotal);
                BigDecimal qtyBD = BigDecimal.valueOf(line.getQuantity());
                BigDecimal priceBD = BigDecimal.valueOf(line.getPrice());
                // Line discount and gross are rounded to the configured scale here, matching how
                // the Line setters build their amounts.
                BigDecimal discountBD = BigDecimal.valueOf(line.getDiscount()).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
                BigDecimal totalItem = qtyBD.multiply(priceBD)
                        .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
                BigDecimal amountBeforeDisc = totalItem.subtract(discountBD);
                BigDecimal _discTotal;
                // Every priced line except the last gets discount × its net / grandTotal at five
                // decimals; a discount of 10 over lines netting 60 and 40 gives 6.00000 to the
                // first and 10 − 6 = 4 to the last, so the shares add back up exactly.
                if (line.getPrice() != 0 && discountableItemCount > 0 && discountableItemCount - processedItem > 1) {
                    processedItem++;
                    _discTotal = discTotalBD.multiply(amountBeforeDisc)
                            .divide(grandTotalBD, 5, RoundingMode.HALF_DOWN);
                    line.setDiscTotal(_discTotal.doubleValue());
                    totalAdded = totalAdded.add(_discTotal);
                } else if (line.getPrice() != 0 && discountableItemCount > 0 && discountableItemCount - processedItem == 1) {
                    processedItem++;
                    _discTotal = discTotalBD.subtract(totalAdded);
                    line.setDiscTotal(_discTotal.doubleValue());
                } else {
                    _discTotal = discTotalBD.multiply(amountBeforeDisc)
                            .divide(grandTotalBD, 5, RoundingMode.HALF_DOWN);
                    line.setDiscTotal(_discTotal.doubleValue());
                }

                // Tax is recomputed on the net after both discounts, rounded half-up like the Line
                // setters, and amount is that net plus the tax.
                BigDecimal netAmount = totalItem.subtract(discountBD).subtract(_discTotal);
                Log.d(Sales.class.getName(), "net amount: " + netAmount.doubleValue());
                BigDecimal taxAmount = netAmount.multiply(BigDecimal.valueOf(line.getArticle()
                        .getTax() / 100))
                        .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
                line.tax = taxAmount.doubleValue();
                Log.d(Sales.class.getName(), "tax: " + line.getTax());
                line.setAmount(netAmount.add(taxAmount)
                        .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                        .doubleValue());
                Log.d(Sales.class.getName(), "amount: " + line.getAmount());
            }
        }
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public void setGrossAmount(double grossAmount) {
        this.grossAmount = grossAmount;
    }

    public void setHoldNo(String holdNo) {
        this.holdNo = holdNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Replaces the list without setting headers, line numbers or totals; the totals stay as they
     * were until recalculate runs.
     */
    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Uses netAmount from the last recalculate, so net 200 at 10 percent gives 20. The result is
     * kept to seven decimals and enters totalAmount only at the next recalculate.
     */
    public void setServiceChargeFromStore(double serviceChargePercent) {
        BigDecimal serviceChargePercentBD = BigDecimal.valueOf(serviceChargePercent);
        this.serviceCharge = BigDecimal.valueOf(
                this.netAmount)
                .multiply(serviceChargePercentBD)
                .divide(BigDecimal.valueOf(100), 7, RoundingMode.HALF_DOWN).doubleValue();
    }

    public void setServiceChargeTax(double serviceChargeTax) {
        this.serviceChargeTax = serviceChargeTax;
    }

    /**
     * Works from the current serviceCharge, so it depends on setServiceChargeFromStore having run;
     * a charge of 20 at 11 percent gives 2.2.
     */
    public void setServiceChargeTaxFromStore(double serviceChargeTaxPercent) {
        BigDecimal serviceChargeTaxPercentBD = BigDecimal.valueOf(serviceChargeTaxPercent);
        this.serviceChargeTax = BigDecimal.valueOf(this.serviceCharge)
                .multiply(serviceChargeTaxPercentBD)
                .divide(BigDecimal.valueOf(100), 7, RoundingMode.HALF_DOWN).
                doubleValue();
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One document line, in which price is per unit while discount, tax and amount are whole-line
     * values.
     */
    public static class Line {

        public static final String TABLE_NAME = "SALESLINE";
        /**
         * Values for discountLineType, picked by the discount-aware addLine variant.
         */
        public static final String TYPE_NORMAL = "";
        public static final String TYPE_DISC_BY_QTY = "Q";
        public static final String TYPE_DISC_BY_PROMO = "P";
        public static final String TYPE_DISC_BY_PROMO_SPECIAL_PRICE = "S";
        public static final String TYPE_DISC_MANUAL = "M";

        @Expose
        private int lineNo;
        @Expose
        private Article article;
        @Expose
        private double quantity;
        @Expose
        private double price;
        @Expose
        private int pricetype = 0;
        /**
         * Whole-line discount amount; setQuantity rescales it to keep the same value per unit.
         */
        @Expose
        private double discount;
        @Expose
        private double tax;
        @Expose
        private double amount;
        @Expose
        private String note;
        @Expose
        private double cost;
        /**
         * This line's share of the document discount, written by Sales.setDiscTotal and left alone
         * by setPrice, setDiscount and setQuantity.
         */
        @Expose
        private double discTotal;
        @Expose
        private PriceList priceList;
        @Expose
        private String discountLineType;
        @Expose
        private long discountVersion;
        @Expose
        private User team1;
        @Expose
        private User team2;
        private Sales header;
        /**
         * Copied from the header's currentStage when the line is added; neither exposed nor
         * written to the row.
         */
        private int stage = 0;

        public Line() {
        }

        /**
         * Copies a held line's values but takes cost fresh from the article, using the package
         * cost for sets; header, stage, discTotal, discount type and teams keep their defaults.
         */
        public Line(Hold.Line holdline) {
            lineNo = holdline.getLineNo();
            article = holdline.getArticle();
            quantity = holdline.getQuantity();
            price = holdline.getPrice();
            pricetype = holdline.getPricetype();
            discount = holdline.getDiscount();
            tax = holdline.getTax();
            amount = holdline.getAmount();
            note = holdline.getNote();
            if (holdline.getArticle().isSets()) {
                cost = holdline.getArticle().getPackageCost();
            } else {
                cost = holdline.getArticle().getCost();
            }
            priceList = holdline.getPriceList();

        }

        public double getAmount() {
            return amount;
        }

        public Article getArticle() {
            return article;
        }

        public double getCost() {
            return cost;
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

        /**
         * Quantity times unit price, rounded half-down to the configured scale, before any
         * discount.
         */
        public double getGrossAmount() {
            BigDecimal grossAmount = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(price))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
            return grossAmount.doubleValue();
        }

        public Sales getHeader() {
            return header;
        }

        public int getLineNo() {
            return lineNo;
        }

        /**
         * Gross less the line discount and the document share; getNetAmountBeforeDiscountTotal
         * leaves out the share and is the base setDiscTotal apportions by.
         */
        public double getNetAmount() {
            BigDecimal netAmount = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(price))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(BigDecimal.valueOf(discount).add(BigDecimal.valueOf(discTotal)));
            return netAmount.doubleValue();
        }

        public double getNetAmountBeforeDiscountTotal() {
            BigDecimal netAmount = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(price))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(BigDecimal.valueOf(discount));
            return netAmount.doubleValue();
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

        /**
         * Net after both discounts minus quantity times unit cost; net 10, quantity 2 and cost 3
         * give 4.
         */
        public double getProfit() {
            return getNetAmount() - (getQuantity() * getCost());
        }

        public double getQuantity() {
            return quantity;
        }

        public int getStage() {
            return stage;
        }

        public double getTax() {
            return tax;
        }

        /**
         * Recovers the rate from the stored figures as tax × 100 / (amount − tax) at two decimals;
         * amount 110 and tax 10 give 10.00.
         */
        public double getTaxPercent() {
            BigDecimal _amount = BigDecimal.valueOf(amount);
            BigDecimal _tax = BigDecimal.valueOf(tax);
            BigDecimal _netAmount = _amount.subtract(_tax);
            return _tax.multiply(BigDecimal.valueOf(100)).
                    divide(_netAmount, 2, RoundingMode.HALF_DOWN).doubleValue();
        }

        public User getTeam1() {
            return team1;
        }

        public User getTeam2() {
            return team2;
        }

        /**
         * Builds the SALESLINE row. The article must be set, and team ids are written only when a
         * team user is set; stage, discount type and price list are not included.
         */
        public ContentValues getValue() {
            ContentValues values = new ContentValues();
            values.put("lineno", getLineNo());
            values.put("article_id", getArticle().getId());
            values.put("quantity", getQuantity());
            values.put("price", getPrice());
            values.put("pricetype", getPricetype());
            values.put("cost", getCost());
            values.put("discount", getDiscount());
            values.put("tax", getTax());
            values.put("amount", getAmount());
            values.put("note", getNote());
            if (getTeam1() != null) {
                values.put("team1_id", getTeam1().getId());
            }
            if (getTeam2() != null) {
                values.put("team2_id", getTeam2().getId());
            }
            values.put("disctotal", getDiscTotal());
            return values;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setArticle(Article article) {
            this.article = article;
        }

        public void setCost(double cost) {
            this.cost = cost;
        }

        public void setDiscTotal(double discTotal) {
            this.discTotal = discTotal;
        }

        /**
         * Rounds the whole-line discount half-down, then recomputes tax on gross minus discount,
         * rounded half-up, and sets amount to their sum. Quantity and price must already be set
         * for the amount to be final, and the document share is not deducted here.
         */
        public void setDiscount(double discount) {
            BigDecimal discountBD = BigDecimal.valueOf(discount)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
            this.discount = discountBD.doubleValue();
            BigDecimal amountBeforeTax = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(price))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(discountBD);
            BigDecimal taxBD = amountBeforeTax.multiply(BigDecimal.valueOf(getArticle().getTax() / 100))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
            this.tax = taxBD.doubleValue();
            this.amount = amountBeforeTax.add(taxBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .doubleValue();
            Log.d(Line.class.getName(), "amount: " + this.amount);
        }

        public void setDiscountLineType(String discountLineType) {
            this.discountLineType = discountLineType;
        }

        public void setDiscountVersion(long discountVersion) {
            this.discountVersion = discountVersion;
        }

        public void setHeader(Sales header) {
            this.header = header;
        }

        public void setLineNo(int lineNo) {
            this.lineNo = lineNo;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Truncates the price toward zero at the configured scale instead of rounding, then
         * recomputes tax and amount from the current quantity and discount.
         */
        public void setPrice(double price) {
            BigDecimal priceBD = BigDecimal.valueOf(price)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.DOWN);
            this.price = priceBD.doubleValue();
            BigDecimal qtyBD = BigDecimal.valueOf(quantity);
            BigDecimal discBD = BigDecimal.valueOf(discount);
            BigDecimal taxPercentBD = BigDecimal.valueOf(getArticle().getTax() / 100);
            BigDecimal amountBeforeTax = qtyBD.multiply(priceBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(discBD);
            BigDecimal taxBD = amountBeforeTax.multiply(taxPercentBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
            this.tax = taxBD.doubleValue();
            this.amount = amountBeforeTax.add(taxBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .doubleValue();
            Log.d(Line.class.getName(), "amount: " + this.amount);
        }

        public void setPriceList(PriceList priceList) {
            this.priceList = priceList;
        }

        public void setPricetype(int pricetype) {
            this.pricetype = pricetype;
        }

        /**
         * Keeps the discount per unit when quantity changes: the old discount is divided by the
         * old quantity and multiplied by the new one, so quantity 2 with discount 10 moved to 3
         * gives a discount of 15. When the old quantity is zero the discount resets to zero, and
         * the new quantity is rounded to the getMaxItemCount() scale.
         */
        public void setQuantity(double quantity) {
            Log.d(Line.class.getName(), "discount: " + discount);
            Log.d(Line.class.getName(), "quantity: " + this.quantity);
            BigDecimal qtyBD = BigDecimal.valueOf(this.quantity);
            BigDecimal discBD = BigDecimal.valueOf(discount);
            BigDecimal distPerItem;
            if (this.quantity != 0) {
                distPerItem = discBD.divide(qtyBD, MathContext.DECIMAL128);
            } else {
                distPerItem = new BigDecimal(0);
            }
            qtyBD = BigDecimal.valueOf(quantity)
                    .setScale(PosSettings.getInstance().getMaxItemCount(), RoundingMode.HALF_DOWN);
            this.quantity = qtyBD.doubleValue();
            discBD = distPerItem.multiply(qtyBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
            this.discount = discBD.doubleValue();
            BigDecimal amountBeforeTax = qtyBD.multiply(BigDecimal.valueOf(price))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(discBD);
            BigDecimal taxBD = amountBeforeTax.multiply(BigDecimal.valueOf(getArticle().getTax() / 100))
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
            this.tax = taxBD.doubleValue();
            this.amount = amountBeforeTax.add(taxBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .doubleValue();
            Log.d(Line.class.getName(), "amount: " + this.amount);
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        /**
         * Rounds the given tax half-up and uses it to rebuild amount as gross minus line discount
         * minus document share plus tax; unlike the other setters, this one also deducts
         * discTotal.
         */
        public void setTax(double tax) {
            BigDecimal taxBD = BigDecimal.valueOf(tax)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
            BigDecimal qtyBD = BigDecimal.valueOf(quantity);
            BigDecimal priceBD = BigDecimal.valueOf(price);
            BigDecimal discBD = BigDecimal.valueOf(discount);
            BigDecimal totalDiscBD = BigDecimal.valueOf(discTotal);
            this.amount = qtyBD.multiply(priceBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .subtract(discBD)
                    .subtract(totalDiscBD)
                    .add(taxBD)
                    .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                    .doubleValue();
            Log.d(Line.class.getName(), "amount: " + this.amount);
        }

        public void setTeam1(User team1) {
            this.team1 = team1;
        }

        public void setTeam2(User team2) {
            this.team2 = team2;
        }
    }
}
