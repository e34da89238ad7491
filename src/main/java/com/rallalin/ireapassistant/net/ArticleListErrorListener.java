/*
 * Reports a failed article-list request through onArticlesLoaded with the converted error and a
 * null list. Unlike the single-article handler, it treats a 404 like any other error.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticleListErrorListener implements Response.ErrorListener {
    final ArticleFragment owner;

    ArticleListErrorListener(ArticleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Cleared before the callback, so loading ends even when no host is attached.
        owner.setLoading(false);
        ErrorInfo errorInfo =owner.toErrorInfo(volleyError);
        if (owner.listener != null) {
            owner.listener.onArticlesLoaded(errorInfo, null);
        }
    }
}
