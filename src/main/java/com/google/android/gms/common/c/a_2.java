/*
 * Wraps a Context and forwards package lookups to its PackageManager: application info, package
 * info and the application label. Each method throws NameNotFoundException for a package that
 * cannot be found and leaves handling to the caller.
 */
package com.google.android.gms.common.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class a_2 {
    private final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo b(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Fetches ApplicationInfo with flags 0 first, because getApplicationLabel takes that object
     * rather than a package name.
     */
    public CharSequence a(String packageName) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getApplicationLabel(this.a.getPackageManager().getApplicationInfo(packageName, 0));
    }
}
