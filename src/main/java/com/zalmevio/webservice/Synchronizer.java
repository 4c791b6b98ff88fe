/*
 * Reports a user's device to a separate sync endpoint and keeps the status message that endpoint
 * returns. The constructor stores the user and device ids through their setters. synchronize sends
 * them along with fixed version, device-type and app-type values, then reads the Msg field of the
 * Customer entry in the reply. If the reply has no children, message keeps its earlier value,
 * which is null on a fresh instance.
 */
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
 * This class connects with the WSDL through server and synchronizes the user
 * of this device.
 */
public class Synchronizer {
	/**
	 * id of user
	 */
	private String userId;
	/**
	 * deviceId of user
	 */
	private String deviceId;
	/**
	 * response message.
	 */
	private String message;

	/**
	 * @param userId
	 *            id of user
	 * @param deviceId
	 *            device id of the android device
	 */
	public Synchronizer(String userId, String deviceId) {
		// Going through the setters keeps construction and later changes on the same path.
		setUserId(userId);
		setDeviceId(deviceId);
	}

	/**
	 * Returns null until a synchronize call has read a Msg value from a non-empty reply.
	 */
	public String getMessage() {
		return message;
	}

	public void setUserId(String id) {
		userId = id;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void synchronize() throws IOException, XmlPullParserException {

		// The operation name must match the action string passed to call below, or the service
		// will not match the request.
		SoapObject request = new SoapObject("http://tempuri.org/",
				"Synchoronizationwithtype");
		PropertyInfo usernamePI = new PropertyInfo();
		usernamePI.setName("id");
		// userId is sent as a string here, so unlike the delete and list calls it is not parsed as
		// an integer locally.
		usernamePI.setValue(userId);
		usernamePI.setType(String.class);
		request.addProperty(usernamePI);
		System.out.println("useridid: " + userId);

		PropertyInfo deviceIdPI = new PropertyInfo();
		deviceIdPI.setName("deviceId");
		deviceIdPI.setValue(deviceId);
		deviceIdPI.setType(String.class);
		request.addProperty(deviceIdPI);
		System.out.println("deviceId: " + deviceId);

		PropertyInfo appVersionPI = new PropertyInfo();
		appVersionPI.setName("version");
		// The version is fixed at 1.1, the same value the student login call sends.
		appVersionPI.setValue("1.1");
		appVersionPI.setType(String.class);
		request.addProperty(appVersionPI);

		PropertyInfo deviceTypePI = new PropertyInfo();
		deviceTypePI.setName("device_type");
		deviceTypePI.setValue("android");
		deviceTypePI.setType(String.class);
		request.addProperty(deviceTypePI);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("ikitab");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);
		System.out.println("request: " + request.toString());

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		// This endpoint is a different address from the Service.asmx one used by the other calls
		// in this package.
		HttpTransportSE ht = new HttpTransportSE(
				"http://ebookservice.example/ebook_perapp/");
		// calls the web service method
		ht.call("http://tempuri.org/Synchoronizationwithtype", soapEnvelope);
		SoapObject responseBody = (SoapObject) soapEnvelope.getResponse();
		System.out.println("response: " + responseBody.toString());
		// An empty reply skips parsing entirely. With one or more children, only the child named
		// Customer is read.
		int signInCount = responseBody.getPropertyCount();
		if (signInCount > 0) {
			SoapObject signIn = (SoapObject) responseBody.getProperty("Customer");
			// Customer must carry Msg. Its string form becomes the message that getMessage
			// returns.
			message = signIn.getProperty("Msg").toString();
			System.out.println("Synchoronizationwithtype responseMsg: "
					+ message);
		}
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
