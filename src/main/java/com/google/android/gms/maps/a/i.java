/*
 * Client proxy that sends a LatLng and a zoom value across the binder as transaction 9 and reads
 * back a strong binder.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class i extends b.e.a.a.c.c.a_2 implements a_2 {
    i(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final b.e.a.a.b.b_2 a(LatLng latlng, float zoom) throws RemoteException {
        // The LatLng is written before the float; the remote side reads them in that order.
        Parcel data = r();
        b.e.a.a.c.c.c_2.a(data, latlng);
        data.writeFloat(zoom);
        Parcel reply = this.a(9, data);
        b.e.a.a.b.b_2 result = b.e.a.a.b.b_2.a_2.a(reply.readStrongBinder());
        // The reply is recycled only after the binder has been read out of it.
        reply.recycle();
        return result;
    }
}
