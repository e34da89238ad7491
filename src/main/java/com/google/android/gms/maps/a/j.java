/*
 * Client proxy for d_2 that writes one boolean into the parcel from r() and sends transaction 3
 * through b.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class j extends b.e.a.a.c.c.a_2 implements d_2 {
    j(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void c(boolean flag) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, flag);
        this.b(3, data);
    }
}
