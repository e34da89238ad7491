/*
 * Handles one reply of a price list check that walks the sales lines by the shared lineIndex,
 * moving that index and then calling applyPartnerToSales. A parse failure instead shows an error
 * and hides the loading indicator without moving the index.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class PriceListResponseListener implements Response.Listener<JSONObject> {

    final PartnerSalesPanel owner;

    PriceListResponseListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(PartnerSalesPanel.TAG, "response received from server");
        Log.d(PartnerSalesPanel.TAG, response.toString());

        ArticlePartner result = null;

        try{

            result = owner.app.getGson().fromJson(response.toString(), ArticlePartner.class);

            if ((result == null || result.getPriceListDetail() == null)
                    && owner.sales.getLines().get(owner.lineIndex).getPriceList() == null){
                owner.lineIndex++;
            }else{
                // a price list applies: stop checking the remaining lines
                owner.priceListPending = true;
                owner.lineIndex = owner.sales.getLines().size();
            }

            owner.applyPartnerToSales();
        }catch(Exception e){
            Log.e(PartnerSalesPanel.TAG, "error parsing json result: " + response.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            owner.showError(PriceListResponseListener.class.getName(), errorInfo);
            owner.hideLoading();
        }
    }
}
