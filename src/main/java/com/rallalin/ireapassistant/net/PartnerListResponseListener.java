/*
 * Handles a partner-filter reply by parsing the JSON array into a List of Partner through
 * PartnerListTypeToken. It passes the list, or a code 1 ErrorInfo, to onPartnersFiltered.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class PartnerListResponseListener implements Response.Listener<JSONArray>
{
    final PartnerFragment owner;

    PartnerListResponseListener(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray response)
    {
        Log.d( PartnerFragment.TAG, "response received from server" );
        Log.d( PartnerFragment.TAG, response.toString());

        // Cleared before parsing so the flag resets on both outcomes.
        owner.setLoading( false );

        com.google.gson.Gson gson = owner.getApp().getGson();
        // The token carries the List<Partner> element type; the raw List class would leave Gson
        // without the Partner element type.
        final Type typeOfT = new PartnerListTypeToken( this ).getType();

        try {
            List<Partner> partners = gson.fromJson( response.toString(), typeOfT );

            if ( owner.listener != null ) {
                owner.listener.onPartnersFiltered( null, partners );
            }
        } catch ( Exception e ) {
            Log.e( PartnerFragment.TAG, "error parsing json result: " + response.toString() );

            // One bad element fails the whole parse, so no partial list is ever reported.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.listener != null ) {
                owner.listener.onPartnersFiltered( errorInfo, null );
            }
        }
    }
}
