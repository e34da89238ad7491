/*
 * Before recalling holds, saves the current order as a hold. In Multi screen mode this goes
 * through the Multi partner panel; otherwise through the child SalesPanel, with locking off. The
 * save is skipped if that fragment isn't found, and recallHolds runs either way.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesAddResetListener implements DialogInterface.OnClickListener {

	final SalesAddActivity activity;
	
	SalesAddResetListener(SalesAddActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("Multi".equals(activity.screenMode)) {
			PartnerSalesPanel fragment = (PartnerSalesPanel) activity.getSupportFragmentManager().findFragmentByTag("Multi");
			if (fragment != null) {
				fragment.saveHold();
			}
		} else {
			SalesPanel fragment = (SalesPanel) activity.getSupportFragmentManager().findFragmentByTag(activity.childFragmentTag);
			if (fragment != null) {
				fragment.saveHoldWithLock(false);
			}
		}
		activity.recallHolds();
	}
	
}
