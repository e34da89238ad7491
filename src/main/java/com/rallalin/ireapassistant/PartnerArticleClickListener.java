/*
 * Reports a tap on a partner row's quantity area to the adapter's select listener, passing that
 * row's ArticlePartner; the listener must be set.
 */
package com.rallalin.ireapassistant;

import android.view.View;

import com.rallalin.ireapassistant.model.ArticlePartner;

class PartnerArticleClickListener implements View.OnClickListener
{
	final PartnerArticleAdapter adapter;
	final ArticlePartner partner;

	PartnerArticleClickListener(
			PartnerArticleAdapter adapter,
			ArticlePartner partner)
	{
		this.adapter = adapter;
		this.partner = partner;
	}

	@Override
	public void onClick(View v)
	{
		adapter.listener.onPartnerSelected(partner);
	}

}
