/*
 * Consumption callback for LoginActivity. On success it sets a new subscription end date one month
 * out and saves it with saveSubscriptionStatus. It then updates the screen, sends an
 * InAppAssistant record through InAppAssistantFragment and confirms to the user; on failure it
 * shows an error with the order id. The month is added to the stored end date while that day is
 * still in the future, otherwise to now. It relies on the activity's iabHelper, dateFormat, store
 * data and stored end date.
 */
package com.rallalin.ireapassistant;

import android.util.Log;

import com.billing.iab.util.IabHelper;
import com.billing.iab.util.IabResult;
import com.billing.iab.util.Purchase;
import com.rallalin.ireapassistant.model.InAppAssistant;
import com.rallalin.ireapassistant.net.InAppAssistantFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Extends the active period by one month after a token purchase has been consumed. */
class PurchaseFinishedListener implements IabHelper.OnConsumeFinishedListener {
    final LoginActivity activity;
    PurchaseFinishedListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(LoginActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // if we were disposed of in the meantime, quit.
        if (activity.iabHelper == null) return;

        if (result.isSuccess()) {
            Log.d(LoginActivity.TAG, "Consumption successful. add 1 month extended life.");

            // The millisecond timestamp makes each record code unique per store. Company 3 and
            // store 7 give "3-7-" followed by 17 digits.
            SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date now = new Date();
            Date nextActiveUntil;

            String activeUntilStr = activity.getActiveUntil();
            // With no stored end date it stops silently, so nothing is saved, sent or shown even
            // though consumption succeeded.
            if (activeUntilStr == null || activeUntilStr.isEmpty())
                return;

            Date activeUntil = null;
            try {
                // The same dateFormat both parses this value and formats the new one, so the
                // stored format and this format must agree.
                activeUntil = activity.dateFormat.parse(activeUntilStr);
            } catch (ParseException e) {
                Log.e(LoginActivity.TAG, "Invalid active date read from preference, possible fraud attempt");
                activity.showAlert(LoginActivity.TAG, activity.getString(R.string.error_activeuntil_format));
                return;
            }

            InAppAssistant assistant = new InAppAssistant();
            assistant.setCode(String.valueOf(activity.app.getStore().getCompany().getId()) + "-" + String.valueOf(activity.app.getStore().getId()) + "-" + orderDateFormat.format(now));
            assistant.setOrderId(purchase.getOrderId());
            assistant.setPurchaseDate(now);
            assistant.setApplyDate(now);
            assistant.setMobileId(PosSettings.getInstance().getDeviceId());
            assistant.setStoreId(activity.app.getStore().getId());
            assistant.setCompanyId(activity.app.getStore().getCompany().getId());
            Calendar c = Calendar.getInstance();

            // The comparison is by day, so an end date earlier today counts as expired. If the end
            // date is five days ahead, the month is added to that date; if it is today, the month
            // is added to now.
            Calendar today = AppUtils.startOfDay(now);
            Calendar activeUntilDay = AppUtils.startOfDay(activeUntil);

            if (today.getTime().before(activeUntilDay.getTime()))
                c.setTime(activeUntil);
            else
                c.setTime(now);

            // Calendar clamps the day of month, so adding a month to the 31st lands on the last
            // day of a shorter month.
            c.add(Calendar.MONTH, 1);
            nextActiveUntil = c.getTime();
            assistant.setActiveUntil(nextActiveUntil);

            Log.d(LoginActivity.TAG, "save new active until and status to shared preference");
            // The date is saved before the server send, so the local extension stands even if the
            // fragment is missing.
            activity.saveSubscriptionStatus("SUBSCRIBED", activity.dateFormat.format(nextActiveUntil));

            activity.activeDateView.setText(activity.dateFormat.format(nextActiveUntil));
            activity.updateActiveDateColor(nextActiveUntil);

            Log.d(LoginActivity.TAG, "Send purchase information to server");
            InAppAssistantFragment iaaf = (InAppAssistantFragment) activity.getSupportFragmentManager().findFragmentByTag("InAppFragment");
            // The record is sent only if a fragment is registered under "InAppFragment".
            if (iaaf != null) iaaf.sendAssistant(assistant);

            activity.showTitledAlert(LoginActivity.TAG, activity.getString(R.string.purchase_complete_title), activity.getString(R.string.purchase_complete_msg));
        }
        else {
            activity.showAlert(LoginActivity.TAG, activity.getString(R.string.error_purchase) + " Order Id: " + purchase.getOrderId());
        }
    }
}
