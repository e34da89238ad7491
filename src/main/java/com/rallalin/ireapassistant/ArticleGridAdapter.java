/*
 * Backs a grid of articles. Each cell shows an article's description and its effective price,
 * formatted with the assistant's currency and money format, and its button reports that article to
 * the shared callback through an ArticleClickListener. The article list changes only through
 * clearArticles and addArticles, and each of them notifies the grid so it redraws.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.sales.SalesSyncCallback;

import java.util.ArrayList;
import java.util.List;

public class ArticleGridAdapter extends BaseAdapter 
{

	private final List<Article> articles = new ArrayList<Article>();
	private LayoutInflater inflater;
	private Context context;
	private iReapAssistant assistant;
	/**
	 * Package-visible so ArticleClickListener can read it at tap time; it may be null, and then
	 * taps are ignored.
	 */
	SalesSyncCallback listener;
	
	public ArticleGridAdapter(	
		Context context, 
		iReapAssistant assistant,
		SalesSyncCallback listener)
	{
		this.assistant = assistant;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public int getCount() 
	{
		return articles.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the position, not an article key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Article article = articles.get(position);
		convertView = inflater.inflate(R.layout.article_grid_panel, null);
		TextView articleName = (TextView) convertView.findViewById(R.id.name);				
		TextView articlePrice  = (TextView) convertView.findViewById(R.id.price);				

		articleName.setText(article.getDescription());
		articlePrice.setText(assistant.getCurrency() + " " + assistant.getMoneyFormat().format(article.getEffectivePrice()));
		ImageButton imgbtn = (ImageButton)convertView.findViewById(R.id.itembutton);
		imgbtn.setOnClickListener(new ArticleClickListener(ArticleGridAdapter.this, article));
		return convertView;
	}

	public void clearArticles()
	{
		articles.clear();
		notifyDataSetChanged();
	}
	
	public void addArticles(List<Article> articles)
	{
		// Appends to what is already shown; call clearArticles first to replace the list.
		this.articles.addAll(articles);
		notifyDataSetChanged();
	}

}
