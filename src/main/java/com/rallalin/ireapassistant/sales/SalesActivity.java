/*
 * Lists the sales documents of one date and starts new sales or return documents. Four headless
 * fragments, each added once under its tag, do the loading and answer through the callback methods
 * here. Starting a document records docType and the app date and loads pay methods; that callback
 * loads discounts, onLoadingChanged fetches the SALES counter, and onCounterResult numbers the
 * document, resets or creates the Sales held by the app and opens the add screen for docType.
 * Resuming, choosing a date and refreshList reload the list for docDate in the current sort order,
 * unless a load is already running.
 */
package com.rallalin.ireapassistant.sales;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.DatePickerFragment;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Counter;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.CounterFragment;
import com.rallalin.ireapassistant.net.DiscountFragment;
import com.rallalin.ireapassistant.net.PayMethodFragment;
import com.rallalin.ireapassistant.net.SalesFragment2;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SalesActivity extends BaseActivity
		implements DatePickerFragment.DateChosenListener, SalesFragment2.SalesCallback,
		CounterFragment.CounterCallbacks, PayMethodFragment.PayMethodCallback,
		DiscountFragment.DiscountCallback {

	static final String TAG = SalesActivity.class.getName();
	/**
	 * Tags let onCreate add each headless fragment only once and let the callbacks and flows find
	 * it again. When a fragment is missing or busy, the calling step does nothing.
	 */
	static String salesFragmentTag = "SalesFragment";
	private static String counterFragmentTag = "CounterFragment";
	private static String payMethodFragmentTag = "PayMethodFragment";
	private static String discountQuantityFragmentTag = "DiscountQuantityFragment";

	private Button setDateButton = null;
	private ImageButton addSalesButton = null;
	private ImageButton addReturnButton = null;
	private TextView dateText = null;
	/**
	 * Day-precision pattern: two dates give equal strings only when they fall on the same calendar
	 * day, which is how the menu actions tell today from another day.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private BroadcastReceiver refreshReceiver;
	private BroadcastReceiver printReceiver;
	/**
	 * Application object shared across screens: it holds the working date, the current Sales, the
	 * pay methods, the reference id and the ready flag, and it answers the permission checks used
	 * by the menu.
	 */
	iReapAssistant app;

	private ListView salesList;
	SalesAdapter adapter;
	private List<Sales> sales = null;
	/**
	 * Date whose documents are listed and which new documents carry; it starts at the app date and
	 * then follows the date picker.
	 */
	Date docDate;
	/**
	 * 0 for a sales document, 1 for a return. The start flows set it, and onCounterResult reads it
	 * to choose the prefix, the type string and the next screen.
	 */
	private int docType = 0;
	ImageView sortIcon;
	/**
	 * Sort order passed to every list load; onCreate sets it to true.
	 */
	boolean ascending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales);

		app = (iReapAssistant) this.getApplication();
		ascending = true;

		docDate = app.getDate();

		dateText = (TextView) findViewById(R.id.sales_list_date);
		dateText.setText(dateFormat.format(docDate));
		this.setDateButton = (Button) this.findViewById(R.id.button_setDate);
		this.setDateButton.setOnClickListener(new SalesDateClickListener(this));

		this.addSalesButton = (ImageButton) this.findViewById(R.id.button_sales_add);
		this.addReturnButton = (ImageButton) this.findViewById(R.id.button_return_add);

		this.addSalesButton.setOnClickListener(new BackdateCheckListener(this));
		this.addReturnButton.setOnClickListener(new BackdateClickListener(this));

		LinearLayout emptyLayout = (LinearLayout) this.findViewById(R.id.salesEmpty);
		this.salesList = (ListView) this.findViewById(R.id.listSales);
		// The empty layout is shown in place of the list while the adapter has no rows.
		this.salesList.setEmptyView(emptyLayout);
		this.salesList.setOnItemClickListener(new SalesItemClickListener(this));
		adapter = new SalesAdapter(this, this.app);
		this.salesList.setAdapter(adapter);

		Bundle extras = this.getIntent().getExtras();
		// The up button is enabled whenever the launching intent carries any extras; the Origin
		// value does not change that.
		if (null != extras) {
			if (extras.containsKey("Origin")) {
				String origin = extras.getString("Origin");
				if ("Sales".equals(origin)) {
				}
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		// Receivers are built here but registered only from onResume to onPause.
		this.refreshReceiver = new RefreshReceiver(this);
		printReceiver = new PrintInfoReceiver2(this);

		// Checking the tag first keeps a recreated activity from adding a second copy of a
		// fragment that the fragment manager has already restored.
		if (this.getSupportFragmentManager().findFragmentByTag(salesFragmentTag) == null) {
			SalesFragment2 salesFragment = SalesFragment2.newInstance(salesFragmentTag);
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(salesFragment, salesFragmentTag);
			fragmentTransaction.commit();
		}
		if (this.getSupportFragmentManager().findFragmentByTag(counterFragmentTag) == null) {
			CounterFragment counterFragment = CounterFragment.newInstance(counterFragmentTag);
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(counterFragment, counterFragmentTag);
			fragmentTransaction.commit();
		}
		if (this.getSupportFragmentManager().findFragmentByTag(payMethodFragmentTag) == null) {
			PayMethodFragment fragment = PayMethodFragment.newInstance(payMethodFragmentTag);
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(fragment, payMethodFragmentTag);
			fragmentTransaction.commit();
		}
		if (this.getSupportFragmentManager().findFragmentByTag(discountQuantityFragmentTag) == null) {
			DiscountFragment fragment = DiscountFragment.newInstance(discountQuantityFragmentTag);
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(fragment, discountQuantityFragmentTag);
			fragmentTransaction.commit();
		}

		sortIcon = (ImageView) this.findViewById(R.id.orderby);
		// ascending was set to true above, so the ascending icon is shown at start;
		// SortToggleListener takes over from there.
		if (ascending) {
			sortIcon.setImageResource(R.drawable.ic_sort_asc);
		} else {
			sortIcon.setImageResource(R.drawable.ic_sort_desc);
		}
		sortIcon.setOnClickListener(new SortToggleListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sales, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dates are compared as yyyy-MM-dd strings, so only the calendar day of docDate against
		// today matters, not the time.
		Date today = new Date();
		switch (item.getItemId()) {
		case R.id.action_add_sales:
			if (app != null) {

				if (!this.dateFormat.format(today).equals(this.dateFormat.format(docDate))) {

					// On another day hasAction must hold for both 61 and 611; on today's date 61
					// alone is enough.
					if (!(app.hasAction(61) && app.hasAction(611))) {
						DialogUtils.showMessage(
								this.getString(R.string.text_backdate_transaction),
								this.getString(R.string.error_permission), this);
					} else {

						// isBackdated looks at the app date, not docDate. When that date is more
						// than six days old, the flow goes to the confirm dialog's listeners
						// instead of starting directly.
						if (this.isBackdated()) {
							AppUtils.showConfirmDialog(this, this
									.getResources().getString(R.string.warning_msg_date),
									new SalesCancelListener(this), new SalesNoopListener(this));
						} else {
							this.startSalesFlow();
						}
					}
				} else {
					if (app.hasAction(61)) {
						if (this.isBackdated()) {
							AppUtils.showConfirmDialog(this, this
									.getResources().getString(R.string.warning_msg_date),
									new ActivityRefreshListener(this), new ActivityNoOpDialogListener(
											this));
						} else {
							this.startSalesFlow();
						}
					} else {
						DialogUtils.showMessage(this.getString(R.string.error_permission_title),
								this.getString(R.string.error_permission), this);
					}
				}
			} else {
				DialogUtils.showMessage(this.getString(R.string.error_permission_title),
						this.getString(R.string.error_permission) + "haha", this);
			}
			break;
		case R.id.action_add_return:

			// Returns repeat the sales checks with their own dialog listeners and end in
			// startReturnFlow instead.
			if (!this.dateFormat.format(today).equals(this.dateFormat.format(docDate))) {

				if (!(app.hasAction(61) && app.hasAction(611))) {
					DialogUtils.showMessage(
							this.getString(R.string.text_backdate_transaction),
							this.getString(R.string.error_permission), this);
				} else {

					if (this.isBackdated()) {
						AppUtils.showConfirmDialog(this, this
								.getResources().getString(R.string.warning_msg_date),
								new SalesDialogPositiveListener(this), new SalesDialogDismissListener(
										this));
					} else {
						this.startReturnFlow();
					}
				}
			} else {
				if (app.hasAction(61)) {
					if (this.isBackdated()) {
						AppUtils.showConfirmDialog(this, this
								.getResources().getString(R.string.warning_msg_date),
								new SalesConfirmListener(this), new DismissDialogListener(this));
					} else {
						this.startReturnFlow();
					}
				} else {
					DialogUtils.showMessage(this.getString(R.string.error_permission_title),
							this.getString(R.string.error_permission), this);
				}
			}
			break;
		default:
			break;
		}

		// Every item, handled above or not, is also passed to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Pairs with registration in onResume, so broadcasts are only handled while the screen is
		// in front.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.printReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshReceiver,
				new IntentFilter("com.rallalin.ireapassistant.REFRESH"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.printReceiver,
				new IntentFilter("com.rallalin.ireapassistant.PrintFilter"));
		// The list reloads on each resume unless a load is running, so documents saved on other
		// screens show up on return.
		SalesFragment2 salesFragment = (SalesFragment2) this.getSupportFragmentManager().findFragmentByTag(salesFragmentTag);
		if ((salesFragment != null) && (!salesFragment.isLoading())) {
			salesFragment.loadSalesByDate(this.docDate, ascending);
		}

		super.onResume();
	}

	@Override
	public void onStatus(String message) {
		// The message argument is ignored; a fixed refresh text is shown instead.
		this.showProgressMessage(this.getString(R.string.text_refresh_wait));
	}

	@Override
	public void onLoadingChanged(ErrorInfo error, boolean isLoading) {
		this.hideProgress();
		if (null == error) {
			// On success the loading flag is passed to the app as its ready state, and then the
			// counter is fetched.
			app.setReady(isLoading);
			CounterFragment counterFragment = (CounterFragment) this.getSupportFragmentManager()
					.findFragmentByTag(counterFragmentTag);
			if ((null != counterFragment) && !counterFragment.isLoading()) {
				// The SALES counter for docDate is fetched for returns too; the result arrives in
				// onCounterResult.
				counterFragment.fetchCounter("SALES", this.docDate);
			}
		} else {
			this.showErrorDialog(TAG, error);
		}
	}

	@Override
	public void onCounterResult(ErrorInfo error, Counter result) {
		Log.d(TAG, "post find executed counter");
		this.hideProgress();
		if (null == error) {

			// docType picks the prefix S or R, the type string SALES or RETURN, and whether
			// SalesAddActivity or ReturnAddActivity opens.
			if (this.docType == 0) {
				String docNo = this.buildDocNumber(result, "S");
				// An existing Sales in the app is reused: its lines, partner, hold number,
				// discount and payment are cleared and its totals recalculated. Otherwise a new
				// one is built and stored in the app.
				if (app.getSales() != null) {
					Sales sales = app.getSales();
					sales.setType("SALES");
					sales.setCreateTime(new Date());
					sales.setDocDate(this.docDate);
					sales.setDocNum(docNo);
					sales.getLines().clear();
					sales.setPartner(null);
					sales.setHoldNo(null);
					sales.setDiscTotal(0.0);
					sales.setPayment(null);
					sales.recalculate();
				} else {
					Sales sales = new Sales();
					sales.setType("SALES");
					sales.setCreateTime(new Date());
					sales.setDocDate(this.docDate);
					sales.setDocNum(docNo);
					sales.setHoldNo(null);
					sales.setDiscTotal(0.0);
					sales.setPayment(null);
					app.setSales(sales);
				}
				// Every new document gets a fresh random reference before the add screen opens.
				app.setReference(UUID.randomUUID().toString());
				Intent intent = new Intent(this, SalesAddActivity.class);
				this.startActivity(intent);
			} else {
				String docNo = this.buildDocNumber(result, "R");
				if (app.getSales() != null) {
					Sales sales = app.getSales();
					sales.setType("RETURN");
					sales.setCreateTime(new Date());
					sales.setDocDate(this.docDate);
					sales.setDocNum(docNo);
					sales.getLines().clear();
					sales.setHoldNo(null);
					sales.setPartner(null);
					sales.setDiscTotal(0.0);
					sales.setPayment(null);
					sales.recalculate();
				} else {
					Sales sales = new Sales();
					sales.setType("RETURN");
					sales.setCreateTime(new Date());
					sales.setDocDate(this.docDate);
					sales.setDocNum(docNo);
					sales.setHoldNo(null);
					sales.setPartner(null);
					sales.setDiscTotal(0.0);
					sales.setPayment(null);
					app.setSales(sales);
				}
				app.setReference(UUID.randomUUID().toString());
				Intent intent = new Intent(this, ReturnAddActivity.class);
				this.startActivity(intent);
			}
		} else {
			this.showErrorDialog(TAG, error);
		}
	}

	/**
	 * Returns the prefix, then the year, a two-digit month, a two-digit day and a three-digit
	 * sequence, all taken from the app date. For example, month 3, day 5 and lastNo 41 give the
	 * prefix, the year, then 0305042. A null counter gives sequence 001.
	 */
	public String buildDocNumber(Counter counter, String prefix) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(app.getDate());
		int year = cal.get(Calendar.YEAR);
		// Calendar months run from 0, hence the + 1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String strMonth = null;
		String strDay = null;
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMaximumIntegerDigits(2);
		formatter.setMinimumIntegerDigits(2);
		strMonth = formatter.format(month);
		strDay = formatter.format(day);
		// The same formatter is reused at a fixed width of three. A next number of 1000 or more
		// keeps only its last three digits, so 1000 becomes 000.
		formatter.setMaximumIntegerDigits(3);
		formatter.setMinimumIntegerDigits(3);
		String code = formatter.format(counter == null ? 1 : (counter.getLastNo() + 1));
		return prefix + year + strMonth + strDay + code;
	}

	@Override
	public void onDateChosen(Date date, final String source) {
		// docDate and the app date change for every source, but only the salesDate source updates
		// the label.
		this.docDate = date;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		if ("salesDate".equals(source)) {
			this.dateText.setText(formater.format(date));
		}
		app.setDate(date);
		SalesFragment2 salesFragment = (SalesFragment2) this.getSupportFragmentManager().findFragmentByTag(
				SalesActivity.salesFragmentTag);
		// The reload is skipped while another is running, so the new date is not listed until a
		// later reload.
		if ((salesFragment != null) && (!salesFragment.isLoading())) {
			salesFragment.loadSalesByDate(this.docDate, ascending);
		}
	}

	@Override
	public void onSalesResult(ErrorInfo error, List<Sales> result) {
		this.hideProgress();
		if (null == error) {
			if (result != null) {
				// A null result without an error leaves the current list in place.
				this.adapter.setSales(result);
			}
		} else {
			this.showErrorDialog(TAG, error);
		}
	}

	@Override
	public void onSaleResult(ErrorInfo error, Sales result) {
		this.hideProgress();
		// A single loaded sale becomes the app's current Sales and opens the view screen with its
		// doc date and origin SALES.
		if (null != error) {
			this.showErrorDialog(TAG, error);
		} else if (null != result) {
			this.app.setSales(result);
			Intent intent = new Intent(this, SalesViewActivity.class);
			intent.putExtra("date", result.getDocDate());
			intent.putExtra("origin", "SALES");
			this.startActivity(intent);
		}
	}

	@Override
	public void onPayMethodsLoaded(ErrorInfo error, List<PayMethod> result) {
		this.hideProgress();
		if (null == error) {
			// Pay methods are stored before discounts are requested for docDate, the next step of
			// the start chain.
			app.setPayMethods(result);
			DiscountFragment fragment = (DiscountFragment) this.getSupportFragmentManager().findFragmentByTag(
					discountQuantityFragmentTag);
			if ((null != fragment) && !fragment.isLoading()) {
				fragment.loadDiscounts(this.docDate);
			}
		} else {
			this.showErrorDialog(TAG, error);
		}
	}

	@Override
	public void onDiscountLoaded(ErrorInfo error, DiscountByQty discountByQty,
			int articleId, int warehouseId, double quantity, Article article) {
	}

	/**
	 * Marks a sales document and copies docDate into the app before loading pay methods. If the
	 * fragment is missing or already loading, nothing starts.
	 */
	final void startSalesFlow() {
		this.docType = 0;
		app.setDate(docDate);
		PayMethodFragment fragment = (PayMethodFragment) this.getSupportFragmentManager().findFragmentByTag(payMethodFragmentTag);
		if (null != fragment && !fragment.isLoading()) {
			fragment.loadPayMethods();
		}

	}

	/**
	 * Reports true only when the app date lies more than six whole days before today. For example,
	 * six days back gives 6 and false, and seven gives true; a later date gives a negative count
	 * and false.
	 */
	final boolean isBackdated() {

		Date lastSync = new Date();
		// Formatting and then parsing drops the time of day, so Days.daysBetween counts calendar
		// days. If parsing fails, the current time stays in place.
		String syncDate = new SimpleDateFormat("yyyy-MM-dd").format(app.getDate());
		try {
			lastSync = new SimpleDateFormat("yyyy-MM-dd").parse(syncDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Date actualDate = new Date();
		String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		try {
			actualDate = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		org.joda.time.LocalDate actual = new org.joda.time.LocalDate(actualDate);
		org.joda.time.LocalDate last = new org.joda.time.LocalDate(lastSync);

		if (org.joda.time.Days.daysBetween(last, actual).getDays() > 6) {
			return true;
		}

		return false;

	}

	/**
	 * Same as startSalesFlow but marks a return, docType 1.
	 */
	final void startReturnFlow() {
		this.docType = 1;
		app.setDate(this.docDate);
		PayMethodFragment fragment = (PayMethodFragment) this.getSupportFragmentManager().findFragmentByTag(payMethodFragmentTag);
		if (null != fragment && !fragment.isLoading()) {
			fragment.loadPayMethods();
		}
	}

	/**
	 * Reloads the list for docDate unless a load is running; a skipped call is not retried.
	 */
	final void refreshList() {
		Log.d(SalesActivity.class.getName(), "refreshing list");

		SalesFragment2 salesFragment = (SalesFragment2) this.getSupportFragmentManager().findFragmentByTag(salesFragmentTag);
		if ((salesFragment != null) && !salesFragment.isLoading()) {
			salesFragment.loadSalesByDate(docDate, ascending);
		}
	}

	@Override
	public void onSaleProcessed(ErrorInfo error, Sales sales) {
	}

}
