package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

/**
 * Saves the held sale, using the date entered in the dialog as the hold's reference date.
 */
class SaveHoldClickListener implements View.OnClickListener {

    final PartnerSalesPanel holdHost;

    SaveHoldClickListener(final PartnerSalesPanel holdHost) {
        this.holdHost = holdHost;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no listener attached, the click does nothing and shows no message.
            if (this.holdHost.listener != null) {
                // The date text must match dateFormat. A parse error, or any exception thrown by
                // the host, is logged and reported in a toast that shows the document number.
                final Date holdRefDate = this.holdHost.dateFormat.parse(this.holdHost.dateText.getText().toString());
                this.holdHost.listener.removeSalesByDate(holdRefDate);
            }
        } catch (Exception e) {
            Log.e(SaveHoldClickListener.class.getSimpleName(), "failed saving hold for sales no " + this.holdHost.sales.getDocNum(), e);
            Toast.makeText(this.holdHost.getActivity(), "failed saving hold no " + this.holdHost.sales.getDocNum(), Toast.LENGTH_SHORT).show();
        }
    }

}
