/*
 * Empties the partner sales panel after confirmation. Lines, partner and hold number are reset,
 * and a loaded hold is removed through the panel's SalesActions listener. The screen is then
 * refreshed via onResume.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class HoldClearListener implements DialogInterface.OnClickListener {

    final PartnerSalesPanel owner;

    HoldClearListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        owner.sales.getLines().clear();
        // Recalculate after clearing so the totals match the now empty line list.
        owner.sales.recalculate();
        owner.sales.setPartner(null);
        owner.sales.setHoldNo("");

        // A visible order layout means a hold is loaded. Its title is the id passed to
        // removeSalesOnDate, so it must be read before the title is cleared below; a date that
        // fails to parse lands in the catch and only shows a toast.
        if(owner.orderLayout.getVisibility() == View.VISIBLE){
            SalesActions listener = owner.listener;
            if(listener != null){
                try {
                    listener.removeSalesOnDate(owner.dateFormat.parse(owner.dateText.getText().toString()), owner.orderTitleText.getText().toString());
                } catch (Exception e) {
                    Log.e(HoldClearListener.class.getSimpleName(), "failed saving hold for sales no " + owner.sales.getDocNum(), e);
                    Toast.makeText(owner.getActivity(), "failed saving hold no " + owner.sales.getDocNum(), Toast.LENGTH_SHORT).show();
                }
            }
            owner.orderLayout.setVisibility(View.GONE);
            owner.orderTitleText.setText("");
        }
        owner.discountTotalText.setText(owner.app.getMoneyFormat().format(0));
        owner.onResume();
    }
}
