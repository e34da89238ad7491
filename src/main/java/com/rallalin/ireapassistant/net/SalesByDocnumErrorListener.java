/*
 * Handles a failed sales lookup by document number. It clears the SalesFragment2 loading flag,
 * converts the Volley error, and reports through onSaleResult with a null sale.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Sales;

class SalesByDocnumErrorListener implements Response.ErrorListener {

    final SalesFragment2 fragment;
    SalesByDocnumErrorListener(SalesFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo errorInfo = fragment.toErrorInfo(error);

        if (fragment.listener != null) {
            Log.d(SalesFragment2.TAG, "calling onPostGetSalesByDocnum");
            // No code is singled out, so a 404 for an unknown document number arrives as an error
            // with a null sale.
            fragment.listener.onSaleResult(errorInfo, (Sales) null);
        } else {
            Log.e(SalesFragment2.TAG, "null callback var");
        }
    }
}
