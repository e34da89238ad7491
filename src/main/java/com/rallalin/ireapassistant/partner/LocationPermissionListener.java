/*
 * Dialog button handler that, once pressed, asks the system for the permissions it was built with,
 * on behalf of the fragment's host activity.
 */
package com.rallalin.ireapassistant.partner;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class LocationPermissionListener implements DialogInterface.OnClickListener {
    final PartnerEntryFragment fragment;
    final String permissions[];

    LocationPermissionListener(PartnerEntryFragment partnerentryfragment, String as[]) {
        fragment = partnerentryfragment;
        permissions = as;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Request code 100 is the same one requestLocationPermission uses when it asks directly.
        ActivityCompat.requestPermissions(fragment.getActivity(), permissions, 100);
    }
}
