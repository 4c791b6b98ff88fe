package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Web service call to contact customer service
 */
public class ContactUs {

	/**
	 * id used to sign in to the library portal
	 */
	private String userId;

	/**
	 * Subject of the email to be sent
	 */
	private String subject;

	/**
	 * content of the email to be sent
	 */
	private String content;

	/**
	 * message returned by server
	 */
	private String response;
	
	/**
	 * not used
	 */
	private String unused;

	/**
	 * @param userId
	 *            id used to sign in to the library portal
	 * @param subject
	 *            subject of the email
	 * @param content
	 *            content of the email
	 */
	public ContactUs(String userId, String subject, String content) {

		this.userId = userId;
		this.subject = subject;
		this.content = content;
		this.unused = unused;

	}

	/**
	 * @return the response string
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            the response string to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Sends the email to customer service.
	 */
	public void sendContactEmail() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject("http://tempuri.org/",
				"SendemailContactUs");

		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		userIdPI.setValue(userId);
		userIdPI.setType(Integer.class);
		request.addProperty(userIdPI);
		System.out.println("SendemailContactUs userid: " + userId);

		PropertyInfo subjectPI = new PropertyInfo();
		subjectPI.setName("subject");
		subjectPI.setValue(subject);
		subjectPI.setType(String.class);
		request.addProperty(subjectPI);
		System.out .println("SendemailContactUs subject: " + subject);

		PropertyInfo contentPI = new PropertyInfo();
		contentPI.setName("content");
		contentPI.setValue(content);
		contentPI.setType(String.class);
		request.addProperty(contentPI);
		System.out.println("SendemailContactUs content: " + content);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("apptype");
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
		ht.call("http://tempuri.org/SendemailContactUs", soapEnvelope);
		String responseMsg = soapEnvelope.getResponse().toString();
		System.out.println("response:" + responseMsg);
		setResponse(responseMsg);
	}

}
