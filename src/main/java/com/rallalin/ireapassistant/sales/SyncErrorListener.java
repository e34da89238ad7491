/*
 * Volley error handler for SalesPanel: converts the error with parseError, shows it, then hides
 * the loading indicator.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class SyncErrorListener implements Response.ErrorListener {
    private final SalesPanel owner;
    SyncErrorListener(SalesPanel owner) {
        this.owner = owner;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorInfo ei = owner.parseError(error);
        owner.showError(SyncErrorListener.class.getName(), ei);
        owner.hideLoading();
    }
}
