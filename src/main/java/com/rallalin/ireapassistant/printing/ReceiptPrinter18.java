/*
 * Lays out one sales receipt as fixed 48-column text and sends it line by line to a Bluetooth
 * printer. print() connects to the device, then writes the header, store and customer details,
 * each sales line, the totals block, a payment block chosen by the pay method's type code, and the
 * footer. It closes the printer at the end. Most totals lines right-align their value by padding
 * with repeat() so that label, spaces and value fill 48 characters. setPayMethod must be called
 * before print(), since the pay method's type is read without a null check.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.bluetooth.BluetoothPrinter;

public class ReceiptPrinter18
{
  private BluetoothDevice device;
  private Sales sales;
  private iReapAssistant app;
  /**
   * When true, a copy banner and an extra separator are printed between the header and the item
   * lines.
   */
  private boolean copy;
  private PayMethod payMethod;
  /**
   * Package-visible and created once in the constructor; print() connects, writes through and
   * closes it, and hands this instance to a PrintSessionCloser2 thread.
   */
  BluetoothPrinter printer;
  private DecimalFormat decimalFormat = new DecimalFormat("##.##");
  
  /**
   * Stores the device, sales and app, starts with copy off and creates the printer object without
   * connecting; the connection is made only in print().
   */
  public ReceiptPrinter18(BluetoothDevice switcher, Sales justWeight, iReapAssistant app)
  {
    this.copy = false;
    this.device = switcher;
    this.sales = justWeight;
    this.app = app;
    this.printer = new BluetoothPrinter();
  }
  
  public void setCopy(boolean dollars)
  {
    this.copy = dollars;
  }
  
  public void setPayMethod(PayMethod payMethod)
  {
    this.payMethod = payMethod;
  }
  
  public void print()
  {
    // The connect result gates everything: on failure nothing is written and only an error is
    // logged.
    boolean success = this.printer.connect(this.device);
    if (success) {
      try
      {
        this.printer.reset();
        
        this.printer.printLine("");
        // These three fixed byte arrays are written, in this order, only when logo printing is
        // enabled.
        if (this.app.isPrintLogo())
        {
          byte[] cc = new byte[] { 27, 97, 1 };
          this.printer.printBytes(cc);
          byte[] bb3 = new byte[] { 28, 112, 0, 48 };
          this.printer.printBytes(bb3);
          byte[] bb2 = new byte[] { 27, 97, 0 };
          this.printer.printBytes(bb2);
        }
        // The receipt title line is skipped when it equals the empty string.
        if (!"".equals(this.app.getReceiptTitle())) {
          this.printer.printLine(this.app.getReceiptTitle());
        }
        this.printer.printLine(this.app.getStoreName());
        // Each store address part gets its own line and is skipped when null or empty, so missing
        // parts leave no blank lines.
        if (this.app.isPrintStoreAddress())
        {
          if ((this.app.getStoreAddress() != null) && (!"".equals(this.app.getStoreAddress()))) {
            this.printer.printLine(this.app.getStoreAddress());
          }
          if ((this.app.getStoreCity() != null) && (!"".equals(this.app.getStoreCity()))) {
            this.printer.printLine(this.app.getStoreCity());
          }
          if ((this.app.getStoreState() != null) && (!"".equals(this.app.getStoreState()))) {
            this.printer.printLine(this.app.getStoreState());
          }
          if ((this.app.getStoreCountry() != null) && (!"".equals(this.app.getStoreCountry()))) {
            this.printer.printLine(this.app.getStoreCountry());
          }
          if ((this.app.getStorePhone() != null) && (!"".equals(this.app.getStorePhone()))) {
            this.printer.printLine(this.app.getStorePhone());
          }
        }
        this.printer.printLine("===============================================");
        if (this.app.isPrintStoreTax()) {
          // The tax id line takes its value from the app's description.
          this.printer.printLine(this.app.getResources().getString(R.string.text_receipt_tax_id) + ": " + this.app.getDescription());
        }
        // The document date is always printed; the current time is added only when isPrintedDate
        // is on.
        this.printer.printLine(this.app.getResources().getString(R.string.text_receipt_date) + ": " + this.app.getDateFormat().format(this.sales.getDocDate()));
        if (this.app.isPrintedDate()) {
          this.printer.printLine(this.app.getResources().getString(R.string.text_receipt_transaction) + ": " + this.app.getDateTimeFormat().format(new Date()));
        }
        this.printer.printLine(this.app.getResources().getString(R.string.text_receipt_salesno) + ": " + this.sales.getDocNum());
        // The customer block appears only when a partner is set, and the partner's address parts
        // only when customer addresses are enabled.
        if (this.sales.getPartner() != null)
        {
          this.printer.printLine(this.app.getResources().getString(R.string.text_receipt_customer) + ": " + this.sales.getPartner().getName());
          if (this.app.isPrintCustomerAddress())
          {
            if ((this.sales.getPartner().getAddress() != null) && (!this.sales.getPartner().getAddress().isEmpty())) {
              this.printer.printLine(this.sales.getPartner().getAddress());
            }
            if ((this.sales.getPartner().getCity() != null) && (!this.sales.getPartner().getCity().isEmpty())) {
              this.printer.printLine(this.sales.getPartner().getCity());
            }
            if ((this.sales.getPartner().getState() != null) && (!this.sales.getPartner().getState().isEmpty())) {
              this.printer.printLine(this.sales.getPartner().getState());
            }
            if ((this.sales.getPartner().getCountry() != null) && (!this.sales.getPartner().getCountry().isEmpty())) {
              this.printer.printLine(this.sales.getPartner().getCountry());
            }
            if ((this.sales.getPartner().getPostal() != null) && (!this.sales.getPartner().getPostal().isEmpty())) {
              this.printer.printLine(this.sales.getPartner().getPostal());
            }
          }
        }
        this.printer.printLine("===============================================");
        if (this.copy)
        {
          String pad = repeat(" ", 16);
          this.printer.printLine(pad + "* * * " + this.app.getResources().getString(R.string.text_receipt_copy) + " * * *");
          this.printer.printLine("================================================");
        }
        for (Sales.Line line : this.sales.getLines())
        {
          if (this.app.isPrintItemCode()) {
            this.printer.printLine(line.getArticle().getItemCode());
          }
          // Item description wrapped into 48-character lines
          String itemName = line.getArticle().getDescription();
          // Wraps the description into 48-character pieces: a 60-character name prints as 48 then
          // 12 characters, and an empty description prints no line.
          while (itemName.length() > 0)
          {
            String printName = "";
            if (itemName.length() > 48)
            {
              printName = itemName.substring(0, 48);
              itemName = itemName.substring(48);
            }
            else
            {
              printName = itemName;
              itemName = "";
            }
            this.printer.printLine(printName);
          }
          // Right-aligns the gross amount. For example, a first line of 15 characters leaves
          // spaceLen 33, and a 6-character amount then gets 27 spaces, totalling 48.
          String firstLine = "  " + this.app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + this.app.getMoneyFormat().format(line.getPrice());
          int spaceLen = 48 - firstLine.length();
          String grossAmount = this.app.getMoneyFormat().format(line.getGrossAmount());
          // repeat() returns an empty string for a zero or negative count, so an over-long line is
          // printed wider than 48 columns rather than failing.
          String space = repeat(" ", spaceLen - grossAmount.length());
          
          this.printer.printLine(firstLine + space + grossAmount);
          // Per-line discount and tax are compared with exact zero, unlike the totals below, which
          // use a 1e-4 tolerance.
          if (line.getDiscount() != 0.0D)
          {
            String discountLine = this.app.getResources().getString(R.string.text_receipt_discount) + " (" + this.app.getMoneyFormat().format(line.getDiscount()) + ")";
            this.printer.printLine(discountLine);
          }
          if (line.getTax() != 0.0D)
          {
            String taxLine = this.app.getResources().getString(R.string.text_receipt_tax) + ": " + this.app.getMoneyFormat().format(line.getTax());
            this.printer.printLine(taxLine);
          }
          // Each team member prints their full name, or their email when the name is blank after
          // trimming; the two teams are checked independently.
          if (this.app.isPrintSalesTeam())
          {
            if (line.getTeam1() != null) {
              if (!line.getTeam1().getFullName().trim().isEmpty()) {
                this.printer.printLine(this.app.getResources().getString(R.string.text_print_team1, new Object[] { line.getTeam1().getFullName() }));
              } else {
                this.printer.printLine(this.app.getResources().getString(R.string.text_print_team1, new Object[] { line.getTeam1().getEmail() }));
              }
            }
            if (line.getTeam2() != null) {
              if (!line.getTeam2().getFullName().trim().isEmpty()) {
                this.printer.printLine(this.app.getResources().getString(R.string.text_print_team2, new Object[] { line.getTeam2().getFullName() }));
              } else {
                this.printer.printLine(this.app.getResources().getString(R.string.text_print_team2, new Object[] { line.getTeam2().getEmail() }));
              }
            }
          }
          if ((this.app.isPrintNote()) && (line.getNote() != null) && (!line.getNote().isEmpty()))
          {
            String noteLine = "*) " + line.getNote();
            this.printer.printLine(noteLine);
          }
        }
        this.printer.printLine("================================================");
        
        String grossSymbol = this.app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
        int spaceLen = 48 - grossSymbol.length();
        String grossValue = this.app.getMoneyFormat().format(this.sales.getGrossAmount());
        String space = repeat(" ", spaceLen - grossValue.length());
        // The gross line is printed only when gross and net differ or the tax is non-zero, each
        // beyond a 1e-4 tolerance.
        if (!(Math.abs(this.sales.getGrossAmount() - this.sales.getNetAmount()) < 1.0E-4D) || !(Math.abs(this.sales.getTax()) < 1.0E-4D)) {
          this.printer.printLine(grossSymbol + space + grossValue);
        }
        String discountSymbol = this.app.getResources().getString(R.string.text_receipt_discount) + ": ";
        spaceLen = 48 - discountSymbol.length();
        // The shown discount is gross minus net minus the discount total: gross 100, net 90 and
        // discount total 4 give a value of 6, in parentheses.
        String discountValue = "(" + this.app.getMoneyFormat().format(this.sales.getGrossAmount() - this.sales.getNetAmount() - this.sales.getDiscTotal()) + ")";
        space = repeat(" ", spaceLen - discountValue.length());
        if (!(Math.abs(this.sales.getGrossAmount() - this.sales.getNetAmount() - this.sales.getDiscTotal()) < 1.0E-4D)) {
          this.printer.printLine(discountSymbol + space + discountValue);
        }
        String discountSymbol2 = this.app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
        spaceLen = 48 - discountSymbol2.length();
        String discountValue2 = "(" + this.app.getMoneyFormat().format(this.sales.getDiscTotal()) + ")";
        space = repeat(" ", spaceLen - discountValue2.length());
        if (!(Math.abs(this.sales.getDiscTotal()) < 1.0E-4D)) {
          this.printer.printLine(discountSymbol2 + space + discountValue2);
        }
        // The service charge label comes from the store's own service-charge text.
        String serviceChargeSymbol = this.app.getStore().getServiceChargeText() + ": ";
        spaceLen = 48 - serviceChargeSymbol.length();
        String serviceChargeValue = this.app.getMoneyFormat().format(this.sales.getServiceCharge());
        space = repeat(" ", spaceLen - serviceChargeValue.length());
        if (!(Math.abs(this.sales.getServiceCharge()) < 1.0E-4D)) {
          this.printer.printLine(serviceChargeSymbol + space + serviceChargeValue);
        }
        String taxSymbol = this.app.getResources().getString(R.string.text_receipt_tax) + ": ";
        spaceLen = 48 - taxSymbol.length();
        // Sales tax and service-charge tax are summed into a single tax line.
        String taxValue = this.app.getMoneyFormat().format(this.sales.getTax() + this.sales.getServiceChargeTax());
        space = repeat(" ", spaceLen - taxValue.length());
        if (!(Math.abs(this.sales.getTax() + this.sales.getServiceChargeTax()) < 1.0E-4D)) {
          this.printer.printLine(taxSymbol + space + taxValue);
        }
        // The total line is always printed and prefixed with the app currency.
        String amountSymbol = this.app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
        spaceLen = 48 - amountSymbol.length();
        String amountValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(this.sales.getTotalAmount());
        space = repeat(" ", spaceLen - amountValue.length());
        this.printer.printLine(amountSymbol + space + amountValue);
        
        String qtySymbol = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
        spaceLen = 48 - qtySymbol.length();
        String qtyValue = this.app.getQuantityFormat().format(this.sales.getTotalQuantity());
        // The quantity follows its label after a single space instead of being right-aligned.
        space = repeat(" ", 1);
        this.printer.printLine(qtySymbol + space + qtyValue);
        
        // Type codes "T", "C", "E" and "CR" each select a payment block; any other code prints
        // none.
        Payment payment = this.sales.getPayment();
        if ("T".equals(this.payMethod.getType()))
        {
          String cashSymbol = this.app.getResources().getString(R.string.text_receipt_cash) + ": ";
          spaceLen = 48 - cashSymbol.length();
          String cashValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid());
          space = repeat(" ", spaceLen - cashValue.length());
          this.printer.printLine(cashSymbol + space + cashValue);
          
          String changeSymbol = this.app.getResources().getString(R.string.text_receipt_change) + ": ";
          spaceLen = 48 - changeSymbol.length();
          String changeValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getChanges());
          space = repeat(" ", spaceLen - changeValue.length());
          // For cash payments the paid amount is always shown, and change only when it is
          // non-zero.
          if (!(Math.abs(payment.getChanges()) < 1.0E-4D)) {
            this.printer.printLine(changeSymbol + space + changeValue);
          }
        }
        else if ("C".equals(this.payMethod.getType()))
        {
          String cardSymbol = this.app.getResources().getString(R.string.text_receipt_card) + ": ";
          spaceLen = 48 - cardSymbol.length();
          String cardValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid());
          space = repeat(" ", spaceLen - cardValue.length());
          this.printer.printLine(cardSymbol + space + cardValue);
          
          String cardNameSymbol = this.app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
          spaceLen = 48 - cardNameSymbol.length();
          String cardName = payment.getCardname();
          // The card holder name is right-aligned the same way as the amounts.
          space = repeat(" ", spaceLen - cardName.length());
          this.printer.printLine(cardNameSymbol + space + cardName);
          
          String cardNoSymbol = this.app.getResources().getString(R.string.text_receipt_cardno) + ": ";
          spaceLen = 48 - cardNoSymbol.length();
          // Only the first four digits of the card number are printed
          int maskLen = payment.getCardno().length() < 4 ? payment.getCardno().length() : 4;
          // For example, a card number of 4111222233334444 prints as 4111-xxxx-xxxx-xxxx, and a
          // two-digit number keeps both digits before the same suffix.
          String cardNo = payment.getCardno().substring(0, maskLen) + "-xxxx-xxxx-xxxx";
          space = repeat(" ", spaceLen - cardNo.length());
          this.printer.printLine(cardNoSymbol + space + cardNo);
        }
        else if ("E".equals(this.payMethod.getType()))
        {
          String methodSymbol = this.app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
          // Right-aligns the pay method name. Like the other lines in this branch, it is sent
          // through printBytes as the string's default-charset bytes rather than through
          // printLine.
          spaceLen = 48 - methodSymbol.length() - this.payMethod.getName().length();
          String methodValue = methodSymbol + repeat(" ", spaceLen) + this.payMethod.getName();
          this.printer.printBytes(methodValue.getBytes());
          
          String eMoneySymbol = this.app.getResources().getString(R.string.text_receipt_emoney) + ": ";
          spaceLen = 48 - eMoneySymbol.length();
          String cardValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid());
          String lineText = eMoneySymbol + repeat(" ", spaceLen - cardValue.length()) + cardValue;
          this.printer.printBytes(lineText.getBytes());
        }
        else if ("CR".equals(this.payMethod.getType()))
        {
          String dueDateText = this.app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
          // For credit sales, the due date, pay method name and credited amount are printed, each
          // right-aligned to 48 columns.
          spaceLen = 48 - dueDateText.length() - this.app.getDateFormat().format(payment.getDueDate()).length();
          String dueDateValue = dueDateText + repeat(" ", spaceLen) + this.app.getDateFormat().format(payment.getDueDate());
          this.printer.printBytes(dueDateValue.getBytes());
          
          String methodSymbol = this.app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
          spaceLen = 48 - methodSymbol.length() - this.payMethod.getName().length();
          String methodValue = methodSymbol + repeat(" ", spaceLen) + this.payMethod.getName();
          this.printer.printBytes(methodValue.getBytes());
          
          String creditSymbol = this.app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
          spaceLen = 48 - creditSymbol.length();
          String creditValue = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(payment.getPaid());
          String lineText = creditSymbol + repeat(" ", spaceLen - creditValue.length()) + creditValue;
          this.printer.printBytes(lineText.getBytes());
        }
        // Blank lines surround the footer, and the footer itself is skipped when null or empty.
        this.printer.printLine("");
        if ((this.app.getReceiptFooter() != null) && (!this.app.getReceiptFooter().isEmpty())) {
          this.printer.printLine(this.app.getReceiptFooter());
        }
        this.printer.printLine("");
        
        // close() is skipped when an earlier step throws, because the catch below follows
        // directly.
        this.printer.close();
      }
      catch (Exception ex)
      {
        // String.valueOf keeps a null message loggable.
        Log.e(ReceiptPrinter18.class.getName(), String.valueOf(ex.getMessage()));
      }
      // This thread is started after the try block whether or not printing threw, but only when
      // the connect succeeded.
      Thread thread = new Thread(new PrintSessionCloser2(this));
      thread.start();
    }
    else
    {
      Log.e(ReceiptPrinter18.class.getName(), "cannot connect to printer");
    }
  }
  
  /**
   * Concatenates str the given number of times, so repeat(" ", 3) gives three spaces; a count of
   * zero or less yields an empty string.
   */
  public String repeat(String str, int times)
  {
    StringBuffer buff = new StringBuffer();
    for (int i = 1; i <= times; i++) {
      buff.append(str);
    }
    return buff.toString();
  }
}
