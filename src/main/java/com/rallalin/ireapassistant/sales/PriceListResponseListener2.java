/*
 * Handles a price list response for the sales panel, one line at a time. The JSON becomes an
 * ArticlePartner. The panel then either ends the walk and flags a price list change question, or
 * moves to the next line, and in both cases fetchArticlePartner is called again.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class PriceListResponseListener2 implements Response.Listener<JSONObject> {

	PriceListResponseListener2(final SalesPanel panel) {
		this.panel = panel;
	}

	final SalesPanel panel;

	@Override
	public void onResponse(JSONObject response) {
		Log.d(SalesPanel.TAG, "response received from server");

		Log.d(SalesPanel.TAG, response.toString());
		try {
			ArticlePartner partner = this.panel.app.getGson().fromJson(
					response.toString(),
					ArticlePartner.class);
			// A change is flagged if the partner has price list detail or the current line already
			// has a price list. The current index must point at an existing line.
			if ((partner != null && partner.getPriceListDetail() != null)
					|| this.panel.sales.getLines().get(this.panel.currentLineIndex).getPriceList() != null) {
				// Setting the index to the line count ends the walk; with 3 lines it becomes 3,
				// one past the last index 2.
				this.panel.currentLineIndex = this.panel.sales.getLines().size();
				this.panel.askPriceListChange = true;
			} else {
				this.panel.currentLineIndex++;
			}
			this.panel.fetchArticlePartner();

		} catch (Exception e) {
			Log.e(SalesPanel.TAG,
					"error parsing json result: " + response.toString());

			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.setCode(1);
			errorInfo.setExceptionMessage("Invalid response, error parsing result");
			errorInfo.setInternalMessage("Invalid response, error parsing result");
			errorInfo.setUrl("");
			this.panel.hideLoading();
		}
	}

}
