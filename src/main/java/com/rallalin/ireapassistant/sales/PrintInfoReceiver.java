/*
 * Broadcast receiver that shows the text sent under the PrintInfo extra as a long toast on the
 * sales view activity. It logs each broadcast it gets, then ignores any intent that is null, has
 * no extras or lacks that key.
 */
package com.rallalin.ireapassistant.sales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

class PrintInfoReceiver extends BroadcastReceiver {
  PrintInfoReceiver( final SalesViewActivity activity ) {
    super();
    this.activity = activity;
  }

  final SalesViewActivity activity;

  @Override
  public void onReceive( final Context arg0, final Intent intent ) {
    Log.d( PrintInfoReceiver.class.getName( ), "print service info received" );
    if ( intent != null ) {
      final Bundle extras = intent.getExtras( );
      if ( extras != null && extras.containsKey( "PrintInfo" ) ) {
        final String printInfo = extras.getString( "PrintInfo" );
        Toast.makeText( activity, printInfo, Toast.LENGTH_LONG ).show( );
      }
    }
  }
}
