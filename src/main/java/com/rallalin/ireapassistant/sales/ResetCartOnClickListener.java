package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

/**
 * Restarts the partner lookup from the first line with an empty result list.
 */
class ResetCartOnClickListener implements DialogInterface.OnClickListener {

	ResetCartOnClickListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.panel.lineIndex = 0;
		this.panel.articlePartners.clear();
		this.panel.applyPartnerPriceList();
	}

}
