/*
 * Fills in the bill of materials of one held line from a server reply. The JSON array is parsed
 * with the app's Gson into a list of ComponentLine, using ComponentLineListType to carry the
 * generic element type. The list is then set on the article of the hold line at
 * activity.lineIndex. Whether parsing succeeds or not, the index then advances by one and the
 * activity redraws the hold, so each reply moves the shared lineIndex forward exactly once.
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

class BomResponseListener2 implements Response.Listener<JSONArray>{
    final SalesAddActivity activity;
    final Hold hold;

    BomResponseListener2(SalesAddActivity activity,
                         Hold hold){
        this.activity = activity;
        this.hold = hold;
    }
    @Override
    public void onResponse(JSONArray response) {
        Log.d(BomResponseListener2.class.getName(), "response received from server");
        Log.d(BomResponseListener2.class.getName(), response.toString());

        Type resulttype = new ComponentLineListType(this).getType();
        List<ComponentLine> result = null;

        try{
            // Any parse or lookup failure jumps to the catch, which leaves that line's article
            // with whatever BOM it had before.
            result = (List)activity.app.getGson().fromJson(response.toString(), resulttype);

            Hold.Line holdline = hold.getLines().get(activity.lineIndex);
            holdline.getArticle().setBom(result);
        }catch(Exception e){
            Log.e(BomResponseListener2.class.getName(), "error parsing json result: " + response.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
        }
        activity.lineIndex++;
        activity.displayHold(hold);
    }
}
