/*
 * Dialog button handler that empties the panel's current sale: lines, discount total and partner
 * are cleared, the hold number becomes an empty string, and totals are recalculated. When the
 * order banner is visible, the held sale matching the shown date and order title is removed
 * through the callback, and the banner is hidden. The view is refreshed last.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class SaveHoldOnClickListener implements DialogInterface.OnClickListener {

	SaveHoldOnClickListener(SalesPanel panel) {
		this.panel = panel;
	}

	final SalesPanel panel;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.panel.sales.getLines().clear();
		this.panel.sales.setDiscTotal(0d);
		this.panel.discountTotalView.setText(panel.app.getMoneyFormat().format(0));
		this.panel.sales.recalculate();
		this.panel.sales.setPartner(null);
		this.panel.sales.setHoldNo("");
		if (this.panel.orderLayout.getVisibility() == View.VISIBLE) {
			if (this.panel.salesCallback != null) {
				try {
					// The date is parsed back from the date label with the panel's format. A parse
					// or callback failure is logged and shown as a toast, but the banner is still
					// hidden.
					this.panel.salesCallback.removeSalesOnDate(this.panel.dateFormat.parse(
							this.panel.dateView.getText().toString()),
							this.panel.orderTitleView.getText().toString());
				} catch (Exception e) {
					Log.e(SaveHoldOnClickListener.class.getSimpleName(),
							"failed saving hold for sales no " + this.panel.sales.getDocNum(), e);
					Toast.makeText(this.panel.getActivity(),
							"failed saving hold no " + this.panel.sales.getDocNum(),
							Toast.LENGTH_SHORT).show();
				}
			}

			this.panel.orderLayout.setVisibility(View.GONE);
			this.panel.orderTitleView.setText("");
		}
		this.panel.refreshView();
	}

}
