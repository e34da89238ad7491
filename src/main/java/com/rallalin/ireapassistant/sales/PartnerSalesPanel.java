/*
 * Runs the sales cart screen: it shows the application's current Sales object as a list of lines
 * with totals, adds lines from scans, typed codes and article pickers, and applies a chosen
 * customer's price list and quantity discounts to those lines. Most lasting actions go out through
 * the host activity's SalesActions listener: saving, holds, line lookups and, when the app reports
 * itself ready, adding lines. Sales and hold are read from the shared iReapAssistant application
 * object, so other screens see the same cart, and the line adapter is rebuilt whenever it is
 * missing. The lifecycle order matters: onAttach sets the listener, onCreateView binds views,
 * queues the category request and reads the cart, and onResume rebuilds the list and totals.
 * Payment choices open a pay activity by method type, and printing picks a print task from the
 * configured printer model string.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.ArticleLookupDialog;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.ArticlePickListener;
import com.rallalin.ireapassistant.CategoryPagerAdapter;
import com.rallalin.ireapassistant.CustomScannerActivity;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.NegativeStockCallback;
import com.rallalin.ireapassistant.NegativeStockDialog;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.Category;
import com.rallalin.ireapassistant.model.ComponentLine;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.LineAdapter;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.PriceList;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.model.User;
import com.rallalin.ireapassistant.net.SalesFragment;
import com.rallalin.ireapassistant.partner.CustomerActivity;
import com.rallalin.ireapassistant.printing.BluetoothPrintTask;
import com.rallalin.ireapassistant.printing.BluetoothPrintTask2;
import com.rallalin.ireapassistant.printing.BluetoothReceiptTask;
import com.rallalin.ireapassistant.printing.DocumentPrintTask;
import com.rallalin.ireapassistant.printing.EpsonPrintService;
import com.rallalin.ireapassistant.printing.HoldBackgroundTask;
import com.rallalin.ireapassistant.printing.HoldPrintDelayTask;
import com.rallalin.ireapassistant.printing.HoldPrintTask;
import com.rallalin.ireapassistant.printing.HoldPrintTask10;
import com.rallalin.ireapassistant.printing.HoldPrintTask2;
import com.rallalin.ireapassistant.printing.HoldPrintTask3;
import com.rallalin.ireapassistant.printing.HoldPrintTask4;
import com.rallalin.ireapassistant.printing.HoldPrintTask5;
import com.rallalin.ireapassistant.printing.HoldPrintTask6;
import com.rallalin.ireapassistant.printing.HoldPrintTask7;
import com.rallalin.ireapassistant.printing.HoldPrintTask8;
import com.rallalin.ireapassistant.printing.HoldPrintTask9;
import com.rallalin.ireapassistant.printing.HoldQuickPrintTask;
import com.rallalin.ireapassistant.printing.HoldReceiptBuilder;
import com.rallalin.ireapassistant.printing.PaymentPrintTask;
import com.rallalin.ireapassistant.printing.PrintHoldTask;
import com.rallalin.ireapassistant.printing.PrintJobTask;
import com.rallalin.ireapassistant.printing.PrintOrderPrinter;
import com.rallalin.ireapassistant.printing.PrintPaymentTask;
import com.rallalin.ireapassistant.printing.PrintReceiptTask;
import com.rallalin.ireapassistant.printing.PrintSalesTask;
import com.rallalin.ireapassistant.printing.PrintTask2;
import com.rallalin.ireapassistant.printing.PrintTask3;
import com.rallalin.ireapassistant.printing.PrintTask4;
import com.rallalin.ireapassistant.printing.PrintTask5;
import com.rallalin.ireapassistant.printing.PrintTask6;
import com.rallalin.ireapassistant.printing.PrintTask7;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask2;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask3;
import com.rallalin.ireapassistant.printing.ReceiptPrintTask4;
import com.rallalin.ireapassistant.printing.RepeatPrintTask;
import com.rallalin.ireapassistant.printing.SalesPrintTask;
import com.rallalin.ireapassistant.printing.SalesPrintTask2;
import com.rallalin.ireapassistant.printing.SalesPrintTask3;
import com.rallalin.ireapassistant.printing.SalesPrintTask4;
import com.rallalin.ireapassistant.printing.SalesPrintTask5;
import com.rallalin.ireapassistant.printing.SalesPrintTask6;
import com.rallalin.ireapassistant.printing.SalesPrintTask7;
import com.rallalin.ireapassistant.printing.SalesReceiptTask;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;
import com.rallalin.ireapassistant.utils.ErrorHandlingFragment;
import com.rallalin.ireapassistant.view.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Every callback interface here is met by passing this fragment as the listener to dialogs,
 * network handlers and click handlers, so their results land back in methods of this class that
 * act on the same sales, selectedLine and view fields.
 */
