/*
 * Billing inventory callback for LoginActivity. It reads the "tas1month" purchase and, when the
 * activity's isOwnedPurchase accepts it, hands it to the VerificationFragment for validation. A
 * null iabHelper on the activity means billing has been torn down, and the result is ignored.
 */
package com.rallalin.ireapassistant;

import android.util.Log;

import com.billing.iab.util.IabHelper;
import com.billing.iab.util.IabResult;
import com.billing.iab.util.Inventory;
import com.billing.iab.util.Purchase;
import com.rallalin.ireapassistant.net.VerificationFragment;

/** Looks for an owned token after the inventory query and sends it for verification. */
class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    final LoginActivity activity;
    InventoryQueryListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(LoginActivity.TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.iabHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            // On failure the error is shown and no verification is attempted.
            activity.showError(LoginActivity.TAG, "Failed to query inventory: " + result);
            return;
        }

        Log.d(LoginActivity.TAG, "Query inventory was successful.");

        // Do we own the token?
        Purchase premiumPurchase = inventory.getPurchase("tas1month");
        // A purchase record alone is not enough; the activity's isOwnedPurchase decides whether it
        // counts.
        boolean tokenPurchased = (premiumPurchase != null && activity.isOwnedPurchase(premiumPurchase));
        if (tokenPurchased) {
            Log.d(LoginActivity.TAG, "We have token");

            Log.d(LoginActivity.TAG, "verifying in app purchase, when login");
            VerificationFragment vf = (VerificationFragment) activity.getSupportFragmentManager().findFragmentByTag("VerificationFragment");
            // If no fragment is registered under "VerificationFragment", the purchase is not
            // validated on this pass.
            if (vf != null) vf.validatePurchase(premiumPurchase);
        } else {
            Log.d(LoginActivity.TAG, "We don't have any token");
        }
    }
}
