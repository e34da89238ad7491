/*
 * Handles a successful partner fetch by parsing the JSON array into a List of Partner through
 * PartnerFetchTypeToken. It reports the list or a code 1 ErrorInfo to onPartnersLoaded.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class PartnerFetchListener implements Response.Listener<JSONArray>
{
    final PartnerFragment owner;

    PartnerFetchListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse( JSONArray response )
    {
        Log.d( PartnerFragment.TAG, "response received from server" );
        Log.d( PartnerFragment.TAG, response.toString());

        // Cleared before parsing so it resets on both outcomes.
        owner.setLoading( false );

        com.google.gson.Gson gson = owner.getApp().getGson();
        // The token supplies the List<Partner> element type Gson needs; with the raw List class
        // the elements would not be Partner objects.
        final Type typeOfT = new PartnerFetchTypeToken( this).getType();

        try {
            List<Partner> partners = gson.fromJson( response.toString(), typeOfT );

            if ( owner.listener != null ) {
                owner.listener.onPartnersLoaded( null, partners );
            }
        } catch ( Exception e ) {
            Log.e( PartnerFragment.TAG, "error parsing json result: " + response.toString() );

            // A parse failure in any element fails the whole list, so the caller never gets a
            // partial result.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.listener != null ) {
                // The cast picks the List overload of onPartnersLoaded for the null argument.
                owner.listener.onPartnersLoaded( errorInfo, (List<Partner>)null );
            }
        }
    }
}
