/*
 * Dialog click handler with an empty body, so pressing its button changes nothing in the sales
 * activity.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final SalesActivity salesActivity;
	
	DismissDialogListener(SalesActivity salesActivity)
	{
		this.salesActivity = salesActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		
	}
}
