/* Stand-in for Firebase's FirebaseInstanceId: a() = getInstance(), d() = getToken(). The token is
 * a random id made once per process (no push service here). */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId a() {
		return instance;
	}

	public String d() {
		return token;
	}
}
