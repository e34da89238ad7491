/*
 * Binder interface proxied by class o. It registers q and s listeners, clears, sets a boolean,
 * reads a CameraPosition and returns a d_2 delegate.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface b_2 extends IInterface {
    public void a(b.e.a.a.b.b_2 source) throws RemoteException;
    public void a(q listener) throws RemoteException;
    public void a(s listener) throws RemoteException;
    public void clear() throws RemoteException;
    public void d(boolean enabled) throws RemoteException;
    public CameraPosition k() throws RemoteException;
    public d_2 m() throws RemoteException;
}
