/*
 * Handles a failed single-article request for ArticleFragment. It clears the loading flag and
 * converts the Volley error, then reports it through onArticleLoaded with a null article.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticleErrorListener implements Response.ErrorListener {
    final ArticleFragment owner;

    ArticleErrorListener(ArticleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Loading is cleared first, so it is reset even when no host is attached to receive the
        // callback.
        owner.setLoading(false);
        ErrorInfo errorInfo =owner.toErrorInfo(volleyError);
        // a 404 means no matching article and is reported without an error
        if (errorInfo.getCode() == 404) {
            // Here both arguments are null, which a host can tell apart from a parse or network
            // failure by the null ErrorInfo.
            if (owner.listener != null) {
                owner.listener.onArticleLoaded(null, null);
            }
        } else {
            if (owner.listener != null) {
                owner.listener.onArticleLoaded(errorInfo, null);
            }
        }
    }
}
