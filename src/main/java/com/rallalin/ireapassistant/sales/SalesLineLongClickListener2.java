/*
 * Long-pressing a sales line opens a confirmation dialog naming the line number and article. OK
 * hands the line's list position to LineRemoveListener, and Cancel goes to DismissClickListener.
 */
package com.rallalin.ireapassistant.sales;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class SalesLineLongClickListener2 implements AdapterView.OnItemLongClickListener
{
	final SalesPanel salesPanel;
	
	SalesLineLongClickListener2(SalesPanel salesPanel)
	{
		this.salesPanel = salesPanel;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes directly into getLines(), so the list view must show the lines in that
		// same order.
		Sales.Line l = salesPanel.sales.getLines().get(position);
		Log.v(SalesLineLongClickListener2.class.getName(), "deleting sales line: " + l.getLineNo());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(salesPanel.getActivity());
		builder.setTitle("Sales Line No " + l.getLineNo());
		builder.setMessage("Remove " + l.getArticle().getDescription() + "?");
		builder.setPositiveButton("OK", new LineRemoveListener(this, position));
		builder.setNegativeButton("Cancel", new DismissClickListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Returning true consumes the long press.
		return true;
	}
}
