/*
 * Asks the library service for one page of a user's books and turns each returned entry into a
 * Book. The constructor fixes the user id and page number, and fetchBooks sends them. If the
 * reply's Book entry carries msg, only that message is stored. Otherwise every child of the
 * response is read by field name and appended as a Book to the list that getBooks returns. The
 * list is created once and only appended to, so a second fetchBooks call adds to the earlier
 * results.
 */
package com.zalmevio.webservice;

import com.soldelin.zalmevio.Book;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fetches the list of books user has ordered on the library portal.
 */
public class BookListFetcher {

	/**
	 * id used to sign in to the library
	 */
	private String userId;
	/**
	 * A message indicating success/failure.
	 */
	private String message;

	/**
	 * list of books used by user
	 */
	private ArrayList<Book> books;
	/**
	 * The number of books returned by the server.
	 */
	private int bookCount;
	/**
	 * response page number
	 */
	private int page;

	/**
	 * 
	 * @param userId
	 *            id used to sign in to the library
	 * @param page
	 *            response page number
	 */
	public BookListFetcher(String userId, int page) {
		// Creating the list here means getBooks returns an empty list, not null, before fetchBooks
		// runs or when the server sends only a message.
		books = new ArrayList<Book>();
		this.userId = userId;
		this.page = page;
	}

	/**
	 * @return message sent back by the server
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return list of books returned by server
	 */
	public ArrayList<Book> getBooks() {
		return books;
	}

	/**
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void fetchBooks() throws IOException, XmlPullParserException {

		SoapObject request = new SoapObject("http://tempuri.org/",
				"getbooksnew");
		PropertyInfo userIdPI = new PropertyInfo();
		userIdPI.setName("userid");
		// A non-numeric userId throws NumberFormatException before the request is sent.
		userIdPI.setValue(Integer.parseInt(userId));
		userIdPI.setType(Integer.class);
		request.addProperty(userIdPI);

		PropertyInfo pageNumberPI = new PropertyInfo();
		pageNumberPI.setName("page");
		pageNumberPI.setValue(page);
		pageNumberPI.setType(Integer.class);
		request.addProperty(pageNumberPI);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(
				"http://www.ebookservice.example/websr_library/Service.asmx");
		// calls the web service method
		ht.call("http://tempuri.org/getbooksnew", soapEnvelope);

		SoapObject response = (SoapObject) soapEnvelope.getResponse();
		// Only the child named Book is checked for msg. Its presence marks a message-only reply,
		// and in that case books and bookCount stay unchanged.
		SoapObject responseBook = (SoapObject) response.getProperty("Book");
		if ((responseBook.hasProperty("msg"))) {
			message = responseBook.getProperty("msg").toString();
			System.out.println("responseMsg:" + message);
		} else {
			// Each top-level child of the response is treated as one book record, so the number of
			// children is the book count.
			bookCount = response.getPropertyCount();
			System.out.println("syncBookCount: " + bookCount);
			for (int i = 0; i < bookCount; i++) {
				SoapObject bookResponse = (SoapObject) response
						.getProperty(i);
				// Every field except expiry is read without a presence check. id, lang and
				// idautosub must also be integer text, or parseInt throws.
				Integer id = Integer.parseInt(bookResponse.getProperty("id")
						.toString());
				String title = bookResponse.getProperty("title").toString();
				String authorName = bookResponse.getProperty("author")
						.toString();
				String password = bookResponse.getProperty("password")
						.toString();
				String path = bookResponse.getProperty("ImagePath").toString();
				String url = bookResponse.getProperty("Url").toString();
				String itemFormat = bookResponse.getProperty("itemformat")
						.toString();
				String date = bookResponse.getProperty("rdate").toString();
				// Dates are read as day, month, four-digit year. An unparsable date is printed,
				// and issueDate stays null while the book is still added.
				DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date issueDate = null;
				try {
					issueDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Integer langId = Integer.parseInt(bookResponse.getProperty(
						"lang").toString());
				boolean mult_lang = false;
				// Language ids 1, 2, 6, 7 and 8 set mult_lang to true. Any other id leaves it
				// false.
				if (langId == 1 || langId == 2 || langId == 6 || langId == 7
						|| langId == 8) {
					mult_lang = true;
				}
				// expiry is optional and becomes an empty string when the record lacks it.
				String expiryDate = "";
				if (bookResponse.hasProperty("expiry")) {
					expiryDate = bookResponse.getProperty("expiry").toString();
				}
				int idautosub = Integer.parseInt(bookResponse.getProperty(
						"idautosub").toString());
				// The file name is the part of url after its last slash. With no slash,
				// lastIndexOf gives -1, so the whole url is used.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				// The descp field is what gets passed to Book as its length argument.
				String length = bookResponse.getProperty("descp").toString();
				Book book = new Book(id, title, authorName, password, path,
						issueDate, mult_lang, itemFormat, url, userId, fileName,
						idautosub, expiryDate, length);
				books.add(book);

			}

		}
	}
}
