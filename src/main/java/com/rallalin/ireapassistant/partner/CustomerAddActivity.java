/*
 * Screen for entering a new customer. A PartnerEntryFragment in the container holds and validates
 * the form, while a headless PartnerFragment under REST_CUSTOMER_FRAGMENT posts the result. The
 * save button and the accept menu item both call submitForm, which debounces and sends a validated
 * partner. onPartnerPosted then shows the duplicate-phone alert, a generic error, or a success
 * message, and clears the form for the next entry.
 */
package com.rallalin.ireapassistant.partner;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.PartnerFragment;

import java.util.List;

public class CustomerAddActivity extends BaseActivity implements PartnerFragment.PartnerCallback {

	private Button saveButton;
	private long lastClickTime = 0;
	private iReapAssistant app;

	/**
	 * Clearing rather than finishing lets several customers be entered in a row.
	 */
	private void resetFragment() {
		PartnerEntryFragment entryFrag = (PartnerEntryFragment) getSupportFragmentManager().findFragmentByTag("CUSTOMER_FRAGMENT");
		if (entryFrag != null) {
			entryFrag.clearForm();
		}
	}

	@Override
	public void onMessage(String message) {
		showProgress();
	}

	@Override
	public void onPartnersLoaded(ErrorInfo error, List<Partner> partners) {
	}

	@Override
	public void onPartnerUpdated(ErrorInfo error, Partner partner) {
	}

	@Override
	public void onPartnerPosted(ErrorInfo error, Partner response) {
		if (error != null) {
			hideProgress();
			// Code 422 with exception message 1000 is shown as the msg_partner_phone_is_existing
			// alert; any other error goes to the generic dialog.
			if (error.getCode() == 422
					&& "1000".equals(error.getExceptionMessage())) {
				showAlert("CustomerAddActivity", getResources().getString(R.string.msg_partner_phone_is_existing));
			} else {
				showErrorDialog("CustomerAddActivity", error);
			}
		} else {
			hideProgress();
			DialogUtils.showMessage(getResources().getString(R.string.success_partner_save,response.getName()),this);
			resetFragment();
		}
	}

	@Override
	public void onPartnersFiltered(ErrorInfo error, List<Partner> partners) {
	}

	public void addPartner(Partner partner) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag("REST_CUSTOMER_FRAGMENT");
		// If the network fragment is not present yet, the partner is silently not sent.
		if (frag != null) {
			PartnerFragment pfrag = (PartnerFragment) frag;
			pfrag.postPartner(partner);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_add);

		app = (iReapAssistant) getApplication();

		saveButton = (Button) findViewById(R.id.button_partner_save);
		saveButton.setText(R.string.button_partner_save);
		saveButton.setOnClickListener(new AddSaveClickListener(this));

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("REST_CUSTOMER_FRAGMENT");
		if (fragment == null) {
			fragment = PartnerFragment.newInstance("REST_CUSTOMER_FRAGMENT");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(fragment, "REST_CUSTOMER_FRAGMENT");
			ft.commit();
		}

		// After recreation the fragment manager restores the entry fragment, so it is added only
		// on a fresh start to avoid a second form.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The first argument is 0 here, where the edit screen passes 1.
			transaction.add(R.id.container, PartnerEntryFragment.newInstance(0, "CUSTOMER"), "CUSTOMER_FRAGMENT");
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_customer_accept) {
			submitForm();
		}
		return super.onOptionsItemSelected(item);
	}

	public void submitForm() {
		// Prevent double clicks
		if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		PartnerEntryFragment fragment = (PartnerEntryFragment) getSupportFragmentManager().findFragmentByTag("CUSTOMER_FRAGMENT");
		if (fragment != null) {
			Partner p = fragment.getValidatedPartner();
			// getValidatedPartner returns null when the form does not pass, and then nothing is
			// posted.
			if (p != null) {
				addPartner(p);
			}
		}
	}
}
