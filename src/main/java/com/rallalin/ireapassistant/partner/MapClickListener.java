/*
 * Click handler for the map area: it asks for location permission, then opens MapsActivity seeded
 * with the partner's current coordinates and expects a result under the fragment's map request
 * code.
 */
package com.rallalin.ireapassistant.partner;

import android.content.Intent;
import android.view.View;

import com.rallalin.ireapassistant.MapsActivity;

class MapClickListener implements View.OnClickListener {
    final PartnerEntryFragment fragment;

    MapClickListener(PartnerEntryFragment partnerentryfragment) {
        fragment = partnerentryfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.requestLocationPermission();
        Intent intent = new Intent(fragment.getActivity(), MapsActivity.class);
        intent.putExtra("lat", fragment.partner.getLat());
        intent.putExtra("lon", fragment.partner.getLon());
        // The result reaches the fragment's onActivityResult, which copies the picked lat and lon
        // into the partner and the form.
        fragment.startActivityForResult(intent, fragment.mapRequestCode);
    }
}
