/*
 * Prints a sales receipt without any payment section to a Bluetooth printer through
 * BluetoothPrinter, one printLine call per row, in a 32-column layout. The connection is opened at
 * the start of print, not in the constructor. After the body is written and flushed, closing is
 * handed to a DelayedPlainPrinterClose started on a new thread, so print returns without waiting
 * for the link to close. The header shows the app's search text where a receipt title would go and
 * adds a hold-number row. Totals use the same padding and 0.0001-tolerance display rules as the
 * payment receipt layout.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class PlainReceiptPrinter {

    /**
     * Left package-private rather than private, so other classes in this package can reach the
     * printer through this object.
     */
    BluetoothPrinter printer;
    private BluetoothDevice device;
    private Sales sales;
    private iReapAssistant app;
    private boolean copy = false;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public PlainReceiptPrinter(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;
        // Only the printer object is created here; no Bluetooth connection exists until print
        // calls connect.
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * When connect fails, print only logs an error, and no close thread is started because nothing
     * was opened.
     */
    public void print() {
        if (printer.connect(device)) {
            try {
                printer.initialize();
                // A blank row is printed right after initialize, before any header content.
                printer.printLine("");

                //Cek apakah print logo
                if (app.isPrintLogo()) {
                    // When the logo setting is on, three raw byte sequences are written straight
                    // to the printer around the logo step, bypassing printLine.
                    byte[] align_temp = new byte[]{0x1B, 0x61, 0x01};
                    printer.write(align_temp);
                    byte[] bitmap_temp = new byte[]{0x1C, 0x70, 0x00, 0x30};
                    printer.write(bitmap_temp);
                    align_temp = new byte[]{0x1B, 0x61, 0x00};
                    printer.write(align_temp);
                }

                // The search text row is skipped only when it equals the empty string.
                if (!"".equals(app.getSearchText()))
                {
                    String receiptSearch = app.getSearchText();
                    printer.printLine(receiptSearch);
                }

                //Nama toko
                String storeName = app.getStoreName();
                printer.printLine(storeName);

                //Check disable store addres
                if (app.isPrintStoreAddress()) {
                    //alamat toko
                    if ((app.getStoreAddress() != null) && !"".equals(app.getStoreAddress())) {
                        String storeAddress = app.getStoreAddress();
                        printer.printLine(storeAddress);
                    }
                    //kota toko
                    if ((app.getStoreCity() != null) && !"".equals(app.getStoreCity())) {
                        String storeCity = app.getStoreCity();
                        printer.printLine(storeCity);
                    }
                    //provinsi toko
                    if ((app.getStoreState() != null) && !"".equals(app.getStoreState())) {
                        String storeState = app.getStoreState();
                        printer.printLine(storeState);
                    }
                    //negara toko
                    if ((app.getStoreCountry() != null) && !"".equals(app.getStoreCountry())) {
                        String storeCountry = app.getStoreCountry();
                        printer.printLine(storeCountry);
                    }
                    //telepon toko
                    if ((app.getStorePhone() != null) && !"".equals(app.getStorePhone())) {
                        String storePhone = app.getStorePhone();
                        printer.printLine(storePhone);
                    }
                }
                //batas
                printer.printLine("================================");

                //check disable store tax code (NPWP / TIN)
                if (app.isPrintStoreTax()) {
                    String npwp = app.getResources().getString(R.string.text_receipt_tax_id)
                            + ": "
                            + app.getDescription();
                    printer.printLine(npwp);
                }

                //tanggal struk
                String receiptdate = app.getResources().getString(R.string.text_receipt_date)
                        + ": " + app.getDateFormat().format(sales.getDocDate());
                printer.printLine(receiptdate);

                //nama struk
                String receipttype = app.getResources().getString(R.string.text_printorder_name)
                        + ": "
                        + sales.getHoldNo();
                // The row labelled with the order-name string shows the sale's hold number.
                printer.printLine(receipttype);

                //informasi customer
                if (sales.getPartner() != null) {
                    //nama
                    String receiptcustname = app.getResources().getString(R.string.text_receipt_customer)
                            + ": " + sales.getPartner().getName();
                    printer.printLine(receiptcustname);

                    //Check disabled customer address
                    if (app.isPrintCustomerAddress()) {
                        //alamat
                        if ((sales.getPartner().getAddress() != null) && (!sales.getPartner().getAddress().isEmpty())) {
                            String custAddress = sales.getPartner().getAddress();
                            printer.printLine(custAddress);
                        }
                        //kota
                        if ((sales.getPartner().getCity() != null) && (!sales.getPartner().getCity().isEmpty())) {
                            String custCity = sales.getPartner().getCity();
                            printer.printLine(custCity);
                        }
                        //provinsi
                        if ((sales.getPartner().getState() != null) && (!sales.getPartner().getState().isEmpty())) {
                            String custState = sales.getPartner().getState();
                            printer.printLine(custState);
                        }
                        //negara
                        if ((sales.getPartner().getCountry() != null) && (!sales.getPartner().getCountry().isEmpty())) {
                            String custCountry = sales.getPartner().getCountry();
                            printer.printLine(custCountry);
                        }
                        //kodepos
                        if ((sales.getPartner().getPostal() != null) && (!sales.getPartner().getPostal().isEmpty())) {
                            String custPostal = sales.getPartner().getPostal();
                            printer.printLine(custPostal);
                        }
                    }
                }

                //batas
                printer.printLine("================================");

                //check print copy
                if (copy) {
                    String copytext = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    printer.printLine(copytext);

                    //batas
                    printer.printLine("================================");
                }

                //detail data penjualan
                for (Sales.Line line : sales.getLines()) {

                    //check printed item code
                    if (app.isPrintItemCode()) {
                        //kode produk
                        String item = line.getArticle().getItemCode();
                        printer.printLine(item);
                    }

                    //nama produk
                    String productname = line.getArticle().getDescription();
                    String cetak1 = "";
                    String cetak2 = "";

                    cetak1 = productname;
                    // Wraps the description into 32-character rows, so a 40-character name prints
                    // as 32 and then 8 characters, and an empty name prints no row.
                    while(cetak1.length()>0){

                        if(cetak1.length()>32){
                            cetak2 = cetak1.substring(32);
                            cetak1 = cetak1.substring(0, 32);
                        }
                        else {
                            cetak2 = "";
                        }

                        //jenis produk
                        String product_item = cetak1;
                        printer.printLine(product_item);

                        cetak1 = cetak2;
                    }

                    //jumlah harga produk
                    String unitProd = "  " + app.getQuantityFormat().format(line.getQuantity())
                            + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                    // The gross is right-aligned to column 32 after the quantity × price text; if
                    // the combined text is longer than 32 characters, repeat adds no spaces.
                    int spaces = 32 - unitProd.length();

                    String gross = app.getMoneyFormat().format(line.getGrossAmount());
                    String gro = repeat(" ", spaces - gross.length());

                    printer.printLine(unitProd + gro + gross);

                    //check discount value
                    if (line.getDiscount() != 0) {
                        //diskon
                        String discountProd = app.getResources().getString(R.string.text_receipt_discount)
                                + " (" +
                                app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printLine(discountProd);
                    }

                    //check tax value
                    if (line.getTax() != 0) {
                        //pajak
                        String taxProd = app.getResources().getString(R.string.text_receipt_tax)
                                + ": " + app.getMoneyFormat().format(line.getTax());
                        printer.printLine(taxProd);
                    }

                    //check print note
                    if (app.isPrintNote() && (line.getNote() != null) && !line.getNote().isEmpty()) {
                        //catatan
                        printer.printLine("*) " + line.getNote());
                    }
                }

                //batas
                printer.printLine("================================");

                //total kotor
                String grossAmount =
                        app.getResources().getString(R.string.text_receipt_grossamount)
                                + ": ";
                int strs = 32 - grossAmount.length();
                String gross = app.getMoneyFormat().format(sales.getGrossAmount());
                String gro = repeat(" ", strs - gross.length());
                // Gross is shown only if gross and net differ, or tax is non-zero, by more than
                // 0.0001.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {
                    printer.printLine(grossAmount + gro + gross);
                }

                //diskon
                String discountAmount = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                int discounttotal = 32 - discountAmount.length();
                // Shows gross minus net minus the discount total; for example, 50,000 − 45,000 −
                // 3,000 prints "(2,000)".
                String vat = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                String vvat = repeat(" ", discounttotal - vat.length());
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.printLine(discountAmount + vvat + vat);
                }

                //diskon
                String discountTotalAmount = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                int discountAmo = 32 - discountTotalAmount.length();
                String discAmo = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                String disAmo = repeat(" ", discountAmo - discAmo.length());
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.printLine(discountTotalAmount + disAmo + discAmo);
                }

                String servicechargeAmount = app.getStore().getServiceChargeText() + ": ";
                int servicechargetotal = 32 - servicechargeAmount.length();
                String servicecharge = app.getMoneyFormat().format(sales.getServiceCharge());
                String servicecharg = repeat(" ", servicechargetotal - servicecharge.length());
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.printLine(servicechargeAmount + servicecharg + servicecharge);
                }

                //pajak
                String penjualan = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                int tototal = 32 - penjualan.length();
                // Sales tax and service-charge tax are summed into a single tax row.
                String tax = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                String taxs = repeat(" ", tototal - tax.length());
                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                    printer.printLine(penjualan + taxs + tax);
                }

                //total akhir
                String totalamount = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                int total = 32 - totalamount.length();
                String tot = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                String to = repeat(" ", total - tot.length());

                // The total is always printed, with the currency prefix counted in its padding.
                printer.printLine(totalamount + to + tot);

                //total quantity
                String totalquantity = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int totalquantitys = 32 - totalquantity.length();
                String totalquantitysss = app.getQuantityFormat().format(sales.getTotalQuantity());
                String totalquantityss = repeat(" ", 1);

                // The quantity is separated from its label by one space and not right-aligned.
                printer.printLine(totalquantity + totalquantityss + totalquantitysss);

                //line
                printer.printLine("");
                printer.printLine("");

                // Flushing before the close thread starts pushes the buffered rows to the printer
                // before the connection is shut down.
                printer.flush();
            } catch (Exception ex) {
                // An exception is logged with its message, and the close thread below is still
                // started.
                Log.e(PlainReceiptPrinter.class.getName(), String.valueOf(ex.getMessage()));
            }

            //launch thread to close bluetooth printer connection
            new Thread(new DelayedPlainPrinterClose(this)).start();

        } else {
            Log.e(PlainReceiptPrinter.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Returns repeatString repeated size times; zero or a negative size gives an empty string, so
     * overlong rows get no padding.
     */
    public String repeat(String repeatString, int size) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 1; i <= size; i++) {
            stringBuffer.append(repeatString);
        }
        return stringBuffer.toString();
    }

}
