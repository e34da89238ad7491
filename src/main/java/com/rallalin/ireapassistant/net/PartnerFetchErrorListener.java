/*
 * Handles a failed partner fetch: clears the owner's loading flag, converts the Volley error
 * through the owner, and reports it to onPartnersLoaded with a null list. When no listener is set,
 * the error is dropped.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import java.util.List;

class PartnerFetchErrorListener implements Response.ErrorListener
{
    final PartnerFragment owner;

    PartnerFetchErrorListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        owner.setLoading( false );

        ErrorInfo errorInfo = owner.toErrorInfo( error );
        if ( owner.listener != null ) {
            owner.listener.onPartnersLoaded( errorInfo, (List<Partner>)null );
        }
    }
}
