/*
 * On click, opens an article lookup dialog for the partner panel's activity, passing the app, two
 * false flags, the panel itself and the sale's current partner.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.ArticleLookupDialog;

class PartnerDialogClickListener implements View.OnClickListener
{
	final PartnerSalesPanel partnerPanel;
	
	PartnerDialogClickListener(PartnerSalesPanel partnerPanel)
	{
		this.partnerPanel = partnerPanel;
	}
	
	@Override
	public void onClick(View v)
	{
		new ArticleLookupDialog(partnerPanel.getActivity(), partnerPanel.app, false, false, partnerPanel, partnerPanel.sales.getPartner()).show();
	}
}
