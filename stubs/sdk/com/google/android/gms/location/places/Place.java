// Stand-in for Google Places' Place: a chosen place's point.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    /**
     * Only the point here; the real Place also gives the place's id, name and address.
     */
    LatLng getLatLng();
}
