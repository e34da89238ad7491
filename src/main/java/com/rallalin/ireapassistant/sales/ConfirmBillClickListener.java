/*
 * Click handler that asks the user to confirm the bill before anything is printed. It builds an
 * AlertDialog titled with the app name. OK goes to ConfirmOkListener, which prints the panel's
 * sales, while Cancel does nothing.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.view.View;

import com.rallalin.ireapassistant.R;

class ConfirmBillClickListener implements View.OnClickListener {
    final PartnerSalesPanel controller;

    ConfirmBillClickListener(PartnerSalesPanel controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // The dialog needs the panel's hosting activity as its context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(controller.getActivity());
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage(R.string.text_confirm_bill);
        alertDialogBuilder.setPositiveButton(R.string.ok, new ConfirmOkListener(this));
        // Both button listeners receive this object so that they can reach the panel.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
