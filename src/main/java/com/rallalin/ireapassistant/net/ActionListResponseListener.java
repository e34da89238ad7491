/*
 * Handles a successful action-list response by parsing the JSON array into a List of Action with
 * the app's Gson and the ActionListTypeToken type. It reports either the list or an ErrorInfo with
 * code 1 through onActionsLoaded.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.Action;
import com.rallalin.ireapassistant.model.ErrorInfo;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class ActionListResponseListener implements Response.Listener<JSONArray>
{
    final ActionListFragment owner;

    ActionListResponseListener(final ActionListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray response)
    {
        Log.d( ActionListFragment.TAG, "response received from server" );
        Log.d( ActionListFragment.TAG, response.toString());

        // Cleared before parsing, so the flag resets even when parsing fails.
        owner.setLoading( false );

        com.google.gson.Gson gson = owner.getApp().getGson();
        // The token carries the List<Action> element type; with the raw List class Gson would not
        // build Action objects.
        final Type typeOfT = new ActionListTypeToken( this ).getType();

        try {
            List<Action> actions = gson.fromJson( response.toString(), typeOfT );

            if ( owner.listener != null ) {
                owner.listener.onActionsLoaded( null, actions );
            }
        } catch ( Exception e ) {
            Log.e( ActionListFragment.TAG, "error parsing json result: " + response.toString() );

            // Code 1 is not an HTTP status, so BaseActivity.showErrorDialog shows it as the
            // generic server error.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.listener != null ) {
                owner.listener.onActionsLoaded( errorInfo, null );
            }
        }
    }
}
