/*
 * Screen for updating the customer chosen on the list; it mirrors the add screen but sends an
 * update. The form is a PartnerEntryFragment created with mode 1, and the headless
 * REST_CUSTOMER_FRAGMENT performs the request. The save button, through EditSaveClickListener, and
 * the accept menu item both require action 332 before calling submitForm. On success a dialog
 * appears whose button closes the screen; on error the duplicate-phone case gets its own alert.
 */
package com.rallalin.ireapassistant.partner;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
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

public class CustomerEditActivity extends BaseActivity implements PartnerFragment.PartnerCallback {
	private Button saveButton;
	private long lastClickTime = 0;
	/**
	 * Package-private so EditSaveClickListener can run the same permission check.
	 */
	iReapAssistant app;

	public void updatePartner(Partner partner) {
		// Does nothing when the network fragment is missing.
		Fragment frag = getSupportFragmentManager().findFragmentByTag("REST_CUSTOMER_FRAGMENT");
		if (frag != null) {
			PartnerFragment pfrag = (PartnerFragment) frag;
			pfrag.updatePartner(partner);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_edit);

		app = (iReapAssistant) getApplication();

		saveButton = (Button) findViewById(R.id.button_partner_save);
		saveButton.setText(R.string.button_partner_update);
		saveButton.setOnClickListener(new EditSaveClickListener(this));

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("REST_CUSTOMER_FRAGMENT");
		if (fragment == null) {
			fragment = PartnerFragment.newInstance("REST_CUSTOMER_FRAGMENT");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(fragment, "REST_CUSTOMER_FRAGMENT");
			ft.commit();
		}

		// Only on a fresh start; after recreation the manager restores the form fragment.
		if (savedInstanceState == null) {
			// Add the PartnerEntryFragment to the container
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.container, PartnerEntryFragment.newInstance(1, "CUSTOMER"),
					"CUSTOMER_FRAGMENT");
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_update_customer_accept) {
			// Same check as EditSaveClickListener, so the menu item and the button behave alike.
			if (app.hasAction(332)) {
				submitForm();
			} else {
				DialogUtils.showTitledMessage(getString(R.string.error_permission_title), getString(R.string.error_permission),
						this);
			}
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
			if (p != null) {
				updatePartner(p);
			}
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
	public void onPartnersFiltered(ErrorInfo error, List<Partner> partners) {
	}

	@Override
	public void onPartnerPosted(ErrorInfo error, Partner partner) {
	}

	@Override
	public void onPartnerUpdated(ErrorInfo error, Partner response) {
		if (error != null) {
			hideProgress();
			// Code 422 with message 1000 maps to the phone-exists alert, as on the add screen.
			if (error.getCode() == 422
					&& "1000".equals(error.getExceptionMessage())) {
				showAlert("CustomerEditActivity", getResources().getString(R.string.msg_partner_phone_is_existing));
			} else {
				showErrorDialog("CustomerEditActivity", error);
			}
		} else {
			hideProgress();
			// With a null response, only the progress is hidden and no confirmation appears.
			if (response != null) {
				Log.v(CustomerEditActivity.class.getName(), "updating partner id: " + response.getId());
				// The dialog's button runs FinishOnClickListener and returns to the list, whose
				// onResume reloads partners.
				DialogUtils.showMessageWithAction(getResources().getString(R.string.success_partner_update,response.getName()), this,
						new FinishOnClickListener(this));
			}

		}
	}
}
