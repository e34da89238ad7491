package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;

/**
 * Opens the total-discount dialog for users holding action 612.
 */
class DiscountClickListener implements View.OnClickListener {
    final HoldableSalesForm controller;

    DiscountClickListener(HoldableSalesForm controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (controller.app.hasAction(612)) {
            new DiscountTotalDialog(controller.e(), controller.app, controller.sales, controller).show();
        } else {
            DialogUtils.showDialog(controller.a(R.string.text_discounttotal_transaction), controller.a(R.string.error_permission), controller.e());
        }
    }
}
