/*
 * Broadcast receiver that shows a print service message to the user. It looks for a "PrintInfo"
 * string extra in the received intent and shows it as a long toast over the sales activity.
 */
package com.rallalin.ireapassistant.sales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

class PrintInfoReceiver2 extends BroadcastReceiver {
    final SalesActivity activity;

    PrintInfoReceiver2(SalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(PrintInfoReceiver2.class.getName(), "print service info received");
        // A null intent, missing extras or a missing key are all ignored silently, with no toast.
        if(intent != null){
            Bundle bundle = intent.getExtras();

            if(bundle != null && bundle.containsKey("PrintInfo")){
                String printInfo = bundle.getString("PrintInfo");
                Toast.makeText(activity, printInfo, Toast.LENGTH_LONG).show();
            }
        }
    }
}
