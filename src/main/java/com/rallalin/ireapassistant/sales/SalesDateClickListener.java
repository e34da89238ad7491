/*
 * On click, opens a date picker preset to the app's current date.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.DatePickerFragment;

class SalesDateClickListener implements View.OnClickListener
{
	final SalesActivity salesActivity;
	
	SalesDateClickListener(SalesActivity salesActivity)
	{
		this.salesActivity = salesActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		DatePickerFragment dateDialog = DatePickerFragment.newInstance(salesActivity.app.getDate());
		// Shown through the activity's support fragment manager under the tag salesDate.
		dateDialog.show(salesActivity.getSupportFragmentManager(), "salesDate");
	}
}
