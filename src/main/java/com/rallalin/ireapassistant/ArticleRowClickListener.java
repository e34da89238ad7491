/*
 * Click listener tied to one row's article; a click passes that article to the adapter's click
 * callback.
 */
package com.rallalin.ireapassistant;

import android.view.View;

import com.rallalin.ireapassistant.model.Article;

class ArticleRowClickListener implements View.OnClickListener {
	
	final ArticleListAdapter adapter;
	
	final Article article;
	
	ArticleRowClickListener(ArticleListAdapter ala, Article a) {
		this.adapter = ala;
		this.article = a;
	}

	@Override
	public void onClick(View v) {
		adapter.clickCallback.onArticleClick(article);
	}

}
