/*
 * Confirms a location picked on the map screen by returning the selected coordinates as "lat" and
 * "lon" extras with RESULT_OK, then closing the activity.
 */
package com.rallalin.ireapassistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class MapConfirmClickListener implements View.OnClickListener {
    final MapsActivity activity;

    MapConfirmClickListener(MapsActivity act)
    {
        activity = act;
    }
    @Override
    public void onClick(View v) {
        String address =  String.valueOf(activity.resultAddress.getText()).trim();
        // A blank or whitespace-only address counts as no selection, so the click is ignored and
        // the screen stays open.
        if(!address.isEmpty()){
            Intent data = new Intent();
            data.putExtra("lat", activity.selectedLatLng.latitude);
            data.putExtra("lon", activity.selectedLatLng.longitude);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
