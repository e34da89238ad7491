/*
 * Volley error handler for VersionFragment.fetchVersion. It clears loading, converts the error
 * through the fragment and passes it with a null Vers to onVersionResult. When the fragment is
 * detached and has no callback, it logs an error instead.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class VersionErrorListener implements Response.ErrorListener {

    final VersionFragment fragment;


    VersionErrorListener(VersionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);
        ErrorInfo info = fragment.toErrorInfo(error);
        if (fragment.callback != null) {
            Log.d(VersionFragment.TAG, "calling onPostGetExecute");
            fragment.callback.onVersionResult(info, null);
        } else {
            Log.e(VersionFragment.TAG, "null callback var");
        }
    }
}
