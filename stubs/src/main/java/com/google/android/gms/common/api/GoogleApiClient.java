/* Stand-in for Google Play services' GoogleApiClient: a client that keeps the APIs added to it
 * and is never connected (the app only builds it). */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

	private final Map<Object, Object> apis;

	private GoogleApiClient(Map<Object, Object> apis) {
		this.apis = apis;
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Map<Object, Object> apis = new HashMap<Object, Object>();

		public Builder(Context context) {
		}

		public Builder addApi(Object api, Object options) {
			apis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apis);
		}
	}
}
