// Stand-in for Google Places' PlacePicker: no picker runs here, so a result holds no place (null,
// as the library answers for a result without one).
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {
    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return null;
    }
}
