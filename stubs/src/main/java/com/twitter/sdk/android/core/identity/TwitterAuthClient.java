// Stands in for com.twitter.sdk.android.core.identity.TwitterAuthClient of Twitter Kit (no
// registry serves it): signing in to Twitter is a plain stand-in that always succeeds with a new
// session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		callback.success(new Result<TwitterSession>(new TwitterSession()));
	}
}
