/*
 * Click handler that opens the total-discount dialog for the panel's sales when action 612 is
 * permitted, and otherwise shows a permission error.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;

class DiscountClickListener implements View.OnClickListener {
    final PartnerSalesPanel controller;

    DiscountClickListener(PartnerSalesPanel controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Permission is checked on every press, not once when the listener is created, so a change
        // in the app's actions takes effect on the next tap.
        if (controller.app.hasAction(612)) {
            new DiscountTotalDialog(controller.getActivity(), controller.app, controller.sales, controller).show();
        } else {
            DialogUtils.showDialog(controller.getString(R.string.text_discounttotal_transaction), controller.getString(R.string.error_permission), controller.getActivity());
        }
    }
}
