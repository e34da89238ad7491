/*
 * Client proxy for m that maps each call to a fixed transaction code. Code 6 sends a wrapper and
 * an int, code 2 returns a c_2, and codes 5 and 4 return further objects. Each returned binder
 * becomes the local implementation when it lives in this process, or is wrapped in a proxy
 * otherwise. Every reply parcel is recycled after reading.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class n extends b.e.a.a.c.c.a_2 implements m {
    n(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICreator");
    }

    @Override
    public final void a(b.e.a.a.b.b_2 wrapper, int version) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, wrapper);
        data.writeInt(version);
        this.b(6, data);
    }

    @Override
    public final c_2 b(b.e.a.a.b.b_2 fragment) throws RemoteException {
        Parcel data = this.r();
        b.e.a.a.c.c.c_2.a(data, fragment);
        // The binder must be read before reply is recycled, because a recycled parcel's data is
        // gone.
        Parcel reply = this.a(2, data);
        IBinder binder = reply.readStrongBinder();
        c_2 delegate;
        if (binder == null) {
            delegate = null;
        } else {
            // queryLocalInterface returns non-null only for a same-process object registered under
            // this descriptor; otherwise p wraps the binder for remote calls.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IMapFragmentDelegate");
            delegate = local instanceof c_2 ? (c_2) local : new p(binder);
        }
        reply.recycle();
        return delegate;
    }

    @Override
    public final b.e.a.a.c.c.d_2 l() throws RemoteException {
        // Transaction 5 sends an empty request, and b.e.a.a.c.c.e.a turns the returned binder into
        // the result.
        Parcel reply = this.a(5, this.r());
        b.e.a.a.c.c.d_2 factory = b.e.a.a.c.c.e.a(reply.readStrongBinder());
        reply.recycle();
        return factory;
    }

    @Override
    public final a_2 n() throws RemoteException {
        Parcel reply = this.a(4, this.r());
        IBinder binder = reply.readStrongBinder();
        a_2 delegate;
        if (binder == null) {
            delegate = null;
        } else {
            // Same pattern as b: a local object is used as is, a remote binder is wrapped in i,
            // and a null binder gives null.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
            delegate = local instanceof a_2 ? (a_2) local : new i(binder);
        }
        reply.recycle();
        return delegate;
    }
}
