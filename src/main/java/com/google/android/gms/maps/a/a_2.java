/*
 * Binder interface that maps a LatLng and a zoom value to a b.e.a.a.b.b_2 result; class i is its
 * proxy.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface a_2 extends IInterface {
    b.e.a.a.b.b_2 a(LatLng latlng, float zoom) throws RemoteException;
}
