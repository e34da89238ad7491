/*
 * Volley success handler for sendAssistant's POST. It parses the response JSON into an
 * InAppAssistant with the app's Gson and passes it to the fragment's callback. If parsing throws,
 * the callback gets an ErrorInfo with code 1 instead.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.InAppAssistant;

import org.json.JSONObject;

class AddTaskSuccessListener implements Response.Listener<JSONObject> {

    final InAppAssistantFragment fragment;

    AddTaskSuccessListener(InAppAssistantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(InAppAssistantFragment.TAG, "add task finished with success");
        // Loading is cleared before parsing, so it ends whether or not the result parses.
        fragment.setLoading(false);
        try {
            Gson gson = fragment.getApp().getGson();
            InAppAssistant assistant = gson.fromJson(response.toString(),
                    InAppAssistant.class);
            if (fragment.callback != null) {
                fragment.callback.onAssistantResult(null, assistant);
            }
        } catch (Exception parseException) {
            // update UI, inform about the parsing problem and abort
            Log.e(InAppAssistantFragment.TAG, "error parsing json result: " + response.toString());
            // Exactly one callback argument is non-null: here it is the ErrorInfo, with an empty
            // URL because no request address is recorded.
            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");
            if (fragment.callback != null) {
                fragment.callback.onAssistantResult(info, null);
            }
        }
    }
}
