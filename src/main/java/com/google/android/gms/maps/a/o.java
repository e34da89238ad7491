/*
 * Client proxy for b_2. Each method writes its arguments into the parcel from r() and sends a
 * fixed transaction code. Codes 4, 14, 22, 97 and 99 go through b and read nothing back. Codes 1
 * and 25 go through a, and their reply is read and then recycled.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class o extends b.e.a.a.c.c.a_2 implements b_2 {
    o(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void a(b.e.a.a.b.b_2 source) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, source);
        this.b(4, data);
    }

    @Override
    public final void clear() throws RemoteException {
        this.b(14, this.r());
    }

    @Override
    public final void d(boolean enabled) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, enabled);
        this.b(22, data);
    }

    @Override
    public final CameraPosition k() throws RemoteException {
        // The request is empty; the CameraPosition is parsed from the reply with its CREATOR
        // before the parcel is recycled.
        Parcel data = this.a(1, this.r());
        CameraPosition pos = b.e.a.a.c.c.c_2.a(data, CameraPosition.CREATOR);
        data.recycle();
        return pos;
    }

    @Override
    public final d_2 m() throws RemoteException {
        Parcel data = this.a(25, this.r());
        IBinder binder = data.readStrongBinder();
        d_2 delegate;
        if (binder == null) {
            delegate = null;
        } else {
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
            // A same-process delegate is used directly, a remote one is wrapped in a j proxy, and
            // a null binder yields null.
            delegate = local instanceof d_2 ? (d_2) local : new j(binder);
        }
        data.recycle();
        return delegate;
    }

    /**
     * Sends the s listener as transaction 97, while the q overload uses 99. The overloads are told
     * apart only by the argument's static type at the call site.
     */
    @Override
    public final void a(s listener) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, listener);
        this.b(97, data);
    }

    @Override
    public final void a(q listener) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, listener);
        this.b(99, data);
    }
}
