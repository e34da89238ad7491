/*
 * Handles a failed partner-add request: clears the owner's loading flag, converts the Volley error
 * with the owner's toErrorInfo, and passes it to onPartnerPosted with no partner. When no listener
 * is set, it logs an error instead.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

class PartnerAddErrorListener implements Response.ErrorListener
{
    final PartnerFragment owner;

    PartnerAddErrorListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Cleared first so the flag resets even when no listener is set.
        owner.setLoading( false );

        ErrorInfo errorInfo = owner.toErrorInfo(error);
        if ( owner.listener != null ) {
            Log.d( PartnerFragment.TAG, "calling onPostAddExecute" );
            // The cast gives the null argument the Partner type of the onPartnerPosted parameter.
            owner.listener.onPartnerPosted( errorInfo, (Partner)null );
        } else {
            Log.e( PartnerFragment.TAG, "null callback var" );
        }
    }
}
