/*
 * Looks up a voucher by code on the server and reports the result to its host. The host is cast to
 * VoucherCallback on attach and dropped on detach. searchByCode adds an xcode parameter computed
 * from the query and queues a GET request. Its listeners clear the loading flag and deliver a
 * Voucher, a null for no match, or an ErrorInfo. onStatus announces the start with the fragment's
 * tag.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Voucher;

public class VoucherFragment extends BaseFragment
{
    private String tag;

    public interface VoucherCallback
    {
        void onVoucherResult( ErrorInfo errorInfo, Voucher voucher );
        void onStatus( final String tag );
    }

    VoucherCallback callback;

    /**
     * The tag is stored in the arguments so onCreate can read it back when the fragment is created
     * or recreated.
     */
    public static VoucherFragment newInstance( final String tag )
    {
        VoucherFragment fragment = new VoucherFragment();
        Bundle bundle = new Bundle();
        bundle.putString( "tag", tag );
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Responses after detach find a null callback and are dropped.
        callback = null;

        Log.d( "VoucherFragment", "voucher frame dettached" );
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );

        tag = getArguments().getString( "tag" );

        Log.d( "VoucherFragment", "onCreate set tag to: " + tag );
    }

    public void searchByCode( final String code )
    {
        String searchUrl = Uri.parse( "https://api.example/mobileserver/voucherbycode" ).buildUpon()
                .appendQueryParameter( "mobileid", PosSettings.getInstance().getDeviceId() )
                .appendQueryParameter( "code", code )
                .build().toString();
        Log.d( "VoucherFragment", "search url: " + searchUrl );
        // the xcode parameter is computed over the url without it
        String xcode = AppUtils2.saltedHash( searchUrl );

        // The same parameters are added in the same order as above, so the sent URL is the hashed
        // string with xcode appended; changing one builder without the other breaks that match.
        String url = Uri.parse( "https://api.example/mobileserver/voucherbycode" ).buildUpon()
                .appendQueryParameter( "mobileid", PosSettings.getInstance().getDeviceId() )
                .appendQueryParameter( "code", code )
                .appendQueryParameter( "xcode", xcode )
                .build().toString();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new VoucherSuccessListener( this ),
                new VoucherErrorListener( this ) );

        VolleyManager.getInstance().addRequest( request );

        setLoading( true );

        if ( callback != null ) {
            callback.onStatus( tag );
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // The host must implement VoucherCallback, or this cast throws ClassCastException.
        callback = (VoucherFragment.VoucherCallback)context;
        Log.d( "VoucherFragment", "voucher frame attached" );
    }
}
