/*
 * Long-press handler for a list of sales lines that looks up the pressed line and logs its line
 * number.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class DeleteSalesLineListener implements AdapterView.OnItemLongClickListener {
	final SalesViewActivity.SalesViewFragment owner;
	final Sales sales;
	
	DeleteSalesLineListener(SalesViewActivity.SalesViewFragment owner, Sales s) {
		this.owner = owner;
		this.sales = s;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Assumes list positions follow the order of sales.getLines(); a position past its end
		// throws.
		Sales.Line l = (Sales.Line) sales.getLines().get(position);
		Log.v(DeleteSalesLineListener.class.getName(), "deleting sales line: " + l.getLineNo());
		
		// Returning true tells the list the long press was handled.
		return true;
	}

}
