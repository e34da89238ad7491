// Stand-in for Google Maps' UiSettings: the stand-in map has no buttons to show.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
