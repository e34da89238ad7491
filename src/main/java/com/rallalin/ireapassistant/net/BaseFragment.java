/*
 * Base for the network fragments. It keeps the application reference for its Gson, a loading flag
 * that request listeners set, and toErrorInfo, which turns a Volley error into an ErrorInfo. The
 * application reference is set in onCreate, so toErrorInfo and getApp work only after that call.
 */
package com.rallalin.ireapassistant.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.ErrorInfo;

public abstract class BaseFragment extends androidx.fragment.app.Fragment
{
    private iReapAssistant app;
    private boolean loading = false;

    /**
     * With an HTTP response, the body is parsed as ErrorInfo JSON, and the code comes from its
     * code field, not the HTTP status. An unparsable or empty body gives code 1, and no response
     * at all gives code 0.
     */
    protected ErrorInfo toErrorInfo( VolleyError error ) {
        Gson gson = app.getGson();

        NetworkResponse response = error.networkResponse;
        ErrorInfo errorInfo;
        if ( response != null ) {
            int statusCode = response.statusCode;
            Log.e( getClass().getName(), "status code: " + statusCode );

            String errJson = new String( error.networkResponse.data );

            Log.e( getClass().getName(), "errJson: " + errJson );

            try {
                errorInfo = gson.fromJson(errJson, ErrorInfo.class);
                // Gson returns null for an empty body, so this sends that case to the code 1
                // fallback.
                if ( errorInfo == null ) throw new IllegalStateException( "empty error body" );
            } catch ( Exception e ) {
                Log.e( getClass().getName(), "error parsing json string: " + errJson );
                errorInfo = new ErrorInfo();
                errorInfo.setCode( 1 );
                errorInfo.setUrl( "" );

                if ( error.getMessage() != null ) {
                    errorInfo.setExceptionMessage(error.getMessage() );
                    errorInfo.setInternalMessage(error.getMessage() );
                } else {
                    errorInfo.setExceptionMessage("error parsing message");
                    errorInfo.setInternalMessage("error parsing message");
                }
            }
        } else {
            errorInfo = new ErrorInfo();
            errorInfo.setCode( 0 );
            errorInfo.setUrl( "" );
            errorInfo.setExceptionMessage( "network error" );
            errorInfo.setInternalMessage( "network error" );
        }
        return errorInfo;
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        // The retained instance keeps the loading flag and app reference across configuration
        // changes, and listeners holding this fragment keep reaching the same object.
        setRetainInstance( true );
        app = (iReapAssistant)getActivity().getApplication();
    }

    public iReapAssistant getApp()
    {
        return app;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading( boolean loading ) {
        this.loading = loading;
    }
}
