package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * This class connects with the WSDL through server and sends password of the
 * specific registered user through email id.
 * 
 */
public class PasswordReminder {

	/**
	 * The response returns by web server on password reminder request
	 */
	private String response;

	/**
	 * Email of the user.
	 */
	private String email;
	/**
	 * Status code.
	 */
	private int status;

	/**
	 * Public constructor. Initializes the member variables using the setter
	 * methods.
	 * 
	 * @param e
	 *            Email of user
	 */
	public PasswordReminder(String e) {
		setEmail(e);
		setStatus(status);
	}

	/**
	 * Getter method for response.
	 * 
	 * @return String returned by the server.
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Sets the value of response.
	 */
	public void setResponse(String r) {
		response = r;
	}

	/**
	 * Setter method for status.
	 * 
	 * @param skipArg
	 */
	public void setStatus(int skipArg) {
		status = skipArg;
	}

	/**
	 * Sends password from the WSDL to user
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void sendPassword() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"SendPasswordbyMailbyApp");

		PropertyInfo emailPI = new PropertyInfo();
		emailPI.setName("email");
		emailPI.setValue(email);
		emailPI.setType(String.class);
		request.addProperty(emailPI);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("zalmevio");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// calls the web service method
		ht.call("http://tempuri.org/SendPasswordbyMailbyApp", soapEnvelope);
		String responseMsg = soapEnvelope.getResponse().toString();
		System.out.println("response:" + responseMsg);
		setResponse(responseMsg);
	}

	/**
	 * Sets the email.
	 * 
	 * @param e
	 *            Email
	 */
	public void setEmail(String e) {
		email = e;
	}
}
