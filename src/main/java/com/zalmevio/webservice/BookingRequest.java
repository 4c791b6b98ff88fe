/*
 * Sends a reserve request for one user and book to the library service and keeps the service's
 * reply as text. The constructor stores both ids, and reserveBook builds the request, sends it and
 * stores the reply. getResponse returns null until reserveBook has completed. Unlike the delete
 * call, both ids are sent as string-typed properties, so userId is not parsed locally.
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
 * Web service call to reserve a book.
 */
public class BookingRequest {

	/**
	 * id used to sign in to the library
	 */
	private String userId;

	/**
	 * internal book id
	 */
	private int bookId;
	/**
	 * status message returned by server
	 */
	private String response;

	public BookingRequest(String userId, int bookId) {
		this.userId = userId;
		this.bookId = bookId;
	}

	public String getResponse() {
		return response;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void reserveBook() throws IOException, XmlPullParserException {
		System.out.println("booking a book: " + bookId);
		SoapObject request = new SoapObject("http://tempuri.org/",
				"bookabook");

		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		// userId goes out exactly as given, so no NumberFormatException can arise here.
		userIdPI.setValue(userId);
		userIdPI.setType(String.class);
		request.addProperty(userIdPI);

		PropertyInfo bookIdPI = new PropertyInfo();
		bookIdPI.setName("bookidautosub");
		bookIdPI.setValue(bookId);
		// bookId is an int but is declared as a String property.
		bookIdPI.setType(String.class);
		request.addProperty(bookIdPI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		ht.call("http://tempuri.org/bookabook", soapEnvelope);
		// Whatever object the envelope returns, its string form is what getResponse later gives
		// back.
		response = soapEnvelope.getResponse().toString();
		System.out.println("book a book responseMsg:" + response);
	}

}
