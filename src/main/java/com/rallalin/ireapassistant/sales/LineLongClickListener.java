/*
 * On a long press of a list row, takes the sales line at the same position and asks in an alert
 * dialog whether to remove it. OK hands the position to RemoveLineListener and Cancel goes to
 * CancelListener.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class LineLongClickListener implements AdapterView.OnItemLongClickListener {

	final ReturnAddFragment fragment;

	LineLongClickListener(final ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View listItem,
			int position, long arg3) {
		// The list position is used directly as an index into the sales lines, so the rows must
		// stay in the same order as the lines.
		final Sales.Line line = this.fragment.sales.getLines().get(position);
		Log.v(LineLongClickListener.class.getName(),
				"deleting sales line: " + line.getLineNo());
		AlertDialog.Builder adb = new AlertDialog.Builder(this.fragment.getActivity());
		adb.setTitle("Sales Line No " + line.getLineNo());
		adb.setMessage("Remove " + line.getArticle().getDescription() + "?");
		adb.setPositiveButton("OK", new RemoveLineListener(this, position));
		adb.setNegativeButton("Cancel", new CancelListener(this));
		AlertDialog alertDialog = adb.create();
		alertDialog.show();

		// Returning true marks the long press as consumed.
		return true;
	}

}
