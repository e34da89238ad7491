/*
 * Dialog button handler that starts the sales activity's return flow, whatever the value of which.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesConfirmListener implements DialogInterface.OnClickListener
{
	final SalesActivity salesActivity;
	
	SalesConfirmListener(SalesActivity salesActivity)
	{
		this.salesActivity = salesActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		salesActivity.startReturnFlow();
	}
}
