/*
 * Row click handler bound to one partner; it forwards that partner to the adapter's listener, so
 * each row needs its own instance.
 */
package com.rallalin.ireapassistant.partner;

import android.view.View;

import com.rallalin.ireapassistant.model.Partner;

class PartnerClickListener implements View.OnClickListener {

	final PartnerAdapter holder;
	final Partner partner;

	PartnerClickListener(PartnerAdapter holder, Partner p) {
		this.holder = holder;
		this.partner = p;
	}

	@Override
	public void onClick(View v) {
		holder.listener.onPartnerSelected(partner);
	}
}
