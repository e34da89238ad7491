/*
 * Models a sales order header with its lines and keeps the header totals in step with those lines.
 * addLine and removeLine change the list and then call recalculate, which rebuilds quantity,
 * gross, net, tax and total. setDiscTotal spreads a document discount across the lines, setting
 * each line's share, tax and amount, but leaves the header totals alone until recalculate runs.
 * Service charge derives from netAmount and its tax from serviceCharge, so those setters follow
 * recalculate. getValue flattens the header into ContentValues for storage.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.rallalin.ireapassistant.PosSettings;

public class SalesOrder {

    public static final String DOC_TYPE_POST = "post";
    public static final String DOC_TYPE_RECEIVE = "receive";
    public static final String DOC_TYPE_RECEIVE_AND_POST = "receive_and_post";
    public static final String STATUS_COMPLETE = "COMPLETE";
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_DELETED = "DELETED";
    public static final String TABLE_NAME = "SALESORDER";
    public static final String TYPE_ORDER = "ORDER";
    public static final String BASE_PERCENTAGE = "PERCENTAGE";
    public static final String BASE_AMOUNT = "AMOUNT";

    @Expose
    private int id;

    @Expose
    private String type;

    @Expose
    private Date syncTime;

    @Expose
    private Date docDate;

    @Expose
    private Date createTime;

    @Expose
    private String docNum;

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
    private int idFromServer;

    @Expose
    private String createBy;

    @Expose
    private String note;

    @Expose
    private double discTotal;

    @Expose
    private double serviceCharge;

    @Expose
    private User salesman;

    @Expose
    private Partner partner;

    @Expose
    private String status;

    @Expose
    private String docType;

    @Expose
    private Store whs;

    @Expose
    private String updateBy;

    /**
     * Starts as an empty list from the constructor; getLines hands out this same list, and addLine
     * numbers each new line from its current size.
     */
    @Expose
    private List<SalesOrderLine> lines;

    private boolean docDiscountActive = false;

    private double discTotalPercentage = 0;

    private String discountTotalBasis = "AMOUNT";

    @Expose
    private double serviceChargeTax;

    @SerializedName(value = "mobileid", alternate = {"mobileId"})
    private String mobileid;

    public SalesOrder() {
        this.lines = new ArrayList<>();
        this.note = "";
        this.type = TYPE_ORDER;
    }

    /**
     * Builds a line for the article and appends it. With a price list, the given price and
     * discountPriceList are taken as they are; otherwise the line keeps the article's list price
     * and the gap to the charged price becomes the discount. Example: normal price 10, charged 8,
     * qty 3, discountPriceList 0 gives price 10 and discount 3 * (10 - 8 + 0) = 6. The line number
     * is the list size plus one before the append, and recalculate then refreshes the header.
     */
    public void addLine(
            Article article,
            double qty,
            double price,
            String note,
            int pricetype,
            PriceList priceList,
            double discountPriceList,
            long discountVersion) {
        SalesOrderLine line = new SalesOrderLine();
        line.setArticle(article);
        line.setQuantity(qty);

        // if price list is configured, no need to calculating the discount
        if (priceList != null) {
            line.setPrice(price);
            line.setDiscount(discountPriceList);
            line.setPricetype(0);
            line.setPriceList(priceList);
        } else {
            // pricetype 0 selects the normal price; any other value selects the wholesale price.
            if (pricetype == 0) {
                line.setPrice(article.getNormalPrice());
                // In this branch discountPriceList is added per unit before multiplying by qty,
                // whereas the price-list branch stores it as the whole line discount directly.
                line.setDiscount(qty * (article.getNormalPrice() - price + discountPriceList));
            } else {
                line.setPrice(article.getWholesalePrice());
                line.setDiscount(qty * (article.getWholesalePrice() - price + discountPriceList));
            }
            line.setPricetype(pricetype);
        }
        line.setHeader(this);
        line.setLineNo(this.getLines().size() + 1);
        line.setNote(note);

        // Values within 0.0001 of zero count as no discount, so floating-point residue does not
        // set a type. "Q" wins whenever discountPriceList is non-zero; otherwise "S" or "P"
        // depends on whether the article has a special price, and "" means no discount at all.
        if (Math.abs(discountPriceList) > 0.0001) {
            line.setDiscountLineType("Q");
        } else {
            if (Math.abs(line.getDiscount()) > 0.0001) {
                if (article.getSpecialPrice() != null) {
                    line.setDiscountLineType("S");
                } else {
                    line.setDiscountLineType("P");
                }
            } else {
                line.setDiscountLineType("");
            }
        }
        line.setDiscountVersion(discountVersion);

        this.getLines().add(line);
        recalculate();
    }

    /**
     * Sums the per-line discounts through BigDecimal.valueOf so binary rounding does not pile up;
     * document discount shares are not included, and no lines gives 0.
     */
    public double getDiscountAllItem() {
        BigDecimal discount = BigDecimal.valueOf(0);
        for (SalesOrderLine lines : this.lines) {
            discount = discount.add(BigDecimal.valueOf(lines.getDiscount()));
        }
        return discount.doubleValue();
    }

    /**
     * Returns the index of the first line with the same article id whose
     * getNetAmountBeforeDiscountTotal divided by its quantity equals price exactly, or -1.
     * Example: net 24 over quantity 3 gives 8, so that line matches only a price of 8.0.
     */
    public int getIndexWithArticlePrice(Article article, double price) {
        int result = -1;
        SalesOrderLine line;
        double effPrice;
        for (int i = 0; i < this.getLines().size(); i++) {
            line = this.getLines().get(i);
            Log.d(ContentValues.TAG, "netamount: " + line.getNetAmountBeforeDiscountTotal() + ", quantity: " + line.getQuantity());
            effPrice = line.getNetAmountBeforeDiscountTotal() / line.getQuantity();
            Log.d(ContentValues.TAG, "eff_price: " + effPrice + ", price: " + price);

            if (line.getArticle().getId() == article.getId()) {
                if (effPrice == price) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes the last three characters of docNum as the sequence: "SO-0012" yields "012", which
     * parses to 12. A null or empty docNum gives 0, as does a non-numeric tail, which is also
     * logged.
     */
    public int getSeq() {
        int result = 0;
        String lastNum;
        if (this.docNum != null) {
            if (!"".equals(this.docNum)) {
                lastNum = this.docNum.substring(this.docNum.length() - 3, this.docNum.length());
                Log.v(this.getClass().getName(), "last num: " + lastNum);
                try {
                    result = Integer.parseInt(lastNum);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getName(), "failed parsing current docnum: " + this.docNum);
                }
            }
        }
        return result;
    }

    /**
     * Keys are column names. docDate and createTime must be set, and salesman and whs must be
     * non-null, because each is formatted or dereferenced here; partner_id is left out when no
     * partner is set.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("type", this.getType());
        values.put("docnum", this.getDocNum());
        values.put("docdate", dateFormat.format(this.getDocDate()));
        values.put("note", this.getNote());
        values.put("total_quantity", this.getTotalQuantity());
        values.put("total_amount", this.getTotalAmount());
        values.put("net_amount", this.getNetAmount());
        values.put("gross_amount", this.getGrossAmount());
        values.put("tax", this.getTax());
        values.put("createtime", dateTimeFormat.format(this.getCreateTime()));
        values.put("createby", this.getCreateBy());
        if (this.partner != null) {
            values.put("partner_id", this.partner.getId());
        }
        values.put("disctotal", this.getDiscTotal());
        values.put("servicecharge", this.getServiceCharge());
        values.put("servicechargetax", this.getServiceChargeTax());
        values.put("salesman_id", this.getSalesman().getId());
        values.put("mobile_id", this.getMobileid());
        values.put("status", this.getStatus());
        values.put("id_from_server", this.getIdFromServer());
        values.put("doc_type", this.getDocType());
        values.put("whs_id", this.getWhs().getId());
        values.put("updateby", this.getUpdateBy());
        return values;
    }

    public void reIndexLineNo() {
        SalesOrderLine line;
        for (int i = 0; i < this.getLines().size(); i++) {
            line = this.getLines().get(i);
            line.setLineNo(i + 1);
        }
    }

    // sum the amount
    public void recalculate() {
        // Every total is zeroed first so repeated calls do not accumulate. discTotal is rebuilt
        // from the line shares, replacing any header value stored earlier.
        this.totalQuantity = 0;
        this.grossAmount = 0;
        this.netAmount = 0;
        this.tax = 0;
        this.totalAmount = 0;
        this.discTotal = 0;
        double discount = 0;
        for (SalesOrderLine line : this.getLines()) {
            this.totalQuantity += line.getQuantity();
            this.grossAmount += line.getGrossAmount();
            discount += line.getDiscount();
            this.tax += line.getTax();
            discTotal += line.getDiscTotal();
        }
        // Example: gross 100, line discounts 10 and document shares 5 give net 85; the total then
        // adds tax and the stored serviceCharge and serviceChargeTax, which this method does not
        // recompute.
        this.netAmount = this.grossAmount - discount - discTotal;
        this.totalAmount = this.netAmount + this.tax + this.serviceCharge + this.serviceChargeTax;
    }

    public void removeLine(int index) {
        this.getLines().remove(index);
        reIndexLineNo();
        recalculate();
    }

    /**
     * Stores the header discount and splits it over the lines in proportion to their net amounts,
     * setting each line's share, tax and amount. Header net, tax and total are not refreshed here;
     * a later recalculate does that and resets discTotal to the sum of the shares. When the summed
     * net is 0, no line is touched.
     */
    public void setDiscTotal(double discTotal) {
        BigDecimal discTotalBD = BigDecimal.valueOf(discTotal);
        this.discTotal = discTotal;
        Log.d(ContentValues.TAG, "sales discount total: " + this.discTotal);
        double netAmount = 0;
        int countNonZeroPrice = 0;

        for (SalesOrderLine line : this.lines) {
            // countNonZeroPrice counts the lines that take part in the remainder rule below.
            netAmount += line.getNetAmountBeforeDiscountTotal();
            if (line.getPrice() != 0)
                countNonZeroPrice += 1;
        }
        int count = 0;

        if (netAmount != 0) {
            // net amount != 0, no need to check zero division
            BigDecimal totalDisc = BigDecimal.valueOf(0);

            for (int iter = 0; iter < this.lines.size(); iter++) {
                SalesOrderLine line = this.lines.get(iter);
                BigDecimal totalNetAmount = BigDecimal.valueOf(netAmount);
                Log.d(ContentValues.TAG, "net amount : " + netAmount);

                BigDecimal qty = BigDecimal.valueOf(line.getQuantity());
                BigDecimal price = BigDecimal.valueOf(line.getPrice());
                // The line discount and qty * price are rounded HALF_DOWN to the scale returned by
                // PosSettings getLowStockThreshold, and the same scale is reused for tax and
                // amount.
                BigDecimal priceListDiscount = BigDecimal.valueOf(line.getDiscount()).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);

                BigDecimal netAmountInLine = qty.multiply(price).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
                BigDecimal netAmountInLineAfterDisc = netAmountInLine.subtract(priceListDiscount);
                BigDecimal discountTotal;
                // count tracks how many non-zero-price lines already have a share. While more than
                // one remains, the share is discTotal * lineNet / totalNet at five decimals and is
                // added to totalDisc. Example: discTotal 10 and a line net of 30 out of a total of
                // 100 give 3.00000.
                if (line.getPrice() != 0 && countNonZeroPrice > 0 && (countNonZeroPrice - count) > 1) {
                    count += 1;
                    discountTotal = discTotalBD.multiply(netAmountInLineAfterDisc).divide(totalNetAmount, 5, RoundingMode.HALF_DOWN);
                    line.setDiscTotal(discountTotal.doubleValue());
                    totalDisc = totalDisc.add(discountTotal);
                } else if (line.getPrice() != 0 && countNonZeroPrice > 0 && (countNonZeroPrice - count) == 1) {
                    count += 1;
                    discountTotal = discTotalBD.subtract(totalDisc);
                    line.setDiscTotal(discountTotal.doubleValue());
                } else {
                    discountTotal = discTotalBD.multiply(netAmountInLineAfterDisc).divide(totalNetAmount, 5, RoundingMode.HALF_DOWN);
                    line.setDiscTotal(discountTotal.doubleValue());
                }

                // Net after both the line discount and this line's document share; tax and amount
                // are built on it.
                BigDecimal netAmountAfterDisc = netAmountInLine.subtract(priceListDiscount).subtract(discountTotal);
                Log.d(ContentValues.TAG, "net amount: " + netAmountAfterDisc.doubleValue());

                // calculating tax
                BigDecimal tax = netAmountAfterDisc.multiply(BigDecimal.valueOf(line.getArticle().getTax() / 100)).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);
                // Tax is the net after discount times the article's tax percent over 100, rounded
                // HALF_UP; for example, 50 at 10% gives 5.
                line.setTax(tax.doubleValue());
                Log.e(this.getClass().getName(), "tax: " + tax.doubleValue());
                Log.e(this.getClass().getName(), "tax: " + line.getTax());

                // setting line's amount
                BigDecimal amount = netAmountAfterDisc.add(tax).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
                // The line amount is the net after discount plus tax, rounded HALF_DOWN to the
                // same scale.
                line.setAmount(amount.doubleValue());
                Log.d(ContentValues.TAG, "amount: " + line.getAmount());
            }
        }
    }

    // servicecharge = netamount * percentage / 100
    public void setServiceChargeFromStore(double percentage) {
        // Reads the current netAmount, so recalculate must run first; totalAmount picks up the new
        // charge only on the next recalculate. Example: net 200 at 5% gives 200 * 5 / 100 = 10,
        // divided at seven places and then rounded HALF_DOWN to the PosSettings scale.
        BigDecimal servicePercentage = BigDecimal.valueOf(percentage);
        BigDecimal servicechargeBD = BigDecimal.valueOf(this.netAmount);
        this.serviceCharge = servicechargeBD
                .multiply(servicePercentage)
                .divide(BigDecimal.valueOf(100), 7, RoundingMode.HALF_DOWN)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN)
                .doubleValue();
    }

    /**
     * Bases the tax on the stored serviceCharge, so call this after setServiceChargeFromStore; a
     * charge of 10 at 11% gives 1.1. The final rounding is HALF_UP, unlike the charge itself.
     */
    public void setServiceChargeTaxFromStore(double percentage) {
        BigDecimal tax = BigDecimal.valueOf(percentage);
        BigDecimal serviceChargeBD = BigDecimal.valueOf(this.serviceCharge);
        this.serviceChargeTax = serviceChargeBD.multiply(tax)
                .divide(BigDecimal.valueOf(100), 7, RoundingMode.HALF_DOWN)
                .setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Field initialisers run at construction wherever they sit in the class, so getValue can use
     * these; both use the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public double getDiscTotal() {
        return discTotal;
    }

    public double getDiscTotalPercentage() {
        return discTotalPercentage;
    }

    public String getDiscountTotalBasis() {
        return discountTotalBasis;
    }

    public Date getDocDate() {
        return docDate;
    }

    public String getDocNum() {
        return docNum;
    }

    public String getDocType() {
        return docType;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public int getId() {
        return id;
    }

    public int getIdFromServer() {
        return idFromServer;
    }

    /**
     * Returns the live list rather than a copy; changes made through it bypass reIndexLineNo and
     * recalculate.
     */
    public List<SalesOrderLine> getLines() {
        return lines;
    }

    public String getMobileid() {
        return mobileid;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public String getNote() {
        return note;
    }

    public Partner getPartner() {
        return partner;
    }

    public User getSalesman() {
        return salesman;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public double getServiceChargeTax() {
        return serviceChargeTax;
    }

    public String getStatus() {
        return status;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }

    public String getType() {
        return type;
    }

    public double getTax() {
        return tax;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public Store getWhs() {
        return whs;
    }

    public boolean isDocDiscountActive() {
        return docDiscountActive;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDiscTotalPercentage(double discTotalPercentage) {
        this.discTotalPercentage = discTotalPercentage;
    }

    /**
     * Sets discTotal without distributing it to the lines, unlike setDiscTotal; the next
     * recalculate replaces it with the sum of the line shares.
     */
    public void setDiscTotalWithoutChange(double discTotal) {
        this.discTotal = discTotal;
    }

    public void setDiscountTotalBasis(String discountTotalBasis) {
        this.discountTotalBasis = discountTotalBasis;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public void setDocDiscountActive(boolean docDiscountActive) {
        this.docDiscountActive = docDiscountActive;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    /**
     * Setters for computed totals store the value as given, and recalculate overwrites them.
     */
    public void setGrossAmount(double grossAmount) {
        this.grossAmount = grossAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdFromServer(int idFromServer) {
        this.idFromServer = idFromServer;
    }

    /**
     * Replaces the line list without renumbering or recalculating; call reIndexLineNo and
     * recalculate afterwards if the totals must match.
     */
    public void setLines(List<SalesOrderLine> lines) {
        this.lines = lines;
    }

    public void setMobileid(String mobileid) {
        this.mobileid = mobileid;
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

    public void setSalesman(User salesman) {
        this.salesman = salesman;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setServiceChargeTax(double serviceChargeTax) {
        this.serviceChargeTax = serviceChargeTax;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setWhs(Store whs) {
        this.whs = whs;
    }
}
