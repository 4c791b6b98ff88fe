package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/*
 * StudentLogin connects with the WSDL through server to check the credentials
 * of a particular student user
 */
public class StudentLogin {

	/**
	 * it is an email which is used to login into student account.
	 */
	private String email;
	/**
	 * it is a password which is used to login into student account
	 */
	private String password;

	/**
	 * it is a android device id which is used to login into student account.
	 */
	private String deviceId;
	/**
	 * it is a token id which is used for push notifications.
	 */
	private String token;
	/**
	 * it is a response which returns by web server to authenticate the user.
	 */
	private String response;
	/**
	 * it is a message which describes the result of validating the student
	 * login credentials.
	 */
	private String message;

	/**
	 * Public constructor. Initializes the member variables.
	 * 
	 * @param email
	 *            username of student
	 * @param password
	 *            password of student
	 * @param deviceId
	 *            id of the android device
	 * @param tokenId
	 *            token id for push notifications
	 */
	public StudentLogin(String email, String password, String deviceId,
			String tokenId) {
		this.email = email;
		this.password = password;
		this.deviceId = deviceId;
		token = tokenId;
	}

	public String getResponse() {
		return response;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Tries to sign in a student user. On success stores the id returned by
	 * the server as the response.
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void login() throws IOException, XmlPullParserException {

		SoapObject request = new SoapObject("http://tempuri.org/",
				"loginstudent");

		PropertyInfo emailPI = new PropertyInfo();
		emailPI.setName("username");
		emailPI.setValue(email);
		emailPI.setType(String.class);
		request.addProperty(emailPI);
		System.out.println("CheckLogin email: " + email);

		PropertyInfo passwordPI = new PropertyInfo();
		passwordPI.setName("password");
		passwordPI.setValue(password);
		passwordPI.setType(String.class);
		request.addProperty(passwordPI);

		PropertyInfo appVersionPI = new PropertyInfo();
		appVersionPI.setName("version");
		appVersionPI.setValue("1.1");
		appVersionPI.setType(String.class);
		request.addProperty(appVersionPI);

		PropertyInfo deviceIdPI = new PropertyInfo();
		deviceIdPI.setName("device_id");
		deviceIdPI.setValue(deviceId);
		deviceIdPI.setType(String.class);
		request.addProperty(deviceIdPI);
		System.out.println("CheckLogin deviceId: " + deviceId);

		PropertyInfo deviceTypePI = new PropertyInfo();
		deviceTypePI.setName("device_type");
		deviceTypePI.setValue("android");
		deviceTypePI.setType(String.class);
		request.addProperty(deviceTypePI);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("zalmevio");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);

		PropertyInfo tokenPI = new PropertyInfo();
		tokenPI.setName("token_id");
		tokenPI.setValue(token);
		
		tokenPI.setType(String.class);
		request.addProperty(tokenPI);
		System.out.print("token: "+token +"\n");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		message = "";
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// call the WSDL
		ht.call("http://tempuri.org/loginstudent", soapEnvelope);
		String response1 = soapEnvelope.getResponse().toString();
		System.out.println("response1: " + response1);
		int subId = Integer.parseInt(response1);
		// check the result returned by the server
		if (subId > 0) {
			response = response1;
			message = "Login Successfully";
		} else if (subId == -1) {
			message = "Invalid Password.";
		} else if (subId == -2) {
			message = "Inactive version.";
		} else if (subId == -3) {
			message = "Login limit reached.";
		} else if (subId == -4) {
			message = "Expired User.";
		} else {
			message = "problem occured.";
		}
		setMessage(message);
	}
}
