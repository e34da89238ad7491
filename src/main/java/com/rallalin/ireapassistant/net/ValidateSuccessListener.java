/*
 * Handles a validation reply by parsing the JSON object into a PurchaseInfo with the app's Gson.
 * It calls onValidateResult with the original purchase and either the parsed info or a code 1
 * ErrorInfo.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PurchaseInfo;

import org.json.JSONObject;

class ValidateSuccessListener implements Response.Listener<JSONObject>
{
    final VerificationFragment fragment;
    /**
     * The purchase given at request time; it is passed back in every callback so the host can
     * match the result to it.
     */
    final com.billing.iab.util.Purchase purchase;

    ValidateSuccessListener(VerificationFragment fragment, final com.billing.iab.util.Purchase purchase)
    {
        this.fragment = fragment;
        this.purchase = purchase;
    }

    @Override
    public void onResponse( JSONObject result )
    {
        Log.d( "VerificationFragment", "find task finished with success" );

        fragment.setLoading( false );

        try {
            // Any exception from parsing, including a body that does not fit PurchaseInfo, is
            // caught below and reported as an error instead of a result.
            PurchaseInfo verifiedResult = fragment.getApp().getGson().fromJson(
                    result.toString(), PurchaseInfo.class );

            if ( fragment.callback != null ) {
                fragment.callback.onValidateResult( null, purchase, verifiedResult );
            }
        } catch ( Exception e ) {
            Log.e( "VerificationFragment", "error parsing json result: " + result.toString() );

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( fragment.callback != null ) {
                fragment.callback.onValidateResult( errorInfo, purchase, null );
            }

        }
    }
}
