/*
 * Captures List<Article> as a runtime generic type for Gson, by subclassing TypeToken.
 */
package com.rallalin.ireapassistant;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Article;

import java.util.List;

class ArticleListTypeToken extends TypeToken<List<Article>> {
	
	final ArticleListResponseListener outer;

	ArticleListTypeToken(ArticleListResponseListener arl) {
		outer = arl;
	}

};
