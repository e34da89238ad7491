/*
 * Customer list screen that shows partners of type CUSTOMER in a paged, filterable list and sends
 * a chosen or new customer to the add or edit screen. Two headless fragments do the network work:
 * PartnerFragment loads pages and PriceListFragment fetches price lists. Typing restarts a
 * debounced reload, scrolling asks for the next page, and onResume reloads from page zero. Adding
 * or editing first fetches price lists; onPriceListResult then checks permission and starts the
 * next activity, using addMode and selectedPartner set beforehand. In lookup mode a tapped partner
 * is returned to the caller instead.
 */
package com.rallalin.ireapassistant.partner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.EndlessScrollListener;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceList;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.PartnerFragment;
import com.rallalin.ireapassistant.net.PriceListFragment;
import com.rallalin.ireapassistant.sales.SalesAddActivity;

import java.util.List;

@SuppressLint("NewApi")
public class CustomerActivity extends BaseActivity implements
		View.OnClickListener, PartnerFragment.PartnerCallback, PartnerAdapter.PartnerSelectListener,
		PriceListFragment.PriceListCallbacks {

	/**
	 * Set from the lookup intent extra; it changes both what a tap does and which screen is the Up
	 * parent.
	 */
	private boolean lookupMode = false;

	EditText filterInput;
	PartnerAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Debounce window in milliseconds, shared with FilterTextWatcher and FilterRunnable;
	 * lastFilterTime holds the wall-clock time of the latest text change.
	 */
	long filterDelay = 300;
	long lastFilterTime = 0;
	Handler handler = new Handler();
	private Partner selectedPartner;
	/**
	 * Chooses the screen opened when price lists arrive: true opens add, false opens edit for
	 * selectedPartner.
	 */
	private boolean addMode = true;
	Runnable filterRunnable = new FilterRunnable(this);

	EndlessScrollListener scrollListener;

	private iReapAssistant app;

	private void hideProgress2() {
		progressBar.setVisibility(View.GONE);
	}

	private void showProgress2() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public Intent getParentActivityIntent() {
		Intent intent;

		// In lookup mode, Up returns to the sales entry screen rather than the declared parent.
		if (lookupMode) {
			intent = new Intent(this, SalesAddActivity.class);
		} else {
			intent = super.getParentActivityIntent();
		}

		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_partner_clear:
			// Clearing the text fires the text watcher, which schedules a reload with an empty
			// filter.
			filterInput.setText("");
			break;
		case R.id.button_partner_add:
			Log.d("CustomerActivity", "partner add button clicked");
			// The add screen opens only after the price-list fetch answers in onPriceListResult;
			// if that fragment is absent, nothing happens.
			addMode = true;
			PriceListFragment priceListFrag = (PriceListFragment) getSupportFragmentManager().findFragmentByTag("PriceListFragment");
			if (priceListFrag != null) {
				priceListFrag.fetchPriceList();
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner);

		app = (iReapAssistant) getApplication();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("lookup")) {
				lookupMode = b.getBoolean("lookup", false);
			}
		}

		LinearLayout emptyView = (LinearLayout) findViewById(R.id.layout_partner_empty);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(emptyView);

		// The scroll listener, adapter and filter watcher all reach back into this activity's
		// fields, so they are wired up after the views exist.
		scrollListener = new PartnerScrollListener(this);
		listView.setOnScrollListener(scrollListener);

		adapter = new PartnerAdapter(this, app, this);
		listView.setAdapter(adapter);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		filterInput = (EditText) findViewById(R.id.form_partner_filter);
		filterInput.addTextChangedListener(new FilterTextWatcher(this));

		Button clearFilterButton = (Button) findViewById(R.id.button_partner_clear);
		clearFilterButton.setOnClickListener(this);

		ImageButton addButton = (ImageButton) findViewById(R.id.button_partner_add);
		addButton.setOnClickListener(this);

		// make sure fragment is initialized
		FragmentManager fm = getSupportFragmentManager();
		// These fragments have no view and are found by tag; adding one only when absent avoids a
		// duplicate when the manager has restored it after recreation.
		Fragment fragment = fm.findFragmentByTag("PartnerFragment");
		if (fragment == null) {
			fragment = PartnerFragment.newInstance("PartnerFragment");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(fragment, "PartnerFragment");
			ft.commit();
		}

		// make sure fragment is initialized
		fragment = fm.findFragmentByTag("PriceListFragment");
		if (fragment == null) {
			fragment = PriceListFragment.newInstance("PriceListFragment");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(fragment, "PriceListFragment");
			ft.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new_customer) {
			Log.d("CustomerActivity", "partner add menu clicked");
			addMode = true;
			PriceListFragment priceListFrag = (PriceListFragment) getSupportFragmentManager().findFragmentByTag("PriceListFragment");
			if (priceListFrag != null) {
				priceListFrag.fetchPriceList();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		Log.d(CustomerActivity.class.getName(), "partner activity resumed");
		super.onResume();

		PartnerFragment frag = (PartnerFragment) getSupportFragmentManager().findFragmentByTag("PartnerFragment");
		if (frag != null) {
			// The adapter appends results, so it is emptied and the scroll state reset before page
			// zero is requested with the current filter text.
			adapter.clear();
			scrollListener.resetState();
			frag.loadPartners("CUSTOMER", 0, String.valueOf(filterInput.getText()));
		}
	}

	@Override
	public void onMessage(String message) {
		// Only shows this screen's own progress bar; onPartnersFiltered and onPriceListResult hide
		// it again.
		showProgress2();
	}

	@Override
	public void onPartnerSelected(Partner partner) {
		if (lookupMode) {
			Intent data = getIntent();
			// The partner is returned in the same intent that started this activity, and then the
			// screen closes.
			data.putExtra("partner", partner);
			setResult(RESULT_OK, data);
			finish();
		} else {
			selectedPartner = partner;
			// Edit mode: the edit screen opens once the price lists arrive.
			addMode = false;
			PriceListFragment priceListFrag = (PriceListFragment) getSupportFragmentManager().findFragmentByTag("PriceListFragment");
			if (priceListFrag != null) {
				priceListFrag.fetchPriceList();
			}
		}
	}

	@Override
	public void onPartnersLoaded(ErrorInfo error, List<Partner> partners) {
	}

	@Override
	public void onPartnerPosted(ErrorInfo error, Partner partner) {
	}

	@Override
	public void onPartnerUpdated(ErrorInfo error, Partner partner) {
	}

	@Override
	public void onPartnersFiltered(ErrorInfo error, List<Partner> partners) {
		// Both the base progress indicator and the local bar are hidden, whether the load failed
		// or not.
		hideProgress();

		if (error != null) {
			showErrorDialog("PartnerFragment", error);
		} else {
			// New partners are appended to the current list, which lets scroll paging extend it.
			adapter.addPartners(partners);
		}
		hideProgress2();
	}

	@Override
	public void onPriceListResult(ErrorInfo err, List<PriceList> result) {
		hideProgress();
		if (err != null) {
			showErrorDialog(CustomerActivity.class.getName(), err);
		} else {
			if (addMode) {
				// Action 331 gates adding and 333 gates editing, as checked by app.hasAction;
				// without it a permission message is shown and nothing starts.
				if (app.hasAction(331)) {
					Log.d("CustomerActivity", "launch customer add activity");
					// Price lists, and for edit also the partner, are handed to the next screen
					// through the application object rather than the intent.
					app.setPriceLists(result);
					startActivity(new Intent(this, CustomerAddActivity.class));
				} else {
					DialogUtils.showTitledMessage(getString(R.string.error_permission_title), getString(R.string.error_permission), this);
				}
			} else {
				if (app.hasAction(333)) {
					app.setPartner(selectedPartner);
					app.setPriceLists(result);
					startActivity(new Intent(this, CustomerEditActivity.class));
				} else {
					DialogUtils.showTitledMessage(getString(R.string.error_permission_title), getString(R.string.error_permission), this);
				}
			}
		}
		hideProgress2();
	}

}
