/*
 * Item click handler for the sales list that loads the tapped sale into the fragment tagged
 * salesFragmentTag. Action 62 is required; without it a permission error dialog appears instead.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.net.SalesFragment2;

class SalesItemClickListener implements AdapterView.OnItemClickListener {
    final SalesActivity activity;

    SalesItemClickListener(SalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d(SalesActivity.TAG, "view sales position: " + i);

        if (activity.app.hasAction(62)) {
            Log.d(SalesActivity.TAG, "permission 62 granted");
            // The adapter position maps straight to a Sales item, and only that item's document
            // number is passed on.
            Sales sales = (Sales) activity.adapter.getItem(i);

            try {
                SalesFragment2 fragment2 = (SalesFragment2) activity.getSupportFragmentManager().findFragmentByTag(SalesActivity.salesFragmentTag);

                // A tap is dropped if the fragment is absent or still loading, so quick repeated
                // taps cannot start overlapping loads.
                if (fragment2 != null && !fragment2.isLoading()) {
                    fragment2.loadSale(sales.getDocNum());
                }
            } catch (Exception e) {
                // Any exception from the lookup or the load, including a failed cast, is shown as
                // a short toast; String.valueOf turns a null message into the text "null".
                Toast.makeText(activity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }else{
            DialogUtils.showDialog(activity.getString(R.string.error_permission_title), activity.getString(R.string.error_permission), activity);
        }
    }
}
