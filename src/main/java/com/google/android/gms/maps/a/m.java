/*
 * Binder interface proxied by class n. It sends a wrapper with an int version, returns a c_2 for a
 * wrapper, and returns a b.e.a.a.c.c.d_2 and an a_2.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface m extends IInterface {
    public void a(b.e.a.a.b.b_2 wrapper, int version) throws RemoteException;

    public c_2 b(b.e.a.a.b.b_2 wrapper) throws RemoteException;

    public b.e.a.a.c.c.d_2 l() throws RemoteException;

    public a_2 n() throws RemoteException;
}
