/*
 * Runs the sales cart screen: it adds a PartnerSalesPanel under the tag "Multi" and six headless
 * loader fragments, then routes the cart's requests to them. Each request finds its loader by tag
 * through idle, which drops the call while that loader is busy. Each loader's answer arrives in a
 * callback here, which hides progress, shows any ErrorInfo and otherwise hands the result to the
 * cart, found again by tag. Holds follow a chain: fetch, lock and save, recall, then load set
 * components line by line before the lines go into the cart. Paying first checks stock shortfalls
 * against the sales policy.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.NegativeStockDialog;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.LineAdapter;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.ArticleFragment;
import com.rallalin.ireapassistant.net.ArticlePartnerFragment;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.BaseFragment;
import com.rallalin.ireapassistant.net.DiscountFragment;
import com.rallalin.ireapassistant.net.OrderFragment;
import com.rallalin.ireapassistant.net.SalesFragment;
import com.rallalin.ireapassistant.net.TabletDiscountFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts the sales cart (PartnerSalesPanel, tag "Multi") and the headless loader fragments. The
 * cart asks through SalesActions; the loaders answer here and the results go back to the cart.
 */
public class SalesAddActivity extends BaseActivity implements SalesActions,
        ArticleFragment.ArticleCallback, ArticlePartnerFragment.ArticlePartnerCallbacks,
        TabletDiscountFragment.DiscountListener, DiscountFragment.DiscountCallback,
        OrderFragment.OrderListener, SalesFragment.SalesCallback {

    private static final String TAG = SalesAddActivity.class.getName();

    iReapAssistant app;
    /**
     * Index of the hold line whose components are being loaded; recallHold skips forward from it,
     * and onHoldRecalled resets it to 0.
     */
    int lineIndex;
    /**
     * Read from R.string.screen_mode. Only the "Multi" cart, PartnerSalesPanel, is built; the
     * other mode's cart (SalesPanel) is left out of the build.
     */
    String screenMode = "Multi", childFragmentTag = "ChildFragment";
    /** A hold chosen while the open one is still being saved; onHoldResult fetches it. */
    Date pendingHoldDate;
    String pendingHoldNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_add);
        app = (iReapAssistant) getApplication();
        screenMode = getString(R.string.screen_mode);
        // Only a fresh start adds the cart; after recreation, the fragment manager brings the old
        // one back under the same tag.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PartnerSalesPanel(), "Multi").commit();

        addLoader(ArticleFragment.newInstance("ArticleFragment"), "ArticleFragment");
        addLoader(ArticlePartnerFragment.newInstance("ArticlePartnerFragment"), "ArticlePartnerFragment");
        addLoader(TabletDiscountFragment.newInstance("TabletDiscountFragment"), "TabletDiscountFragment");
        // DiscountFragment is registered under the tag DiscountQtyFragment, which is the tag
        // addLineAtPrice and addLineWithQuantity look up.
        addLoader(DiscountFragment.newInstance("DiscountQtyFragment"), "DiscountQtyFragment");
        addLoader(OrderFragment.newInstance("OrderFragment"), "OrderFragment");
        addLoader(SalesFragment.newInstance("SalesFragment"), "SalesFragment");
    }

    /**
     * Adds a headless loader unless the fragment manager already restored one under the tag.
     */
    private void addLoader(BaseFragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            getSupportFragmentManager().beginTransaction().add(fragment, tag).commit();
    }

    /**
     * The loader under the tag, or null while it is busy, so a second request is dropped.
     */
    private BaseFragment idle(String tag) {
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // A missing loader is treated the same as a busy one.
        return f != null && !f.isLoading() ? f : null;
    }

    private PartnerSalesPanel cart() {
        // Returns null before the cart is added or after it is removed, so every caller checks the
        // result before using it.
        return (PartnerSalesPanel) getSupportFragmentManager().findFragmentByTag("Multi");
    }

    /** Leaving the cart releases the lock on a recalled hold that is still open. */
    @Override
    public void onBackPressed() {
        // updateHold runs before super, while the cart is still attached.
        if (cart() != null)
            cart().updateHold();
        super.onBackPressed();
    }

    /**
     * The customer lookup (request 1) answers the cart itself; any other result is a scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every code other than 1 is passed to the cart as a possible scan; the cart decides
        // whether it came from the scanner.
        if (requestCode != 1 && cart() != null)
            cart().onScanResult(requestCode, resultCode, data);
    }

    // SalesActions: barcode and search

    @Override
    public void cancelSales(String itemCode) {
        // cancelSales loads one article by code, and its answer arrives in onArticleLoaded.
        ArticleFragment f = (ArticleFragment) idle("ArticleFragment");
        if (f != null)
            f.loadArticle(itemCode);
    }

    @Override
    public void removeSales(String filter) {
        // The filter search is answered in onArticlesLoaded, where only the first match is used.
        ArticleFragment f = (ArticleFragment) idle("ArticleFragment");
        if (f != null)
            f.loadArticles(filter);
    }

    @Override
    public void removeSalesForPartner(String itemCode, Partner partner) {
        ArticlePartnerFragment f = (ArticlePartnerFragment) idle("ArticlePartnerFragment");
        if (f != null)
            f.fetchArticlePartner(String.valueOf(partner.getId()), itemCode);
    }

    @Override
    public void checkPriceForPartner(String itemCode, Partner partner) {
        ArticlePartnerFragment f = (ArticlePartnerFragment) idle("ArticlePartnerFragment");
        if (f != null)
            f.retrieveArticlePartner(String.valueOf(partner.getId()), itemCode);
    }

    // SalesActions: discounts

    @Override
    public void addLineAtPrice(Article article, Date date, double price) {
        DiscountFragment f = (DiscountFragment) idle("DiscountQtyFragment");
        // operation 1 adds a new line at the price
        if (f != null)
            f.loadArticleDiscount(article, date, 1, 0, price);
    }

    @Override
    public void addLineWithQuantity(Article article, Date date, int index) {
        DiscountFragment f = (DiscountFragment) idle("DiscountQtyFragment");
        // operation 2 applies the tier to the line at index
        if (f != null)
            f.loadArticleDiscount(article, date, 2, index, 0.0);
    }

    @Override
    public void addLineForPartner(Article article, Date date, Partner partner) {
        TabletDiscountFragment f = (TabletDiscountFragment) idle("TabletDiscountFragment");
        if (f != null)
            f.loadDiscount(article, partner, date);
    }

    // SalesActions: holds

    @Override
    public void loadHold(Hold hold) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.submitHold(hold);
    }

    @Override
    public void removeHold(Date date, Hold hold) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.updateHold(date, hold);
    }

    @Override
    public void saveHold(Date date, Hold hold) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.recallHold(date, hold);
    }

    @Override
    public void removeSalesByDate(Date date) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.fetchOrdersByDate(date);
    }

    @Override
    public void clearSalesOnDate(Date date, String holdNo) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.fetchHold(date, holdNo);
        else {
            // Only the latest choice is kept; an earlier pending hold is overwritten.
            pendingHoldDate = date;
            pendingHoldNo = holdNo;
        }
    }

    @Override
    public void removeSalesOnDate(Date date, String holdNo) {
        OrderFragment f = (OrderFragment) idle("OrderFragment");
        if (f != null)
            f.deleteHold(date, holdNo);
    }

    // SalesActions: pay

    /**
     * The server expands the sale into the stock it needs; onSalesResult checks it before paying.
     */
    @Override
    public void saveSales(Sales sales, String payment) {
        SalesFragment f = (SalesFragment) idle("SalesFragment");
        if (f != null)
            f.processSales(sales, payment);
    }

    @Override
    public void onSalesResult(ErrorInfo info, List<LineAdapter> items, String payment) {
        // Progress is hidden first, whatever the result.
        hideProgress();
        PartnerSalesPanel cart = cart();
        if (info != null) {
            showErrorDialog(TAG, info);
        } else if (cart != null) {
            // Under any policy other than Block or Warning, payment goes ahead at once even when
            // some lines are short.
            List<LineAdapter> shortLines = new ArrayList<>();
            for (LineAdapter item : items) {
                // Non-stock articles are never short; any other article is short when its stock is
                // below the quantity sold, such as 2 in stock against 5 sold.
                if (!item.getArticle().isNonStock() && item.getArticle().getQuantity() < item.getQuantity())
                    shortLines.add(item);
            }
            // Block (mode 0) has no continue button; Warning (mode 1) continues through onConfirm.
            if (!shortLines.isEmpty() && "Block".equals(app.getSalesPolicy()))
                new NegativeStockDialog(this, app, shortLines, 0, payment, cart).show();
            else if (!shortLines.isEmpty() && "Warning".equals(app.getSalesPolicy()))
                new NegativeStockDialog(this, app, shortLines, 1, payment, cart).show();
            else
                cart.onConfirm(payment);
        }
    }

    // loader results

    @Override
    public void onStatus(String msg) {
        // A status message only turns on the progress indicator; msg itself is not shown.
        showProgress();
    }

    @Override
    public void onArticleLoaded(ErrorInfo errorInfo, Article article) {
        hideProgress();
        if (errorInfo != null)
            showErrorDialog(TAG, errorInfo);
        else if (cart() != null)
            cart().addScannedArticle(article);
    }

    @Override
    public void onArticlesLoaded(ErrorInfo errorInfo, List<Article> articles) {
        hideProgress();
        if (errorInfo != null)
            showErrorDialog(TAG, errorInfo);
        else if (cart() != null)
            // no match opens the lookup
            cart().addSelectedArticle(articles == null || articles.isEmpty() ? null : articles.get(0));
    }

    @Override
    public void onArticlePartnerResult(ErrorInfo errorInfo, ArticlePartner articlePartner) {
        hideProgress();
        if (errorInfo != null)
            showErrorDialog(TAG, errorInfo);
        else if (cart() != null)
            cart().addScannedPartnerArticle(articlePartner);
    }

    @Override
    public void onArticlePartnerFetched(ErrorInfo errorInfo, ArticlePartner articlePartner) {
        hideProgress();
        if (errorInfo != null)
            showErrorDialog(TAG, errorInfo);
        else if (cart() != null)
            cart().addSelectedPartnerArticle(articlePartner);
    }

    @Override
    public void onArticlePartnerUpdated(ErrorInfo errorInfo, ArticlePartner articlePartner) {
    }

    @Override
    public void onDiscountLoaded(ErrorInfo error, PriceListDetail detail, DiscountByQty discount, List<DiscountByQtyLine> lines) {
        hideProgress();
        if (error != null)
            showErrorDialog(TAG, error);
        else if (cart() != null)
            cart().showLineDialog(detail, discount, lines);
    }

    @Override
    public void onDiscountLoaded(ErrorInfo error, DiscountByQty discount, int operation, int index, double price, Article article) {
        hideProgress();
        if (error != null)
            showErrorDialog(TAG, error);
        else if (cart() != null) {
            // The operation codes match those sent by addLineAtPrice (1) and addLineWithQuantity
            // (2); any other value is ignored.
            if (operation == 1)
                cart().addLineWithDiscount(discount, article, price);
            else if (operation == 2)
                cart().applyLineDiscount(discount, index);
        }
    }

    @Override
    public void onLoadingChanged(ErrorInfo error, boolean active) {
    }

    // hold results

    /**
     * The day's holds go to the recall list; with none it shows text_no_holds.
     */
    @Override
    public void onOrdersLoaded(ErrorInfo error, List<Hold> holdList) {
        hideProgress();
        if (error != null)
            showErrorDialog(TAG, error);
        else if (cart() != null)
            new RecallDialog(this, app, holdList, cart()).show();
    }

    /**
     * A saved hold empties the cart as a void does, but the hold itself is kept. A hold chosen
     * while it was being saved is fetched now.
     */
    @Override
    public void onHoldResult(ErrorInfo error, Hold hold) {
        hideProgress();
        // The pending choice is taken and cleared before the retry, so clearSalesOnDate can store
        // it again if the loader is still busy; on an error it is dropped.
        String chosen = pendingHoldNo;
        pendingHoldNo = null;
        if (error != null)
            showErrorDialog(TAG, error);
        else if (cart() != null) {
            cart().orderLayout.setVisibility(View.GONE);
            // HoldClearListener is driven directly with a null dialog, so its positive branch must
            // not use the dialog.
            new HoldClearListener(cart()).onClick(null, DialogInterface.BUTTON_POSITIVE);
            if (chosen != null)
                clearSalesOnDate(pendingHoldDate, chosen);
        }
    }

    @Override
    public void onDeleteResult(ErrorInfo errorInfo) {
        hideProgress();
        if (errorInfo != null)
            showErrorDialog(TAG, errorInfo);
    }

    /**
     * The chosen hold is locked on the server while this cart holds it (cleared by saving it again).
     */
    @Override
    public void onHoldFetched(ErrorInfo error, Hold hold) {
        hideProgress();
        if (error != null)
            showErrorDialog(TAG, error);
        else {
            // Lock 1 is set on the fetched hold before it is handed to saveHold.
            hold.setLock(1);
            saveHold(hold.getDocDate(), hold);
        }
    }

    @Override
    public void onHoldRecalled(ErrorInfo error, Hold hold) {
        hideProgress();
        if (error != null)
            showErrorDialog(TAG, error);
        else {
            // The hold is stored on the application before its lines are processed.
            app.setHold(hold);
            lineIndex = 0;
            recallHold(hold);
        }
    }

    /**
     * Loads the components of each set article from lineIndex on (BomResponseListener moves on to
     * the next line), then puts the hold's lines into the cart.
     */
    void recallHold(Hold hold) {
        // Lines that are not sets need no component request and are skipped: for the lines plain,
        // set, plain, set, the first request is for index 1.
        while (lineIndex < hold.getLines().size() && !hold.getLines().get(lineIndex).getArticle().isSets())
            lineIndex++;
        if (lineIndex < hold.getLines().size()) {
            String url = AppUtils2.buildUrl(app.getKeyMasterIp(),
                    "v1/article/" + hold.getLines().get(lineIndex).getArticle().getId() + "/bom");
            VolleyManager.getInstance().addRequest(new JsonArrayRequest(Request.Method.GET, url, null,
                    new BomResponseListener(this, hold), new HoldSkipErrorListener(this, hold)));
        } else if (cart() != null) {
            // Once no set lines remain, the confirm listener is triggered with a null dialog,
            // which puts the lines into the cart without asking.
            new HoldRecallConfirmListener(this, cart(), hold).onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
