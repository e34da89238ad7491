/*
 * Starts holding the current sale. An empty sale is refused with a toast; otherwise a HoldDialog
 * is opened with the sale's document date and this panel as host. The order title text is passed
 * to the dialog only while the order layout is visible; otherwise null takes its place.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rallalin.ireapassistant.R;

class HoldClickListener implements View.OnClickListener {

    final PartnerSalesPanel holdHost;

    HoldClickListener(final PartnerSalesPanel holdHost) {
        this.holdHost = holdHost;
    }

    @Override
    public void onClick(View v) {
        // With no lines there is nothing to hold, so it returns before logging or opening a
        // dialog.
        if (this.holdHost.sales.getLines().isEmpty()) {
            Toast.makeText(this.holdHost.getActivity(), R.string.error_empty_hold, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(HoldClickListener.class.getSimpleName(), "Holding transaction " + this.holdHost.sales.getDocNum());
        if (this.holdHost.orderLayout.getVisibility() == View.VISIBLE) {
            final HoldDialog holdDialog = new HoldDialog(this.holdHost.getActivity(),
                    this.holdHost.sales.getDocDate(), this.holdHost.orderTitleText.getText().toString(), this.holdHost, this.holdHost.app);
            holdDialog.show();
        } else {
            final HoldDialog holdDialog = new HoldDialog(this.holdHost.getActivity(),
                    this.holdHost.sales.getDocDate(), null, this.holdHost, this.holdHost.app);
            holdDialog.show();
        }
    }

}
