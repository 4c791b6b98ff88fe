/*
 * Reports whether a named package's application flags have bit 0x200000 set, returning false when
 * m.b() is false, when the package is the gms package and a() holds, or when the lookup finds no
 * such package.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.b.sk;

public class c_2 {

    public static boolean a() {
        return false;
    }

    /**
     * Checks whether the given package is in the stopped state (flag 0x200000).
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean a(Context context, String packageName) {
        if (!m.b()) {
            return false;
        }

        if ("com.google.android.gms".equals(packageName) && a()) {
            return false;
        }

        try {
            ApplicationInfo appInfo = sk.b(context).a(packageName, 0);
            return (appInfo.flags & 0x200000) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found counts as not stopped rather than raising an error to
            // the caller.
            return false;
        }
    }
}
