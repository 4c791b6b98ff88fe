/* Stand-in for Google Play services' Auth: only the key of the Google sign-in API. */
package com.google.android.gms.auth.api;

public class Auth {

	public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
}
