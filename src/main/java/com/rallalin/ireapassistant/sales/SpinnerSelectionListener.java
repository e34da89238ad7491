/*
 * Reacts to price-type selections in the discount dialog by storing the chosen index, re-reading
 * and reformatting the quantity field, then recalculating prices through owner.applyPrices.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.AppUtils2;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final DiscountDialog owner;
	/**
	 * Counts every callback, the skipped first one included; it only grows, so each later
	 * selection passes the check.
	 */
	int selectionCount;
	
	SpinnerSelectionListener(DiscountDialog owner)
	{
		this.owner = owner;
		selectionCount = 0;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// the first selection event is skipped
		if(selectionCount >= 1) {
			owner.priceTypeIndex = position;
			
			try {
				String tmp = AppUtils2.localizeDecimal(owner.quantityField.getText().toString());
				owner.quantity = owner.app.parseQuantity(tmp);
			} catch(Exception e) {
				// An empty or unparsable quantity falls back to 1.0, which the next line writes
				// back into the field in the app's quantity format.
				owner.quantity = 1.0;
			}

			owner.quantityField.setText(owner.app.getQuantityFormat().format(owner.quantity));
			owner.applyPrices(owner.quantity, true);
		}	
		
		selectionCount++;
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
