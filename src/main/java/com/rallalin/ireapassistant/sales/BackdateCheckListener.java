/*
 * Checks the document date and the user's permissions before starting a sale through
 * owner.startSalesFlow(). A document dated on a different day than today needs actions 61 and 611,
 * while a same-day document needs only 61. In either case a backdated document first shows a
 * confirm dialog whose handlers are given this listener, and a missing permission shows an alert
 * instead.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;
import android.widget.Toast;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;

import java.util.Date;

class BackdateCheckListener implements View.OnClickListener{
	final SalesActivity owner;	
	
	BackdateCheckListener(SalesActivity activity) {
		owner = activity;
	}
	
	@Override
	public void onClick(View view) {
		final Date current = new Date();
		
		try {
			// Only the formatted strings are compared, so two dates match whenever
			// owner.dateFormat renders them the same, whatever detail that format leaves out.
			if(!owner.dateFormat.format(current).equals(owner.dateFormat.format(owner.docDate))) {
				if(owner.app.hasAction(61) &&
					owner.app.hasAction(611)) {
					// Confirm transaction date
					if(owner.isBackdated()) {
						AppUtils.showConfirmDialog(owner, 
							owner.getResources().getString(R.string.warning_msg_date), 
							new ConfirmDialogListener(this),
							new NoOpDialogListener2(this));
							
					} else {
						owner.startSalesFlow();
					}
				} else {
					DialogUtils.showAlert(
						owner.getString(R.string.text_backdate_transaction), 
						owner.getString(R.string.error_permission), owner);
				}
			} else {
				if(owner.app.hasAction(61)) {
					// Confirm transaction date
					if(owner.isBackdated()) {
						AppUtils.showConfirmDialog(owner, 
							owner.getResources().getString(R.string.warning_msg_date), 
							new RetryDialogListener(this),
							new DismissDialogListener2(this));
					} else {
						owner.startSalesFlow();
					}
				} else {
					DialogUtils.showAlert(
						owner.getString(R.string.error_permission_title), 
						owner.getString(R.string.error_permission), owner);
				}
			}
			
		} catch(Exception e) {
			// Any exception from the checks or dialogs ends as a short toast, and the sales flow
			// is not started.
			Toast.makeText(owner.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
		}

	}
}
