/*
 * Handles a failed partner-filter request: clears the owner's loading flag and passes the
 * ErrorInfo from the owner's toErrorInfo to onPartnersFiltered with a null list, when a listener
 * is set.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class PartnerListErrorListener implements Response.ErrorListener
{
    final PartnerFragment owner;

    PartnerListErrorListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        owner.setLoading( false );

        ErrorInfo errorInfo = owner.toErrorInfo( error );
        if ( owner.listener != null ) {
            owner.listener.onPartnersFiltered(errorInfo, null );
        }
    }
}
