/*
 * Binder interface whose methods mirror fragment lifecycle callbacks: creating a view from a
 * wrapped inflater and container, saving and restoring state through Bundles, low memory and
 * destroy. a(g) hands over a callback. Class n returns objects of this type, wrapping remote ones
 * in class p.
 */
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface c_2 extends IInterface {
    b.e.a.a.b.b_2 a(b.e.a.a.b.b_2 inflator, b.e.a.a.b.b_2 container, Bundle savedInstanceState) throws RemoteException;
    void a() throws RemoteException;
    void a(b.e.a.a.b.b_2 wrapper, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;
    void a(g callback) throws RemoteException;
    void b(Bundle outState) throws RemoteException;

    void c() throws RemoteException;

    void c(Bundle savedInstanceState) throws RemoteException;

    void d() throws RemoteException;

    void f() throws RemoteException;

    void g() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;
}
