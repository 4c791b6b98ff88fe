package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Web Service to change user password.
 */
public class PasswordChanger {

	/**
	 * id used to sign in to the library portal
	 */
	private String userId;
	/**
	 * old password used to sign in to the portal
	 */
	private String oldPassword;
	/**
	 * desired new password
	 */
	private String newPassword;
	/**
	 * status message returned by server
	 */
	private String response;

	public PasswordChanger(String userId, String oldPassword,
			String newPassword) {
		this.userId = userId;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * @return message sent back by the server
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void changePassword() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"ChangePassword");
		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		userIdPI.setValue(userId);
		userIdPI.setType(String.class);
		request.addProperty(userIdPI);

		PropertyInfo oldPasswordPI = new PropertyInfo();
		oldPasswordPI.setName("Oldpass");
		oldPasswordPI.setValue(oldPassword);
		oldPasswordPI.setType(String.class);
		request.addProperty(oldPasswordPI);

		PropertyInfo newPasswordPI = new PropertyInfo();
		newPasswordPI.setName("Newpass");
		newPasswordPI.setValue(newPassword);
		newPasswordPI.setType(String.class);
		request.addProperty(newPasswordPI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// calls the web service method
		ht.call("http://tempuri.org/ChangePassword", soapEnvelope);
		response = soapEnvelope.getResponse().toString();
		System.out.println("responseMsg:" + response);
	}
}
