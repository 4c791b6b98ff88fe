package com.soldelin.zalmevio;

/**
 * The signed-in student: the key is the e-mail and the value the numeric user id that
 * loginstudent returns.
 */
public class Account extends KeyValue {

	public Account(String email, String id){
		super(email, id);
	}

	public String getEmail() {
		return getKey();
	}

	public String getUserName() {
		return getKey();
	}

	public String getUserId() {
		return getValue();
	}

	public String getId() {
		return getValue();
	}

}
