/*
 * Shows sales orders for one chosen date, one page at a time, lets the user re-sort or reload
 * them, and starts the flows for reviewing and adding an order. Fragments found by tag in the
 * fragment manager do the loading and report back through the listener callbacks here. The date,
 * the sort direction and the adapter's rows are shared state. Every reload clears the adapter,
 * resets the scroll listener and asks for page 0. Adding runs as a chain: proceedWithAdd starts a
 * discount load, onLoadingChanged requests the "SO" counter, and onCounterResult builds the order
 * and opens the add screen. Picking a row fetches that order and opens the review screen.
 */
package com.rallalin.ireapassistant.salesorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.DatePickerFragment;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.EndlessScrollListener;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Counter;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.SalesOrder;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.CounterFragment;
import com.rallalin.ireapassistant.net.DiscountFragment;

public class SalesOrderListActivity extends BaseActivity implements SalesOrderAdapter.Listener, SalesOrderFragment.Listener,
        CounterFragment.CounterCallbacks, View.OnClickListener, DatePickerFragment.DateChosenListener, DiscountFragment.DiscountCallback {

    /**
     * Passed to showError as the tag for errors reported by this screen.
     */
    private static final String activityName = SalesOrderListActivity.class.getName();
    private EndlessScrollListener scrollListener;
    private ListView listView;
    private SalesOrderAdapter adapter;
    /**
     * Set true by showLoading and back to false by hideLoading, which runs once a page of orders
     * arrives.
     */
    private boolean loading = false;
    private ProgressBar progressBar;
    private EditText docNumInput, customerInput, dateInput, salesmanInput;
    private TextView dateLabel;
    /**
     * Used only to compare dates at day level in the add flow. Two dates match when their
     * yyyy-MM-dd strings are equal, whatever their time of day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts as now but is replaced by app.getDate() in onCreate. It sets which orders are
     * fetched, the date of a new order and the date used for its counter.
     */
    private Date selectedDate = new Date();
    private LinearLayout filterLayout;
    private ImageView expandIcon, orderByIcon;
    /**
     * Defaults to false, so the list starts in descending order with the matching icon.
     */
    private boolean ascending;

    private BroadcastReceiver refreshReceiver, printReceiver;

    private iReapAssistant app;

    /**
     * The date is stored in the app first because buildDocNum later reads app.getDate() rather
     * than selectedDate. If the discount fragment is missing or busy, the add flow does not start
     * and nothing is shown.
     */
    private void proceedWithAdd() {
        app.setDate(selectedDate);
        DiscountFragment fragment = (DiscountFragment) getSupportFragmentManager().findFragmentByTag("DiscountQuantityFragment");
        if (fragment != null && !fragment.isLoading()) {
            fragment.loadDiscounts(selectedDate);
        }
    }
    private void initViews() {
        // onCreate later points this field at the R.id.listSalesOrder view, and that view gets the
        // adapter.
        listView = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.progressBar);

        docNumInput = findViewById(R.id.docnum);
        View clearDocNum = findViewById(R.id.clear_docnum);
        clearDocNum.setOnClickListener(this);

        customerInput = findViewById(R.id.customer);
        View clearCustomer = findViewById(R.id.clear_customer);
        clearCustomer.setOnClickListener(this);

        dateInput = findViewById(R.id.docdate);
        View chooseDoc = findViewById(R.id.choose_date);
        chooseDoc.setOnClickListener(this);
        View clearDocDate = findViewById(R.id.clear_docdate);
        clearDocDate.setOnClickListener(this);

        salesmanInput = findViewById(R.id.salesman);
        View clearSalesman = findViewById(R.id.clear_salesman);
        clearSalesman.setOnClickListener(this);

        View filter = findViewById(R.id.filter);
        filter.setOnClickListener(this);

        View expandedLayout = findViewById(R.id.expanded);
        expandedLayout.setOnClickListener(this);
        expandIcon = findViewById(R.id.img_expanded);


        filterLayout = findViewById(R.id.layout_filter);
        View addSales = findViewById(R.id.button_sales_order_add);
        addSales.setOnClickListener(this);

        View setDate = findViewById(R.id.button_setDate);
        setDate.setOnClickListener(this);
        dateLabel = findViewById(R.id.sales_list_date);

        orderByIcon = findViewById(R.id.orderby);
        orderByIcon.setOnClickListener(this);
        // When called from onCreate, ascending is still false here, so the descending icon is the
        // one shown.
        if (ascending) {
            orderByIcon.setImageResource(R.drawable.ic_sort_asc);
        } else {
            orderByIcon.setImageResource(R.drawable.ic_sort_desc);
        }

    }

    /**
     * Compares the chosen order date with today, both cut to the day by formatting and re-parsing as
     * yyyy-MM-dd, so the time of day never affects the result. If either parse fails, that side
     * falls back to the current moment with its time still set.
     */
    private boolean isBackdated() {
        Date actualDate = new Date();
        SimpleDateFormat dateFormat21 = new SimpleDateFormat("yyyy-MM-dd");
        String dateActual = dateFormat21.format(selectedDate);
        try {
            actualDate = dateFormat21.parse(dateActual);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Date d1 = new Date();
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = dateFormat2.format(new Date());
        try {
            d1 = dateFormat2.parse(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // more than six days from the chosen date back to today
        return Days.daysBetween(new LocalDate(actualDate), new LocalDate(d1)).getDays() > 6;
    }
    /**
     * Each page holds 20 orders, and page numbers start at 0. If the fragment is missing or
     * isLoading() is true, the spinner stays visible and loading stays true, because nothing ever calls
     * hideLoading.
     */
    private void loadOrders(int page) {
        showLoading();

        SalesOrderFragment fragment = (SalesOrderFragment) getSupportFragmentManager().findFragmentByTag("SalesOrderFragment");
        if (fragment != null && !fragment.isLoading()) {
            // Fetches with the current date and sort direction. The page size is fixed at 20 and
            // the last argument is always passed as true.
            fragment.fetchOrders(selectedDate, ascending, page, 20, true);
        }
    }

    private void hideLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public void onSalesOrderLoaded(ErrorInfo err, SalesOrder o) {
        // Reached after fetchOrder in onOrderSelected. With no error and a null order, nothing
        // happens beyond closing the progress dialog.
        dismissProgress();
        if (err == null) {
            if (o != null) {
                // The order is stored on the app object before the review screen starts.
                app.setSalesOrder(o);
                Intent myIntent = new Intent(this, SalesOrderReviewActivity.class);
                startActivity(myIntent);
            }
        } else showError(activityName, err);
    }
    @Override
    public void onDateChosen(Date d, String tag) {
        if ("salesOrderDate".equals(tag)) {
            selectedDate = d;
            dateInput.setText(app.getDateFormat().format(d));
            dateLabel.setText(app.getDateFormat().format(d));
        }

        // The list is reset and reloaded even when the tag is not "salesOrderDate". In that case
        // selectedDate is unchanged and the same page 0 is fetched again.
        adapter.clearItems();
        scrollListener.resetState();
        loadOrders(0);

    }

    @Override
    public void onOrderSelected(SalesOrder o) {

        // Opening an order requires the permission checked by hasAction; without it only a
        // permission message appears. If the fragment is missing or busy, the tap is ignored.
        if (app.hasAction(62)) {
            try {

                SalesOrderFragment salesOrderFragment = (SalesOrderFragment) getSupportFragmentManager().findFragmentByTag("SalesOrderFragment");
                if (salesOrderFragment != null && !salesOrderFragment.isLoading()) {
                    salesOrderFragment.fetchOrder(o.getDocNum());
                }
            } catch (Exception ex) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing inside the toast call.
                Toast.makeText(this, String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
            }

        } else {
            DialogUtils.showMessage(getString(R.string.error_permission_title), getString(R.string.error_permission), this);

        }
    }
    /**
     * The number is the prefix, four-digit year, two-digit month and day, the current user's id as
     * it is, and a three-digit counter. For example, with month 3, day 7 and a counter whose last
     * number is 41, the month becomes "03", the day "07" and the counter "042". With no counter
     * the count starts at 1, giving "001".
     */
    public String buildDocNum(Counter c, String prefix) {
        // Generate the document number
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(app.getDate());
        int yr = myCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the calendar month.
        int mth = myCal.get(Calendar.MONTH) + 1;
        int day = myCal.get(Calendar.DATE);
        int lastId;

        NumberFormat df = NumberFormat.getIntegerInstance();
        df.setMaximumIntegerDigits(2);
        df.setMinimumIntegerDigits(2);
        NumberFormat df2 = NumberFormat.getIntegerInstance();
        // The limit of three digits drops the leading digits of larger counts, so a last number of
        // 999 gives 1000, which is formatted as "000".
        df2.setMaximumIntegerDigits(3);
        df2.setMinimumIntegerDigits(3);

        if (c != null) {
            lastId = c.getLastNo() + 1;
        } else {
            lastId = 1;
        }
        String docnum_counter = df2.format(lastId);
        return prefix + yr + df.format(mth) + df.format(day) + app.getCurrentUser().getId() + docnum_counter;

    }

    @Override
    public void onOrdersLoaded(ErrorInfo err, List<SalesOrder> d) {
        dismissProgress();
        if (err == null) {
            if (d != null) {
                // New rows are added to the end of the list, so every reload must call clearItems
                // before it asks for page 0. The spinner is hidden only when a list actually came
                // back.
                adapter.addItems(d);
                hideLoading();
            }
        } else showError(activityName, err);
    }

    /**
     * The final step of the add flow, reached from onLoadingChanged. When an order object already
     * exists in the app, it is reset and reused: lines and partner are cleared and totals
     * recalculated so nothing carries over from the previous order.
     */
    @Override
    public void onCounterResult(ErrorInfo err, Counter c) {
        String logMsg = activityName;
        dismissProgress();

        if (err == null) {
            // The "O" prefix is joined to the date stored by proceedWithAdd, not directly to
            // selectedDate.
            String docnum = buildDocNum(c, "O");
            if (app.getSalesOrder() != null) {
                SalesOrder so = app.getSalesOrder();
                so.setType("SALES");
                so.setDiscTotal(0.00);
                so.setCreateTime(new Date());
                so.setDocDate(selectedDate);
                so.setDocNum(docnum);
                // Clearing in place requires getLines() to return a non-null list on the reused
                // order.
                so.getLines().clear();
                so.setPartner(null);
                so.recalculate();

             } else {
                // A new order gets the same header fields but has no lines or partner set here.
                SalesOrder myNewOrder = new SalesOrder();
                myNewOrder.setType("SALES");
                myNewOrder.setCreateTime(new Date());
                myNewOrder.setDocDate(selectedDate);
                myNewOrder.setDocNum(docnum);
                myNewOrder.setDiscTotal(0.00);
                app.setSalesOrder(myNewOrder);
            }

            // Each add flow gets a fresh random reference on the app before the add screen opens.
            app.setReference(UUID.randomUUID().toString());
            Intent myIntent = new Intent(this, SalesOrderAddActivity.class);
            startActivity(myIntent);
        } else showError(logMsg, err);
    }

    @Override
    public void onClick(View view) {
        // Collapsing hides the filters and sets the drop-down icon. Expanding only shows the
        // layout and leaves the icon as it is.
        if (view.getId() == R.id.expanded) {
            if (filterLayout.getVisibility() == View. VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.ic_baseline_arrow_drop_down);
            }
            else filterLayout.setVisibility(View.VISIBLE);

        } else if (view.getId() == R.id.clear_customer) {
            customerInput.setText("");
        } else if (view.getId() ==R.id.clear_docnum) {
            docNumInput.setText("");
        } else if (view.getId() == R.id.clear_salesman) {
            salesmanInput.setText("");
        } else if (view.getId() == R.id.clear_docdate) {
            // The date field is set to "-", not emptied, and selectedDate is not changed.
            dateInput.setText("-");
        } else if (view.getId() == R.id.filter) {
            // Reloads from page 0 using only selectedDate and the sort direction. The text fields
            // are not read.
            adapter.clearItems();
            scrollListener.resetState();
            loadOrders(0);
        }  else if (view.getId() == R.id.choose_date) {
            DatePickerFragment dateFragment = DatePickerFragment.newInstance(selectedDate);
            dateFragment.show(getSupportFragmentManager(), "salesOrderDate");

        } else if (view.getId() == R.id.button_sales_order_add) {
            // A date other than today requires both permissions 61 and 611, and today requires
            // only 61. A date more than six days back asks for confirmation, and the negative
            // button does nothing. For example, a date 8 days back gives 8 > 6 and shows the
            // dialog, while 6 days back goes straight on. A future date gives a negative day count
            // and also goes straight on.
            Date actualDate = new Date();
            String dateActual = dateFormat.format(actualDate);
            String dateNew = dateFormat.format(selectedDate);

            if (!dateActual.equals(dateNew)) {
                if (app.hasAction(61) && (app.hasAction(611))) {
                    if (isBackdated()) {
                        AppUtils.showConfirmDialog(this, getResources().getString(R.string.warning_msg_date), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedWithAdd();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else proceedWithAdd();
                } else  DialogUtils.showMessage(getString(R.string.text_backdate_transaction), getString(R.string.error_permission), this);

            } else {
                if (app.hasAction(61)) {

                    // In this branch the chosen date is today, so isBackdated counts 0 days and
                    // the add always proceeds without the dialog.
                    if (isBackdated()) {
                        AppUtils.showConfirmDialog(this, getResources().getString(R.string.warning_msg_date), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedWithAdd();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else proceedWithAdd();
                } else
                    DialogUtils.showMessage(getString(R.string.error_permission_title), getString(R.string.error_permission), this);
            }


        } else if (view.getId() == R.id.button_setDate) {
            DatePickerFragment dateFragment = DatePickerFragment.newInstance(selectedDate);
            // Opens the same picker with the same tag as the choose_date button, so the result
            // goes to onDateChosen in the same way.
            dateFragment.show(getSupportFragmentManager(), "salesOrderDate");
        } else if (view.getId() == R.id.orderby) {
            // Flips the sort direction and its icon, then reloads from page 0 so rows in the old
            // order are not mixed with rows in the new one.
            if (ascending) {
                ascending= false;
                orderByIcon.setImageResource(R.drawable.ic_sort_desc);
            }
            else  {
                ascending = true;
                orderByIcon.setImageResource(R.drawable.ic_sort_asc);
            }
            adapter.clearItems();
            scrollListener.resetState();
            loadOrders(0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order_list);

        // initViews does not use app, so it can run before app is assigned.
        initViews();
        app = (iReapAssistant) getApplication();
        selectedDate = app.getDate();

        listView = findViewById(R.id.listSalesOrder);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        LinearLayout llEmpty = findViewById(R.id.salesOrderEmpty);
        listView.setEmptyView(llEmpty);

        scrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The page number from the listener is lowered by one, so a listener page of 1
                // asks loadOrders for page 0.
                loadOrders(page - 1);
                return true;
            }
        };

        listView.setOnScrollListener(scrollListener);
        adapter = new SalesOrderAdapter(this, app, this);
        listView.setAdapter(adapter);
        // The text field is set to today while the label shows selectedDate, so the two can show
        // different dates.
        dateInput.setText(app.getDateFormat().format(new Date()));
        dateLabel.setText(app.getDateFormat().format(selectedDate));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // On a refresh broadcast the list restarts from page 0. onResume is then called directly,
        // and it drops both receivers before registering them again.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.clearItems();
                scrollListener.resetState();
                loadOrders(0);
                onResume();

            }
        };

        printReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shows the "PrintInfo" extra as a long toast. Broadcasts without that key are
                // ignored.
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    String printInfo;
                    if ((extras != null) && extras.containsKey("PrintInfo")) {
                        printInfo = extras.getString("PrintInfo");
                        Toast.makeText(SalesOrderListActivity.this, printInfo, Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

        // Each fragment is looked up by tag first, so a recreated activity reuses the one the
        // fragment manager restored instead of adding a second one under the same tag.
        SalesOrderFragment fragment = (SalesOrderFragment) getSupportFragmentManager().findFragmentByTag("SalesOrderFragment");
        //create the fragment if it does not exist
        if (fragment == null) {
            fragment = SalesOrderFragment.newInstance("SalesOrderFragment");
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, "SalesOrderFragment")
                    .commit();
        }

        CounterFragment mFragment = (CounterFragment) getSupportFragmentManager().findFragmentByTag("CounterFragment");
        //create the fragment if it does not exist
        if (mFragment == null) {
            mFragment = CounterFragment.newInstance("CounterFragment");
            getSupportFragmentManager().beginTransaction()
                    .add(mFragment, "CounterFragment")
                    .commit();
        }

        DiscountFragment fragmentDiscQty = (DiscountFragment) getSupportFragmentManager().findFragmentByTag("DiscountQuantityFragment");
        //create the fragment if it does not exist
        if (fragmentDiscQty == null) {
            fragmentDiscQty = DiscountFragment.newInstance("DiscountQuantityFragment");
            getSupportFragmentManager().beginTransaction()
                    .add(fragmentDiscQty, "DiscountQuantityFragment")
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the add action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sales_order_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs the same permission and backdate checks as the add button in onClick. Every item,
        // including this one, then goes on to the superclass.
        if (item.getItemId() == R.id.action_add_sales) {

            Date actualDate = new Date();
            String dateActual = dateFormat.format(actualDate);
            String dateNew = dateFormat.format(selectedDate);

            if (!dateActual.equals(dateNew)) {
                if (app.hasAction(61) && app.hasAction(611)) {
                    if (isBackdated()) {
                        AppUtils.showConfirmDialog(this, getResources().getString(R.string.warning_msg_date), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedWithAdd();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else proceedWithAdd();
                } else  DialogUtils.showMessage(getString(R.string.text_backdate_transaction), getString(R.string.error_permission), this);

            } else {
                if (app.hasAction(61)) {

                    if (isBackdated()) {
                        AppUtils.showConfirmDialog(this, getResources().getString(R.string.warning_msg_date), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedWithAdd();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else proceedWithAdd();
                } else
                    DialogUtils.showMessage(getString(R.string.error_permission_title), getString(R.string.error_permission), this);
            }

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        // The receivers listen only while the screen is in the foreground. Any broadcast sent
        // while it is paused is not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(printReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Unregistering first keeps each receiver registered only once when refreshReceiver calls
        // onResume directly. LocalBroadcastManager ignores an unregister call for a receiver that
        // is not registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(printReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.rallalin.ireapassistant.REFRESH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(printReceiver, new IntentFilter("com.rallalin.ireapassistant.PrintFilter"));
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt every time the screen becomes visible, for example on return from
        // the add or review screen.
        adapter.clearItems();
        scrollListener.resetState();
        loadOrders(0);
    }

    /**
     * Called after the flag request started by proceedWithAdd's discount fetch. It stores the flag
     * and then asks for the "SO" counter, which in turn triggers onCounterResult. A fragment that
     * is missing or reports isLoading() is skipped silently, and the add flow stops there.
     */
    @Override
    public void onLoadingChanged(ErrorInfo err, boolean flag) {
        dismissProgress();

        if (err == null) {
            // The flag is stored on the app before the counter is requested.
            app.setReady(flag);
            CounterFragment mFragment = (CounterFragment) getSupportFragmentManager().findFragmentByTag("CounterFragment");
            if (mFragment != null && !mFragment.isLoading()) {
                // Requests the counter under the key "SO" for selectedDate. onCounterResult turns
                // the counter into the document number.
                mFragment.fetchCounter("SO", selectedDate);
            }
         } else showError(activityName, err);
    }

    @Override
    public void onStatus(String message) {
    }

    @Override
    public void onDiscountLoaded(ErrorInfo e, DiscountByQty dis, int row, int count, double qty, Article widgetArticle) {
    }

    @Override
    public void onOrderSaved(ErrorInfo e, SalesOrder so) {
    }

    @Override
    public void onInfoLoaded(ErrorInfo err) {
    }
}
