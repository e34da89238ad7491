/*
 * Handles a successful partner response for the partner sales panel. The JSON is parsed with the
 * app's Gson into an ArticlePartner and appended to the panel's partner list. The panel's line
 * index then moves forward before the partner price list is applied again.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ArticlePartnerResponseListener implements Response.Listener<JSONObject> {

	ArticlePartnerResponseListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onResponse(JSONObject response) {
		Log.d(PartnerSalesPanel.TAG, "response received from server");

		Log.d(PartnerSalesPanel.TAG, response.toString());
		try {
			ArticlePartner partner = this.panel.app.getGson().fromJson(
					response.toString(),
					ArticlePartner.class);

			this.panel.articlePartners.add(partner);
			this.panel.lineIndex++;

			this.panel.applyPartnerPriceList();

		} catch (Exception e) {
			// Any exception in the try block ends here, whether from parsing or from applying the
			// price list. An error with code 1 and an empty URL is shown, and loading is hidden so
			// the indicator does not stay up.
			Log.e(PartnerSalesPanel.TAG,
					"error parsing json result: " + response.toString());

			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.setCode(1);
			errorInfo.setExceptionMessage("Invalid response, error parsing result");
			errorInfo.setInternalMessage("Invalid response, error parsing result");
			errorInfo.setUrl("");
			this.panel.showError(ArticlePartnerResponseListener.class.getName(), errorInfo);
			this.panel.hideLoading();
		}
	}

}
