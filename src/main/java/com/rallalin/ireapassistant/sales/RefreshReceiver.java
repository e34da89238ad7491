/*
 * Broadcast receiver that reloads the sales activity's list whenever a broadcast it is registered
 * for arrives; the intent's content is never read.
 */
package com.rallalin.ireapassistant.sales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RefreshReceiver extends BroadcastReceiver{
    final SalesActivity activity;

    RefreshReceiver(SalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(RefreshReceiver.class.getName(), "refresh received");
        activity.refreshList();
    }
}
