// Stands in for com.twitter.sdk.android.core.Result of Twitter Kit (no registry serves it): the
// value a successful request hands to its Callback.
package com.twitter.sdk.android.core;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
