/*
 * Keeps a sales or return document with its lines and totals, and flattens header and lines into
 * ContentValues for the HOLD and HOLDLINE tables. addLine and removeLine renumber lines and then
 * call recalculate, which rebuilds header quantity, gross, net, tax and total from the lines'
 * stored values. Each Line refreshes its own tax and amount whenever quantity, price, discount or
 * tax is set. A header discount given to setDiscTotal is split across the lines and rewrites their
 * tax and amount, while service charge and its tax are derived from the header net amount on
 * request.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;

import com.rallalin.ireapassistant.PosSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Hold {
  public static final String TABLE_NAME = "HOLD";

  /**
   * type holds one of these two values; the constructor starts every Hold as SALES.
   */
  public static final String TYPE_SALES = "SALES";
  public static final String TYPE_RETUR = "RETURN";

  @Expose
  private Date docDate;

  /**
   * Kept in list order; each Line's lineNo is its 1-based position after addLine, removeLine or
   * reIndexLineNo.
   */
  @Expose
  private List<Hold.Line> lines;

  @Expose
  private String docNum;

  @Expose
  private int id;

  @Expose
  private int lock;

  @Expose
  private double totalQuantity;

  @Expose
  private double grossAmount;

  /**
   * Header-level discount, separate from per-line discounts; recalculate subtracts it from the net
   * amount and setDiscTotal spreads it over the lines' discTotal.
   */
  @Expose
  private double discTotal;

  @Expose
  private double netAmount;

  @Expose
  private double tax;

  @Expose
  private double totalAmount;

  @Expose
  private double serviceCharge;

  @Expose
  private double serviceChargeTax;

  @Expose
  private String note;

  @Expose
  private String type;

  @Expose
  private Partner partner;

  @Expose
  private Date createTime;

  @Expose
  private int currentStage = 0;

  /**
   * Used by getValue: docdate is stored day-only and createtime with seconds.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public Hold() {
    lines = new ArrayList<>();

    note = "";
    type = TYPE_SALES;
  }

  /**
   * Numbering as size plus one assumes the existing lines are already numbered 1 to n; recalculate
   * then refreshes header totals from the grown list.
   */
  public void addLine(Line line) {
    line.setHeader(this);
    line.setLineNo(getLines().size() + 1);
    getLines().add(line);

    recalculate();
  }

  /**
   * Every line needs an article here, or the description lookup throws.
   */
  public void dump() {
    Log.v(Hold.class.getName(), "Hold Document Date: " + docDate);
    Log.v(Hold.class.getName(), "Hold Document No: " + docNum);
    Log.v(Hold.class.getName(), "Hold Note: " + note);
    Log.v(Hold.class.getName(), "Hold Create Time: " + createTime);

    for (Hold.Line line : lines) {
      Log.v(Hold.class.getName(), line.getLineNo() + " " + line.getArticle().getDescription() + " " + line.getQuantity() + " " + line.getPrice());
    }

    Log.v(Hold.class.getName(), "Gross Amount: " + grossAmount);
    Log.v(Hold.class.getName(), "Net Amount: " + netAmount);
    Log.v(Hold.class.getName(), "Tax: " + tax);
    Log.v(Hold.class.getName(), "Total Quantity: " + totalQuantity);

    Log.v(Hold.class.getName(), "Net Amount: " + netAmount);
  }

  public Date getCreateTime() {
    return createTime;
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

  public int getId() {
    return id;
  }

  public List<Line> getLines() {
    return lines;
  }

  public int getLock() {
    return lock;
  }

  public double getNetAmount() {
    return netAmount;
  }

  /**
   * Takes the last three characters of docNum as a counter, adds one and pads back to three
   * digits: "H-007" gives "007", then 8, then "008". A null or empty docNum gives "001"; a
   * non-numeric tail or a counter already at 999 gives null. docNum must have at least three
   * characters, or substring throws StringIndexOutOfBoundsException.
   */
  public String getNextNo() {
    if (getDocNum() == null || "".equals(getDocNum())) {
      return "001";
    }

    String lastNum = getDocNum().substring(getDocNum().length() - 3, getDocNum().length());
    Log.v(Hold.class.getName(), "last num: " + lastNum);

    int num = 0;
    try {
      num = Integer.parseInt(lastNum);
    }
    catch (NumberFormatException e) {
      Log.e(Hold.class.getName(), "failed parsing current docnum: " + getDocNum());
      return null;
    }

    num++;

    if (num > 999) {
      return null;
    }

    // Setting both minimum and maximum integer digits to 3 forces zero padding, so 8 formats as
    // 008.
    NumberFormat integerFormat = NumberFormat.getIntegerInstance();
    integerFormat.setMaximumIntegerDigits(3);
    integerFormat.setMinimumIntegerDigits(3);

    return integerFormat.format(num);
  }

  public String getNote() {
    return note;
  }

  public Partner getPartner() {
    return partner;
  }

  public double getServiceCharge() {
    return serviceCharge;
  }

  public double getServiceChargeTax() {
    return serviceChargeTax;
  }

  public double getTax() {
    return tax;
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

  /**
   * docDate and createTime must be non-null or format throws. partner_id is put only when a
   * partner is set; id, lines, discTotal and the service charge fields are not written here.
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
    values.put("createtime", dateTimeFormat.format(getCreateTime()));
    if (this.partner != null) {
      values.put("partner_id", this.partner.getId());
    }

    values.put("lock", this.getLock());

    return values;
  }

  /**
   * Renumbers from 1 in list order, closing the gap a removal leaves.
   */
  public void reIndexLineNo() {
    for (int i = 0; i < this.getLines().size(); i++) {
      this.getLines().get(i).setLineNo(i + 1);
    }
  }

  /**
   * Rebuilds header totals from each line's stored tax rather than recomputing it. Example: one
   * line of 2 at 10 with line discount 3 and tax 1.5, plus discTotal 2, gives gross 20, net 20 - 3
   * - 2 = 15 and total 15 + 1.5 = 16.5. Service charge is not added to totalAmount.
   */
  public void recalculate() {
    totalQuantity = 0.0D;
    grossAmount = 0.0D;
    netAmount = 0.0D;
    tax = 0.0D;
    totalAmount = 0.0D;

    double discountTotal = 0.0D;

    for (Hold.Line line : getLines()) {
      totalQuantity += line.getQuantity();
      grossAmount += line.getGrossAmount();
      discountTotal += line.getDiscount();
      tax += line.getTax();
    }

    netAmount = grossAmount - discountTotal - discTotal;
    totalAmount = netAmount + tax;
  }

  /**
   * The argument goes to List.remove(int) as a zero-based list index, not the 1-based lineNo; the
   * remaining lines are then renumbered and totals rebuilt.
   */
  public void removeLine(int lineNo) {
    getLines().remove(lineNo);

    reIndexLineNo();
    recalculate();
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  /**
   * Stores the header discount and shares it across lines in proportion to each line's net amount,
   * writing each share to the line's discTotal and recomputing its tax and amount. The last line
   * with a nonzero price takes the remainder, so shares add up exactly. Example: total 10 over
   * lines with net 30 and 70 gives the first 10 * 30 / 100 = 3 and the second 10 - 3 = 7. Header
   * totals are not recomputed here.
   */
  public void setDiscTotal(double discTotal) {

    // get our total discount
    BigDecimal discountTotal = BigDecimal.valueOf(discTotal);
    this.discTotal = discTotal;
    Log.d(Hold.class.getName(),"hold discount total: " + this.discTotal);

    // our running total for each price > 0
    BigDecimal runningTotal = BigDecimal.valueOf(0l);
    // Counts lines with a nonzero price; the second counter tracks how many of those already got a
    // share, to spot the last one.
    int priceGreaterThanZeroCount = 0;
    int priceGreaterThanZeroPropotionated = 0;
    double netAmountTotal = 0.0D;

    // find the total amount to be discounted
    for (Line line : lines) {
      netAmountTotal = netAmountTotal + line.getNetAmount();
      if (line.price != 0) {
        priceGreaterThanZeroCount++;
      }

    }

    // A zero net total skips the split, avoiding a BigDecimal division by zero; discTotal is still
    // stored but lines keep their old shares and amounts.
    if(netAmountTotal != 0)
    for (int i = 0; i < lines.size(); i++) {
      Line line = lines.get(i);

      BigDecimal netAmountTotalBD = BigDecimal.valueOf(netAmountTotal);

      Log.d(Hold.class.getName(),"net amount : " + netAmountTotal);

      BigDecimal qty = BigDecimal.valueOf(line.quantity);
      BigDecimal price = BigDecimal.valueOf(line.price);
      // The scale for these roundings comes from PosSettings' getLowStockThreshold value; line
      // discount and quantity times price are rounded HALF_DOWN to it.
      BigDecimal discount = BigDecimal.valueOf(line.discount).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);
      BigDecimal disectedPrice = qty.multiply(price).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN);

      BigDecimal discPortion = disectedPrice.subtract(discount);


      // While more than one priced line still awaits its share, the share is proportional, rounded
      // to 5 decimals and added to runningTotal; the last priced line instead takes the total
      // minus runningTotal.
      BigDecimal discountBD;


      // if we're at the last positive price then just - the total disc from running total
      if(line.price != 0 && priceGreaterThanZeroCount > 0 && priceGreaterThanZeroCount - priceGreaterThanZeroPropotionated > 1) {

        priceGreaterThanZeroPropotionated++;
        discountBD = discountTotal.multiply(discPortion).divide(netAmountTotalBD, 5, RoundingMode.HALF_DOWN);
        line.discTotal = discountBD.doubleValue();
        runningTotal = runningTotal.add(discountBD);

      } else if(line.price != 0 && priceGreaterThanZeroCount > 0 && priceGreaterThanZeroCount - priceGreaterThanZeroPropotionated == 1) {
        // This is the last priced line, so it absorbs whatever rounding left over.
        priceGreaterThanZeroPropotionated++;
        discountBD = discountTotal.subtract(runningTotal);
        line.discTotal = discountBD.doubleValue();

      } else {

        // Zero-price lines get a proportional share but do not count toward the remainder.
        discountBD = discountTotal.multiply(discPortion).divide(netAmountTotalBD, 5, RoundingMode.HALF_DOWN);
        line.discTotal = discountBD.doubleValue();
      }

      //first set the discount, then apply to the disecctedPrice
      // (disecctedPrice - discount - percentageDiscount);

      BigDecimal calculatedNetAmount = disectedPrice.subtract(discount).subtract(discountBD);

      Log.d(Hold.class.getName(),"net amount: " + calculatedNetAmount.doubleValue());

      // The line net here is after both its own discount and its header share; article tax is a
      // percentage, so 10 becomes 0.1, and tax rounds HALF_UP while amount rounds HALF_DOWN.
      BigDecimal taxValue = calculatedNetAmount.multiply(BigDecimal.valueOf(line.getArticle().getTax() / 100.0)).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_UP);

      line.tax = taxValue.doubleValue();

      Log.d(Hold.class.getName(),"tax: " + line.tax);

      line.amount = calculatedNetAmount.add(taxValue).setScale(PosSettings.getInstance().getLowStockThreshold(), RoundingMode.HALF_DOWN).doubleValue();

      Log.d(Hold.class.getName(),"amount: " + line.amount);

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

  public void setId(int id) {
    this.id = id;
  }

  public void setLines(List<Line> lines) {
    this.lines = lines;
  }

  public void setLock(int lock) {
    this.lock = lock;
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

  public void setServiceCharge(double serviceCharge) {
    this.serviceCharge = serviceCharge;
  }

  /**
   * Derives from the current netAmount, so it belongs after recalculate: net 200 at 5 percent
   * gives 200 * 5 / 100 = 10, kept at 7 decimals.
   */
  public void setServiceChargeFromStore(double percentage) {
    BigDecimal percentageBD = BigDecimal.valueOf(percentage);
    this.serviceCharge = BigDecimal.valueOf(netAmount).multiply(percentageBD).divide(new BigDecimal(100), 7, RoundingMode.HALF_DOWN).doubleValue();
  }

  public void setServiceChargeTax(double serviceChargeTax) {
    this.serviceChargeTax = serviceChargeTax;
  }

  /**
   * Based on serviceCharge, so setServiceChargeFromStore must run first; a charge of 10 at 10
   * percent gives 1.
   */
  public void setServiceChargeTaxFromStore(double percentage) {
    BigDecimal percentageBD = BigDecimal.valueOf(percentage);
    this.serviceChargeTax = BigDecimal.valueOf(serviceCharge).multiply(percentageBD).divide(new BigDecimal(100), 7, RoundingMode.HALF_DOWN).doubleValue();
  }

  public void setTax(double tax) {
    this.tax = tax;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public void setTotalQuantity(double value) {
    this.totalQuantity = value;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * The line is priced at the article's effective price and the gap to the given price becomes its
   * discount: quantity 3, effective price 10 and price 8 give 3 * (10 - 8) = 6. The article is set
   * first because setQuantity, setPrice and setDiscount all read its tax rate, and quantity goes
   * before price so the derived tax and amount use it.
   */
  public void addLine(Article article, double quantity, double price, double discount, int pricetype) {

    Line line = new Line();

    line.setArticle(article);

    line.setQuantity(quantity);
    line.setPrice(article.getEffectivePrice());
    line.setDiscount(quantity * (article.getEffectivePrice() - price));
    line.setPricetype(pricetype);

    line.setHeader(this);
    line.setLineNo(getLines().size() + 1);

    getLines().add(line);

    recalculate();
  }

  /**
   * One document line whose tax and amount are kept derived from quantity, price, discount and the
   * article's tax rate.
   */
  public static class Line {
    public static final String TABLE_NAME = "HOLDLINE";

    private Hold header;

    @Expose
    private int lineNo;

    @Expose
    private Article article;

    @Expose
    private double quantity;

    @Expose
    private double price;

    @Expose
    private double amount;

    @Expose
    private double discount;

    @Expose
    private double tax;

    @Expose
    private int pricetype;

    @Expose
    private String note;

    /**
     * This line's share of the header discount, filled by Hold.setDiscTotal.
     */
    @Expose
    private double discTotal;

    @Expose
    private int stage = 0;

    @Expose
    private PriceList priceList;

    public Line() {
      this.pricetype = 0;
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

    public double getGrossAmount() {
      return quantity * price;
    }

    public Hold getHeader() {
      return header;
    }

    public int getLineNo() {
      return lineNo;
    }

    /**
     * Leaves out the header share in discTotal; Hold.setDiscTotal uses this value as the weight
     * for splitting.
     */
    public double getNetAmount() {

      return quantity * price - discount;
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

    public int getStage() {
      return stage;
    }

    public double getTax() {
      return tax;
    }

    /**
     * article must be non-null. discTotal, stage, priceList and any header key are not written.
     */
    public ContentValues getValue() {
      ContentValues values = new ContentValues();

      values.put("lineno", getLineNo());
      values.put("article_id", getArticle().getId());
      values.put("quantity", getQuantity());
      values.put("price", getPrice());
      values.put("pricetype", getPricetype());
      values.put("discount", getDiscount());
      values.put("tax", getTax());
      values.put("amount", getAmount());
      values.put("note", getNote());

      return values;
    }

    public void setAmount(double amount) {
      this.amount = amount;
    }

    public void setArticle(Article article) {
      this.article = article;
    }

    public void setDiscTotal(double discTotal) {
      this.discTotal = discTotal;
    }

    /**
     * Requires article to be set. Example: quantity 2, price 10, discount 3 and tax rate 10 give
     * tax 17 * 0.1 = 1.7 and amount 18.7.
     */
    public void setDiscount(double value) {
      this.discount = value;

      tax = (quantity * price - this.discount) * (getArticle().getTax() / 100.0);
      amount = (quantity * price - this.discount) + tax;
    }

    public void setHeader(Hold header) {
      this.header = header;
    }

    public void setLineNo(int lineNo) {
      this.lineNo = lineNo;
    }

    public void setNote(String note) {
      this.note = note;
    }

    public void setPrice(double value) {
      this.price = value;

      tax = (quantity * price - this.discount) * (getArticle().getTax() / 100.0);
      amount = (quantity * price - this.discount) + tax;
    }

    public void setPriceList(PriceList priceList) {
      this.priceList = priceList;
    }

    public void setPricetype(int pricetype) {
      this.pricetype = pricetype;
    }

    /**
     * article must be set before quantity, since it is dereferenced here.
     */
    public void setQuantity(double value) {
      this.quantity = value;

      article.getTax();

      this.tax = (quantity * price - this.discount) * (getArticle().getTax() / 100.0);
      amount = (quantity * price - this.discount) + this.tax;
    }

    public void setStage(int stage) {
      this.stage = stage;
    }

    /**
     * Takes the given tax as is and rebuilds amount from it, without consulting the tax rate.
     */
    public void setTax(double tax) {
      this.tax = tax;
      amount = (quantity * price - this.discount) + tax;
    }

    /**
     * Copies the values returned by the Sales.Line getters straight into the fields, bypassing the
     * setters, so tax and amount stay as given rather than recomputed; article and priceList
     * references are shared.
     */
    public Line(Hold header, Sales.Line other) {
      this.header = header;
      this.lineNo = other.getLineNo();
      this.article = other.getArticle();
      this.quantity = other.getQuantity();
      this.price = other.getPrice();
      this.pricetype = other.getPricetype();
      this.amount = other.getAmount();
      this.discount = other.getDiscount();
      this.tax = other.getTax();
      this.note = other.getNote();
      this.discTotal = other.getDiscTotal();
      this.stage = other.getStage();
      this.priceList = other.getPriceList();
    }
  }
}
