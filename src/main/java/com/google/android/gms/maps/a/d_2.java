/*
 * Binder interface with one boolean setter, proxied by class j as transaction 3.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface d_2 extends IInterface {
    public void c(boolean enabled) throws RemoteException;
}
