/*
 * Downloads the books a user has booked through the syncbookedbooks SOAP operation and builds a
 * Book for each one. The caller constructs it with a user id, calls syncBookedBooks, then reads
 * getMessage if the service returned a status or getBooks for the results. Only the first child of
 * the reply decides between the two cases. The user id is sent in the request and also stored on
 * every Book produced.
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

public class BookedBooksSyncer
{

	private String message;
	private int bookCount;
	private ArrayList<Book> books;
	private String userId;

	public BookedBooksSyncer(String userId)
	{
		super();
		books = new ArrayList<Book>();
		this.userId = userId;
	}

	public String getMessage()
	{
		return message;
	}

	public ArrayList<Book> getBooks()
	{
		return books;
	}

	public void syncBookedBooks() throws IOException, XmlPullParserException
	{
		PropertyInfo property;
		SoapObject request;
		request = new SoapObject("http://tempuri.org/",
				"syncbookedbooks");

		property = new PropertyInfo();
		property.setName("userid");
		property.setValue(userId);
		property.setType(String.class);
		request.addProperty(property);
		System.out.println("userId: " + userId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://www.bookservice.example/websr_zalmevio/Service.asmx");

		androidHttpTransport.call("http://tempuri.org/syncbookedbooks", envelope);

		final SoapObject bookedBooks = (SoapObject) envelope
				.getResponse();

		final SoapObject bookedBooksStatus = (SoapObject) bookedBooks
				.getProperty(0);
		// If the first child has no msg, all children are parsed as books; otherwise only the msg
		// text is kept and the list stays empty.
		if (!bookedBooksStatus.hasProperty("msg"))
		{

			bookCount = bookedBooks.getPropertyCount();

			for (int i = 0; i < bookCount; i++)
			{
				final SoapObject bookedBook = (SoapObject) bookedBooks
						.getProperty(i);
				System.out.println("bookProperties "
						+ bookedBook.toString());
				Integer id = Integer.parseInt(bookedBook
						.getProperty("id").toString());
				Integer autoSubId = Integer.parseInt(bookedBook
						.getProperty("idautosub").toString());
				// An id of 0 ends the loop, skipping this entry and every one after it; idautosub
				// is parsed first, so a non-numeric value there still throws even on that entry.
				if (id == 0) {
					break;
				}
				String title = bookedBook
						.getProperty("title").toString();
				String author = bookedBook
						.getProperty("author").toString();
				String publisher = bookedBook
						.getProperty("password").toString();
				String imagePath = bookedBook
						.getProperty("ImagePath").toString();
				String bookUrl = bookedBook
						.getProperty("Url").toString();

				String fileType = bookedBook
						.getProperty("itemformat").toString();

				String regDate = bookedBook
						.getProperty("rdate").toString();

				// rdate must look like "05/03/2012"; on a ParseException the trace is printed and
				// bookDate stays null, which is passed on to Book. SimpleDateFormat is lenient by
				// default, so "31/02/2012" becomes a date in March.
				DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");

				String bookDescription = bookedBook
						.getProperty("descp").toString();

				Date bookDate = null;

				try
				{
					bookDate = dateformat.parse(regDate);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				Integer language = Integer
						.parseInt(bookedBook
								.getProperty("lang").toString());
				boolean rightToLeft = false;

				// Language codes 1, 2, 6, 7 and 8 mark right-to-left text; any other code gives
				// false.
				if (language == 1 || language == 2 || language == 6
						|| language == 7 || language == 8)
				{
					rightToLeft = true;
				}

				String bookURL = bookUrl.substring(bookUrl.lastIndexOf("/")+1);

				Book book = new Book(id, title, author, publisher,
						imagePath, bookDate, rightToLeft, fileType, bookUrl,
						this.userId, bookURL, autoSubId, "", bookDescription);

				books.add(book);
			}
		}
		else
		{

			message = bookedBooksStatus
					.getProperty("msg").toString();
			System.out.println("responseMsg:" + message);
		}
	}
}
