/*
 * Handles a failed article-partner request. It clears loading, converts the Volley error and
 * reports it through onArticlePartnerFetched on the owner's callbacks. A 404 is passed on as a
 * null error and a null partner.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticlePartnerErrorListener implements Response.ErrorListener {
    final ArticlePartnerFragment owner;

    ArticlePartnerErrorListener(ArticlePartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Loading is reset before any callback check, so it clears even when no host is attached.
        owner.setLoading(false);
        ErrorInfo errorInfo = owner.toErrorInfo(volleyError);
        // a 404 means nothing was found and is reported without an error
        if (errorInfo.getCode() == 404) {
            if (owner.callbacks != null) {
                owner.callbacks.onArticlePartnerFetched(null, null);
            }
        } else {
            if (owner.callbacks != null) {
                // Any code other than 404, including network failures, arrives with the converted
                // ErrorInfo and a null partner.
                owner.callbacks.onArticlePartnerFetched(errorInfo, null);
            }
        }
    }
}
