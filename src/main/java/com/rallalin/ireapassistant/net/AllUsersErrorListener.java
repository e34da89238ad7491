/*
 * Handles a failed all-users request by calling setLoading(false), converting the Volley error
 * with the fragment's toErrorInfo and passing it to onUsersLoaded with a null list.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class AllUsersErrorListener implements Response.ErrorListener {

    final UserFragment outer;

    AllUsersErrorListener(UserFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.setLoading(false);
        ErrorInfo ex = outer.toErrorInfo(error);
        if (outer.listener!=null) {
            outer.listener.onUsersLoaded(ex, null);
        }
    }
}
