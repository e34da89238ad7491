/*
 * Base activity that gives subclasses shared dialog helpers: plain and titled OK alerts, one
 * spinner progress dialog, and an error dialog that maps ErrorInfo codes to string resources. The
 * progress dialog is built in onCreate and dismissed in onPause. The show and hide methods do
 * nothing until it has been built.
 */
package com.rallalin.ireapassistant.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.ErrorInfo;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Null until onCreate runs createProgressDialog; every progress method checks for null.
     */
    private ProgressDialog progressDialog;

    public void showAlert( String tag, final String message ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( message );
        builder.setPositiveButton("OK", null);
        Log.d( tag, "Showing alert dialog: " + message );
        builder.create().show();
    }

    public void showError( String tag, final String message ) {
        Log.e( tag, "**** iReap Pro Error: " + message );
        showAlert( tag, "Error: "+ message );
    }

    /**
     * Delegates to showErrorDialog, which shows a localized message chosen by code rather than the
     * ErrorInfo text.
     */
    public void showError( String tag, final ErrorInfo info ) {
        showErrorDialog( tag, info );
    }

    public void showProgressMessage( final String message ) {
        if ( progressDialog != null ) {
            // The message stays set on the shared dialog, so a later showProgress shows it again
            // instead of the default.
            progressDialog.setMessage( message );
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
        }
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void createProgressDialog()
    {
        // Each call replaces the reference with a new dialog.
        progressDialog = new ProgressDialog( this );
        progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setMessage( "Waiting ..." );
        // Not cancelable: the back key cannot close it, only hideProgress, dismissProgress or
        // onPause do.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        createProgressDialog();
    }

    @Override
    protected void onPause()
    {
        // Dismissed before the activity pauses so the spinner does not stay up in the background;
        // callers must show it again after resuming.
        if ( progressDialog != null ) {
            progressDialog.dismiss();
        }

        super.onPause();
    }

    public void showProgress()
    {
        if ( progressDialog != null ) {
            progressDialog.show();
        }
    }

    public void showTitledAlert( String tag, String title, final String message ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( title );
        builder.setMessage( message );
        builder.setPositiveButton("OK", null);
        Log.d( tag, "Showing alert dialog: " + message );
        builder.create().show();
    }

    public void showErrorDialog( final String TAG, final ErrorInfo info )
    {
        // Checks run in order and the first match wins. For example, code 422 with an exception
        // message other than "5002", or the code 1 set by the parse-failure paths, falls through
        // to the generic server error.
        if ( info.getCode() == 0 ) {
            showAlert( TAG, getString( R.string.error_network ) );
        } else if ( info.getCode() == 400 ) {
            showAlert( TAG, getString( R.string.error_badrequest ) );
        } else if ( info.getCode() == 426 ) {
            showAlert( TAG, getString( R.string.error_update_required) );
        } else if ( info.getCode() == 422 && "5002".equals( info.getExceptionMessage() ) ) {
            showAlert( TAG, getString( R.string.error_subscription_expired ) );
        } else if ( info.getCode() == 404 ) {
            showTitledAlert( TAG, getString( R.string.text_dialog_title_warning ),
                    getString( R.string.text_dialog_message_warning404 ) );
        } else if ( info.getCode() == 599 ) {
            showAlert( TAG, getString( R.string.error_master_network ) );
        } else {
            showAlert( TAG, getString( R.string.error_server ) );
        }
    }
}
