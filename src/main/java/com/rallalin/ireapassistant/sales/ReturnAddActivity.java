/*
 * Runs the screen for entering a return: it adds a ReturnAddFragment under the tag "ChildFragment"
 * and six headless data fragments, each under its own tag, then acts as the go-between for them.
 * The child fragment asks for work through the LineAddCallback methods and selectHold, which find
 * the matching data fragment by tag and start a load or post. The data fragments answer through
 * the callback methods. Each of those hides the progress shown by onStatus, then either shows an
 * error dialog or passes the result to the child fragment, found again by tag. The application
 * field is set in onCreate, and saveSales relies on it.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.ArticleFragment;
import com.rallalin.ireapassistant.net.ArticlePartnerFragment;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.DateFormatFragment;
import com.rallalin.ireapassistant.net.DiscountFragment;
import com.rallalin.ireapassistant.net.SalesFragment2;
import com.rallalin.ireapassistant.net.TabletDiscountFragment;

import java.util.Date;
import java.util.List;

/**
 * Activity for adding a return. It hosts the {@link ReturnAddFragment} and the
 * data fragments whose results are forwarded to it.
 */
public class ReturnAddActivity extends BaseActivity implements
        ArticleFragment.ArticleCallback,
        SalesFragment2.SalesCallback,
        ArticlePartnerFragment.ArticlePartnerCallbacks,
        DateFormatFragment.DateFormatCallback, TabletDiscountFragment.DiscountListener,
        DiscountFragment.DiscountCallback, LineAddCallback {
    /**
     * Passed to showErrorDialog by every result callback.
     */
    private static final String TAG = ReturnAddActivity.class.getName();
    private iReapAssistant application;
    /**
     * The child fragment is added under this tag in onCreate, and every forward to it looks it up
     * by the same string, so the two must stay equal.
     */
    private final String childFragmentTag = "ChildFragment";

    /**
     * Handles the request by loading products with the filter.
     */
    @Override
    public void selectHold(String filter) {
        // If the article fragment is not attached yet, the filter request is silently dropped.
        ArticleFragment fragment = (ArticleFragment)
                getSupportFragmentManager().findFragmentByTag("ArticleFragment");
        if (fragment != null) {
            fragment.loadArticles(filter);
        }
    }

    /**
     * Forwards activity results other than request code 1 to the child fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(ReturnAddActivity.class.getName(), "requestCode: " + requestCode);
        Log.d(ReturnAddActivity.class.getName(), "resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is left to the superclass alone, and every other code is handed to the
        // child fragment as a scan result.
        if (requestCode != 1) {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.onScanResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Shares its pattern with the other result callbacks: hide progress first so the spinner is
     * cleared on both the error path and the success path, then forward to addArticlePartnerLine.
     */
    @Override
    public void onArticlePartnerFetched(ErrorInfo error, ArticlePartner articlePartner) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.addArticlePartnerLine(articlePartner);
            }
        }
    }

    /**
     * On success the updated article-partner goes to scanArticlePartner rather than being added as
     * a line.
     */
    @Override
    public void onArticlePartnerUpdated(ErrorInfo error, ArticlePartner articlePartner) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.scanArticlePartner(articlePartner);
            }
        }
    }

    /**
     * On success the fragment only receives the article-partner through setArticlePartner.
     */
    @Override
    public void onArticlePartnerResult(ErrorInfo error, ArticlePartner articlePartner) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.setArticlePartner(articlePartner);
            }
        }
    }

    /**
     * A null or empty list ends with only the progress hidden, and with several matches every
     * article after index 0 is ignored.
     */
    @Override
    public void onArticlesLoaded(ErrorInfo error, List<Article> articles) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            // Only the first article found is used
            if (articles != null && !articles.isEmpty()) {
                ReturnAddFragment fragment = (ReturnAddFragment)
                        getSupportFragmentManager().findFragmentByTag(childFragmentTag);
                if (fragment != null) {
                    fragment.onArticleSelected2(articles.get(0));
                }
            }
        }
    }

    /**
     * The article is passed on to onBarcodeArticle without a null check.
     */
    @Override
    public void onArticleLoaded(ErrorInfo error, Article article) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.onBarcodeArticle(article);
            }
        }
    }

    /**
     * On success the processed sale goes to onReturnSaved.
     */
    @Override
    public void onSaleProcessed(ErrorInfo error, Sales sales) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                fragment.onReturnSaved(sales);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Check for unfinished changes when exiting
        iReapAssistant application = (iReapAssistant) getApplication();
        // The warning appears only when the application-wide sale exists and has at least one
        // line; a null sale, null lines or zero lines leave the screen at once.
        if (application.getSales() != null &&
                application.getSales().getLines() != null &&
                application.getSales().getLines().size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.text_sales_exit_warning));
            builder.setTitle(R.string.app_name);
            // The positive and negative listeners both receive this activity.
            builder.setPositiveButton(R.string.ok,
                    new ReturnAddConfirmListener(this));
            builder.setNegativeButton(R.string.cancel,
                    new ReturnAddNoopListener(this));
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Saves the return from the back-press warning: the same cash refund as the fragment's pay
     * button, answered through onSaleProcessed.
     */
    void saveReturnOrder() {
        // The refund listener is called directly with a null dialog and the positive button, as if
        // the user had confirmed, so the result comes back through onSaleProcessed.
        ReturnAddFragment fragment = (ReturnAddFragment)
                getSupportFragmentManager().findFragmentByTag(childFragmentTag);
        if (fragment != null) {
            fragment.cashRefund().onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_add);

        application = (iReapAssistant) getApplication();

        // On recreation the fragment manager restores the child fragment under its tag, so adding
        // it again here would create a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            ReturnAddFragment fragment = new ReturnAddFragment();
            transaction.add(R.id.container, fragment, childFragmentTag);
            transaction.commit();
        }

        // Create the data fragments that are not attached yet
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each data fragment is looked up first so a restored instance is reused. Otherwise it is
        // added without a container id, as a fragment with no view, in its own committed
        // transaction.
        SalesFragment2 salesFragment = (SalesFragment2) fragmentManager.findFragmentByTag("SalesFragment");
        if (salesFragment == null) {
            salesFragment = SalesFragment2.newInstance("SalesFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(salesFragment, "SalesFragment");
            transaction.commit();
        }

        ArticleFragment articleFragment = (ArticleFragment) fragmentManager.findFragmentByTag(
                "ArticleFragment");
        if (articleFragment == null) {
            articleFragment = ArticleFragment.newInstance("ArticleFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(articleFragment, "ArticleFragment");
            transaction.commit();
        }

        ArticlePartnerFragment articlePartnerFragment = (ArticlePartnerFragment)
                fragmentManager.findFragmentByTag("ArticlePartnerFragment");
        if (articlePartnerFragment == null) {
            articlePartnerFragment = ArticlePartnerFragment.newInstance("ArticlePartnerFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(articlePartnerFragment, "ArticlePartnerFragment");
            transaction.commit();
        }

        // This DateFormatFragment is registered under the tag "PriceListDetailFragment", so
        // lookups must use that tag and not the class name.
        DateFormatFragment priceListFragment = (DateFormatFragment)
                fragmentManager.findFragmentByTag("PriceListDetailFragment");
        if (priceListFragment == null) {
            priceListFragment = DateFormatFragment.newInstance("PriceListDetailFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(priceListFragment, "PriceListDetailFragment");
            transaction.commit();
        }

        DiscountFragment discountQtyFragment = (DiscountFragment)
                fragmentManager.findFragmentByTag("DiscountQtyFragment");
        if (discountQtyFragment == null) {
            discountQtyFragment = DiscountFragment.newInstance("DiscountQtyFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(discountQtyFragment, "DiscountQtyFragment");
            transaction.commit();
        }

        TabletDiscountFragment tabletDiscountFragment = (TabletDiscountFragment)
                fragmentManager.findFragmentByTag("TabletDiscountFragment");
        if (tabletDiscountFragment == null) {
            tabletDiscountFragment = TabletDiscountFragment.newInstance("TabletDiscountFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(tabletDiscountFragment, "TabletDiscountFragment");
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.return_add, menu);
        return true;
    }

    /**
     * The add-line item is only logged here, and super's result is returned so the item can reach
     * the fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((iReapAssistant) getApplication()).getSales();
        switch (item.getItemId()) {
            case R.id.action_sales_addline:
                Log.d(ReturnAddActivity.class.getName(), "add line handled by fragment");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Logs the call and keeps the default resume behaviour.
        Log.d(ReturnAddActivity.class.getName(), "Parent onResume called");
        super.onResume();
    }

    /**
     * Required by SalesFragment2.SalesCallback, but single-sale results are ignored on this
     * screen.
     */
    @Override
    public void onSaleResult(ErrorInfo error, Sales sales) {
    }

    /**
     * Sale list results are ignored here.
     */
    @Override
    public void onSalesResult(ErrorInfo error, List<Sales> sales) {
    }

    /**
     * Loading-state changes are ignored, because progress is driven by onStatus and the result
     * callbacks.
     */
    @Override
    public void onLoadingChanged(ErrorInfo error, boolean loading) {
    }

    @Override
    public void saveSales(Sales sales) {
        // Post the sale to the sales fragment for processing
        SalesFragment2 fragment = (SalesFragment2)
                getSupportFragmentManager().findFragmentByTag("SalesFragment");
        // While the sales fragment is busy the save request is dropped, not queued. The reference
        // comes from the application captured in onCreate.
        if (fragment != null && !fragment.isLoading()) {
            fragment.postProcessSale(sales, application.getReference());
        }
    }

    @Override
    public void addLineForPartner(Article article, Date sellDate, Partner partner) {
        TabletDiscountFragment fragment = (TabletDiscountFragment)
                getSupportFragmentManager().findFragmentByTag("TabletDiscountFragment");
        // A request made while a discount load is in progress is dropped.
        if (fragment != null && !fragment.isLoading()) {
            fragment.loadDiscount(article, partner, sellDate);
        }
    }

    @Override
    public void addLineByAmount(Article article, Date saleDate, double amount) {
        // Check if there is discount as a function of money amount.
        // Trigger a discount calculation operation and if there is any
        // discount applicable.
        DiscountFragment fragment = (DiscountFragment)
                getSupportFragmentManager().findFragmentByTag("DiscountQtyFragment");
        if (fragment != null && !fragment.isLoading()) {
            // Operation code 1 means "by amount", so quantity is sent as 0 and the amount as
            // given; for example, an amount of 25.0 is sent as (1, 0, 25.0).
            fragment.loadArticleDiscount(article, saleDate,
                    1, 0, amount);
        }
    }

    @Override
    public void addLineByQuantity(Article article, Date saleDate, int quantity) {
        // Check if there is discount as a function of quantity.
        // Trigger a discount calculation operation and if there is any
        // discount applicable.
        DiscountFragment fragment = (DiscountFragment)
                getSupportFragmentManager().findFragmentByTag("DiscountQtyFragment");
        if (fragment != null && !fragment.isLoading()) {
            // Operation code 2 means "by quantity", so the amount is sent as 0.0; for example, a
            // quantity of 3 is sent as (2, 3, 0.0).
            fragment.loadArticleDiscount(article, saleDate,
                    2, quantity, 0.0);
        }
    }

    @Override
    public void addLineByCode(String code, Partner partner) {
        ArticlePartnerFragment fragment = (ArticlePartnerFragment)
                getSupportFragmentManager().findFragmentByTag("ArticlePartnerFragment");
        if (fragment != null) {
            // The partner id is sent as a string. A null partner would throw here, and unlike the
            // other add-line routes there is no check for a load in progress.
            fragment.fetchArticlePartner(String.valueOf(partner.getId()), code);
        }
    }

    @Override
    public void onStatus(String s) {
        // The status text is ignored, and the shown progress stays up until a result callback
        // hides it.
        showProgress();
    }

    @Override
    public void onDiscountLoaded(ErrorInfo error, PriceListDetail detail, DiscountByQty parent, List<DiscountByQtyLine> lines) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                // On success the price list detail, the parent discount and its lines are handed
                // to the fragment, which opens the line edit dialog.
                fragment.showLineEditDialog(detail, parent, lines);
            }
        }
    }

    @Override
    public void onDiscountLoaded(ErrorInfo error, DiscountByQty discount, int operation,
                                 int quantity, double amount, Article article) {
        hideProgress();
        if (error != null) {
            showErrorDialog(TAG, error);
        } else {
            // Operation 1 adds a line by amount, operation 2 by quantity
            ReturnAddFragment fragment = (ReturnAddFragment)
                    getSupportFragmentManager().findFragmentByTag(childFragmentTag);
            if (fragment != null) {
                // The codes 1 and 2 match those sent by addLineByAmount and addLineByQuantity. Any
                // other value ends with only the progress hidden.
                if (operation == 1) {
                    fragment.addArticleLineWithDiscount(discount, article, amount);
                } else if (operation == 2) {
                    fragment.applyQuantityDiscount(discount, quantity);
                }
            }
        }
    }

}
