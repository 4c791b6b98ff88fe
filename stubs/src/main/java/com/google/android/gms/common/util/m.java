/* Stand-in for Google Play services' platform-version helper m: b() tells whether the platform
 * is at least Honeycomb MR1 (API 12). */
package com.google.android.gms.common.util;

import android.os.Build;

public final class m {

	public static boolean b() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
}
