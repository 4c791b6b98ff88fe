package com.zalmevio.webservice;

import com.soldelin.zalmevio.Review;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/*
 * ReviewFetcher class is used to communicate with the WSDL and fetch the review through server
 */
public class ReviewFetcher {

	/**
	 * it is a book id which uniquely indentifies book during the review.
	 */
	private int bookId;
	/**
	 * it is a variable which holds the number of reviews returned by the
	 * server.
	 */
	private int reviewCount;
	/**
	 * it is a pageSize variable which holds the number of reviews fetch in a
	 * Page.
	 */
	private int pageSize;
	/**
	 * it is a pageNumber variable which stores the page number into which
	 * Reviews is fetched and displayed.
	 */
	private int pageNumber;
	/**
	 * it is an array of reviews.
	 */
	private Review[] reviews;
	/**
	 * it is a message. It is "1" when reviews were fetched, "-1" when there
	 * are none, otherwise the message returned by the server.
	 */
	private String message;

	/**
	 * Public constructor. Initializes the member variables.
	 * 
	 * @param book
	 *            Book Id of the e-book
	 * @param pageNum
	 *            PageNumber to which the reviews to be appended in the existing
	 *            Review list
	 * @param pageSz
	 *            Number of Reviews to be fetched in this page
	 */
	public ReviewFetcher(int book, int pageNum, int pageSz) {
		pageSize = pageSz;
		pageNumber = pageNum;
		bookId = book;
	}

	/**
	 * Getter method for message attribute.
	 * 
	 * @return A message indicating success/failure.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Getter method for reviews array.
	 * 
	 * @return The array of book reviews.
	 */
	public Review[] getReviews() {
		return reviews;
	}

	/**
	 * Calls a webservice to return a collection of book reviews.
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void fetchReviews() throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject(
				"http://tempuri.org/",
				"getreviews");

		PropertyInfo bookIdPI = new PropertyInfo();
		bookIdPI.setName("bookidautosub");
		bookIdPI.setValue(bookId);
		bookIdPI.setType(Integer.class);
		request.addProperty(bookIdPI);
		System.out.println("getReview bookidautosub: " + bookId);

		PropertyInfo pageNumberPI = new PropertyInfo();
		pageNumberPI.setName("pagenumber");
		pageNumberPI.setValue(pageNumber);
		pageNumberPI.setType(Integer.class);
		request.addProperty(pageNumberPI);
		System.out.println("getReview pgeNumPI: " + pageNumberPI);

		PropertyInfo pageSizePI = new PropertyInfo();
		pageSizePI.setName("pagesize");
		pageSizePI.setValue(pageSize);
		pageSizePI.setType(Integer.class);
		request.addProperty(pageSizePI);
		System.out.println("getReview pagesize: " + pageSize);

		PropertyInfo appTypePI = new PropertyInfo();
		appTypePI.setName("app_type");
		appTypePI.setValue("zalmevio");
		appTypePI.setType(String.class);
		request.addProperty(appTypePI);
		System.out.println("getReview appTypePI: " + "zalmevio");

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		message = "0";
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// calls the web service method
		ht.call("http://tempuri.org/getreviews", soapEnvelope);

		SoapObject response = (SoapObject) soapEnvelope.getResponse();
		System.out.println("response: " + response.toString());
		SoapObject responseReviews = (SoapObject) response
				.getProperty("reviews");
		if (!(responseReviews.hasProperty("Msg"))) {
			reviewCount = response.getPropertyCount();
			System.out.println("countReviews: " + reviewCount);
			reviews = new Review[reviewCount];
			for (int i = 0; i < reviewCount; i++) {
				SoapObject review = (SoapObject) response.getProperty(i);
				int totalCount = Integer.parseInt(review
						.getProperty("totalcount").toString());
				System.out.println("totalCount: " + totalCount);
				if (totalCount == 0) {
					System.out.println("equal to 0");
					message = "-1";
					return;
				}
				message = "1";
				System.out.println("else part");
				String comment = review.getProperty("descp").toString();
				String name = review.getProperty("displayname").toString();
				int userRating = Integer.parseInt(review.getProperty("rating")
						.toString());
				String userId = review.getProperty("customeremail").toString();
				Review r = new Review(bookId, "", comment, name, userId,
						userRating);
				reviews[i] = r;
			}
		} else {
			message = responseReviews.getProperty("Msg").toString();
			System.out.println("responseMsg:" + message);
		}
	}
}
