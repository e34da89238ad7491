/*
 * Handles a failed action-list request: clears the owner's loading flag, turns the Volley error
 * into an ErrorInfo through the owner, and reports it with a null list.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ActionListErrorListener implements Response.ErrorListener
{
    final ActionListFragment owner;

    ActionListErrorListener(final ActionListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        owner.setLoading( false );

        ErrorInfo errorInfo = owner.toErrorInfo( error );
        // Without a listener the error is dropped.
        if ( owner.listener != null ) {
            owner.listener.onActionsLoaded( errorInfo, null );
        }
    }
}
