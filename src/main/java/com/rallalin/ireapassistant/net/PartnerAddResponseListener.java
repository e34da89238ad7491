/*
 * Handles the server's reply to a partner add by parsing the JSON object into a Partner with the
 * app's Gson. It calls onPartnerPosted with either the partner or an ErrorInfo. When the owner has
 * no listener, the result is only logged.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import org.json.JSONObject;

class PartnerAddResponseListener implements Response.Listener<JSONObject>
{
    final PartnerFragment owner;

    PartnerAddResponseListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse( JSONObject response )
    {
        Log.d( PartnerFragment.TAG, "response received from server" );
        Log.d( PartnerFragment.TAG, response.toString());

        // Reset before parsing, so both the success and parse-failure paths leave the owner not
        // loading.
        owner.setLoading( false );

        com.google.gson.Gson gson = owner.getApp().getGson();

        try {
            // The response is turned back into a string because Gson reads JSON text, not an
            // org.json object.
            Partner partner = gson.fromJson( response.toString(), Partner.class );

            if ( owner.listener != null ) {
                Log.d( PartnerFragment.TAG, "calling onPostAddExecute" );
                owner.listener.onPartnerPosted( null, partner );
            } else {
                Log.e( PartnerFragment.TAG, "null callback var" );
            }
        } catch ( Exception e ) {
            Log.e( PartnerFragment.TAG, "error parsing json result: " + response.toString() );

            // Any parse exception becomes code 1 with an empty url; showErrorDialog maps code 1 to
            // the generic server error.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.listener != null ) {
                Log.d( PartnerFragment.TAG, "calling onPostAddExecute" );
                // The cast gives the null argument the Partner type of the onPartnerPosted
                // parameter.
                owner.listener.onPartnerPosted( errorInfo, (Partner)null );
            } else {
                Log.e( PartnerFragment.TAG, "null callback var" );
            }
        }
    }
}
