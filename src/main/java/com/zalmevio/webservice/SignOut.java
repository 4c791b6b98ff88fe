package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 
 * This class connects with the WSDL through server and logs out the specific
 * registered user.
 * 
 */
public class SignOut {
	/**
	 * Store the email which is used for the acount registration
	 */
	private String email;
	/**
	 * Store the deviceId of the android device .
	 */
	private String deviceId;
	/**
	 * The response returns by web server on account signOut.
	 */
	private String response;

	/**
	 * Public constructor. Initializes the member variables using the setter
	 * methods.
	 * 
	 * @param email
	 *            email of user
	 * @param deviceId
	 *            device id of the android device
	 */
	public SignOut(String email, String deviceId) {
		setEmail(email);
		setDeviceId(deviceId);

	}

	public String getResponse() {
		return response;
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

	/**
	 * Signs out the user.
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void signOut() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"signoutbytype");

		PropertyInfo emailPI = new PropertyInfo();
		emailPI.setName("userid");
		emailPI.setValue(email);
		emailPI.setType(String.class);
		request.addProperty(emailPI);
		System.out.println("logout email: " + email);

		PropertyInfo deviceIdPI = new PropertyInfo();
		deviceIdPI.setName("device_id");
		deviceIdPI.setValue(deviceId);
		deviceIdPI.setType(String.class);
		request.addProperty(deviceIdPI);
		System.out.println("logout deviceId: " + deviceId);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("zalmevio");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);
		System.out.println("Request:" + request);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// call the WSDL
		ht.call("http://tempuri.org/signoutbytype", soapEnvelope);
		System.out.println("envelope:" + soapEnvelope);
		String responseMsg = soapEnvelope.getResponse().toString();
		System.out.println("response:" + responseMsg);
		setResponse(responseMsg);

	}

	/**
	 * Sets the value of response.
	 */
	public void setResponse(String responseMsg) {

		response = responseMsg;

	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
