/*
 * A long press on a sale line opens a confirmation dialog naming the line number and article; OK
 * hands the position to RemoveLineClickListener, and Cancel uses LineDeleteCancelListener.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class SalesLineLongClickListener implements AdapterView.OnItemLongClickListener {

	final PartnerSalesPanel host;

	SalesLineLongClickListener(PartnerSalesPanel host) {
		super();
		this.host = host;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is used directly as an index into the sale's lines, so the rows must
		// be in the same order as those lines.
		Sales.Line line = (Sales.Line) host.sales.getLines().get(position);

		Log.v(SalesLineLongClickListener.class.getName(), "deleting sales line: "
				+ line.getLineNo());

		AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
		builder.setTitle("Sales Line No " + line.getLineNo());
		builder.setMessage("Remove " + line.getArticle().getDescription() + "?");

		builder.setPositiveButton("OK", new RemoveLineClickListener(this,
				position));

		builder.setNegativeButton("Cancel",
				new LineDeleteCancelListener(this));

		Dialog dialog = builder.create();
		dialog.show();

		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

}
