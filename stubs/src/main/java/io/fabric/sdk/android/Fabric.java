// Stands in for io.fabric.sdk.android.Fabric of the Fabric SDK (no registry serves it): starting
// the Twitter kits needs nothing here, since the stand-in kits keep no state.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
