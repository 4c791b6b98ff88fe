package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Web Service call to send a user suggestion for new books.
 */
public class SuggestBook {

	/**
	 * id used to sign in to the library portal
	 */
	private String userId;
	/**
	 * status message returned by server
	 */
	private String response;
	/**
	 * title of the suggested book
	 */
	private String title;
	/**
	 * author of the suggested book
	 */
	private String author;
	/**
	 * publisher of the suggested book
	 */
	private String publisher;

	public SuggestBook(String userId, String title, String author,
			String publisher) {
		this.userId = userId;
		this.title = title;
		this.author = author;
		this.publisher = publisher;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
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
	public void addSuggestion() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"addUserSuggestion");

		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		userIdPI.setValue(userId);
		userIdPI.setType(Integer.class);
		request.addProperty(userIdPI);
		System.out.println("addUserSuggestion userid: " + userId);

		PropertyInfo titlePI = new PropertyInfo();
		titlePI.setName("title");
		titlePI.setValue(title);
		titlePI.setType(String.class);
		request.addProperty(titlePI);
		System.out.println("addUserSuggestion title: " + title);

		PropertyInfo authorPI = new PropertyInfo();
		authorPI.setName("author");
		authorPI.setValue(author);
		authorPI.setType(String.class);
		request.addProperty(authorPI);
		System.out.println("addUserSuggestion author: " + author);

		PropertyInfo publisherPI = new PropertyInfo();
		publisherPI.setName("publisher");
		publisherPI.setValue(publisher);
		publisherPI.setType(String.class);
		request.addProperty(publisherPI);
		System.out.println("addUserSuggestion pubisherPI: " + publisher);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("zalmevio");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		response = "";
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// calls the web service method
		ht.call("http://tempuri.org/addUserSuggestion", soapEnvelope);
		String responseMsg = soapEnvelope.getResponse().toString();
		System.out.println("response:" + responseMsg);
		setResponse(responseMsg);

	}
}
