/*
 * Reports a user's reading progress for one book to the updatebookdownloadedinfo SOAP operation
 * and keeps the service's reply as text. The constructor fixes user, book, percent and time; the
 * user and book setters can change the target before send. send builds the request, makes the call
 * and stores the reply string, which getResponse returns afterwards.
 */
package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class DownloadProgressUpdater
{
	/**
	 * Stays null until a send call completes.
	 */
	private String response;
	private String userId;
	private int bookIdAutoSub;
	private int percentRead;
	private int timeRead;
	
	public DownloadProgressUpdater(String userId, int bookIdAutoSub,
			int percentRead, int timeRead)
	{
		super();
		this.setUserId(userId);
		this.setBookIdAutoSub(bookIdAutoSub);
		this.percentRead = percentRead;
		this.timeRead = timeRead;
	}


	public String getResponse()
	{
		return response;
	}


	public void setBookIdAutoSub(int bookIdAutoSub)
	{
		this.bookIdAutoSub = bookIdAutoSub;
	}


	public void setResponse(String response)
	{
		this.response = response;
	}


	public void send() throws IOException, XmlPullParserException
	{
		PropertyInfo property;
		SoapObject request;
		request = new SoapObject("http://tempuri.org/",
				"updatebookdownloadedinfo");

		// Parameters go in the order userid, bookidautosub, percent_read, time_read; the int
		// fields are sent with Integer type.
		property = new PropertyInfo();
		property.setName("userid");
		property.setValue(userId);
		property.setType(String.class);
		request.addProperty(property);

		property = new PropertyInfo();
		property.setName("bookidautosub");
		property.setValue(bookIdAutoSub);
		property.setType(Integer.class);
		request.addProperty(property);

		property = new PropertyInfo();
		property.setName("percent_read");
		property.setValue(percentRead);
		property.setType(Integer.class);
		request.addProperty(property);

		property = new PropertyInfo();
		property.setName("time_read");
		property.setValue(timeRead);
		property.setType(Integer.class);
		request.addProperty(property);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://www.bookservice.example/websr_zalmevio/Service.asmx");

		androidHttpTransport.call("http://tempuri.org/updatebookdownloadedinfo",
				envelope);

		// set the response String

		final String responseS = envelope.getResponse().toString();
		System.out.println("response:" + responseS);
		
		// Only reached when the call succeeds, so an exception from call leaves any earlier
		// response in place.
		setResponse(responseS);
	}


	public void setUserId(String userId)
	{
		this.userId = userId;
	}
}
