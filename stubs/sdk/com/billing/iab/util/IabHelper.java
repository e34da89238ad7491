// Stand-in for the in-app billing helper. There is no store here: setup succeeds, the inventory
// holds no purchase, and every purchase flow ends unpaid.
package com.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory()));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        // Always reports a user-cancelled purchase with a null Purchase; the real helper opens the
        // store's purchase screen instead.
        handler.post(() -> listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "No billing service: not paid."), null));
    }

    /**
     * Both setup and inventory queries always succeed; no purchase is ever found.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(() -> listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku())));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, so no result is ever handled, unlike the real helper, which takes
        // results matching its purchase request code.
        return false;
    }

    public void dispose() {
    }
}
