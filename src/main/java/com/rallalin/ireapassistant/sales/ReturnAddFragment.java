/*
 * Builds and edits a customer return, held by the application as a Sales document whose lines
 * carry negative quantities. Typed, scanned or searched codes go out through the LineAddCallback
 * host, and the articles it sends back pass through the public add methods into addArticle.
 * addArticle either adds a -1 line or lowers an existing line by one. When app.isReady() is true,
 * the host is asked again and answers through addArticleLineWithDiscount or applyQuantityDiscount.
 * Changing the customer walks the lines with lineIndex, sending one GET per line, before the lines
 * may be re-priced; onReturnSaved closes the screen once the return is stored.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.CustomScannerActivity;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.PriceList;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.model.User;
import com.rallalin.ireapassistant.partner.CustomerActivity;
import com.rallalin.ireapassistant.utils.ErrorHandlingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Return cart hosted by ReturnAddActivity: the return sibling of PartnerSalesPanel. Returned
 * articles become negative lines; the customer's prices are applied line by line, and the return
 * is paid back in cash through the LineAddCallback host.
 */
public class ReturnAddFragment extends ErrorHandlingFragment implements SalesSyncCallback, View.OnClickListener {

    /**
     * Tag used when logging the request URLs built in requestArticlePartner.
     */
    static final String TAG = "com.rallalin.ireapassistant.sales.return";

    public iReapAssistant app;
    public Sales sales;
    /**
     * Set in onAttach from the host context; every article, price and discount lookup in this
     * fragment goes out through it.
     */
    public LineAddCallback searchListener;
    EditText barcodeField;
    private ListView linesList;
    private SalesLineAdapter linesAdapter;
    private TextView totalText, totalQtyText, customerText;

    /**
     * The customer picked in the lookup. It becomes the partner of sales only when applyCustomer
     * or applyCustomerPrices accepts it, so until then the two can differ.
     */
    private Partner selectedPartner;
    /**
     * articlePartners[i] belongs to sales line i while lineIndex walks the lines.
     */
    List<ArticlePartner> articlePartners = new ArrayList<>();
    /**
     * Index of the line whose customer price is being requested; requestArticlePartner reads it,
     * so it must be below the line count whenever that runs.
     */
    int lineIndex;
    /**
     * The line being edited; showLineEditDialog and the onLine* callbacks dereference it, so it
     * must be set before any of them runs.
     */
    Sales.Line selectedLine;
    /**
     * Set once a line turns out to be priced by a price list: the customer change must then ask
     * before re-pricing.
     */
    boolean priceListCheckEnabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // LineAddCallback, so this fragment only works inside such a host.
        searchListener = (LineAddCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_add, container, false);
        setHasOptionsMenu(true);
        app = (iReapAssistant) getActivity().getApplication();
        // The document comes from the application rather than from this view, which is why
        // onReturnSaved has to replace it there.
        sales = app.getSales();

        barcodeField = (EditText) view.findViewById(R.id.field_barcode);
        linesList = (ListView) view.findViewById(R.id.sales_lines_list);
        totalText = (TextView) view.findViewById(R.id.form_sales_add_total);
        totalQtyText = (TextView) view.findViewById(R.id.form_sales_add_totqty);
        customerText = (TextView) view.findViewById(R.id.text_customer);
        ((TextView) view.findViewById(R.id.form_sales_add_date)).setText(app.getDateFormat().format(sales.getDocDate()));
        ((TextView) view.findViewById(R.id.form_sales_add_no)).setText(sales.getDocNum());

