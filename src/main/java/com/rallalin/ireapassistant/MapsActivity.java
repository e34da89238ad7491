/*
 * Screen where the user picks a spot by panning a map. Whenever the camera stops, the point under
 * the centre is reverse-geocoded, shown as text and kept in selectedLatLng. An incoming
 * "lat"/"lon" pair sets the start position; otherwise the map opens on defaultLatLng at a wide
 * zoom. The map arrives asynchronously in onMapReady, which also requests location permission and
 * sets the my-location layer from the result. Confirmation is wired to MapConfirmClickListener,
 * and the search controls are hidden.
 */
package com.rallalin.ireapassistant;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    private GoogleMap map;
    private ImageView searchButton;
    private EditText searchBar;
    private boolean hasLocationPermission;
    private final LatLng defaultLatLng = new LatLng(-6.5853059,106.3809484);
    /**
     * (0,0) stands for no selection, and onMapReady treats a zero in either coordinate as unset.
     */
    LatLng selectedLatLng = new LatLng(0.0,0.0);
    TextView resultAddress;
    private LinearLayout confirmButton;

    final int PLACE_PICKER_REQUEST = 2;

    /**
     * If permission is already granted, it sets the flag and returns. Otherwise the result arrives
     * in onRequestPermissionsResult under code 1, which must match the literal checked there.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
            return;
        }
        int LOCATION_REQ_CODE = 1;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQ_CODE);
    }

    private void enableMyLocation() {
        // The permission callback can arrive before the map exists, hence the null guard. A
        // SecurityException from the map calls is caught and logged.
        if (map == null) {
            return;
        }
        try {
            if (hasLocationPermission) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public void onCameraMove() {
        // Clears the old address while panning; onCameraIdle fills it in again.
        resultAddress.setText("");
    }

    @Override
    public void onCameraIdle() {
        // target is the map centre, so the selection is whatever lies under the screen centre.
        selectedLatLng = map.getCameraPosition().target;
        showAddress(map.getCameraPosition().target);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked place's address is shown, but the camera does not move.
        if (resultCode == RESULT_OK && requestCode == PLACE_PICKER_REQUEST) {
            Place place = PlacePicker.getPlace(this, data);
            showAddress(place.getLatLng());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        confirmButton = (LinearLayout) findViewById(R.id.confirm);
        resultAddress = (TextView) findViewById(R.id.result_address);
        searchBar = (EditText) findViewById(R.id.search_bar);
        searchButton = (ImageView) findViewById(R.id.search_button);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both keys are required; a lone lat or lon is ignored.
            if (bundle.containsKey("lat") && bundle.containsKey("lon")) {
                double lat = bundle.getDouble("lat", 0.0);
                double lon = bundle.getDouble("lon", 0.0);
                this.selectedLatLng = new LatLng(lat, lon);
            }
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, and map stays null until then.
        mapFragment.getMapAsync(this);
        confirmButton.setOnClickListener(new MapConfirmClickListener(this));
        searchBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reset first so that a denial, an empty result or another request code leaves the
        // location layer off.
        hasLocationPermission = false;
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasLocationPermission = true;
                }
            }
        }
        enableMyLocation();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        requestLocationPermission();
        enableMyLocation();
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);
        // A given position opens at zoom 20 with its address shown; otherwise the default point
        // opens at zoom 8. Moving the camera also fires onCameraIdle, which geocodes the centre
        // again.
        if (selectedLatLng.latitude != 0.0 && selectedLatLng.longitude != 0.0) {
            showAddress(selectedLatLng);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedLatLng.latitude, selectedLatLng.longitude), 20));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLatLng.latitude, defaultLatLng.longitude), 8));
        }
    }

    /**
     * Reverse-geocodes dst to at most one address and joins its non-null parts in a fixed order:
     * street, number, sub-locality, locality, sub-admin area, admin area, postal code and country.
     * selectedLatLng follows dst only when an address is found. Otherwise the unknown-address
     * string is shown and the previous selection is kept.
     */
    void showAddress(LatLng dst) {
        // Creating an instance of geoCoder to display the address from the latitude and longitude values
        List<Address> addresses = new ArrayList<>();
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        String str = "";
        try {
            // The lookup blocks the calling thread. An IOException leaves the list empty, which
            // leads to the unknown-address branch.
            addresses = geoCoder.getFromLocation(dst.latitude,dst.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Needs map to be non-null, so this method must only run after onMapReady.
        map.clear();

        if (addresses != null && addresses.size() > 0) {
            StringBuilder strAdd = new StringBuilder();
            if (addresses.get(0).getThoroughfare() != null) {
                strAdd.append(addresses.get(0).getThoroughfare());
                // A street "Main St" with number "12" produces "Main St, 12" followed by a line
                // break.
                strAdd.append(", ");
            }
            if (addresses.get(0).getSubThoroughfare() != null) {
                strAdd.append(addresses.get(0).getSubThoroughfare());
                strAdd.append("\n");
            }
            if (addresses.get(0).getSubLocality() != null) {
                strAdd.append(addresses.get(0).getSubLocality());
                strAdd.append(", ");
            }
            if (addresses.get(0).getLocality() != null) {
                strAdd.append(addresses.get(0).getLocality());
                strAdd.append(", ");
            }
            if (addresses.get(0).getSubAdminArea() != null) {
                strAdd.append(addresses.get(0).getSubAdminArea());
                strAdd.append(", ");
            }
            if (addresses.get(0).getAdminArea() != null) {
                strAdd.append(addresses.get(0).getAdminArea());
                strAdd.append(", ");
            }
            if (addresses.get(0).getPostalCode() != null) {
                strAdd.append(addresses.get(0).getPostalCode());
                strAdd.append("\n");
            }
            if (addresses.get(0).getCountryName() != null) {
                strAdd.append(addresses.get(0).getCountryName());
            }
            str = strAdd.toString();
            resultAddress.setText(str);
            selectedLatLng = dst;
        } else {
            str = getResources().getString(R.string.maps_search_unknow);
            resultAddress.setText(str);
        }
    }
}
