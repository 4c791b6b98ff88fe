/*
 * Sends one SOAP 1.1 request through ksoap2 asking the library service to delete a book for a
 * user. The constructor stores the user id and book id. deleteBook then wraps both as integer
 * properties and sends the call. It does not read the server's reply, so failure shows up only as
 * a thrown IOException or XmlPullParserException.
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
 * Wrapper for the web service call that deletes a book.
 */
public class BookDeleter {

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

	public BookDeleter(String userId, int bookId) {
		this.userId = userId;
		this.bookId = bookId;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void deleteBook() throws IOException, XmlPullParserException {
		// response is cleared at the start of each call and is not set again afterwards.
		response = "";
		SoapObject request = new SoapObject("http://tempuri.org/",
				"deleteabook");

		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		// userId is held as a string but sent as an integer, so a non-numeric id throws
		// NumberFormatException here, before any network call.
		userIdPI.setValue(Integer.parseInt(userId));
		userIdPI.setType(Integer.class);
		request.addProperty(userIdPI);

		PropertyInfo bookIdPI = new PropertyInfo();
		bookIdPI.setName("bookidautosub");
		bookIdPI.setValue(bookId);
		bookIdPI.setType(Integer.class);
		request.addProperty(bookIdPI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet makes ksoap2 format the envelope in the style a .NET web service expects.
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		ht.call("http://tempuri.org/deleteabook", soapEnvelope);
		System.out.println("delete a book");
	}
}
