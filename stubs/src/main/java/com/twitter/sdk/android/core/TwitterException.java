// Stands in for com.twitter.sdk.android.core.TwitterException of Twitter Kit (no registry serves
// it): a failed Twitter request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

	public TwitterException(String message) {
		super(message);
	}
}
