/*
 * Reports a tap on one grid article to the adapter's callback as an article change, and does
 * nothing when the adapter has no callback.
 */
package com.rallalin.ireapassistant;

import android.view.View;

import com.rallalin.ireapassistant.model.Article;

class ArticleClickListener implements View.OnClickListener
{
	final ArticleGridAdapter adapter;
	final Article article;
	
	ArticleClickListener(
		ArticleGridAdapter adapter,
		Article article)
	{
		this.adapter = adapter;
		this.article = article;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(adapter.listener != null)
			adapter.listener.onArticleChanged(article);
	}

}
