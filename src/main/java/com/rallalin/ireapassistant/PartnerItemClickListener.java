/*
 * Click handler for a row of ArticlePartnerAdapter. When that adapter's sales callback is set, an
 * entry with a price list detail is reported as an article-partner change, and otherwise its plain
 * article is reported as an article change.
 */
package com.rallalin.ireapassistant;

import android.view.View;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;

class PartnerItemClickListener implements View.OnClickListener
{
	final ArticlePartnerAdapter adapter;
	final ArticlePartner partner;
	final Article article;
	
	PartnerItemClickListener(
			ArticlePartnerAdapter adapter,
			ArticlePartner partner,
			Article article)
	{
		this.adapter = adapter;
		this.partner = partner;
		this.article = article;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(adapter.sales != null)
		{
			if (partner.getPriceListDetail() != null)
				adapter.sales.onArticlePartnerChanged(partner);
			else
				adapter.sales.onArticleChanged(article);
		}
	}

}
