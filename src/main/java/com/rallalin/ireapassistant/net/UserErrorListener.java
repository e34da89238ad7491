/*
 * Handles a failed user lookup from findUser: after setLoading(false) the Volley error is
 * converted with toErrorInfo. A 404 code is reported as onUserFound(null, null), meaning no user
 * and no error, while any other code is passed on as the error.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class UserErrorListener implements Response.ErrorListener {

    final UserFragment outer;

    UserErrorListener(UserFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.setLoading(false);
        ErrorInfo ex = outer.toErrorInfo(error);
        if (ex.getCode() == 404) {
            // not found: report no user and no error
            if (outer.listener!=null) {
                outer.listener.onUserFound(null, null);
            }
        } else {
            if (outer.listener!=null) {
                outer.listener.onUserFound(ex, null);
            }
        }

    }
}
