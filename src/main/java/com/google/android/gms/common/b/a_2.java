/*
 * Keeps one lazily created instance and uses it to bind and unbind services. Before binding, it
 * passes the target component's package name to b_2.a and refuses to bind when that returns true.
 * An intent without an explicit component skips the check and goes straight to bindService.
 */
package com.google.android.gms.common.b;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.b_2;

import java.util.Collections;
import java.util.List;

public class a_2 {
    private static final Object a = new Object();

    private static volatile a_2 b;
    private static boolean c = false;

    /**
     * Double-checked locking on the lock object a. Because b is volatile, a thread that sees it
     * non-null also sees a fully built instance.
     */
    public static a_2 a() {
        if (b == null) {
            synchronized (a) {
                if (b == null) {
                    b = new a_2();
                }
            }
        }
        return b;
    }

    private final List<String> d = Collections.emptyList();
    private final List<String> e = d;
    private final List<String> f = e;
    private final List<String> g = f;

    private a_2() {
    }

    /**
     * Logs a warning and returns false instead of binding when b_2.a returns true; otherwise it
     * returns bindService's own result.
     */
    public final boolean a(Context context, String logtag, Intent intent, ServiceConnection serviceConnection, int flags) {
        boolean stoppedState = false;
        ComponentName componentName = intent.getComponent();

        if (componentName == null) {
            stoppedState = false;
        } else {
            stoppedState = b_2.a(context, componentName.getPackageName());
        }

        if (stoppedState) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        } else {
            return context.bindService(intent, serviceConnection, flags);
        }
    }

    /**
     * Unbinds with no check of its own, so the connection must have been bound before. Unbinding
     * one that never was makes unbindService throw IllegalArgumentException.
     */
    @SuppressLint("UntrackedBindService")
    public void a(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }
}
