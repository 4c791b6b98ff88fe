// Stands in for com.twitter.sdk.android.core.TwitterCore of Twitter Kit (no registry serves it):
// the core kit, started with the app's key.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

	public TwitterCore(TwitterAuthConfig authConfig) {
	}
}
