/*
 * Handles a failed purchase validation: clears the fragment's loading flag and converts the Volley
 * error with toErrorInfo. It hands the error to onValidateResult with the purchase being checked
 * and no PurchaseInfo.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ValidateErrorListener implements Response.ErrorListener
{
    final VerificationFragment fragment;
    /**
     * Kept so the callback learns which purchase failed.
     */
    final com.billing.iab.util.Purchase purchase;

    ValidateErrorListener(VerificationFragment fragment, final com.billing.iab.util.Purchase purchase)
    {
        this.fragment = fragment;
        this.purchase = purchase;
    }

    @Override
    public void onErrorResponse( VolleyError error )
    {
        Log.d( "VerificationFragment", "find task finished with error" );

        fragment.setLoading( false );

        ErrorInfo errorInfo = fragment.toErrorInfo( error );

        if ( fragment.callback != null ) {
            fragment.callback.onValidateResult( errorInfo, purchase, null );
        }
    }
}
