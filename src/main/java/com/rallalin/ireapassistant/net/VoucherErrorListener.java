/*
 * Handles a failed voucher lookup by converting the error with toErrorInfo and reporting it to the
 * host callback, with code 404 treated as no match.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class VoucherErrorListener implements Response.ErrorListener
{
    final VoucherFragment owner;

    VoucherErrorListener(final VoucherFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse( VolleyError error )
    {
        Log.d( "VoucherFragment", "find task finished with error" );

        owner.setLoading( false );

        ErrorInfo errorInfo = owner.toErrorInfo( error );
        // a 404 means no voucher matches the code
        if ( errorInfo.getCode() == 404 ) {
            // The code is read from the error body's JSON, not the HTTP status, so an HTTP 404
            // with an unparsable body arrives as code 1.
            if ( owner.callback != null ) {
                owner.callback.onVoucherResult( null, null );
            }
        } else {
            if ( owner.callback != null ) {
                owner.callback.onVoucherResult( errorInfo, null );
            }
        }
    }
}