public class PartnerSalesPanel extends ErrorHandlingFragment implements HoldCallback, SalesSyncCallback,
        NegativeStockCallback, ArticlePickListener, PayMethodSelectListener, View.OnClickListener, DiscountListener {

    ViewPager viewPager;
    SlidingTabLayout slidingTabs;
    /**
     * Re-attached to viewPager after a customer change, because ViewPager.setAdapter drops its
     * current pages and builds them again from the adapter.
     */
    CategoryPagerAdapter pagerAdapter;
    List<Category> categories;

    static final String TAG = "com.rallalin.ireapassistant.sales.PartnerSalesPanel";
    /**
     * Used only to parse the text of dateText back into a Date for the hold calls; text that
     * doesn't match yyyy-MM-dd makes parse throw ParseException, which each caller catches and
     * reports with a toast.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    TextView dateText;
    public TextView totalQtyText;
    private TextView emptyText;
    private TextView docNoText, currencyText;
    public TextView totalText;
    public TextView customerText;

    /**
     * Set in onAttach by casting the host context, so the host activity must implement
     * SalesActions or attaching throws ClassCastException.
     */
    public SalesActions listener;
    /**
     * Assigned in onCreateView from the activity's Application; it supplies the current sales and
     * hold, the formats, the printer settings and the permission checks used across this class.
     */
    public iReapAssistant app;
    EditText barcodeField;
    private ImageView barcodeImage, clearImage, tickImage;
    private ProgressBar progressBar;
    public ListView linesList;
    /**
     * Null whenever onResume finds an empty cart; addLine, incrementLine, addPartnerArticle,
     * applyLineDiscount and addLineWithDiscount each rebuild it with the same cost-column and note
     * visibility rules when they find it null.
     */
    public SalesLineAdapter linesAdapter;
    public TextView totalCostText;
    private LinearLayout costLayout;
    private LinearLayout customerLayout;

    private Button payCardButton, payOtherButton;
    public LinearLayout orderLayout;
    public TextView orderTitleText;
    private TextView orderPrintText;

    /**
     * Taken from the application in onCreateView; updateHold reads the application's hold again
     * rather than this field.
     */
    public Hold hold;
    /**
     * The cart shared with the application; applyPartnerToSales, applyPartnerPriceList and
     * onActivityResult read it again from app before changing the partner, so this field follows
     * the application's current object.
     */
    public Sales sales;
    /**
     * Null on a device without Bluetooth; every Bluetooth print branch checks it for null and for
     * being enabled before looking up a bonded device.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The customer returned by the customer lookup screen; it is copied onto the sales object only
     * after the price checks in applyPartnerToSales or applyPartnerPriceList reach their final
     * branch.
     */
    private Partner selectedPartner;
    /**
     * Read by index alongside the sales lines in applyPartnerPriceList, so item i here is paired
     * with sales line i.
     */
    List<ArticlePartner> articlePartners = new ArrayList<>();
    /**
     * True between showLoading and hideLoading; it is set together with the progress bar's
     * visibility.
     */
    private boolean loading = false;
    /**
     * Cursor over the sales lines for the partner price pass; while it is below the line count,
     * the apply methods request the article-partner data for that one line instead of finishing.
     */
    int lineIndex;
    /**
     * The line that the line-edit dialog callbacks change; when it is null, onLineUpdated,
     * onLineAdded and onLineChanged do nothing.
     */
    Sales.Line selectedLine;
    /**
     * Cleared in onActivityResult before a partner pass starts; applyPartnerToSales asks for
     * confirmation at the end of the pass only when it is true.
     */
    boolean priceListPending;
    long discountVersion;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast here fixes the SalesActions contract on the host; a host that doesn't implement
        // it fails at attach time, not later on a button press.
        listener = (SalesActions) context;
        Log.d(TAG, "on attach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "on detach");
    }

    /**
     * Discount-total row; it is shown only while the sales discount total is non-zero.
     */
    private LinearLayout discountTotalLayout;
    private ImageView discountCancelButton, btnDiscount;
    private TextView discountCurrencyText;
    public TextView discountTotalText;
    /**
     * Service charge rows; refreshTotals shows each one only when the store's matching percentage
     * is non-zero.
     */
    private LinearLayout serviceChargeLayout, serviceChargeTaxLayout;
    private TextView serviceChargeText, serviceChargeTaxText;

    @Override
    public void onResume() {
        // Rebuilds the line list from the application's sales object each time the fragment
        // resumes, so lines changed elsewhere show here; an empty cart detaches the adapter so the
        // list's empty view, set in onCreateView, is displayed.
        if (sales!=null){
            if (sales.getLines().isEmpty()) {
                linesAdapter = null;
                linesList.setAdapter(null);
            }else{
                linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
                // The cost column follows the isUseBluetoothPrinter flag, which the show-cost and
                // hide-cost menu items switch.
                if (app.isUseBluetoothPrinter()) {
                    linesAdapter.setCostVisible(true);
                } else {
                    linesAdapter.setCostVisible(false);
                }
                // Line notes are shown only in offline mode.
                if (app.isOfflineMode()){
                    linesAdapter.setNoteVisible(true);
                }else{
                    linesAdapter.setNoteVisible(false);
                }
                linesList.setAdapter(linesAdapter);
            }
            refreshTotals();
            // With no partner on the sale, the customer label falls back to the choose-customer
            // prompt text.
            if (sales.getPartner()!=null) {
                customerText.setText(sales.getPartner().getName());
            }else{
                customerText.setText(R.string.text_choose_customer);
            }
        }else {
            // With no sales object nothing is bound; only an error is logged before super.onResume
            // runs.
            Log.e(PartnerSalesPanel.class.getName(), "null sales object on sales add line activity");
        }
        super.onResume();
    }

    /**
     * Asks before voiding the cart; the OK and Cancel handlers both receive this fragment, so any
     * clearing happens in those handlers, not here.
     */
    public void confirmVoid(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.msg_void);
        builder.setPositiveButton("OK", new HoldClearListener(this));
        builder.setNegativeButton("Cancel", new DismissListener(this));
        builder.create().show();
    }

    /**
     * Package-visible so the network response handlers built with this fragment can end the
     * loading state.
     */
    final void hideLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * One step of the partner price pass. While lineIndex is inside the line list it requests the
     * article-partner record for that line's article and the selected partner, and
     * PriceListResponseListener continues from the reply. Once every line is done, if the cart has
     * lines, priceListPending is set and the partner differs from the current one, it asks before
     * changing; otherwise it sets the partner and redraws the category pages.
     */
    void applyPartnerToSales() {
        showLoading();
        if (sales.getLines()!=null && lineIndex < sales.getLines().size()) {
            // Builds a path such as base/v1/article-partner/15/7 for article 15 and partner 7,
            // from the app's master address.
            String url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/article-partner"))
                    .buildUpon()
                    .appendPath(String.valueOf(sales.getLines().get(lineIndex).getArticle().getId()))
                    .appendPath(String.valueOf(selectedPartner.getId()))
                    .build().toString();
            Log.e(TAG, "find url: " + url);
            // The reply goes to PriceListResponseListener and failures to LoadErrorListener, both
            // built with this fragment; the progress bar stays visible until one of them or a
            // later step hides it.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new PriceListResponseListener(this),
                    new LoadErrorListener(this));
            VolleyManager.getInstance().addRequest(request);
        }else if(sales.getLines()!=null && !sales.getLines().isEmpty() && priceListPending &&
                (sales.getPartner() == null || (sales.getPartner()!=null && sales.getPartner().getId()!=selectedPartner.getId()))){
            // This branch doesn't call hideLoading, so the progress bar stays up while the dialog
            // is open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.dialog_onchange_customer_price_list_title));
            // The message names both the old and the new customer when the sale already has one,
            // and only the new one otherwise.
            if (sales.getPartner()!=null) {
                builder.setMessage(getResources().getString(R.string.dialog_onchange_customer_price_list_msg2,
                        sales.getPartner().getName(), selectedPartner.getName()));
            }else{
                builder.setMessage(getResources().getString(R.string.dialog_onchange_customer_price_list_msg1,
                        selectedPartner.getName()));
            }
            builder.setPositiveButton(getResources().getString(R.string.dialog_onchange_customer_price_list_ok),
                    new ResetCartOnClickListener(this));
            builder.setNegativeButton(getResources().getString(R.string.dialog_onchange_customer_price_list_cancel),
                    new CancelOnClickListener(this));
            builder.create().show();
        }else{
            // The cart is read again from the application here, so the partner lands on the object
            // that other screens share.
            sales = app.getSales();
            if (sales!=null) {
                sales.setPartner(selectedPartner);
                customerText.setText(selectedPartner.getName());
                // Setting the adapter again makes the ViewPager rebuild its category pages after
                // the partner change.
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                hideLoading();
            }
        }
    }

    /**
     * Same pass as applyPartnerToSales, but the request also carries the app's working date as a
     * date query parameter and its replies go to the ArticlePartner listeners. When lineIndex is
     * past the last line, every line is repriced from articlePartners, pairing item i with line i.
     */
    void applyPartnerPriceList() {
        showLoading();
        if (sales.getLines()!=null && lineIndex < sales.getLines().size()) {
            // Yields a URL such as base/v1/article-partner/15/7?date=..., the date text coming
            // from the app's date format applied to app.getDate().
            String url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/article-partner"))
                    .buildUpon()
                    .appendPath(String.valueOf(sales.getLines().get(lineIndex).getArticle().getId()))
                    .appendPath(String.valueOf(selectedPartner.getId()))
                    .appendQueryParameter("date", app.getDateFormat().format(app.getDate()))
                    .build().toString();
            Log.e(TAG, "find url: " + url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new ArticlePartnerResponseListener(this),
                    new ArticlePartnerErrorListener(this));
            VolleyManager.getInstance().addRequest(request);
        }else{
            sales = app.getSales();
            if (sales!=null) {
                sales.setPartner(selectedPartner);
                customerText.setText(selectedPartner.getName());
            }
            // Each pass pairs articlePartners item i with sales line i, so the two lists must be
            // in the same order.
            for (int i = 0; i < articlePartners.size(); i++) {
                if (sales!=null && sales.getLines()!=null) {
                    Sales.Line line = sales.getLines().get(i);
                    ArticlePartner articlePartner = articlePartners.get(i);
                    // Starts at zero, so a line with no quantity tier only gets whatever
                    // price-list or normal-price difference the branches below set.
                    double discount = 0; // discount per unit
                    if (articlePartner.getDiscountByQty() != null) {
                        DiscountByQty discountByQty = articlePartner.getDiscountByQty();
                        // Lines whose discount type is "M" keep their existing discount type and
                        // version; the tier lookup runs only for other types.
                        if (!line.getDiscountLineType().equals("M")) {
                            double quantity = line.getQuantity();
                            // The first tier whose minimum quantity is at most the line quantity
                            // wins and the loop stops, so tier order decides the result: with
                            // tiers of minimum 10 then 5 and quantity 6, the first fails and the
                            // second applies.
                            for (DiscountByQtyLine discByQtyLine : discountByQty.getLines()) {
                                if (discByQtyLine.getMinQty() <= quantity) {
                                    line.setDiscountLineType("Q");
                                    line.setDiscountVersion(discountByQty.getVersion());
                                    // Percentage is checked before fixed amount, so a tier with
                                    // both non-zero uses its percentage.
                                    if (discByQtyLine.getDiscountPercentage() != 0) {
                                        // Percentage of the discount's article normal price, per
                                        // unit: a normal price of 20000 at 10 percent gives 2000
                                        // off each unit.
                                        discount = discountByQty.getArticle().getNormalPrice() *
                                                discByQtyLine.getDiscountPercentage() / 100;
                                    } else if (discByQtyLine.getDiscountAmount() != 0) {
                                        discount = discByQtyLine.getDiscountAmount();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // A line that already carried a price list either moves to the partner's price
                    // list or, when no detail exists for this partner, drops back to the article's
                    // normal price.
                    if (sales.getLines().get(i).getPriceList() != null) {
                        if (articlePartner.getPriceListDetail() != null) {
                            line.setPricetype(0);
                            line.setPriceList(selectedPartner.getPriceList());
                            line.setPrice(articlePartner.getPriceListDetail().getNormalPrice());
                            // The per-unit tier discount is spread over the quantity: 2000 per
                            // unit on 3 units gives 6000.
                            line.setDiscount(line.getQuantity() * discount);
                        } else {
                            line.setPriceList(null);
                            line.setPricetype(0);
                            line.setPrice(line.getArticle().getNormalPrice());
                            // Without a partner price, the discount keeps the gap between normal
                            // and effective price plus the tier amount: normal 10000, effective
                            // 9000, tier 500 and quantity 3 give 3 × (1000 + 500) = 4500.
                            line.setDiscount(line.getQuantity() * ((line.getArticle().getNormalPrice() - line.getArticle().getEffectivePrice()) + discount));
                        }
                    } else {
                        // A line with no price list is changed only when the partner has a detail
                        // for its article; otherwise its price and discount are left as they were.
                        if (articlePartner.getPriceListDetail() != null) {
                            line.setPriceList(selectedPartner.getPriceList());
                            line.setPrice(articlePartner.getPriceListDetail().getNormalPrice());
                            line.setDiscount(line.getQuantity() * discount);
                        }
                    }
                }
            }
            // Pages, lines and totals are redrawn only after every line is repriced, then the
            // progress bar started at the top of the method is hidden.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            linesAdapter.notifyDataSetChanged();
            refreshTotals();
            hideLoading();
        }
    }

    /**
     * Sends the trimmed barcode text to the listener, through removeSalesForPartner together with
     * the partner when the sale's partner has a price list, and through cancelSales otherwise;
     * onScanResult calls this after putting a scanned code in the field.
     */
    final void refreshSales() {
        if (sales.getPartner()!=null && sales.getPartner().getPriceList()!=null) {
            if (listener!=null) {
                listener.removeSalesForPartner(barcodeField.getText().toString().trim(), sales.getPartner());
            }
        }else{
            if (listener!=null) {
                listener.cancelSales(barcodeField.getText().toString().trim());
            }
        }
    }

    /**
     * Sends the trimmed barcode text to the listener, through checkPriceForPartner with the
     * partner when that partner has a price list, and through removeSales otherwise; the tick
     * image reaches this through onClick.
     */
    final void searchAndAddLine() {
        if (sales.getPartner()!=null && sales.getPartner().getPriceList()!=null) {
            if (listener!=null) {
                listener.checkPriceForPartner(barcodeField.getText().toString().trim(), sales.getPartner());
            }
        }else{
            if (listener!=null) {
                listener.removeSales(barcodeField.getText().toString().trim());
            }
        }
    }

    /**
     * Works only while the order bar is visible with a non-empty title, which onCreateView sets up
     * when the cart came with a hold number. It copies the sale's header figures and each line
     * into a new Hold under that title and passes it to the listener with the displayed date; a
     * failure is logged and shown as a toast.
     */
    public void saveHold() {
        if (orderLayout.getVisibility() == View.VISIBLE
                && !orderTitleText.getText().toString().isEmpty()) {
            Hold hold = new Hold();
            hold.setDocNum(orderTitleText.getText().toString());
            hold.setDocDate(sales.getDocDate());
            hold.setCreateTime(new Date());
            hold.setType(sales.getType());
            hold.setNote(sales.getNote());
            hold.setTotalQuantity(sales.getTotalQuantity());
            hold.setGrossAmount(sales.getGrossAmount());
            hold.setNetAmount(sales.getNetAmount());
            hold.setTotalAmount(sales.getTotalAmount());
            hold.setTax(sales.getTax());
            hold.setPartner(sales.getPartner());
            hold.setDiscTotal(sales.getDiscTotal());
            hold.setServiceCharge(sales.getServiceCharge());
            hold.setServiceChargeTax(sales.getServiceChargeTax());
            // Lines are wrapped one by one in the sales order, each Hold.Line built from its hold
            // and its sales line.
            for (int i = 0; i < sales.getLines().size(); i++) {
                Sales.Line line = sales.getLines().get(i);
                Hold.Line holdLine = new Hold.Line(hold, line);
                hold.getLines().add(holdLine);
            }
            // Recalculated after all lines are added, so the hold's totals come from its own
            // lines.
            hold.recalculate();
            try {
                if (listener != null) {
                    // The date is parsed from the on-screen text rather than taken from
                    // sales.getDocDate(), so text not in yyyy-MM-dd form sends control to the
                    // catch below.
                    listener.removeHold(dateFormat.parse(dateText.getText().toString()), hold);
                }
            } catch (Exception e) {
                Log.e(PartnerSalesPanel.class.getSimpleName(), "failed saving hold for sales no " + sales.getDocNum(), e);
                Toast.makeText(getActivity(), "failed saving hold no " + sales.getDocNum(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Under the same visible-order-bar condition as saveHold, it takes the application's current
     * hold, sets its lock to 0 and passes it to the listener with the sale's document date; a
     * failure is only logged, with no toast.
     */
    public void updateHold() {
        if (orderLayout.getVisibility() == View.VISIBLE
                && !orderTitleText.getText().toString().isEmpty()) {
            Hold hold = new Hold();
            hold = app.getHold();
            hold.setLock(0);
            try {
                if (listener != null) {
                    listener.removeHold(sales.getDocDate(), hold);
                }
            } catch (Exception e) {
                Log.e(PartnerSalesPanel.class.getSimpleName(), "failed saving hold for sales no " + sales.getDocNum(), e);
            }
        }
    }

    /**
     * Recomputes and redraws every total. The discount total is read back from the discount text
     * view first, so that text is what feeds the calculation; if parsing fails the sale keeps its
     * previous discount total and only a stack trace is printed.
     */
    public void refreshTotals() {
        try {
            sales.setDiscTotal(app.parseMoney(String.valueOf(discountTotalText.getText())));
        }catch (Exception e){
            e.printStackTrace();
        }
        if (sales.getDiscTotal()==0) {
            discountTotalLayout.setVisibility(View.GONE);
        }else{
            discountTotalLayout.setVisibility(View.VISIBLE);
        }
        // Recalculation runs both before and after the two store-percentage setters, so the
        // figures drawn below come from a pass made after the service charge values are set.
        sales.recalculate();
        sales.setServiceChargeFromStore(app.getStore().getServiceChargePercentage());
        sales.setServiceChargeTaxFromStore(app.getStore().getServiceChargeTaxPercentage());
        sales.recalculate();
        serviceChargeText.setText(app.getCurrency() + " " +
                app.getMoneyFormat().format(sales.getServiceCharge()));
        serviceChargeTaxText.setText(app.getCurrency() + " " +
                app.getMoneyFormat().format(sales.getServiceChargeTax()));
        totalText.setText(app.getMoneyFormat().format(sales.getTotalAmount()));
        totalCostText.setText(app.getMoneyFormat().format(sales.getTotalCost()));
        // Total quantity is shown in parentheses, for example "(3)" for three units, in the app's
        // quantity format.
        totalQtyText.setText("(" + app.getQuantityFormat().format(sales.getTotalQuantity()) + ")");
        if (sales.getDiscTotal()!=0) {
            discountTotalLayout.setVisibility(View.VISIBLE);
        }else{
            discountTotalLayout.setVisibility(View.GONE);
        }
        // The service charge rows show only for a non-zero store percentage; a store at 0 percent
        // hides both.
        if (app.getStore().getServiceChargePercentage()!=0){
            serviceChargeLayout.setVisibility(View.VISIBLE);
        }else{
            serviceChargeLayout.setVisibility(View.GONE);
        }
        if (app.getStore().getServiceChargeTaxPercentage()!=0){
            serviceChargeTaxLayout.setVisibility(View.VISIBLE);
        }else{
            serviceChargeTaxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_sales_add_line) {
            // no action for this button
        } else if (v.getId() == R.id.button_sales_add_paycash) {
            if (sales.getLines() != null && !sales.getLines().isEmpty()) {
                // Totals above 9.999999999999E10, that is 99,999,999,999.99, are refused with a
                // toast giving the total, the limit and the currency, and no save is attempted.
                if (sales.getTotalAmount() > 9.999999999999E10) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_amount, app.getMoneyFormat().format(sales.getTotalAmount()),
                            app.getMoneyFormat().format(9.999999999999E10), app.getCurrency()), Toast.LENGTH_LONG).show();
                } else if (listener != null) {
                    // Cash and card both go to listener.saveSales and differ only in the payment
                    // constant passed.
                    listener.saveSales(sales, SalesFragment.PAYMENT_CASH);
                }
            } else {
                // An empty or missing line list toasts the no-line error instead of saving.
                String message = getResources().getText(R.string.error_nosalesline).toString();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.button_sales_add_paycard) {
            if (sales.getLines() != null && !sales.getLines().isEmpty()) {
                if (sales.getTotalAmount() > 9.999999999999E10) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_amount, app.getMoneyFormat().format(sales.getTotalAmount()),
                            app.getMoneyFormat().format(9.999999999999E10), app.getCurrency()), Toast.LENGTH_LONG).show();
                } else if (listener != null) {
                    listener.saveSales(sales, SalesFragment.PAYMENT_CARD);
                }
            } else {
                String message = getResources().getText(R.string.error_nosalesline).toString();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.button_sales_add_payother) {
            // Unlike cash and card, this branch doesn't check for lines; it checks only the amount
            // limit before offering the non-deleted pay methods.
            if (sales.getTotalAmount() > 9.999999999999E10) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_amount, app.getMoneyFormat().format(sales.getTotalAmount()),
                        app.getMoneyFormat().format(9.999999999999E10), app.getCurrency()), Toast.LENGTH_LONG).show();
            } else {
                List<PayMethod> payMethods = new ArrayList<>();
                for (PayMethod payMethod : app.getPayMethods()) {
                    if (!payMethod.isDeleted()) {
                        payMethods.add(payMethod);
                    }
                }
                // The dialog gets this fragment as its listener, so the chosen method comes back
                // through one of the pay-method callbacks of this class.
                PayMethodDialog dialog = new PayMethodDialog(getActivity(), app, this, payMethods);
                dialog.show();
            }
        } else if (v.getId() == R.id.button_sales_customer) {
            Intent customerIntent = new Intent(getActivity(), CustomerActivity.class);
            customerIntent.putExtra("lookup", true);
            // Request code 1 is the value onActivityResult checks to pick up the chosen partner.
            startActivityForResult(customerIntent, 1);
        } else if (v.getId() == R.id.image_barcode){
            // Starts the ZXing scan with a custom capture activity and unlocked orientation; the
            // result comes back through the activity and onScanResult.
            com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(getActivity());
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CustomScannerActivity.class);
            integrator.initiateScan();
        } else if (v.getId() == R.id.image_clear){
            // Clearing is skipped when the field is already empty, so focus isn't requested again
            // for nothing.
            if (!barcodeField.getText().toString().isEmpty()) {
                barcodeField.setText("");
                barcodeField.requestFocus();
            }
        } else if (v.getId() == R.id.image_tick){
            searchAndAddLine();
        } else if (v.getId() == R.id.orderPrint){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.text_confirm_bill);
            builder.setPositiveButton(R.string.ok, new FocusFieldOnClickListener(this));
            builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
            builder.create().show();
        } else if (v.getId() == R.id.btnDisc) {
            // The total-discount dialog opens only when app.hasAction accepts this code; otherwise
            // a permission error dialog is shown.
            if(app.hasAction(612)) {
                DiscountTotalDialog dialog = new DiscountTotalDialog(getActivity(), app, sales, this);
                dialog.show();
            }else{
                DialogUtils.showDialog(getString(R.string.text_discounttotal_transaction), getString(R.string.error_permission), getActivity());
            }
        } else if (v.getId() == R.id.discount_total_cancel) {
            // The text is reset as well, since refreshTotals reads the discount total back from
            // this text view and would otherwise bring the old value back.
            sales.setDiscTotal(0);
            discountTotalText.setText(app.getMoneyFormat().format(0));
            refreshTotals();
        }
    }

    /**
     * Binds every view the class uses and must run before any other method touches these fields;
     * it hides the order bar by default and registers this fragment on the three pay buttons.
     */
    void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        slidingTabs = (SlidingTabLayout) view.findViewById(R.id.slidingtab);
        dateText = (TextView) view.findViewById(R.id.form_sales_add_date);
        docNoText = (TextView) view.findViewById(R.id.form_sales_add_no);
        currencyText = (TextView) view.findViewById(R.id.form_sales_add_currency);
        totalText = (TextView) view.findViewById(R.id.form_sales_add_total);
        totalQtyText = (TextView) view.findViewById(R.id.form_sales_add_totqty);
        emptyText = (TextView) view.findViewById(R.id.empty);
        totalCostText = (TextView) view.findViewById(R.id.form_sales_add_landscape_totalcost);
        costLayout = (LinearLayout) view.findViewById(R.id.form_sales_add_landscape_layout_cost);
        customerLayout = (LinearLayout) view.findViewById(R.id.button_sales_customer);
        customerText = (TextView) view.findViewById(R.id.text_customer);
        orderLayout = (LinearLayout) view.findViewById(R.id.orderLayout);
        orderTitleText = (TextView) view.findViewById(R.id.orderTitle);
        orderPrintText = (TextView) view.findViewById(R.id.orderPrint);
        discountTotalLayout = (LinearLayout) view.findViewById(R.id.layout_discount_total);

        // The order bar stays hidden unless onCreateView finds a hold number on the sale.
        orderLayout.setVisibility(View.GONE);
        discountTotalText = (TextView) view.findViewById(R.id.txt_discount_total);
        discountCancelButton = (ImageView) view.findViewById(R.id.discount_total_cancel);
        btnDiscount = (ImageView) view.findViewById(R.id.btnDisc);
        discountCurrencyText = (TextView) view.findViewById(R.id.form_sales_discount_total_currency);
        serviceChargeLayout = (LinearLayout) view.findViewById(R.id.form_sales_add_layout_service_charge);
        serviceChargeTaxLayout = (LinearLayout) view.findViewById(R.id.form_sales_add_layout_service_charge_tax);
        serviceChargeText = (TextView) view.findViewById(R.id.form_sales_add_totalservicecharge);
        serviceChargeTaxText = (TextView) view.findViewById(R.id.form_sales_add_totalservicecharge_tax);

        barcodeField = (EditText) view.findViewById(R.id.field_barcode);
        barcodeLayout = (LinearLayout) view.findViewById(R.id.barcode_layout);
        barcodeImage = (ImageView) view.findViewById(R.id.image_barcode);
        clearImage = (ImageView) view.findViewById(R.id.image_clear);
        tickImage = (ImageView) view.findViewById(R.id.image_tick);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        linesList = (ListView) view.findViewById(R.id.sales_lines_list);
        view.findViewById(R.id.button_sales_add_paycash).setOnClickListener(this);
        payCardButton = (Button) view.findViewById(R.id.button_sales_add_paycard);
        payCardButton.setOnClickListener(this);
        payOtherButton = (Button) view.findViewById(R.id.button_sales_add_payother);
        payOtherButton.setOnClickListener(this);
    }

    /**
     * Handles a looked-up article: a null article shows a not-found dialog titled with the barcode
     * text, a deleted one shows a deleted dialog, and any other article is added at its effective
     * price or increments the matching line.
     */
    public void addScannedArticle(Article article) {
        if (article == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_notfound);
            builder.setNeutralButton("OK", new ClearSearchResetListener(this));
            builder.create().show();
        } else if (article.isDeleted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_deleted);
            builder.setNeutralButton("OK", new ClearSearchCancelListener(this));
            builder.create().show();
        } else {
            double price = article.getEffectivePrice();
            // Matching is by article, price and stage, so the same article at another price makes
            // a separate line: a line at 5000 isn't reused for a scan whose effective price is
            // 4500.
            int index = sales.getIndexWithArticlePriceAndStage(article, price);
            if (index == -1) {
                addLine(article, price);
            } else{
                incrementLine(index);
            }
        }
    }

    /**
     * Like addScannedArticle, except that a null article opens the article lookup dialog, limited
     * by the sale's partner, instead of a not-found message.
     */
    public void addSelectedArticle(Article article) {
        if (article==null){
            ArticleLookupDialog dialog = new ArticleLookupDialog(getActivity(), app, false, false, this, sales.getPartner());
            dialog.show();
        } else if (article.isDeleted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_deleted);
            builder.setNeutralButton("OK", new ClearSearchConfirmListener(this));
            builder.create().show();
        } else {
            double price = article.getEffectivePrice();
            int index = sales.getIndexWithArticlePriceAndStage(article, price);
            if (index == -1) {
                addLine(article, price);
            } else{
                incrementLine(index);
            }
        }
    }

    /**
     * Adds or increments a line for an article chosen with its partner data, then refreshes the
     * list, selects the line and posts the clearing step. The partner's price-list price is used
     * only when the sale has a partner with a price list and a detail exists; otherwise the
     * effective price is kept.
     */
    public void addPartnerArticle(ArticlePartner selectedArticle) {
        PriceListDetail priceListDetail;
        priceListDetail = selectedArticle.getPriceListDetail();
        double price = selectedArticle.getArticle().getEffectivePrice();
        if (sales.getPartner() != null) {
            if (sales.getPartner().getPriceList() != null && priceListDetail!=null) {
                price = priceListDetail.getNormalPrice();
            }
        }
        int index = sales.getIndexWithArticlePriceAndStage(selectedArticle.getArticle(), price);
        if (index==-1){
            addLine(selectedArticle.getArticle(), price);
        } else{
            incrementLine(index);
        }

        // The adapter may be null after onResume found an empty cart, so it is rebuilt here with
        // the same cost and note visibility rules as onResume.
        if (linesAdapter!=null) {
            linesAdapter.notifyDataSetChanged();
        }else{
            Log.d(PartnerSalesPanel.class.getName(), "adapter null, create new one");
            linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
            if (app.isUseBluetoothPrinter()) {
                linesAdapter.setCostVisible(true);
            } else {
                linesAdapter.setCostVisible(false);
            }
            if (app.isOfflineMode()){
                linesAdapter.setNoteVisible(true);
            }else{
                linesAdapter.setNoteVisible(false);
            }
            linesList.setAdapter(linesAdapter);
        }
        // just select the current added/updated line
        if (index==-1){
            // A new line is the last one, so count minus 1 selects it; an existing line is
            // selected by the index found earlier.
            linesList.setSelection(linesAdapter.getCount()-1);
        } else{
            linesList.setSelection(index);
        }
        refreshTotals();

        // The Handler is created on the calling thread, the UI thread here, so the clearing step
        // runs there 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new ClearSearchRunnable(this),500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(PartnerSalesPanel.class.getName(), "from fragment requestCode: " + requestCode);
        Log.d(PartnerSalesPanel.class.getName(), "from fragment resultCode: " + resultCode);
        // customer lookup returned with a result
        if (requestCode == 1 && resultCode == -1) {
            Bundle extras = data.getExtras();
            // A result without a partner extra changes nothing.
            if (extras != null && extras.containsKey("partner")) {
                selectedPartner = (Partner) extras.getParcelable("partner");
                sales = app.getSales();
                if (sales != null) {
                    if (sales.getLines().isEmpty()) {
                        // The cart is read from the application again before the partner is set,
                        // so the change lands on the shared object.
                        sales = app.getSales();
                        if (sales != null) {
                            sales.setPartner(selectedPartner);
                            customerText.setText(selectedPartner.getName());
                            viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Both values must be reset before the pass, because applyPartnerToSales
                        // uses lineIndex as its cursor and priceListPending to decide on the final
                        // dialog.
                        lineIndex = 0;
                        priceListPending = false;
                        applyPartnerToSales();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Like addSelectedArticle but takes the article with its partner data; a price-list detail,
     * when present, sets the price whether or not the partner has a price list.
     */
    public void addSelectedPartnerArticle(ArticlePartner selectedArticle) {
        Article article = null;
        PriceListDetail priceListDetail;
        if (selectedArticle != null) {
            article = selectedArticle.getArticle();
            priceListDetail = selectedArticle.getPriceListDetail();
        } else {
            priceListDetail = null;
        }
        if (article == null) {
            ArticleLookupDialog dialog = new ArticleLookupDialog(getActivity(), app, false, false, this, sales.getPartner());
            dialog.show();
        } else if (article.isDeleted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_deleted);
            builder.setNeutralButton("OK", new ClearInputListener(this));
            builder.create().show();
        } else {
            double price = article.getEffectivePrice();
            if (priceListDetail != null) {
                price = priceListDetail.getNormalPrice();
            }
            int index = sales.getIndexWithArticlePriceAndStage(article, price);
            if (index == -1) {
                addLine(article, price);
            } else {
                incrementLine(index);
            }
        }
    }

    /**
     * Scan counterpart of addSelectedPartnerArticle: a null result shows the not-found dialog
     * instead of the lookup dialog, and a present detail price replaces the effective price.
     */
    public void addScannedPartnerArticle(ArticlePartner selectedArticle) {
        Article article = null;
        PriceListDetail priceListDetail;
        if (selectedArticle != null) {
            article = selectedArticle.getArticle();
            priceListDetail = selectedArticle.getPriceListDetail();
        } else {
            priceListDetail = null;
        }
        if (selectedArticle == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_notfound);
            builder.setNeutralButton("OK", new ClearSearchListener(this));
            builder.create().show();
        } else if (article.isDeleted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(R.string.error_article_deleted);
            builder.setNeutralButton("OK", new ClearSearchRetryListener(this));
            builder.create().show();
        } else {
            double price = article.getEffectivePrice();
            if (priceListDetail != null) {
                price = priceListDetail.getNormalPrice();
            }
            int index = sales.getIndexWithArticlePriceAndStage(article, price);
            if (index == -1) {
                addLine(article, price);
            } else {
                incrementLine(index);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_add, container, false);
        setHasOptionsMenu(true);

        app = (iReapAssistant) getActivity().getApplication();

        initViews(view);

        // Requests base/v1/category from the app's master address; buildUpon adds nothing, so the
        // base URL is used as is.
        String url = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/category"))
                .buildUpon()
                .build().toString();
        Log.d(PartnerSalesPanel.class.getName(), "find url: " + url);
        // categoryListener and errorListener are field initializers, so they already exist when
        // this runs, before the sales check.
        JsonArrayRequest request2 = new JsonArrayRequest(Request.Method.GET, url, null,
                categoryListener, errorListener);
        VolleyManager.getInstance().addRequest(request2);

        sales = app.getSales();
        hold = app.getHold();
        if (sales==null){
            Log.e(PartnerSalesPanel.class.getName(), "Undefined sales object stored in application");
            return view;
        }

        // A non-empty hold number shows the order bar with that number as its title, which enables
        // saveHold and updateHold.
        if (sales.getHoldNo() !=null && !sales.getHoldNo().isEmpty()) {
            orderLayout.setVisibility(View.VISIBLE);
            orderTitleText.setText(sales.getHoldNo());
        }

        dateText.setText(app.getDateFormat().format(sales.getDocDate()));
        docNoText.setText(sales.getDocNum());
        currencyText.setText(app.getCurrency());
        discountCurrencyText.setText(" - " + app.getCurrency());
        totalText.setText(app.getMoneyFormat().format(sales.getTotalAmount()));
        totalCostText.setText(app.getMoneyFormat().format(sales.getTotalCost()));
        totalQtyText.setText(app.getQuantityFormat().format(sales.getTotalQuantity()));

        // Single-choice, non-focusable rows let the list take item clicks and long clicks, handled
        // by the two listeners set below.
        linesList.setItemsCanFocus(false);
        linesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        linesList.setEmptyView(emptyText);
        linesList.setLongClickable(true);
        linesList.setOnItemClickListener(new LineItemClickListener(this));
        linesList.setOnItemLongClickListener(new SalesLineLongClickListener(this));

        ((Button) view.findViewById(R.id.button_sales_add_void)).setOnClickListener(new FinishClickListener(this));
        ((Button) view.findViewById(R.id.button_sales_add_hold)).setOnClickListener(new HoldClickListener(this));
        ((Button) view.findViewById(R.id.button_sales_add_recall)).setOnClickListener(new SaveHoldClickListener(this));
        ((Button) view.findViewById(R.id.button_sales_add_search)).setOnClickListener(new PartnerDialogClickListener(this));

        customerLayout.setOnClickListener(new CustomerLookupClickListener(this));

        // The cost summary follows the same flag that the adapter uses for its cost column.
        if (app.isUseBluetoothPrinter()) {
            costLayout.setVisibility(View.VISIBLE);
        } else {
            costLayout.setVisibility(View.GONE);
        }

        orderPrintText.setOnClickListener(new ConfirmBillClickListener(this));

        LinearLayout payCardLayout = (LinearLayout) view.findViewById(R.id.panel_paycard);
        LinearLayout payOtherLayout = (LinearLayout) view.findViewById(R.id.panel_payother);
        // With more than one pay method the card panel is replaced by the other-methods panel;
        // with one method or none the card panel is shown.
        if (app.getPayMethods().size()>1) {
            payCardLayout.setVisibility(View.GONE);
            payOtherLayout.setVisibility(View.VISIBLE);
        }else{
            payCardLayout.setVisibility(View.VISIBLE);
            payOtherLayout.setVisibility(View.GONE);
        }

        btnDiscount.setOnClickListener(new DiscountClickListener(this));
        discountCancelButton.setOnClickListener(new ClearDiscountListener(this));
        // The discount row and text start from the sale's stored discount total, which
        // refreshTotals later reads back from this text.
        if (sales.getDiscTotal()!=0) {
           discountTotalLayout.setVisibility(View.VISIBLE);
        }else{
           discountTotalLayout.setVisibility(View.GONE);
        }
        discountTotalText.setText(app.getMoneyFormat().format(sales.getDiscTotal()));

        // Both the hardware Enter key and the keyboard's editor action on the barcode field go to
        // their own handlers built with this fragment.
        barcodeField.setOnKeyListener( new EnterKeyListener(this));
        barcodeField.setOnEditorActionListener(new SearchEditorActionListener(this));
        barcodeImage.setOnClickListener(new ScanButtonListener(this));
        clearImage.setOnClickListener(new ClearSearchClickListener(this));
        tickImage.setOnClickListener(new SearchClickListener(this));

        // The ShowBarcode preference defaults to false; the toggle menu item writes it, and when
        // it is on the field gets focus for immediate entry.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showBarcode = prefs.getBoolean("ShowBarcode", false);
        if (showBarcode) {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeField.requestFocus();
        }else{
            barcodeLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Raises the line's quantity by one first. When the app is ready the listener gets the
     * article, date and index to finish the change; otherwise the sale is recalculated here, the
     * list refreshed and the line selected, the totals redrawn, and the barcode field cleared if
     * shown.
     */
    void incrementLine(int index) {
        Sales.Line line = sales.getLines().get(index);
        line.setQuantity(line.getQuantity() + 1);
        if (app.isReady()) {
            // Only the quantity has changed at this point; recalculation and redraw are left to
            // the listener.
            listener.addLineWithQuantity(line.getArticle(), app.getDate(), index);
        }else{
            sales.recalculate();
            if (linesAdapter != null) {
                linesAdapter.notifyDataSetChanged();
            } else {
                Log.d(PartnerSalesPanel.class.getName(), "adapter null, create new one");
                linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
                if (app.isUseBluetoothPrinter()) {
                    linesAdapter.setCostVisible(true);
                } else {
                    linesAdapter.setCostVisible(false);
                }
                if (app.isOfflineMode()) {
                    linesAdapter.setNoteVisible(true);
                } else {
                    linesAdapter.setNoteVisible(false);
                }
                linesList.setAdapter(linesAdapter);
            }

            linesList.setSelection(index);
            refreshTotals();
            // Posted 500 ms later on the UI thread, after the selection and totals are drawn.
            Handler handler = new Handler();
            handler.postDelayed(new ClearAmountRunnable(this),500);
            if (barcodeLayout.getVisibility() == View.VISIBLE) {
                barcodeField.setText("");
                barcodeField.requestFocus();
            }
        }
    }

    /**
     * Built at construction with this fragment, so onCreateView can pass them to the category
     * request.
     */
    Response.Listener<JSONArray> categoryListener = new LineListResponseListener(this);
    Response.ErrorListener errorListener = new LogErrorListener(this);

    @Override
    public void onConfirm(String methodName) {
        PayMethod paymethod = new PayMethod();
        if (!methodName.equals("CASH")){
            for(int i=0; i < app.getPayMethods().size(); i++){
                if (app.getPayMethods().get(i).getName().equals(methodName)){
                    paymethod = app.getPayMethods().get(i);
                    break;
                }
            }
            // The card button names no configured method: it pays by a built-in card method.
            if (paymethod.getType() == null && methodName.equals("CARD")) {
                paymethod.setType("C");
                paymethod.setName("CARD");
                paymethod.setDescription("Credit Card");
            }
        }else{
            paymethod.setType("T");
            paymethod.setName("CASH");
            paymethod.setDescription("Cash / Tunai");
            paymethod.setDeleted(false);
        }
        // The chosen method is stored on the application before any pay activity starts.
        app.setDefaultPayMethod(paymethod);

        Intent payIntent;
        // T opens cash, C opens card, CR opens credit, and any other type opens the electronic screen.
        if (paymethod.getType().equals("T")) {
            payIntent = new Intent(getActivity(), PayCashActivity.class);
            startActivity(payIntent);
        } else if (paymethod.getType().equals("C")) {
            payIntent = new Intent(getActivity(), PayCardActivity.class);
            startActivity(payIntent);
        } else if (paymethod.getType().equals("CR")) {
            payIntent = new Intent(getActivity(), PayCreditSalesActivity.class);
            startActivity(payIntent);
        } else{
            payIntent = new Intent(getActivity(), PayElectronicActivity.class);
            startActivity(payIntent);
        }
    }

    @Override
    public void onArticleChanged(Article article) {
        int index = sales.getIndexWithArticlePrice(article, article.getEffectivePrice());
        if (index==-1) {
            addLine(article, article.getEffectivePrice());
        }else{
            incrementLine(index);
        }
    }

    @Override
    public void onArticleSelected(Article article) {
        int index = sales.getIndexWithArticlePriceAndStage(article, article.getEffectivePrice());
        if (index==-1) {
            addLine(article, article.getEffectivePrice());
        } else {
            incrementLine(index);
        }
    }

    @Override
    public void onArticlePartnerChanged(ArticlePartner selectedArticle){
        PriceListDetail priceDetail = selectedArticle.getPriceListDetail();
        int index = sales.getIndexWithArticlePrice(selectedArticle.getArticle(), priceDetail.getNormalPrice());
        if (index==-1){
            addLine(selectedArticle.getArticle(), priceDetail.getNormalPrice());
        } else{
            incrementLine(index);
        }
    }

    @Override
    public void onPartnerSelected(ArticlePartner selectedArticle){
        double price = selectedArticle.getArticle().getEffectivePrice();
        if (selectedArticle.getPriceListDetail()!=null){
            price = selectedArticle.getPriceListDetail().getNormalPrice();
        }
        int index = sales.getIndexWithArticlePriceAndStage(selectedArticle.getArticle(), price);
        if (index==-1) {
            addLine(selectedArticle.getArticle(), price);
        } else{
            incrementLine(index);
        }
    }

    /**
     * Bound in initViews; line-adding methods clear and focus the barcode field only while this
     * layout is visible.
     */
    private LinearLayout barcodeLayout;

    /**
     * Reads the ZXing result from the activity result; a cancelled scan gives null contents and
     * changes nothing, while a code is put in the field and passed on through refreshSales.
     */
    public void onScanResult(int requestCode, int resultCode, Intent data){
        Log.v(PartnerSalesPanel.class.getName(), "return from scanner");
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult!=null) {
            String barcode = scanResult.getContents();
            String format = scanResult.getFormatName();
            if (barcode != null) {
                barcodeField.setText(barcode);
                refreshSales();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_hidecost) {
            app.setUseBluetoothPrinter(false);
            costLayout.setVisibility(View.GONE);
            if (linesAdapter!=null) {
                linesAdapter.setCostVisible(false);
                linesAdapter.notifyDataSetChanged();
            }
        }else if(item.getItemId()==R.id.action_showcost) {
            if (!app.hasAction(801)) {
                DialogUtils.showDialog(getString(R.string.error_permission_title), getString(R.string.error_permission), getActivity());
            }else {
                app.setUseBluetoothPrinter(true);
                costLayout.setVisibility(View.VISIBLE);
                if (linesAdapter!=null) {
                    linesAdapter.setCostVisible(true);
                    linesAdapter.notifyDataSetChanged();
                }
            }
        }else if(item.getItemId() == R.id.action_togglebarcode){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getBoolean("ShowBarcode", false)) {
                // update to false
                editor.putBoolean("ShowBarcode", false);
                // commit writes the preference synchronously, so onCreateView reads the new value
                // on its next run.
                editor.commit();
                barcodeLayout.setVisibility(View.GONE);
            }else{
                // update to true
                editor.putBoolean("ShowBarcode", true);
                editor.commit();
                barcodeLayout.setVisibility(View.VISIBLE);
                barcodeField.requestFocus();
            }
        }
        // The superclass result is returned for every item, including those handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sales_add_landscape, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onHoldConfirmed(String holdNo, boolean sameDate, boolean printOut, int numberOfCopies) {
        Hold hold = new Hold();
        hold.setDocNum(holdNo);
        hold.setDocDate(sales.getDocDate());
        hold.setCreateTime(new Date());
        hold.setType(sales.getType());
        hold.setNote(sales.getNote());
        hold.setTotalQuantity(sales.getTotalQuantity());
        hold.setGrossAmount(sales.getGrossAmount());
        hold.setNetAmount(sales.getNetAmount());
        hold.setTotalAmount(sales.getTotalAmount());
        hold.setTax(sales.getTax());
        hold.setPartner(sales.getPartner());
        hold.setDiscTotal(sales.getDiscTotal());
        hold.setServiceCharge(sales.getServiceCharge());
        hold.setServiceChargeTax(sales.getServiceChargeTax());
        for(int i=0; i< sales.getLines().size(); i++){
            Sales.Line line = sales.getLines().get(i);
            Hold.Line holdLine = new Hold.Line(hold, line);
            hold.getLines().add(holdLine);
        }
        hold.recalculate();
        try {
            // Printing runs before the listener call, so an exception thrown while starting a
            // print skips the save and goes to the toast below.
            if (printOut){ printHold(hold,numberOfCopies);}
            if (listener!=null) {
                if (sameDate) {
                    listener.removeHold(dateFormat.parse(dateText.getText().toString()), hold);
                } else {
                    listener.loadHold(hold);
                }
            }
        } catch (Exception e) {
            Log.e(PartnerSalesPanel.class.getSimpleName(), "failed saving hold for sales no " + sales.getDocNum(), e);
            Toast.makeText(getActivity(), "failed saving hold no " + sales.getDocNum(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHoldKeyChosen(String key) {
        try {
            if (orderLayout.getVisibility() == View.VISIBLE) {
                saveHold();
            }
            if (listener!=null) {
                listener.clearSalesOnDate(dateFormat.parse(dateText.getText().toString()), key);
            }
        } catch (Exception e) {
            Log.e(PartnerSalesPanel.class.getSimpleName(), "failed saving hold for sales no " + sales.getDocNum(), e);
            Toast.makeText(getActivity(), "failed saving hold no " + sales.getDocNum(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prints a finished sale on the configured printer. The first branch runs when the model is
     * "NONE", when it doesn't start with "TM", or when the printer address is the fixed literal
     * checked here; only a "TM" model with another address reaches the final else and its print
     * service.
     */
    public void printSales(Sales sales) {
        if ("NONE".equals(app.getPrinterModel()) || (!"NONE".equals(app.getPrinterModel())?!app.getPrinterModel().startsWith("TM"):false) || "0.0.0.0".equals(app.getPrinterAddress())) {
            // One model string uses the print service with type 2, the value for a sale, after
            // storing the sale on the application for the service to read.
            if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                app.setLastSales(sales);
                Intent i = new Intent(getActivity(), EpsonPrintService.class);
                i.putExtra("PrintServiceObjType", 2);
                getActivity().startService(i);
            }else if ("SPRT T9 Bluetooth".equals(app.getPrinterModel())) {
                // This branch and the next print directly, without looking for a bonded device;
                // both need the adapter present and enabled.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    DocumentPrintTask printTask = new DocumentPrintTask(app, getActivity(), sales);
                    printTask.setAlternative(true);
                    printTask.execute();
                }
            } else if ("BlueBamboo P25 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    HoldReceiptBuilder receiptBuilder = new HoldReceiptBuilder(sales, app);
                    receiptBuilder.printReceipt();
                }
            } else {
                // The Bluetooth branches below share one lookup: the first bonded device whose
                // name equals the configured name, ignoring case, and whose address equals the
                // configured one, or any address when none is set. With two bonded devices of that
                // name and no address set, the first in iteration order is used.
                if ("BellaV SZZCS Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        // No matching bonded device means nothing is printed and no message is
                        // shown.
                        if (printDevice != null) {
                            PrintJobTask task = new PrintJobTask(printDevice, getActivity(), sales, app);
                            task.setAlternatePrinter(true);
                            task.execute();
                        }
                    }
                } else if ("BellaV EP-58A Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice != null) {
                            PaymentPrintTask task = new PaymentPrintTask(printDevice, getActivity(), sales, app);
                            task.setSimple(true);
                            task.execute();
                        }
                    }
                } else if ("BellaV EP-80AI Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice != null) {
                            PrintPaymentTask task = new PrintPaymentTask(printDevice, getActivity(), sales, app);
                            task.setHold(true);
                            task.execute();
                        }
                    }
                } else if ("Bixolon SPP-R200II Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice != null) {
                            // This task is built without the device found above; the lookup only
                            // decides whether to print.
                            PrintSalesTask task = new PrintSalesTask(sales, app);
                            task.setHold(true);
                            task.execute();
                        }
                    }
                } else if ("Star mPOP Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            BluetoothReceiptTask receiptTask = new BluetoothReceiptTask(app, getActivity(), sales);
                            receiptTask.setTextMode(true);
                            receiptTask.execute();
                        }
                    }
                }else if ("Enibit JZ-SPT12BT Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask5 salesPrintTask5 = new SalesPrintTask5(printDevice, getActivity(), sales, app);
                            salesPrintTask5.execute();
                        }
                    }
                }else if ("Enibit P 58-B Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            PrintReceiptTask printReceiptTask = new PrintReceiptTask(printDevice, getActivity(), sales, app);
                            printReceiptTask.execute();
                        }
                    }
                }else if ("BellaV ZCS05 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            PrintTask7 printTask7 = new PrintTask7(printDevice, getActivity(), sales, app);
                            printTask7.setSimpleMode(true);
                            printTask7.execute();
                        }
                    }
                }else if ("BellaV ZCS103 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask2 salesPrintTask2 = new SalesPrintTask2(printDevice, getActivity(), sales, app);
                            salesPrintTask2.setSimpleReceipt(true);
                            salesPrintTask2.execute();
                        }
                    }
                }else if ("BellaV ZCS05_v2 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            PrintTask2 printTask2 = new PrintTask2(printDevice, getActivity(), sales, app);
                            printTask2.setAlternate(true);
                            printTask2.execute();
                        }
                    }
                }else if ("Gowel MP-228N Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            ReceiptPrintTask receiptPrintTask = new ReceiptPrintTask(printDevice, getActivity(), sales, app);
                            receiptPrintTask.setOrderMode(true);
                            receiptPrintTask.execute();
                        }
                    }
                }else if ("Gowel 745 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask7 salesPrintTask7 = new SalesPrintTask7(
                                    printDevice, getActivity(), sales, app);
                            salesPrintTask7.setSimple(true);
                            salesPrintTask7.execute();
                        }
                    }
                }else if ("Bixolon SPP-R310 Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesReceiptTask salesReceiptTask = new SalesReceiptTask(sales, app, getActivity());
                            salesReceiptTask.setCompact(true);
                            salesReceiptTask.execute();
                        }
                    }
                }else if ("SmartPOS Z91".equals(app.getPrinterModel())) {
                    // These three models connect through BluetoothPrinter.connectPrinter instead
                    // of the bonded-device lookup; a false result prints nothing, and an
                    // exception's message is shown through String.valueOf, so a null message shows
                    // as "null".
                    try {
                        boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                        if (connected) {
                            SalesPrintTask task = new SalesPrintTask(getActivity(), sales, app);
                            task.setEmailMode(true);
                            task.execute();
                        }
                    }catch (Exception e){
                        DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                    }
                }else if ("Sunmi V1 / V1s".equals(app.getPrinterModel())) {
                    try {
                        boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                        if (connected) {
                            SalesPrintTask task = new SalesPrintTask(getActivity(), sales, app);
                            task.setEmailMode(true);
                            task.execute();
                        }
                    }catch (Exception e){
                        DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                    }
                }else if ("Sunmi V2".equals(app.getPrinterModel())) {
                    try {
                        boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                        if (connected) {
                            ReceiptPrintTask2 task = new ReceiptPrintTask2(getActivity(), sales, app);
                            task.setTextMode(true);
                            task.execute();
                        }
                    }catch (Exception e){
                        DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                    }
                }else if ("Panda PRJ 58B Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            PrintTask5 printTask5 = new PrintTask5(printDevice, getActivity(), sales, app);
                            printTask5.setPlain(true);
                            printTask5.execute();
                        }
                    }
                }else if ("Panda PRJ 58D Bluetooth".equals(app.getPrinterModel())) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask3 salesPrintTask3 = new SalesPrintTask3(printDevice, getActivity(), sales, app);
                            salesPrintTask3.setCompact(true);
                            salesPrintTask3.execute();
                        }
                    }
                }else if ("Panda PRJ-R80B Bluetooth".equals(app.getPrinterModel())){
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress()==null
                                        || app.getPrinterBtAddress().isEmpty()
                                        || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask6 salesPrintTask6 = new SalesPrintTask6(printDevice,
                                    getActivity(), sales, app);
                            salesPrintTask6.setSimple(true);
                            salesPrintTask6.execute();
                        }
                    }
                }else if ("BellaV Z58 Bluetooth".equals(app.getPrinterModel())){
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress()==null
                                        || app.getPrinterBtAddress().isEmpty()
                                        || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            ReceiptPrintTask3 receiptPrintTask3 = new ReceiptPrintTask3(printDevice, getActivity(), sales, app);
                            receiptPrintTask3.setHoldReceipt(true);
                            receiptPrintTask3.execute();
                        }
                    }
                }else if ("BellaV Z80 Bluetooth".equals(app.getPrinterModel())){
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothDevice printDevice = null;
                        for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                            if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                                if (app.getPrinterBtAddress()==null
                                        || app.getPrinterBtAddress().isEmpty()
                                        || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                    printDevice = bt;
                                    break;
                                }
                            }
                        }
                        if (printDevice!=null) {
                            SalesPrintTask4 salesPrintTask4 = new SalesPrintTask4(printDevice, getActivity(), sales, app);
                            salesPrintTask4.setCompact(true);
                            salesPrintTask4.execute();
                        }
                    }
                }else {
                    // Any model string not listed, including "NONE" itself, ends here with the
                    // no-printer message.
                    DialogUtils.showMessage(getString(R.string.error_noprinter), getActivity());
                }
            }
        } else {
            // Type 2 tells the print service to print the sale stored just before on the
            // application.
            app.setLastSales(sales);
            Intent i = new Intent(getActivity(), EpsonPrintService.class);
            i.putExtra("PrintServiceObjType", 2);
            getActivity().startService(i);
        }
    }

    /**
     * Hold counterpart of printSales with the same model tests and bonded-device lookup, each
     * model mapped to a hold print task. Only the first service branch passes the copy count; the
     * task branches and the final else are given none.
     */
    public void printHold(Hold hold, int copies) {
        if ("NONE".equals(app.getPrinterModel()) || (!"NONE".equals(app.getPrinterModel())?!app.getPrinterModel().startsWith("TM"):false) || "0.0.0.0".equals(app.getPrinterAddress())) {
            if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                app.setLastHold(hold);
                Intent i = new Intent(getActivity(), EpsonPrintService.class);
                // Type 1 marks a hold for the print service, and the copy count travels as
                // PrintServiceNumCopy.
                i.putExtra("PrintServiceObjType", 1);
                i.putExtra("PrintServiceNumCopy", copies);
                getActivity().startService(i);
            } else if ("SPRT T9 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    ReceiptPrintTask4 printTask = new ReceiptPrintTask4(app, getActivity(), hold);
                    printTask.execute();
                }
            } else if ("BlueBamboo P25 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    PrintOrderPrinter printOrderPrinter = new PrintOrderPrinter(hold, app);
                    printOrderPrinter.print();
                }
            } else if ("BellaV SZZCS Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask3 task = new HoldPrintTask3(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            } else if ("BellaV EP-58A Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask7 task = new HoldPrintTask7(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            } else if ("BellaV EP-80AI Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        PrintHoldTask task = new PrintHoldTask(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            } else if ("Bixolon SPP-R200II Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        // As in printSales, this task and HoldQuickPrintTask below are built
                        // without the device found; the lookup only gates printing.
                        HoldBackgroundTask task = new HoldBackgroundTask(hold, app);
                        task.execute();
                    }
                }
            } else if ("Star mPOP Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        BluetoothPrintTask task = new BluetoothPrintTask(app, getActivity(), hold);
                        task.execute();
                    }
                }
            }else if ("Enibit JZ-SPT12BT Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        PrintTask6 task = new PrintTask6(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Enibit P 58-B Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask8 task = new HoldPrintTask8(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("BellaV ZCS05 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask9 task = new HoldPrintTask9(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("BellaV ZCS103 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        PrintTask3 task = new PrintTask3(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("BellaV ZCS05_v2 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask2 task = new HoldPrintTask2(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Gowel MP-228N Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask6 task = new HoldPrintTask6(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Gowel 745 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        BluetoothPrintTask2 task = new BluetoothPrintTask2(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Bixolon SPP-R310 Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldQuickPrintTask task = new HoldQuickPrintTask(hold, app);
                        task.execute();
                    }
                }
            }else if ("SmartPOS Z91".equals(app.getPrinterModel())) {
                try {
                    boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                    if (connected) {
                        HoldPrintTask task = new HoldPrintTask(getActivity(), hold, app);
                        task.execute();
                    }
                }catch (Exception e){
                    DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                }
            }else if ("Sunmi V1 / V1s".equals(app.getPrinterModel())) {
                try {
                    boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                    if (connected) {
                        HoldPrintTask task = new HoldPrintTask(getActivity(), hold, app);
                        task.execute();
                    }
                }catch (Exception e){
                    DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                }
            }else if ("Sunmi V2".equals(app.getPrinterModel())) {
                try {
                    boolean connected = BluetoothPrinter.connectPrinter(getActivity(), app);
                    if (connected) {
                        RepeatPrintTask task = new RepeatPrintTask(getActivity(), hold, app);
                        task.execute();
                    }
                }catch (Exception e){
                    DialogUtils.showMessage(String.valueOf(e.getMessage()), getActivity());
                }
            }else if ("Panda PRJ 58B Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        PrintTask4 task = new PrintTask4(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Panda PRJ 58D Bluetooth".equals(app.getPrinterModel())) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress() == null || app.getPrinterBtAddress().isEmpty() || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask5 task = new HoldPrintTask5(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("Panda PRJ-R80B Bluetooth".equals(app.getPrinterModel())){
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress()==null
                                    || app.getPrinterBtAddress().isEmpty()
                                    || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintDelayTask task = new HoldPrintDelayTask(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("BellaV Z58 Bluetooth".equals(app.getPrinterModel())){
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress()==null
                                    || app.getPrinterBtAddress().isEmpty()
                                    || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask4 task = new HoldPrintTask4(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else if ("BellaV Z80 Bluetooth".equals(app.getPrinterModel())){
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    BluetoothDevice printDevice = null;
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (app.getPrinterBtName().equalsIgnoreCase(bt.getName())) {
                            if (app.getPrinterBtAddress()==null
                                    || app.getPrinterBtAddress().isEmpty()
                                    || app.getPrinterBtAddress().equalsIgnoreCase(bt.getAddress())) {
                                printDevice = bt;
                                break;
                            }
                        }
                    }
                    if (printDevice != null) {
                        HoldPrintTask10 task = new HoldPrintTask10(printDevice, getActivity(), hold, app);
                        task.execute();
                    }
                }
            }else {
                // Unlisted models, including "NONE", get the no-printer message.
                DialogUtils.showMessage(getString(R.string.error_noprinter), getActivity());
            }
        } else {
            // Type 1 prints the hold stored just before on the application, without a copy count.
            app.setLastHold(hold);
            Intent i = new Intent(getActivity(), EpsonPrintService.class);
            i.putExtra("PrintServiceObjType", 1);
            getActivity().startService(i);
        }
    }

    @Override
    public void onLineUpdated(double price, double newPrice, double quantity, int i, String note, User team1, User team2, String discType, long discVersion) {
        if (selectedLine!=null) {
            selectedLine.setQuantity(quantity);
            selectedLine.setPrice(newPrice);
            selectedLine.setDiscount((newPrice-price) * quantity);
            selectedLine.setNote(note);
            selectedLine.setPricetype(i);
            selectedLine.setTeam1(team1);
            selectedLine.setTeam2(team2);
            selectedLine.setDiscountLineType(discType);
            selectedLine.setDiscountVersion(discVersion);
            refreshTotals();
            linesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLineAdded(double price, double quantity, int i, String note, User
            team1, User team2, String discType, long discVersion) {
        if (selectedLine!=null) {
            selectedLine.setQuantity(quantity);
            selectedLine.setDiscount((selectedLine.getPrice() - price) * quantity);
            selectedLine.setNote(note);
            selectedLine.setPricetype(0);
            selectedLine.setTeam1(team1);
            selectedLine.setTeam2(team2);
            selectedLine.setDiscountLineType(discType);
            selectedLine.setDiscountVersion(discVersion);
            Log.d(PartnerSalesPanel.class.getName(), "Note: " + selectedLine.getNote());
            if (linesAdapter != null) {
                linesAdapter.notifyDataSetChanged();
            }
            try{
                // The discount total is read back from its text before refreshTotals, which reads
                // the same text again.
                sales.setDiscTotal(app.parseMoney(String.valueOf(discountTotalText.getText())));
            }catch (Exception e){
                e.printStackTrace();
            }
            refreshTotals();
        }
    }

    @Override
    public void onLineChanged(double price, double quantity, int i, String note, User team1, User team2, String discType, long discVersion) {
        if (selectedLine!=null) {
            selectedLine.setQuantity(quantity);
            if (i == 0) {
                selectedLine.setPrice(selectedLine.getArticle().getNormalPrice());
                selectedLine.setDiscount((selectedLine.getArticle().getNormalPrice() - price) * quantity);
            }else{
                selectedLine.setPrice(selectedLine.getArticle().getWholesalePrice());
                selectedLine.setDiscount((selectedLine.getArticle().getWholesalePrice()- price) * quantity);
            }
            selectedLine.setNote(note);
            selectedLine.setPricetype(i);
            selectedLine.setTeam1(team1);
            selectedLine.setTeam2(team2);
            selectedLine.setDiscountLineType(discType);
            selectedLine.setDiscountVersion(discVersion);
            Log.d(PartnerSalesPanel.class.getName(), "Note: " + selectedLine.getNote());
            if (linesAdapter != null) {
                linesAdapter.notifyDataSetChanged();
            }
            refreshTotals();
        }
    }

    @Override
    public void onPayMethodSelected(PayMethod payMethod) {
        app.setDefaultPayMethod(payMethod);
        Intent intent;
        if (sales.getLines()!=null && !sales.getLines().isEmpty()){
            List<LineAdapter> negAssets = new ArrayList<>();
            for (Sales.Line salesLine : sales.getLines()){
                // A stock article is short when its on-hand quantity is below the line quantity: 4
                // on hand and 5 sold is flagged.
                if (!salesLine.getArticle().isNonStock() && salesLine.getArticle().getQuantity() < salesLine.getQuantity()){
                    negAssets.add(new LineAdapter(salesLine));
                }else if (salesLine.getArticle().isNonStock() && salesLine.getArticle().isSets()) {
                    for (ComponentLine componentLine : salesLine.getArticle().getBom()) {
                        if (!componentLine.isDeleted()) {
                            // A component's need is line quantity times its quantity per set: 2
                            // sets of 3 need 6, so 5 on hand is flagged; deleted components are
                            // skipped.
                            if (componentLine.getComponent().getQuantity() < (salesLine.getQuantity() * componentLine.getQuantity())) {
                                negAssets.add(new LineAdapter(componentLine.getComponent(), (salesLine.getQuantity() * componentLine.getQuantity())));
                            }
                        }
                    }
                }
            }
            Log.d(PartnerSalesPanel.class.getName(), "app setting negative stock: " + app.getSalesPolicy());
            // Warning opens the dialog with mode 1 and Block with mode 0, this fragment being its
            // callback; a policy value other than the three checked does nothing when shortages
            // exist.
            if(negAssets.size() > 0) { // process warning for negative assets
                if("Warning".equals(app.getSalesPolicy())){
                    NegativeStockDialog negativeStockDialog = new NegativeStockDialog(getActivity(), app, negAssets, 1,
                            payMethod.getName(), this);
                    negativeStockDialog.show();
                }
                if("Block".equals(app.getSalesPolicy())){
                    NegativeStockDialog negativeStockDialog = new NegativeStockDialog(getActivity(), app, negAssets, 0,
                            payMethod.getName(), this);
                    negativeStockDialog.show();
                }
                if("Allow".equals(app.getSalesPolicy())){
                    // T, C and E open cash, card and electronic payment; CR needs a partner on the
                    // application's sale, else it toasts; any other type toasts that it isn't
                    // recognised.
                    switch (payMethod.getType()){
                        case "T":
                            intent = new Intent(getActivity(), PayCashActivity.class);
                            startActivity(intent);
                            break;
                        case "C":
                            intent = new Intent(getActivity(), PayCardActivity.class);
                            startActivity(intent);
                            break;
                        case "E":
                            intent = new Intent(getActivity(), PayElectronicActivity.class);
                            startActivity(intent);
                            break;
                        case "CR":
                            if (app.getSales().getPartner()!=null) {
                                intent = new Intent(getActivity(), PayCreditSalesActivity.class);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.msg_partner_not_null), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_paymethod_type_not_recognize), Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                // The same type dispatch runs directly when no shortage was found, whatever the
                // policy.
                switch (payMethod.getType()) {
                    case "T":
                        intent = new Intent(getActivity(), PayCashActivity.class);
                        startActivity(intent);
                        break;
                    case "C":
                        intent = new Intent(getActivity(), PayCardActivity.class);
                        startActivity(intent);
                        break;
                    case "E":
                        intent = new Intent(getActivity(), PayElectronicActivity.class);
                        startActivity(intent);
                        break;
                    case "CR":
                        if (app.getSales().getPartner()!=null) {
                            intent = new Intent(getActivity(), PayCreditSalesActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_partner_not_null), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_paymethod_type_not_recognize), Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            String message = getResources().getText(R.string.error_nosalesline).toString();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void apply(double discTotal) {
        sales.setDiscTotal(discTotal);
        discountTotalText.setText(app.getMoneyFormat().format(discTotal));
        refreshTotals();
    }

    /**
     * Turns a Volley error into ErrorInfo. With a response the body is decoded in the platform
     * default charset and parsed with Gson; an unparsable body, or one that gives null as Gson
     * does for empty input, yields code 1 with the error's message or a fixed text. With no
     * response, as on a timeout, it yields code 0.
     */
    protected ErrorInfo parseError(VolleyError error) {
        com.google.gson.Gson gson = app.getGson();
        NetworkResponse networkResponse = error.networkResponse;
        ErrorInfo errorInfo;
        if (networkResponse != null) {
            int statusCode = networkResponse.statusCode;
            Log.e(PartnerSalesPanel.class.getName(), "status code: " + statusCode);
            String errJson = new String(error.networkResponse.data);
            Log.e(PartnerSalesPanel.class.getName(), "errJson: " + errJson);
            try {
                errorInfo = gson.fromJson(errJson, ErrorInfo.class);
                if (errorInfo == null) {
                    throw new IllegalStateException("empty error body");
                }
            } catch (Exception e) {
                Log.e(PartnerSalesPanel.class.getName(), "error parsing json string: " + errJson);
                errorInfo = new ErrorInfo();
                errorInfo.setCode(1);
                errorInfo.setUrl("");
                if (error.getMessage() != null) {
                    errorInfo.setExceptionMessage(error.getMessage());
                    errorInfo.setInternalMessage(error.getMessage());
                } else {
                    errorInfo.setExceptionMessage("error parsing message");
                    errorInfo.setInternalMessage("error parsing message");
                }
            }
        } else {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }
        return errorInfo;
    }

    /**
     * Recomputes one line's quantity-tier discount and redraws. Lines of type "M" and a null
     * discount are left as they are; otherwise the first tier whose minimum is at most the line
     * quantity sets type "Q", the version and the line discount. No matching tier leaves the
     * discount untouched.
     */
    public void applyLineDiscount(DiscountByQty discByQty, int index) {
        Sales.Line salesLine = sales.getLines().get(index);
        if (discByQty!=null &&!salesLine.getDiscountLineType().equals("M")) {
            double qty = salesLine.getQuantity();
            for (DiscountByQtyLine discByQtyLine : discByQty.getLines()) {
                if (discByQtyLine.getMinQty() <= qty) {
                    salesLine.setDiscountLineType("Q");
                    salesLine.setDiscountVersion(discByQty.getVersion());
                    double disc = 0;
                    if (discByQtyLine.getDiscountPercentage()!=0) {
                        // For example normal price 50000 at 5 percent is 2500 per unit; on 4 units
                        // the line discount is 10000. A wholesale line takes the percentage of its
                        // wholesale price.
                        disc = (salesLine.getPricetype() == 0 ? discByQty.getArticle().getNormalPrice() : salesLine.getArticle().getWholesalePrice()) * discByQtyLine.getDiscountPercentage() / 100;
                    }else if (discByQtyLine.getDiscountAmount()!=0){
                        disc = discByQtyLine.getDiscountAmount();
                    }
                    // The per-unit amount times the current quantity replaces any earlier line
                    // discount.
                    salesLine.setDiscount(salesLine.getQuantity() * disc); // item discount
                    break;
                }
            }
        }
        // Recalculation, selection and totals run even when no tier applied, so the line at index
        // is always selected afterwards.
        sales.recalculate();
        if (linesAdapter!=null) {
            linesAdapter.notifyDataSetChanged();
        }else{
            Log.d(PartnerSalesPanel.class.getName(), "adapter null, create new one");
            linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
            if (app.isUseBluetoothPrinter()) {
                linesAdapter.setCostVisible(true);
            } else {
                linesAdapter.setCostVisible(false);
            }
            if (app.isOfflineMode()){
                linesAdapter.setNoteVisible(true);
            }else{
                linesAdapter.setNoteVisible(false);
            }
            linesList.setAdapter(linesAdapter);
        }
        // just select the current added/updated line
        linesList.setSelection(index);
        refreshTotals();

        Handler handler = new Handler();
        handler.postDelayed(new ClearEntryRunnable(this),500);
        if (barcodeLayout.getVisibility() == View.VISIBLE) {
            barcodeField.setText("");
            barcodeField.requestFocus();
        }
    }

    /**
     * Adds the article as a new line of quantity 1 with its first quantity-1 tier applied, without
     * the ready check that addLine makes. A tier of minimum 1 at 5 percent of a normal price of
     * 40000 gives 2000.
     */
    public void addLineWithDiscount(DiscountByQty discByQty, Article article, double price) {
        PriceList priceList = null;
        if (sales.getPartner() != null) {
            priceList = sales.getPartner().getPriceList();
        }
        double disc = 0;
        long discVersion = 0;
        if (discByQty!=null) {
            for (DiscountByQtyLine discByQtyLine : discByQty.getLines()) {
                // Only a tier whose minimum is at most 1 can apply to a new single unit; without
                // one, discount and version stay 0.
                if (discByQtyLine.getMinQty() <= 1) {
                    discVersion = discByQty.getVersion();
                    if (discByQtyLine.getDiscountPercentage()!=0) {
                        disc = discByQty.getArticle().getNormalPrice() * discByQtyLine.getDiscountPercentage() / 100;
                    }else if (discByQtyLine.getDiscountAmount()!=0){
                        disc = discByQtyLine.getDiscountAmount();
                    }
                    break;
                }
            }
        }
        // Adds quantity 1 with an empty note, price type 0 and the partner's price list when there
        // is one.
        sales.addLine(article, 1.0, price, "", 0, priceList, disc, discVersion);
        if (linesAdapter!=null) {
            linesAdapter.notifyDataSetChanged();
        }else{
            Log.d(PartnerSalesPanel.class.getName(), "adapter null, create new one");
            linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
            if (app.isUseBluetoothPrinter()) {
                linesAdapter.setCostVisible(true);
            } else {
                linesAdapter.setCostVisible(false);
            }
            if (app.isOfflineMode()){
                linesAdapter.setNoteVisible(true);
            }else{
                linesAdapter.setNoteVisible(false);
            }
            linesList.setAdapter(linesAdapter);
        }
        // just select the current added/updated line
        linesList.setSelection(linesAdapter.getCount()-1);
        refreshTotals();

        Handler handler = new Handler();
        handler.postDelayed(new ClearAmountFieldRunnable(this),500);
        if (barcodeLayout.getVisibility() == View.VISIBLE) {
            barcodeField.setText("");
            barcodeField.requestFocus();
        }
    }

    /**
     * Adds a new line at the given price. When the app is ready the listener gets the article,
     * date and price; otherwise a quantity-1 line with no discount is added here and the list,
     * selection, totals and barcode field are refreshed as in incrementLine.
     */
    void addLine(Article article, double price) {
        PriceList priceList = null;
        if (sales.getPartner() != null) {
            priceList = sales.getPartner().getPriceList();
        }
        if (app.isReady()) {
            listener.addLineAtPrice(article, app.getDate(), price);
        }else{
            sales.addLine(article, 1.0, price, "", 0, priceList, 0, 0);
            if (linesAdapter!=null) {
                linesAdapter.notifyDataSetChanged();
            }else{
                Log.d(PartnerSalesPanel.class.getName(), "adapter null, create new one");
                linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
                if (app.isUseBluetoothPrinter()) {
                    linesAdapter.setCostVisible(true);
                } else {
                    linesAdapter.setCostVisible(false);
                }
                if (app.isOfflineMode()){
                    linesAdapter.setNoteVisible(true);
                }else{
                    linesAdapter.setNoteVisible(false);
                }
                linesList.setAdapter(linesAdapter);
            }
            // just select the current added/updated line
            linesList.setSelection(linesAdapter.getCount()-1);
            refreshTotals();

            Handler handler = new Handler();
            handler.postDelayed(new ClearNoteRunnable(this),500);
            if (barcodeLayout.getVisibility() == View.VISIBLE) {
                barcodeField.setText("");
                barcodeField.requestFocus();
            }
        }
    }

    /**
     * Opens the line discount dialog for selectedLine; the boolean passed is whether app.hasAction
     * accepts this code, and this fragment receives the line callbacks.
     */
    public void showLineDialog(PriceListDetail priceListDetail, DiscountByQty discByQty, List<DiscountByQtyLine> discountByQtyLines) {
        if(app.hasAction(612)) {
            DiscountDialog discountDialog = new DiscountDialog(getActivity(), app, selectedLine, true, this, priceListDetail, discByQty, discountByQtyLines);
            discountDialog.show();
        } else {
            DiscountDialog discountDialog = new DiscountDialog(getActivity(), app, selectedLine, false, this, priceListDetail, discByQty, discountByQtyLines);
            discountDialog.show();
        }
    }
}
