/*
 * Sends a purchase token to the server for validation and reports the outcome to its host. The
 * host is cast to VerificationCallback on attach and dropped on detach. validatePurchase queues a
 * GET request whose listeners clear the loading flag and call back with the result. onStatus
 * announces the start with the fragment's tag.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PurchaseInfo;

public class VerificationFragment extends BaseFragment
{
    private String tag;
    public interface VerificationCallback
    {
        void onValidateResult( ErrorInfo errorInfo, final com.billing.iab.util.Purchase purchase, PurchaseInfo info );
        void onStatus( final String tag );
    }

    VerificationCallback callback;

    /**
     * The tag goes into the arguments bundle so onCreate can read it back, also when the fragment
     * is recreated.
     */
    public static VerificationFragment newInstance( final String tag )
    {
        VerificationFragment fragment = new VerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString( "tag", tag );
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Responses arriving after detach see a null callback and are dropped.
        callback = null;
        Log.d( "VerificationFragment", "on detach" );

    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        tag = getArguments().getString( "tag" );
        Log.d( "VerificationFragment", "on create sets tag to: " + tag );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // The host must implement VerificationCallback, or this cast throws ClassCastException.
        callback = (VerificationFragment.VerificationCallback)context;
        Log.d( "VerificationFragment", "on attach context" );
    }

    public void validatePurchase( final com.billing.iab.util.Purchase purchase )
    {
        // The Uri builder encodes the device id and purchase token as query parameters.
        String url = Uri.parse( "https://api.example/mobileserver/inappassistant/validate" ).buildUpon()
                .appendQueryParameter( "mobileid", PosSettings.getInstance().getDeviceId() )
                .appendQueryParameter( "token", purchase.getToken() )
                .build().toString();
        Log.d( "VerificationFragment", "validate payment url: " + url );

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new ValidateSuccessListener( this, purchase ),
                new ValidateErrorListener( this, purchase ) );

        VolleyManager.getInstance().addRequest( request );

        setLoading( true );

        if ( callback != null ) {
            callback.onStatus( tag );
        }
    }
}
