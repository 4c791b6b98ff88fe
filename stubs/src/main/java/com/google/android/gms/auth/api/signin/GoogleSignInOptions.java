/* Stand-in for Google Play services' GoogleSignInOptions (sign-in options), with the obfuscated
 * member names the sign-in screen calls: d = the default options, Builder.a = request an id token
 * for a client id, Builder.b = request the e-mail, Builder.d = build. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions d = new GoogleSignInOptions(null, false);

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

		public Builder a(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder b() {
			requestEmail = true;
			return this;
		}

		public GoogleSignInOptions d() {
			return new GoogleSignInOptions(clientId, requestEmail);
		}
	}
}
