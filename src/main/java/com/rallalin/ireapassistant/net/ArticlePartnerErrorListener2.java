/*
 * Error side of fetchArticlePartner. It clears the fragment's loading flag, converts the Volley
 * error, and reports through onArticlePartnerResult. A 404 is treated as an empty result rather
 * than a failure.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticlePartnerErrorListener2 implements Response.ErrorListener {

    final ArticlePartnerFragment fragment;

    ArticlePartnerErrorListener2(ArticlePartnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);
        ErrorInfo info = fragment.toErrorInfo(error);
        // A 404 reaches the callback as (null, null) and any other code as (info, null), so a null
        // status does not mean a partner was found.
        if (info.getCode() == 404) { // record not found
            if (fragment.callbacks != null) {
                fragment.callbacks.onArticlePartnerResult(null, null);
            }
        } else {
            if (fragment.callbacks != null) {
                fragment.callbacks.onArticlePartnerResult(info, null);
            }
        }
    }
}
