/*
 * Handles the server's bill-of-materials reply for one line of a hold being recalled. The JSON
 * array is parsed into component lines and set on the article of the hold line at the activity's
 * lineIndex. Then the index is advanced and recallHold runs again, so the activity's shared index
 * drives a loop over the hold's lines. A failed parse still advances the index.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ComponentLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class BomResponseListener implements Response.Listener<JSONArray> {

	final SalesAddActivity activity;
	final Hold hold;
	
	BomResponseListener(SalesAddActivity activity, Hold hold) {
		this.activity = activity;
		this.hold = hold;
	}
	
	@Override
	public void onResponse(JSONArray response) {
		Log.d(BomResponseListener.class.getName(), "response received from server");
		Log.d(BomResponseListener.class.getName(), response.toString());
		
		// Gson needs the full List<ComponentLine> type at runtime, which erasure would lose; the
		// TypeToken subclass keeps it.
		Type listType = new BomTypeToken(this).getType();
	
		try {
			com.google.gson.Gson gson = activity.app.getGson();
			List<ComponentLine> bom = gson.fromJson(response.toString(), listType);
			// lineIndex must point at a line of this hold; an out-of-range index throws here and
			// ends up in the catch.
			Hold.Line line = hold.getLines().get(activity.lineIndex);
			line.getArticle().setBom(bom);
		} catch (Exception e) {
			Log.e(BomResponseListener.class.getName(), "error parsing json result: " + response.toString());
			ErrorInfo error = new ErrorInfo();
			error.setCode(1);
			error.setExceptionMessage("Invalid response, error parsing result");
			error.setInternalMessage("Invalid response, error parsing result");
			error.setUrl("");
		}
		
		// process next line
		activity.lineIndex++;
		activity.recallHold(hold);	
	}

}
