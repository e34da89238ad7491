/*
 * Handles a failed partner request: the panel turns the network error into error info and shows it
 * under this class's name, then hides the loading indicator.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticlePartnerErrorListener implements Response.ErrorListener {

	ArticlePartnerErrorListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onErrorResponse(VolleyError error) {
		ErrorInfo errorInfo = this.panel.parseError(error);
		this.panel.showError(ArticlePartnerErrorListener.class.getName(), errorInfo);
		this.panel.hideLoading();

		
	}

}
