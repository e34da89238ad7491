/*
 * Base stub for a callback binder. Transaction 1 reads a strong binder, turns it into a b_2 and
 * passes it to this object's a(b_2), which a subclass supplies.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class h extends b.e.a.a.c.c.b_2 implements g {

    public h() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        if(code == 1) {
            IBinder binder = data.readStrongBinder();
            b_2 delegate;
            if (binder == null) {
                delegate = null;
            } else {
                // A binder living in the same process yields its local object directly, and a
                // remote one is wrapped in an o proxy. A null binder is passed on as null.
                IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                delegate = local instanceof b_2 ? (b_2) local : new o(binder);
            }
            this.a(delegate);
            reply.writeNoException();
            return true;
        } else {
            // Any other code returns false and writes nothing to reply.
            return false;
        }
    }
}
