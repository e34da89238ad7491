/*
 * Handles the server's reply to a partner update by parsing the JSON object into a Partner with
 * the app's Gson. It passes the partner or a code 1 ErrorInfo to onPartnerUpdated. Without a
 * listener, the outcome is only logged.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import org.json.JSONObject;

class PartnerUpdateResponseListener implements Response.Listener<JSONObject>
{
    final PartnerFragment owner;

    PartnerUpdateResponseListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse( JSONObject response )
    {
        Log.d( PartnerFragment.TAG, "response received from server" );
        Log.d( PartnerFragment.TAG, response.toString());

        // Reset before parsing so it is cleared on both outcomes.
        owner.setLoading( false );

        com.google.gson.Gson gson = owner.getApp().getGson();

        try {
            // Gson parses the object's string form; a body that does not match Partner lands in
            // the catch below.
            Partner partner = gson.fromJson( response.toString(), Partner.class );

            if ( owner.listener != null ) {
                Log.d( PartnerFragment.TAG, "calling onPostUpdateExecute" );
                owner.listener.onPartnerUpdated( null, partner );
            } else {
                Log.e( PartnerFragment.TAG, "null callback var" );
            }
        } catch ( Exception e ) {
            Log.e( PartnerFragment.TAG, "error parsing json result: " + response.toString() );

            // Code 1 with an empty url marks a local parse failure, which showErrorDialog shows as
            // the generic server error.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.listener != null ) {
                Log.d( PartnerFragment.TAG, "calling onPostAddExecute" );
                // The error is sent to onPartnerUpdated with a null partner.
                owner.listener.onPartnerUpdated( errorInfo, null );
            } else {
                Log.e( PartnerFragment.TAG, "null callback var" );
            }
        }
    }
}
