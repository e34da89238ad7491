/*
 * Handles the confirm button of a line-removal dialog: removes the stored line index from the
 * sale, shows a toast, then refreshes the line list and totals.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.widget.Toast;

class LineRemoveListener implements DialogInterface.OnClickListener {

	final SalesLineLongClickListener2 host;
	final int lineIndex;

	LineRemoveListener(SalesLineLongClickListener2 host, int lineIndex) {
		this.host = host;
		this.lineIndex = lineIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.salesPanel.sales.removeLine(this.lineIndex);
		Toast.makeText(host
				.salesPanel.getContext(),
                "Item removed successfully",
				Toast.LENGTH_SHORT)
				.show();

		// create the adapter on first use, otherwise just refresh it
		if (host.salesPanel. linesAdapter == null) {
			// On first use the adapter is built from the panel's app and sale, and its cost and
			// note columns are set before it is attached.
			host.salesPanel.linesAdapter = new SalesLineAdapter(host.salesPanel.getContext(),
					host.salesPanel.app, host.salesPanel.sales);
			// Cost shows only with a Bluetooth printer, and notes only in offline mode.
			if (host.salesPanel.app.isUseBluetoothPrinter()) {
				host.salesPanel.linesAdapter.setCostVisible(true);
			} else {
				host.salesPanel.linesAdapter.setCostVisible(false);
			}
			if (host.salesPanel.app.isOfflineMode()) {
				host.salesPanel.linesAdapter.setNoteVisible(true);
			} else {
				host.salesPanel.linesAdapter.setNoteVisible(false);
			}
			host.salesPanel.linesList.setAdapter(host.salesPanel.linesAdapter);
		} else {
			host.salesPanel.linesAdapter.notifyDataSetChanged();
		}

		// Totals are recomputed after the list update so they match the remaining lines.
		host.salesPanel.updateTotals();
	}

}
