package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Web service call to be made each time user downloads a book.
 */
public class DownloadTracker {

	/**
	 * id used to sign in to the library
	 */
	private String userId;

	/**
	 * autosubId of the book just downloaded
	 */
	private int bookId;

	/**
	 * status message returned by server
	 */
	private String response;

	public DownloadTracker(String userId, int bookId) {
		setUserId(userId);
		setBookId(bookId);
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * 
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param bookId
	 *            the bookId to set
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void send() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"bookdownloaded");

		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		userIdPI.setValue(userId);
		userIdPI.setType(String.class);
		request.addProperty(userIdPI);

		PropertyInfo usernamePI = new PropertyInfo();
		usernamePI.setName("bookidautosub");
		usernamePI.setValue(bookId);
		usernamePI.setType(Integer.class);
		request.addProperty(usernamePI);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("ikitab");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/Websr_ICDLepubApp/");
		ht.call("http://tempuri.org/bookdownloaded", soapEnvelope);
		String responseMsg = soapEnvelope.getResponse().toString();
		System.out.println("response:" + responseMsg);
		setResponse(responseMsg);
	}
}
