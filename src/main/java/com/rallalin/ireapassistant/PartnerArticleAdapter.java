/*
 * Backs a list of ArticlePartner entries. Each row shows the entry's article with its code,
 * description, stock quantity, price and status icons. The row price comes from the partner's
 * price list detail when there is one, and otherwise from the article's promo or normal price.
 * Tapping a row's quantity area reports that entry to the PartnerArticleSelectListener through
 * PartnerArticleClickListener. Rows change only through clearPartners and addPartners, which
 * notify the list to redraw.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;

import java.util.ArrayList;
import java.util.List;

public class PartnerArticleAdapter extends BaseAdapter
{

	private List<ArticlePartner> partners = new ArrayList<ArticlePartner>();
	private LayoutInflater inflater;
	private iReapAssistant assistant;
	public PartnerArticleAdapter(

			Context context,
			iReapAssistant assistant,
			PartnerArticleSelectListener listener)
	{
		this.inflater = LayoutInflater.from(context);
		this.assistant = assistant;
		this.context = context;
		this.listener = listener;
		
		// getView needs both formats, so a missing one is reloaded from preferences here; if one
		// is still null, that is only logged.
		if (this.assistant.getMoneyFormat() == null || this.assistant.getQuantityFormat() == null)
		{
			android.util.Log.d(
				PartnerArticleAdapter.class.getName(),
				"refresh money format and quantity format from sharedpreference");
			this.assistant.loadPreferences();
			if( this.assistant.getMoneyFormat() == null || this.assistant.getQuantityFormat() == null)
			{
				android.util.Log.d(
					PartnerArticleAdapter.class.getName(),
					"money format or quantity format still null");
			}
			else
			{
				android.util.Log.d(
					PartnerArticleAdapter.class.getName(),
					"money format or quantity format not null");
			}
		}
	}

	public interface PartnerArticleSelectListener
	{
		void onPartnerSelected(ArticlePartner partner);
	}

	@Override
	public int getCount()
	{
		return partners.size();
	}

	@Override
	public Object getItem(int position)
	{
		return partners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Context context;
	/**
	 * Package-visible so PartnerArticleClickListener can reach it.
	 */
	PartnerArticleSelectListener listener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Article article = partners.get(position).getArticle();
		final ArticlePartner p = partners.get(position);
		// Rows are reused, so every branch below sets each view's text and visibility; otherwise a
		// reused row would keep the icon or price of an earlier entry.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.itemlistpanel, null);
		}
		TextView articleItemcode = (TextView) convertView.findViewById(R.id.list_itemcode);
		TextView articlePrice  = (TextView) convertView.findViewById(R.id.list_price);
		TextView articleDescription = (TextView) convertView.findViewById(R.id.list_description);
		TextView normalprice = (TextView)convertView.findViewById(R.id.list_normalprice);
		TextView quantity = (TextView)convertView.findViewById(R.id.list_qty);
		ImageView imgtrash = (ImageView)convertView.findViewById(R.id.imgtrash);
		ImageView imgcase = (ImageView)convertView.findViewById(R.id.imgcase);
		ImageView imgsign_pricelist = (ImageView)convertView.findViewById(R.id.sign_pricelist);
		LinearLayout normalprice_layout = (LinearLayout) convertView.findViewById(R.id.list_layout_normalprice);

		normalprice.setText(assistant.getCurrency() +  " " + assistant.getMoneyFormat().format(
                article.getNormalPrice()));
		articleItemcode.setText(article.getItemCode());
		LinearLayout llqty = (LinearLayout)convertView.findViewById(R.id.LinearLayout1);
		// Non-stock articles show no quantity; the others show it in parentheses, for example (5)
		// through the quantity format.
		if(article.isNonStock())
		{
			quantity.setText("");
		}
		else
		{
			quantity.setText("(" + assistant.getQuantityFormat().format(article.getQuantity()) + ")");
		}

		// A price list entry wins: its price is shown with the price-list marker, and the separate
		// normal-price line is hidden.
		if(p.getPriceListDetail() != null) {
			articlePrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(p.getPriceListDetail().getNormalPrice()));
			imgsign_pricelist.setVisibility(View.VISIBLE);
			normalprice_layout.setVisibility(View.GONE);
		}
		else
		{
			imgsign_pricelist.setVisibility(View.GONE);
			// A promo price of exactly zero means no promo, and the normal price is shown alone.
			// Otherwise, for example promo 8.00 and normal 10.00, the main price shows 8.00 and
			// the normal-price line shows 10.00.
			if(article.getPromoPrice() == 0.00)
			{
				articlePrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(
						article.getNormalPrice()));
				normalprice_layout.setVisibility(View.GONE);
			}
			else
			{
				articlePrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(
						article.getPromoPrice()));
				normalprice_layout.setVisibility(View.VISIBLE);
			}
		}

		articleDescription.setText(article.getDescription());
		if(article.isDeleted())
			imgtrash.setVisibility(View.VISIBLE);
		else
			imgtrash.setVisibility(View.GONE);

		if(article.isSets()) {
			android.util.Log.d(
					PartnerArticleAdapter.class.getName(),
					"set suitcase visible");
			imgcase.setVisibility(View.VISIBLE);
		}
		else
			imgcase.setVisibility(View.GONE);
		// Odd positions (1, 3, 5) get the alternate row color and even positions get broken white.
		if (position % 2 != 0)
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.alt_row));
		else
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.broken_white));

		// Only the quantity layout is clickable, and it gets a new listener on each bind because
		// the row may be reused for another entry.
		llqty.setOnClickListener(new PartnerArticleClickListener(PartnerArticleAdapter.this, p));
		return convertView;
	}

	public void clearPartners()
	{
		partners.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current rows; call clearPartners first to replace them.
	 */
	public void addPartners(List<ArticlePartner> partners)
	{
		this.partners.addAll(partners);
		notifyDataSetChanged();
	}

}
