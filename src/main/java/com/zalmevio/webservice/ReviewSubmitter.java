/*
 * Sends a user's review and rating of a book to the addreview SOAP operation and keeps the reply
 * as text. All six values are fixed by the constructor; send builds the request, calls the service
 * and stores the result for getResponse. Each parameter is echoed to the console as it is added.
 */
package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ReviewSubmitter
{
	private String reviewResponse;
	private String email;
	private String displayName;
	private String reviewTitle;
	private String reviewDescription;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or change them
	 * before send.
	 */
	int bookIdAutoSub;
	int rating;

	public ReviewSubmitter(String email, String displayName,
			String reviewTitle, String reviewDescription, int bookIdAutoSub, int rating)
	{
		super();
		this.email = email;
		this.displayName = displayName;
		this.reviewTitle = reviewTitle;
		this.reviewDescription = reviewDescription;
		this.bookIdAutoSub = bookIdAutoSub;
		this.rating = rating;
	}

	public String getResponse()
	{
		return reviewResponse;
	}

	public void setReviewResponse(String reviewResponse)
	{
		this.reviewResponse = reviewResponse;
	}
	
	public void send() throws IOException, XmlPullParserException
	{
		PropertyInfo property;
		SoapObject request;

		request = new SoapObject("http://tempuri.org/",
				"addreview");
		// Parameters are added in the order email, bookidautosub, displayname, reviewtitle,
		// reviewdescp, rating, with the two ints typed as Integer.
		property = new PropertyInfo();
		property.setName("email");
		property.setValue(email);
		property.setType(String.class);
		request.addProperty(property);
		System.out.println("addReview email: " + email);

		property = new PropertyInfo();
		property.setName("bookidautosub");
		property.setValue(bookIdAutoSub);
		property.setType(Integer.class);
		request.addProperty(property);
		System.out.println("addReview bookidautosub: " + bookIdAutoSub);

		property = new PropertyInfo();
		property.setName("displayname");
		property.setValue(displayName);
		property.setType(String.class);
		request.addProperty(property);
		System.out.println("addReview displayname: " + displayName);

		property = new PropertyInfo();
		property.setName("reviewtitle");
		property.setValue(reviewTitle);
		property.setType(String.class);
		request.addProperty(property);
		System.out.println("addReview reviewtitle: " + reviewTitle);

		property = new PropertyInfo();
		property.setName("reviewdescp");
		property.setValue(reviewDescription);
		property.setType(String.class);
		request.addProperty(property);
		System.out.print("reviewdescp: " + reviewDescription + "\n");

		property = new PropertyInfo();
		property.setName("rating");
		property.setValue(rating);
		property.setType(Integer.class);
		request.addProperty(property);
		System.out.println("addReview rating: " + rating);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Cleared before the call, so if call or getResponse throws, getResponse afterwards
		// returns an empty string rather than an earlier reply.
		reviewResponse = "";
		// This endpoint differs from the Service.asmx address used by the other classes in this
		// package, though the SOAP action keeps the same namespace.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://bookservice.example/ebook_perapp/");

		androidHttpTransport.call("http://tempuri.org/addreview", envelope);

		// set the response String

		String responseS = envelope.getResponse().toString();
		System.out.println("response:" + responseS);
		setReviewResponse(responseS);
	}
}
