/*
 * Volley error handler for the return screen. The fragment parses the error into an ErrorInfo and
 * shows it, then hides its progress indicator so it does not stay on screen.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class SalesErrorListener implements Response.ErrorListener {

    final ReturnAddFragment owner;

    SalesErrorListener(ReturnAddFragment owner){
        this.owner = owner;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ErrorInfo errorInfo = owner.parseError(volleyError);
        owner.showError(SalesErrorListener.class.getName(), errorInfo);
        owner.hideProgress();
    }
}