        linesList.setEmptyView(view.findViewById(R.id.empty));
        linesList.setOnItemClickListener(new SalesLineClickListener(this));
        linesList.setOnItemLongClickListener(new LineLongClickListener(this));
        barcodeField.setOnKeyListener(new EnterKeyListener2(this));
        barcodeField.setOnEditorActionListener(new ImeDoneListener(this));
        view.findViewById(R.id.button_scan).setOnClickListener(this);
        view.findViewById(R.id.button_clear).setOnClickListener(this);
        view.findViewById(R.id.button_sales_customer).setOnClickListener(this);
        view.findViewById(R.id.button_sales_add_paycash).setOnClickListener(this);
        return view;
    }

    /**
     * Redraws the lines, totals and customer from the return held by the application.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so lines changed while another screen was in
        // front are shown.
        linesAdapter = new SalesLineAdapter(getActivity(), app, sales);
        linesList.setAdapter(linesAdapter);
        refreshTotals();
        if (sales.getPartner() != null) {
            customerText.setText(sales.getPartner().getName());
        } else {
            customerText.setText(R.string.text_choose_customer);
        }
    }

    void refreshTotals() {
        // recalculate runs before the totals are read, so they include every line change made
        // since the last call.
        sales.recalculate();
        totalText.setText(app.getMoneyFormat().format(sales.getTotalAmount()));
        totalQtyText.setText("(" + app.getQuantityFormat().format(sales.getTotalQuantity()) + ")");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_scan) {
            com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(getActivity());
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CustomScannerActivity.class);
            integrator.initiateScan();
        } else if (v.getId() == R.id.button_clear) {
            barcodeField.setText("");
            barcodeField.requestFocus();
        } else if (v.getId() == R.id.button_sales_customer) {
            Intent customerIntent = new Intent(getActivity(), CustomerActivity.class);
            customerIntent.putExtra("lookup", true);
            // Request code 1 is the one onActivityResult matches for the customer lookup.
            startActivityForResult(customerIntent, 1);
        } else if (v.getId() == R.id.button_sales_add_paycash) {
            // An empty return is refused before any dialog is shown.
            if (sales.getLines().isEmpty()) {
                Toast.makeText(getActivity(), R.string.error_nosalesline, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.title_dialog_pay_return);
                // Return lines are negative, so the total is negated for display: a total of -45.5
                // is offered as a refund of 45.5.
                builder.setMessage(getString(R.string.return_confirm_refund, app.getCurrency(),
                        app.getMoneyFormat().format(-sales.getTotalAmount())));
                builder.setPositiveButton(R.string.ok, cashRefund());
                builder.setNegativeButton(R.string.cancel, new ReturnNoopListener(this));
                builder.create().show();
            }
        }
    }

    /**
     * The save of the return, paid back in cash: the refund dialog's OK and the save asked for on
     * leaving the screen both run it.
     */
    PaymentConfirmListener cashRefund() {
        // A new PayMethod is built on each call; only its type and name are set.
        PayMethod cash = new PayMethod();
        cash.setType("T");
        cash.setName("CASH");
        return new PaymentConfirmListener(this, cash);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sales_addline) {
            submitSearch();
        }
        // The item still goes to super, so the returned value is the default handling even when a
        // search ran.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enter in the code field. A customer with a price list is asked by item code at its prices;
     * otherwise the text is looked up as code or name and the first match is returned.
     */
    void searchArticle() {
        String code = barcodeField.getText().toString().trim();
        // Only the current customer's price list decides the path; a customer without a price list
        // uses the same lookup as no customer.
        if (sales.getPartner() != null && sales.getPartner().getPriceList() != null) {
            searchListener.addLineByCode(code, sales.getPartner());
        } else {
            searchListener.selectHold(code);
        }
    }

    /**
     * The keyboard's Done and the add-line menu item search as Enter does.
     */
    void submitSearch() {
        searchArticle();
    }

    public void onScanResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that did not come from the scanner, and
        // getContents is null for a cancelled scan; both end without a search.
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            barcodeField.setText(scanResult.getContents());
            searchArticle();
        }
    }

    void hideProgress() {
        // Replies can arrive after the screen has closed.
        if (getActivity() != null) {
            ((ReturnAddActivity) getActivity()).hideProgress();
        }
    }

    // Article results from the host, each with its own field-clearing listeners for the messages.

    public void onBarcodeArticle(Article article) {
        // The two listeners are used only by the message dialog in addArticle: the first for a
        // missing article, the second for a deleted one.
        addArticle(article, null, new ClearBarcodeClickListener(this), new ClearCodeClickListener(this));
    }

    public void onArticleSelected2(Article article) {
        addArticle(article, null, new ClearSerialClickListener(this), new ClearSerialClickListener(this));
    }

    public void setArticlePartner(ArticlePartner articlePartner) {
        // A null ArticlePartner is passed on as a null article, so addArticle shows the not-found
        // message.
        addArticle(articlePartner == null ? null : articlePartner.getArticle(),
                articlePartner == null ? null : articlePartner.getPriceListDetail(),
                new ClearPriceClickListener(this), new ClearQuantityClickListener(this));
    }

    public void scanArticlePartner(ArticlePartner articlePartner) {
        setArticlePartner(articlePartner);
    }

    public void addArticlePartnerLine(ArticlePartner articlePartner) {
        addArticle(articlePartner == null ? null : articlePartner.getArticle(),
                articlePartner == null ? null : articlePartner.getPriceListDetail(),
                new ReturnClearListener(this), new ReturnClearListener(this));
    }

    @Override
    public void onArticleChanged(Article article) {
        // With null listeners, the message's OK button only closes the dialog.
        addArticle(article, null, null, null);
    }

    @Override
    public void onArticlePartnerChanged(ArticlePartner articlePartner) {
        // articlePartner must not be null here, unlike in setArticlePartner, since it is
        // dereferenced directly.
        addArticle(articlePartner.getArticle(), articlePartner.getPriceListDetail(), null, null);
    }

    /**
     * Adds one returned unit at the price-list price when there is one, else at the effective
     * price; an unknown or deleted article shows its message instead.
     */
    private void addArticle(Article article, PriceListDetail priceListDetail,
                            DialogInterface.OnClickListener notFoundListener, DialogInterface.OnClickListener deletedListener) {
        // Missing and deleted articles share one dialog, titled with the text in the code field so
        // the user sees which entry failed.
        if (article == null || article.isDeleted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(barcodeField.getText().toString());
            builder.setMessage(article == null ? R.string.error_article_notfound : R.string.error_article_deleted);
            builder.setNeutralButton("OK", article == null ? notFoundListener : deletedListener);
            builder.create().show();
        } else {
            // The price-list price wins over the effective price: a list price of 8 and an
            // effective price of 9 give a line at 8.
            double price = priceListDetail != null ? priceListDetail.getNormalPrice() : article.getEffectivePrice();
            // Lines are matched on article, price and stage, so the same article at another price
            // starts a separate line; -1 means no match.
            int index = sales.getIndexWithArticlePriceAndStage(article, price);
            if (index == -1) {
                addLine(article, price);
            } else {
                incrementLine(index);
            }
        }
    }

    /**
     * A new line of -1. When quantity discounts are active the host looks them up first and
     * answers through addArticleLineWithDiscount.
     */
    void addLine(Article article, double price) {
        // When app.isReady() is true, no line is added here; the host's answer adds it later
        // through addArticleLineWithDiscount.
        if (app.isReady()) {
            searchListener.addLineByAmount(article, app.getDate(), price);
        } else {
            // Quantity -1 is one returned unit with discount and discount version 0; the
            // customer's price list, if any, is stored on the line.
            sales.addLine(article, -1.0, price, "", 0, partnerPriceList(), 0, 0);
            // The new line is the last one, so the adapter's last position is selected.
            showLine(linesAdapter.getCount() - 1, new CodeFieldResetRunnable(this));
        }
    }

    /**
     * One more unit returned on an existing line; with quantity discounts active the host answers
     * through applyQuantityDiscount.
     */
    void incrementLine(int index) {
        Sales.Line line = sales.getLines().get(index);
        // The quantity is lowered before the host is asked, so a tier lookup sees the new count: a
        // line at -2 becomes -3, and a tier with minimum 3 can then apply.
        line.setQuantity(line.getQuantity() - 1);
        if (app.isReady()) {
            searchListener.addLineByQuantity(line.getArticle(), app.getDate(), index);
        } else {
            showLine(index, new QuantityFieldResetRunnable(this));
        }
    }

    /**
     * Adds one returned unit with the per-unit discount of the first tier that one unit reaches.
     */
    public void addArticleLineWithDiscount(DiscountByQty discByQty, Article article, double price) {
        // With no DiscountByQty, or no tier that one unit reaches, the line gets discount 0 and
        // version 0.
        double disc = 0;
        long discVersion = 0;
        if (discByQty != null) {
            for (DiscountByQtyLine discByQtyLine : discByQty.getLines()) {
                // Only a tier with a minimum of at most 1 fits a single unit, and the first such
                // tier in list order wins, so the order of the tiers decides the discount.
                if (discByQtyLine.getMinQty() <= 1) {
                    discVersion = discByQty.getVersion();
                    // The per-unit discount is based on the normal price of the DiscountByQty
                    // article, not on the price passed in.
                    disc = unitDiscount(discByQty.getArticle().getNormalPrice(), discByQtyLine);
                    break;
                }
            }
        }
        PriceList priceList = partnerPriceList();
        // With a price list the discount is taken as the line total, so it carries the line's sign.
        sales.addLine(article, -1.0, price, "", 0, priceList, priceList != null ? -disc : disc, discVersion);
        showLine(linesAdapter.getCount() - 1, new ArticleFieldResetRunnable(this));
    }

    /**
     * Applies to line index the first quantity tier that its returned quantity reaches; manual
     * ("M") discounts are kept.
     */
    public void applyQuantityDiscount(DiscountByQty discByQty, int index) {
        Sales.Line line = sales.getLines().get(index);
        // A line whose discount type is "M" keeps its discount; getDiscountLineType must return a
        // non-null value for this check.
        if (discByQty != null && !line.getDiscountLineType().equals("M")) {
            for (DiscountByQtyLine discByQtyLine : discByQty.getLines()) {
                // The quantity is negative, so its magnitude is compared: a line at -4 reaches
                // tiers with a minimum of 4 or lower, and the first of those in list order is
                // used.
                if (discByQtyLine.getMinQty() <= Math.abs(line.getQuantity())) {
                    line.setDiscountLineType("Q");
                    line.setDiscountVersion(discByQty.getVersion());
                    // Multiplying by the negative quantity gives a negative line discount: -4
                    // units at 10 percent of 20 give -4 * 2 = -8.
                    line.setDiscount(line.getQuantity() * unitDiscount(line.getPricetype() == 0
                            ? discByQty.getArticle().getNormalPrice() : line.getArticle().getWholesalePrice(), discByQtyLine));
                    break;
                }
            }
        }
        // If no tier matches, the line keeps its old discount and type but is still redrawn.
        showLine(index, new SearchFieldResetRunnable(this));
    }

    private double unitDiscount(double price, DiscountByQtyLine discByQtyLine) {
        // A percentage takes precedence over a fixed amount: 10 percent of a price of 20 gives 2,
        // and only a zero percentage returns the tier's amount.
        if (discByQtyLine.getDiscountPercentage() != 0) {
            return price * discByQtyLine.getDiscountPercentage() / 100;
        }
        return discByQtyLine.getDiscountAmount();
    }

    private PriceList partnerPriceList() {
        // Null when there is no customer or the customer has no price list.
        return sales.getPartner() != null ? sales.getPartner().getPriceList() : null;
    }

    /**
     * Redraws after a line change, selects the line and clears the code field for the next entry.
     */
    private void showLine(int index, Runnable clearField) {
        sales.recalculate();
        linesAdapter.notifyDataSetChanged();
        linesList.setSelection(index);
        refreshTotals();
        // The field is cleared half a second later through a Handler on the calling thread's
        // Looper, so this must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(clearField, 500);
    }

    /**
     * Opens the line editor on the line chosen in the list, with the prices and tiers the host
     * found for the customer.
     */
    public void showLineEditDialog(PriceListDetail priceListDetail, DiscountByQty discByQty, List<DiscountByQtyLine> discountByQtyLines) {
        // The editor shows the returned quantity as a positive count, as SalesLineClickListener does.
        Sales.Line line = new Sales.Line();
        // The dialog gets a copy, so the real line changes only when an onLine* callback runs
        // updateLine.
        line.setArticle(selectedLine.getArticle());
        line.setPrice(selectedLine.getPrice());
        // Negating shows -3 returned units as 3; the discount is negated along with the quantity
        // so the two keep the same sign.
        line.setQuantity(-selectedLine.getQuantity());
        line.setDiscount(-selectedLine.getDiscount());
        line.setNote(selectedLine.getNote());
        line.setPricetype(selectedLine.getPricetype());
        line.setTeam1(selectedLine.getTeam1());
        line.setTeam2(selectedLine.getTeam2());
        line.setPriceList(selectedLine.getPriceList());
        line.setDiscountLineType(selectedLine.getDiscountLineType());
        // The fragment itself is passed as the listener and receives the editor's results through
        // the onLine* callbacks.
        new DiscountDialog(getActivity(), app, line, app.hasAction(612), this, priceListDetail, discByQty, discountByQtyLines).show();
    }

    // The line editor's results. It edits the returned count as a positive number; the line keeps
    // it negative.

    @Override
    public void onLineUpdated(double price, double newPrice, double quantity, int i, String note, User team1, User team2, String discType, long discVersion) {
        updateLine(newPrice, price, quantity, i, note, team1, team2, discType, discVersion);
    }

    @Override
    public void onLineAdded(double price, double quantity, int i, String note, User team1, User team2, String discType, long discVersion) {
        // An added line always gets price type 0, with the selected line's current price as the
        // line price; the index argument is not used.
        updateLine(selectedLine.getPrice(), price, quantity, 0, note, team1, team2, discType, discVersion);
    }

    @Override
    public void onLineChanged(double price, double quantity, int i, String note, User team1, User team2, String discType, long discVersion) {
        // Price type 0 takes the article's normal price as the line price; any other value takes
        // its wholesale price.
        updateLine(i == 0 ? selectedLine.getArticle().getNormalPrice() : selectedLine.getArticle().getWholesalePrice(),
                price, quantity, i, note, team1, team2, discType, discVersion);
    }

    /**
     * Sets the selected line to -quantity units at linePrice, discounted down to finalPrice.
     */
    private void updateLine(double linePrice, double finalPrice, double quantity, int priceType, String note,
                            User team1, User team2, String discType, long discVersion) {
        // Taking the magnitude first keeps the line negative whichever sign the dialog returns: 3
        // and -3 both become -3.
        double returned = -Math.abs(quantity);
        selectedLine.setQuantity(returned);
        selectedLine.setPrice(linePrice);
        // The discount is the per-unit drop times the negative count: a price of 10 reduced to 8
        // on -3 units gives (10 - 8) * -3 = -6.
        selectedLine.setDiscount((linePrice - finalPrice) * returned);
        selectedLine.setNote(note);
        selectedLine.setPricetype(priceType);
        selectedLine.setTeam1(team1);
        selectedLine.setTeam2(team2);
        selectedLine.setDiscountLineType(discType);
        selectedLine.setDiscountVersion(discVersion);
        linesAdapter.notifyDataSetChanged();
        refreshTotals();
    }

    /**
     * The customer lookup's answer (request 1): an empty return takes the customer at once,
     * otherwise each line is checked against the customer's price list first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lookup started in onClick (code 1) that ends with RESULT_OK (-1) and carries a
        // partner extra is handled; a cancelled lookup changes nothing.
        if (requestCode == 1 && resultCode == -1 && data != null && data.hasExtra("partner")) {
            selectedPartner = (Partner) data.getParcelableExtra("partner");
            // With no lines there is nothing to re-price, so the customer is taken at once.
            if (sales.getLines().isEmpty()) {
                sales.setPartner(selectedPartner);
                customerText.setText(selectedPartner.getName());
            } else {
                // Each walk starts at the first line with the flag cleared, so an earlier walk
                // cannot leave a stale index or answer behind.
                lineIndex = 0;
                priceListCheckEnabled = false;
                applyCustomer();
            }
        }
    }

    /**
     * Walks the lines (lineIndex) asking for each article's price for the new customer, until one
     * is on a price list. Then it asks before re-pricing, or takes the customer as is.
     */
    void applyCustomer() {
        ((ReturnAddActivity) getActivity()).showProgress();
        // While lines remain, one GET without a date is sent for line lineIndex. This method only
        // reads the index, so the walk moves on only if it is advanced between calls.
        if (lineIndex < sales.getLines().size()) {
            requestArticlePartner(false, new ReturnOrderResponseListener(this), new ReturnErrorListener(this));
        } else if (priceListCheckEnabled && (sales.getPartner() == null || sales.getPartner().getId() != selectedPartner.getId())) {
            hideProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_onchange_customer_price_list_title);
            if (sales.getPartner() != null) {
                // The msg2 text names both the old and the new customer; msg1 names only the new
                // one when there was no customer before.
                builder.setMessage(getString(R.string.dialog_onchange_customer_price_list_msg2,
                        sales.getPartner().getName(), selectedPartner.getName()));
            } else {
                builder.setMessage(getString(R.string.dialog_onchange_customer_price_list_msg1, selectedPartner.getName()));
            }
            builder.setPositiveButton(R.string.dialog_onchange_customer_price_list_ok, new ReturnResetListener(this));
            builder.setNegativeButton(R.string.dialog_onchange_customer_price_list_cancel, new ReturnDismissListener(this));
            builder.create().show();
        } else {
            // No line was on a price list, or the customer is unchanged, so the customer is set
            // without touching any line price.
            sales.setPartner(selectedPartner);
            customerText.setText(selectedPartner.getName());
            hideProgress();
        }
    }

    /**
     * Collects each line's prices for the new customer (articlePartners), then re-prices every
     * line from them: the customer's price-list price and quantity tiers.
     */
    void applyCustomerPrices() {
        ((ReturnAddActivity) getActivity()).showProgress();
        // The same lineIndex walk, this time with the date, fills articlePartners; prices are
        // applied only after the last line has been answered.
        if (lineIndex < sales.getLines().size()) {
            requestArticlePartner(true, new ReturnArticleResponseListener(this), new SalesErrorListener(this));
            return;
        }
        sales.setPartner(selectedPartner);
        customerText.setText(selectedPartner.getName());
        // Entries are paired with lines by position, so articlePartners must hold one entry per
        // line, in line order.
        for (int i = 0; i < articlePartners.size(); i++) {
            Sales.Line line = sales.getLines().get(i);
            ArticlePartner articlePartner = articlePartners.get(i);
            double discount = 0; // per unit
            DiscountByQty discountByQty = articlePartner.getDiscountByQty();
            if (discountByQty != null && !line.getDiscountLineType().equals("M")) {
                for (DiscountByQtyLine discByQtyLine : discountByQty.getLines()) {
                    // As in applyQuantityDiscount, the magnitude of the negative quantity is
                    // compared and the first tier it reaches wins.
                    if (discByQtyLine.getMinQty() <= Math.abs(line.getQuantity())) {
                        line.setDiscountLineType("Q");
                        line.setDiscountVersion(discountByQty.getVersion());
                        discount = unitDiscount(discountByQty.getArticle().getNormalPrice(), discByQtyLine);
                        break;
                    }
                }
            }
            // A line that is off the new customer's list and had no list before keeps its price
            // and discount untouched.
            if (articlePartner.getPriceListDetail() != null) {
                line.setPricetype(0);
                line.setPriceList(selectedPartner.getPriceList());
                line.setPrice(articlePartner.getPriceListDetail().getNormalPrice());
                // The tier's per-unit amount times the negative quantity: 2 per unit on -3 units
                // gives -6.
                line.setDiscount(line.getQuantity() * discount);
            } else if (line.getPriceList() != null) {
                // Off the new customer's list: back to the article's own prices.
                line.setPriceList(null);
                line.setPricetype(0);
                line.setPrice(line.getArticle().getNormalPrice());
                // The gap between the normal and effective price is kept as discount, plus any
                // tier: normal 10, effective 9 and a tier of 0.5 on -2 units give -2 * (1 + 0.5) =
                // -3.
                line.setDiscount(line.getQuantity() * ((line.getArticle().getNormalPrice() - line.getArticle().getEffectivePrice()) + discount));
            }
        }
        linesAdapter.notifyDataSetChanged();
        refreshTotals();
        hideProgress();
    }

    /**
     * GET v1/article-partner/{articleId}/{partnerId} for line lineIndex, with the working date
     * when prices are to be applied.
     */
    private void requestArticlePartner(boolean withDate, com.android.volley.Response.Listener<org.json.JSONObject> listener,
                                       com.android.volley.Response.ErrorListener errorListener) {
        // appendPath encodes each value as its own path segment: article 15 and customer 7 add
        // /15/7 to the base path.
        Uri.Builder builder = Uri.parse(AppUtils2.buildUrl(app.getKeyMasterIp(), "v1/article-partner"))
                .buildUpon()
                .appendPath(String.valueOf(sales.getLines().get(lineIndex).getArticle().getId()))
                .appendPath(String.valueOf(selectedPartner.getId()));
        if (withDate) {
            // The date is the application's working date, written in the application's date
            // format.
            builder.appendQueryParameter("date", app.getDateFormat().format(app.getDate()));
        }
        String url = builder.build().toString();
        Log.d(TAG, "find url: " + url);
        VolleyManager.getInstance().addRequest(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    /**
     * The return is stored: the application gets a fresh document and the screen goes back to the
     * sales list.
     */
    public void onReturnSaved(Sales saved) {
        Toast.makeText(getActivity(), R.string.return_saved, Toast.LENGTH_SHORT).show();
        // The application's document is replaced, so the next screen starts an empty return
        // instead of reopening this one.
        app.setSales(new Sales());
        getActivity().finish();
    }

    /**
     * Turns a Volley error into ErrorInfo: code 0 without a response, 1 when the body is not
     * ErrorInfo JSON.
     */
    ErrorInfo parseError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        ErrorInfo errorInfo;
        if (networkResponse != null) {
            try {
                // The body bytes are decoded with the platform's default charset before Gson
                // parses them.
                errorInfo = app.getGson().fromJson(new String(networkResponse.data), ErrorInfo.class);
                // Gson returns null for an empty body, which is sent to the same fallback as a
                // parse failure.
                if (errorInfo == null) {
                    throw new IllegalStateException("empty error body");
                }
            } catch (Exception e) {
                errorInfo = new ErrorInfo();
                errorInfo.setCode(1);
                errorInfo.setUrl("");
                // String.valueOf turns a null message into the text "null", so these fields are
                // never null.
                errorInfo.setExceptionMessage(String.valueOf(error.getMessage()));
                errorInfo.setInternalMessage(String.valueOf(error.getMessage()));
            }
        } else {
            errorInfo = new ErrorInfo();
            // Volley gives no response at all for failures such as a timeout or a lost connection;
            // these become code 0.
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }
        return errorInfo;
    }
}
