/* Stand-in for Google Play services' package-manager wrapper sk: b(context) wraps the context,
 * a(package, flags) = PackageManager.getApplicationInfo. */
package com.google.android.gms.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class sk {

	private final Context context;

	private sk(Context context) {
		this.context = context;
	}

	public static sk b(Context context) {
		return new sk(context);
	}

	public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}
}
