/*
 * Confirms recalling a held order into the current sale. The sale's existing lines are discarded
 * and rebuilt from the hold's lines. The line list is then bound or refreshed, the hold's discount
 * is shown and the totals are recomputed. Finally the hold's customer and document number are
 * copied onto the sale and shown in the order header.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.view.View;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.Sales;

class HoldRecallConfirmListener implements DialogInterface.OnClickListener {

	final SalesAddActivity activity;
	final PartnerSalesPanel fragment;
	final Hold hold;
	
	HoldRecallConfirmListener(SalesAddActivity activity, 
			PartnerSalesPanel fragment, Hold hold) {
		this.activity = activity;
		this.fragment = fragment;
		this.hold = hold;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// replace current lines with the hold's lines
		fragment.sales.getLines().clear();
		
		// Each hold line is wrapped in a new Sales.Line built from it and appended in the hold's
		// order.
		for (int i = 0; i < hold.getLines().size(); i++) {
			Hold.Line holdLine = hold.getLines().get(i);
			Sales.Line line = new Sales.Line(holdLine);
			fragment.sales.addLine(line);
		}
		
		// refresh line list 
		if (fragment.linesAdapter == null) {
			// The adapter is created on the first recall only; later recalls notify the existing
			// adapter, which was built over this same sales object.
			fragment.linesAdapter = new SalesLineAdapter(fragment.getActivity(), fragment.app, fragment.sales);
			// The cost column is shown only when a Bluetooth printer is in use, and the note
			// column only in offline mode.
			if (fragment.app.isUseBluetoothPrinter())
				fragment.linesAdapter.setCostVisible(true);
			else
				fragment.linesAdapter.setCostVisible(false);
			
			if (fragment.app.isOfflineMode()) {
				fragment.linesAdapter.setNoteVisible(true);
			} else {
				fragment.linesAdapter.setNoteVisible(false);
			}
			
			fragment.linesList.setAdapter(fragment.linesAdapter);
		} else {
			fragment.linesAdapter.notifyDataSetChanged();
		}
		
		// update totals
		fragment.discountTotalText.setText(activity.app.getMoneyFormat().format(hold.getDiscTotal()));
		fragment.refreshTotals();
		
		// display the hold's customer if available
		Partner partner = hold.getPartner();
		// A null partner is stored as is and shows the choose-customer prompt instead of a name.
		fragment.sales.setPartner(partner);
		if (partner != null) {
			fragment.customerText.setText(partner.getName());
		} else {
			fragment.customerText.setText(R.string.text_choose_customer);
		}
		// The hold's document number becomes the sale's hold number and the order title, and the
		// order header is made visible.
		fragment.sales.setHoldNo(hold.getDocNum());
		fragment.orderTitleText.setText(hold.getDocNum());
		fragment.orderLayout.setVisibility(View.VISIBLE);
	}
}
