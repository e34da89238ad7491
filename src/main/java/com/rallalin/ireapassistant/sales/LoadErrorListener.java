/*
 * Volley error handler for the partner sales panel. The panel turns the error into an ErrorInfo
 * and shows it, then hides its loading indicator so the screen is usable again.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class LoadErrorListener implements Response.ErrorListener {

    final PartnerSalesPanel owner;

    LoadErrorListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ErrorInfo errorInfo = owner.parseError(volleyError);
        owner.showError(LoadErrorListener.class.getName(), errorInfo);
        owner.hideLoading();
    }
}
