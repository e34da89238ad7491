/*
 * Volley error handler for the POST from InAppAssistantFragment.sendAssistant. It clears the
 * fragment's loading state, converts the VolleyError through the fragment, and hands the result to
 * the callback with a null assistant.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class AddTaskErrorListener implements Response.ErrorListener {

    final InAppAssistantFragment fragment;

    AddTaskErrorListener(InAppAssistantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(InAppAssistantFragment.TAG, "add task finished with error");
        fragment.setLoading(false);
        ErrorInfo info = fragment.toErrorInfo(error);
        // The callback is null between onDetach and the next onAttach, so an error arriving while
        // detached is dropped once loading is cleared.
        if (fragment.callback != null) {
            fragment.callback.onAssistantResult(info, null);
        }
    }
}
