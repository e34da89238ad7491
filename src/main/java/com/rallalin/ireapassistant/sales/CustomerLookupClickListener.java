/*
 * Opens the customer screen in lookup mode when the view is clicked. The intent carries the
 * boolean extra "lookup" set to true and is started from the panel with request code 1, so the
 * result goes back to the panel's own result handling.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Intent;
import android.view.View;

import com.rallalin.ireapassistant.partner.CustomerActivity;

class CustomerLookupClickListener implements View.OnClickListener {
    final PartnerSalesPanel host;

    CustomerLookupClickListener(PartnerSalesPanel panel) {
        host = panel;
    }

    @Override
    public void onClick(View v) {
        Intent customerLookupIntent = new Intent(host.getActivity(),
                CustomerActivity.class);
        customerLookupIntent.putExtra("lookup", true);
        host.startActivityForResult(customerLookupIntent, 1);
    }
}
