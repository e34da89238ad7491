/*
 * Handles a voucher lookup reply: clears the owner's loading flag, parses the JSON object into a
 * Voucher with the app's Gson, and passes the voucher or a code 1 ErrorInfo to onVoucherResult.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Voucher;

import org.json.JSONObject;

class VoucherSuccessListener implements Response.Listener<JSONObject>
{
    final VoucherFragment owner;

    VoucherSuccessListener(final VoucherFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse( JSONObject result )
    {
        Log.d( "VoucherFragment", "find task finished with success" );

        owner.setLoading( false );

        try {
            // A parse failure is reported as an error, unlike the 404 case in
            // VoucherErrorListener, which reports no voucher and no error.
            Voucher voucherResult = owner.getApp().getGson().fromJson(
                    result.toString(), Voucher.class );

            if ( owner.callback != null ) {
                owner.callback.onVoucherResult( null, voucherResult );
            }
        } catch ( Exception e ) {
            Log.e( "VoucherFragment", "error parsing json result: " + result.toString() );

            ErrorInfo errorInfo = new ErrorInfo();
            // Code 1 with an empty url marks a local parse failure, not an HTTP status.
            errorInfo.setCode( 1 );
            errorInfo.setExceptionMessage( "Invalid response, error parsing result" );
            errorInfo.setInternalMessage( "Invalid response, error parsing result" );
            errorInfo.setUrl( "" );

            if ( owner.callback != null ) {
                owner.callback.onVoucherResult( errorInfo, null );
            }

        }
    }
}
