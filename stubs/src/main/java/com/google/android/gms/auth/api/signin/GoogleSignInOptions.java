/* Stand-in for Google Play services' GoogleSignInOptions (sign-in options), with the members the
 * sign-in screen calls: the default options and a Builder that requests an id token for a client
 * id and the e-mail. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

	private final String clientId;
	private final boolean requestEmail;

	private GoogleSignInOptions(String clientId, boolean requestEmail) {
		this.clientId = clientId;
		this.requestEmail = requestEmail;
	}

	public static class Builder {
		private String clientId;
		private boolean requestEmail;

		public Builder(GoogleSignInOptions options) {
			clientId = options.clientId;
			requestEmail = options.requestEmail;
		}

		public Builder requestIdToken(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder requestEmail() {
			requestEmail = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(clientId, requestEmail);
		}
	}
}
