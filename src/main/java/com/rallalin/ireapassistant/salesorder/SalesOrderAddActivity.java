/*
 * Hosts the sales-order entry screen: onCreate adds one SalesOrderAddFragment, whose tag depends
 * on the screen_mode string resource, plus headless loader fragments, each reused by tag when
 * already present. The entry fragment asks for data through the OrderEntryListener methods, which
 * pass the request to the matching loader unless that loader is already busy. Loaders answer
 * through the callback interfaces; each result handler hides progress, shows any error, and
 * otherwise gives the data to the entry fragment for the current screenMode. A save goes through
 * SalesOrderFragment, and on success the app's current order is reset and the order list is shown.
 */
package com.rallalin.ireapassistant.salesorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.SalesOrder;
import com.rallalin.ireapassistant.net.ArticleFragment;
import com.rallalin.ireapassistant.net.ArticlePartnerFragment;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.DiscountFragment;
import com.rallalin.ireapassistant.net.TabletDiscountFragment;
import com.rallalin.ireapassistant.sales.SalesAddActivity;

import java.util.Date;
import java.util.List;

import callback.TaskCallback;

import orderentry.OrderEntryListener;
import orderentry.SalesOrderAddFragment;

public class SalesOrderAddActivity extends BaseActivity implements ArticleFragment.ArticleCallback, ArticlePartnerFragment.ArticlePartnerCallbacks, OrderEntryListener, DiscountFragment.DiscountCallback, TabletDiscountFragment.DiscountListener, TaskCallback, SalesOrderFragment.Listener {

    private static final String TAG = SalesAddActivity.class.getName();
    /**
     * Request codes sent with the permission requests so the result of each request can be told
     * apart.
     */
    private static int BLUETOOTH_REQUEST_CODE = 1, MEDIA_REQUEST_CODE = 2;

    private iReapAssistant app;
    /**
     * screenMode starts as "Normal" and is replaced in onCreate; it decides whether the entry
     * fragment lives under "Multi" or under childFragmentTag.
     */
    private String screenMode = "Normal", childFragmentTag = "ChildFragment";

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so older versions count as
     * granted.
     */
    private boolean hasBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 33 (TIRAMISU) image access needs READ_MEDIA_IMAGES; older versions check
     * READ_EXTERNAL_STORAGE.
     */
    private boolean hasMediaPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestBluetoothConnectPermission() {
        ActivityCompat.requestPermissions(SalesOrderAddActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_REQUEST_CODE);
    }

