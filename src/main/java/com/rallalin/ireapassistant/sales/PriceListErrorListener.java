/*
 * Handles a failed price list request: the sales panel converts the network error to error info
 * and shows it in an error dialog under this class's name, then hides loading.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class PriceListErrorListener implements Response.ErrorListener {

	PriceListErrorListener(final SalesPanel panel) {
		this.panel = panel;
	}

	final SalesPanel panel;

	@Override
	public void onErrorResponse(VolleyError error) {
		ErrorInfo errorInfo = this.panel.parseError(error);
		this.panel.showErrorDialog(PriceListErrorListener.class.getName(), errorInfo);
		this.panel.hideLoading();
	}

}
