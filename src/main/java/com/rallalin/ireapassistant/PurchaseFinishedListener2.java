/*
 * Handles the end of the in-app purchase flow for the login activity. A result must pass three
 * checks in order: the activity's helper still exists, the result is not a failure, and the
 * activity's isOwnedPurchase accepts the purchase. Failing either of the last two shows the same
 * purchase-error alert. Only a "tas1month" purchase then goes to the VerificationFragment for
 * validation.
 */
package com.rallalin.ireapassistant;

import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.net.VerificationFragment;

class PurchaseFinishedListener2 implements com.billing.iab.util.IabHelper.OnIabPurchaseFinishedListener {
	
	final LoginActivity activity;
	
	PurchaseFinishedListener2(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabPurchaseFinished(com.billing.iab.util.IabResult result, com.billing.iab.util.Purchase purchase) {
        Log.d(LoginActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // With the helper cleared, the method returns without any alert.
        if (activity.iabHelper == null) return;

        if (result.isFailure()) {
        	activity.showAlert(LoginActivity.TAG, activity.getString(R.string.error_purchase));
        	Log.e(LoginActivity.TAG, "error purchase: " + result);
        	return;
        }
        // Rejected purchases stop here and never reach validation.
        if (!activity.isOwnedPurchase(purchase)) {
        	activity.showAlert(LoginActivity.TAG, activity.getString(R.string.error_purchase));
        	Log.e(LoginActivity.TAG, "Purchase error, authenticity verification failed.");
        	return;
        }

        Log.d(LoginActivity.TAG, "Purchase successful.");

        if (purchase.getSku().equals("tas1month")) {
        	Log.d(LoginActivity.TAG, "verifying in app purchase");
        	VerificationFragment vf = (VerificationFragment)activity.getSupportFragmentManager().findFragmentByTag("VerificationFragment");
        	// With no fragment under that tag, the purchase is neither validated nor announced
        	// with the wait toast.
        	if (vf != null) {
        		vf.validatePurchase(purchase);
        		Toast.makeText(activity, "Please wait ...", Toast.LENGTH_LONG).show();
        	}
        } else {
        	// Other item ids are only logged.
        	Log.d(LoginActivity.TAG, "wrong purchase: " + purchase.getSku());
        }
    }

};