    /**
     * Asks for the same permission that hasMediaPermission checks on the running API level.
     */
    private void requestMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(SalesOrderAddActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MEDIA_REQUEST_CODE);
        else
            ActivityCompat.requestPermissions(SalesOrderAddActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MEDIA_REQUEST_CODE);
    }

    @Override
    public void onSalesOrderLoaded(ErrorInfo errorInfo, SalesOrder order) {

    }

    @Override
    public void onInfoLoaded(ErrorInfo errorInfo) {

    }

    @Override
    public void onOrdersLoaded(ErrorInfo errorInfo, List<SalesOrder> salesOrders) {

    }

    /**
     * The progress shown by onStatus is hidden first, so it clears on both error and success.
     */
    @Override
    public void onOrderSaved(ErrorInfo errorInfo, SalesOrder order) {
        hideProgress();
        if (errorInfo != null)
            showError(TAG, errorInfo);
        else {
            // start the next order from a blank one
            order = new SalesOrder();
            // The blank order is stored on the application object, so the next entry screen reads
            // an empty order rather than the saved one.
            app.setSalesOrder(order);
            // CLEAR_TOP finishes this screen when SalesOrderListActivity is already below it in
            // the task.
            Intent i = new Intent(SalesOrderAddActivity.this, SalesOrderListActivity.class);
            i.putExtra("Origin", "Sales");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onLoadingChanged(ErrorInfo errorInfo, boolean postingStarted) {

    }

    /**
     * Sent by the ArticlePartnerFragment loader; the result goes to whichever entry fragment
     * matches screenMode and is dropped if that fragment is not found.
     */
    @Override
    public void onArticlePartnerResult(ErrorInfo errorInfo, ArticlePartner articlePartner) {
        hideProgress();
        if (errorInfo != null)
            showError(TAG, errorInfo);
        else {
            if ("Multi".equals(screenMode)) {
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag("Multi");
                if (e != null)
                    e.setArticlePartner(articlePartner);
            } else {
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag(childFragmentTag);
                if (e != null)
                    e.setArticlePartner(articlePartner);
            }
        }
    }

    @Override
    public void onArticlePartnerFetched(ErrorInfo errorInfo, ArticlePartner articlePartner) {

    }

    @Override
    public void onDiscountLoaded(ErrorInfo errorInfo, DiscountByQty discountByQty, int orderType, int itemPosition, double quantity, Article article) {
        // Progress is hidden before the error check, so the indicator clears whatever the outcome.
        hideProgress();
        if (errorInfo != null)
            showError(TAG, errorInfo);
        else {
            if ("Multi".equals(screenMode)) {
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag("Multi");
                if (e != null) {
                    // orderType is the value passed to DiscountFragment.loadArticleDiscount. 1 adds a
                    // new line with the loaded discount, 2 updates the discount of the line at
                    // itemPosition, and any other value is ignored.
                    if (orderType == 1)
                        e.addItem(discountByQty, article, quantity, null);
                    else if (orderType == 2)
                        e.updateItemDiscount(discountByQty, itemPosition);
                }
            } else {
                // Same dispatch as the "Multi" branch, but for the fragment under
                // childFragmentTag.
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag(childFragmentTag);
                if (e != null) {
                    if (orderType == 1)
                        e.addItem(discountByQty, article, quantity, null);
                    else if (orderType == 2)
                        e.updateItemDiscount(discountByQty, itemPosition);
                }
            }
        }
    }

    /**
     * Nothing happens while the order fragment is still busy with an earlier save, or if it is not
     * found; the save is made as the app's current user.
     */
    @Override
    public void onSaveOrder(SalesOrder order) {
        SalesOrderFragment f = (SalesOrderFragment) getSupportFragmentManager().findFragmentByTag("OrderFragment");
        if (f != null)
            if (!f.isLoading())
                f.saveOrder(order, app.getCurrentUser());
    }

    /**
     * The message is ignored; a status report only shows the progress indicator that the result
     * handlers later hide.
     */
    @Override
    public void onStatus(String message) {
        showProgress();
    }

    @Override
    public void onArticlePartnerUpdated(ErrorInfo errorInfo, ArticlePartner articlePartner) {

    }

    @Override
    public void onDiscountByDayRequested(Article article, Date minDate, int day) {

    }

    @Override
    public void onTabletDiscountRequested(Article article, Date minDate, Partner partner) {
        // Goes to the loader tagged "TabletDiscountFragment", not the one kept under
        // "PriceListDetailFragment"; a busy loader drops the request.
        TabletDiscountFragment f = (TabletDiscountFragment) getSupportFragmentManager().findFragmentByTag("TabletDiscountFragment");
        if (f != null)
            if (!f.isLoading())
                f.loadDiscount(article, partner, minDate);
    }

    /**
     * Calls loadArticleDiscount with orderType 1 and itemPosition 0. The answer therefore comes
     * back in the first onDiscountLoaded as orderType 1, which adds a new line. For example,
     * quantity 3 yields addItem(discount, article, 3, null). The priceListDetail argument is not
     * passed on.
     */
    @Override
    public void onDiscountByQtyRequested(Article article, Date minDate, double quantity, PriceListDetail priceListDetail) {
        DiscountFragment f = (DiscountFragment) getSupportFragmentManager().findFragmentByTag("DiscountQtyFragment");
        if (f != null)
            if (!f.isLoading())
                f.loadArticleDiscount(article, minDate, 1, 0, quantity);
    }

    /**
     * This overload delivers a price-list detail with its quantity discount and lines, and hands
     * all three to the entry fragment for the current screenMode.
     */
    @Override
    public void onDiscountLoaded(ErrorInfo errorInfo, PriceListDetail priceListDetail, DiscountByQty discountByQty, List<DiscountByQtyLine> discountByQtyLines) {
        hideProgress();
        if (errorInfo != null)
            showError(TAG, errorInfo);
        else {
            if ("Multi".equals(screenMode)) {
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag("Multi");
                if (e != null)
                    e.setPriceListDetail(priceListDetail, discountByQty, discountByQtyLines);
            } else {
                SalesOrderAddFragment e = (SalesOrderAddFragment) getSupportFragmentManager().findFragmentByTag(childFragmentTag);
                if (e != null)
                    e.setPriceListDetail(priceListDetail, discountByQty, discountByQtyLines);
            }
        }
    }

    @Override
    public void onArticleLoaded(ErrorInfo errorInfo, Article article) {

    }

    @Override
    public void onArticlesLoaded(ErrorInfo errorInfo, List<Article> articles) {

    }

    /**
     * Below API 31 nothing is requested, because the permission does not exist there.
     */
    @Override
    public void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasBluetoothConnectPermission())
                requestBluetoothConnectPermission();
        }
    }

    /**
     * Unlike the Bluetooth check, this may request a permission on any API level, with the
     * permission name chosen in requestMediaPermission.
     */
    @Override
    public void checkMediaPermission() {
        if (!hasMediaPermission())
            requestMediaPermission();
    }

    @Override
    public void onPartnerAction(String action, Partner mPartner) {

    }

    @Override
    public void onAction(String action) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order_add);
        app = (iReapAssistant) getApplication();
        // screenMode must be read before the fragment lookups below, because it selects the tag
        // every later result handler searches for.
        screenMode = getString(R.string.screen_mode);
        // The entry fragment is looked up by tag first, like the loaders below, and added only
        // when the fragment manager has not restored one.
        if ("Multi".equals(screenMode)) {
            if (getSupportFragmentManager().findFragmentByTag("Multi") == null)
                getSupportFragmentManager().beginTransaction().add(R.id.container, new SalesOrderAddFragment(), "Multi").commit();
        } else if (getSupportFragmentManager().findFragmentByTag(childFragmentTag) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SalesOrderAddFragment(), childFragmentTag).commit();

        // headless fragments that do the data loading for this screen
        ArticlePartnerFragment fArticlePartner = (ArticlePartnerFragment) getSupportFragmentManager().findFragmentByTag("ArticlePartnerFragment");
        // Each loader is added only when none exists under its tag, so after the activity is
        // recreated the restored instance is reused instead of a second one being added.
        if (fArticlePartner == null) {
            fArticlePartner = ArticlePartnerFragment.newInstance("ArticlePartnerFragment");
            getSupportFragmentManager().beginTransaction().add(fArticlePartner, "ArticlePartnerFragment").commit();
        }

        ArticleFragment fArticle = (ArticleFragment) getSupportFragmentManager().findFragmentByTag("ArticleFragment");
        if (fArticle == null) {
            fArticle = ArticleFragment.newInstance("ArticleFragment");
            getSupportFragmentManager().beginTransaction().add(fArticle, "ArticleFragment").commit();
        }

        // A second TabletDiscountFragment instance is kept under this tag, separate from the one
        // tagged "TabletDiscountFragment" that onTabletDiscountRequested uses.
        TabletDiscountFragment f = (TabletDiscountFragment) getSupportFragmentManager().findFragmentByTag("PriceListDetailFragment");
        if (f == null) {
            f = TabletDiscountFragment.newInstance("PriceListDetailFragment");
            getSupportFragmentManager().beginTransaction().add(f, "PriceListDetailFragment").commit();
        }

        DiscountFragment fq = (DiscountFragment) getSupportFragmentManager().findFragmentByTag("DiscountQtyFragment");
        if (fq == null) {
            fq = DiscountFragment.newInstance("DiscountQtyFragment");
            getSupportFragmentManager().beginTransaction().add(fq, "DiscountQtyFragment").commit();
        }

        TabletDiscountFragment ft = (TabletDiscountFragment) getSupportFragmentManager().findFragmentByTag("TabletDiscountFragment");
        if (ft == null) {
            ft = TabletDiscountFragment.newInstance("TabletDiscountFragment");
            getSupportFragmentManager().beginTransaction().add(ft, "TabletDiscountFragment").commit();
        }

        // The order fragment tagged "OrderFragment" is the one onSaveOrder looks up to run the
        // save.
        SalesOrderFragment fOrder = (SalesOrderFragment) getSupportFragmentManager().findFragmentByTag("OrderFragment");
        if (fOrder == null) {
            fOrder = SalesOrderFragment.newInstance("OrderFragment");
            getSupportFragmentManager().beginTransaction().add(fOrder, "OrderFragment").commit();
        }
    }
}
