/*
 * Fetches one page of books from the GetZalmevioBooksnew SOAP operation and turns each entry of
 * the reply into a PaperBook with its page pictures. A caller builds it with a page number and a
 * code, calls loadBooks, then reads getResponseMsg when the service answered with a status
 * message, or getBooks otherwise. Books are appended to a list held by the instance, so a second
 * loadBooks call on the same object adds the books again. Network and XML errors reach the caller
 * as IOException or XmlPullParserException.
 */
package com.zalmevio.webservice;

import com.soldelin.zalmevio.PaperBook;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class BookListLoader
{
	private String responseMsg;
	private int bookCount;
	/**
	 * Created here so getBooks returns an empty list, not null, when loadBooks stops early on a
	 * status message or has not run.
	 */
	private ArrayList<PaperBook> books = new ArrayList<PaperBook>();
	private int page;
	/**
	 * Passed unchanged as the last argument of every PaperBook built from this reply.
	 */
	private int zalmevioCode;
	
	public BookListLoader(int page, int zalmevioCode)
	{
		super();
		this.page = page;
		this.zalmevioCode = zalmevioCode;
	}
	
	public String getResponseMsg()
	{
		return responseMsg;
	}
	
	public ArrayList<PaperBook> getBooks()
	{
		return books;
	}
	
	public void loadBooks() throws IOException, XmlPullParserException
	{
		PropertyInfo property;
		SoapObject request;
		request = new SoapObject("http://tempuri.org/",
				"GetZalmevioBooksnew");

		property = new PropertyInfo();
		property.setName("page");
		property.setValue(page);
		property.setType(Integer.class);

		request.addProperty(property);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the request the way an ASMX (.NET) service expects; the other
		// request builders in this package set it the same way.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://www.bookservice.example/websr_zalmevio/Service.asmx");

		androidHttpTransport
				.call("http://tempuri.org/GetZalmevioBooksnew",
						envelope);
		final SoapObject bookList = (SoapObject) envelope
				.getResponse();

		// Only the first child named ZalmevioBook is checked: if it holds msg, the reply is a
		// status, not a book list, and books stays empty.
		final SoapObject zalmevioBooks = (SoapObject) bookList
				.getProperty("ZalmevioBook");
		if(zalmevioBooks.hasProperty("msg")) 
		{
			responseMsg = zalmevioBooks
				.getProperty("msg").toString();
			System.out.println("responseMsg:" + responseMsg);
			return;
		}

		// Every child of the response counts as one book, including the one checked for msg above.
		bookCount = bookList.getPropertyCount();
		System.out.println("syncBookCount: " + bookCount);

		for (int i = 0; i < bookCount; i++)
		{
			final SoapObject zalmevioBook = (SoapObject) bookList
					.getProperty(i);
			// A non-numeric id throws NumberFormatException, which ends the load and leaves the
			// books already parsed in the list.
			Integer bid = Integer
					.parseInt(zalmevioBook
							.getProperty("id").toString());
			String title = zalmevioBook
					.getProperty("title").toString();
			String author = zalmevioBook
					.getProperty("author").toString();
			String publisher = zalmevioBook
					.getProperty("publisher").toString();
			String realImage = zalmevioBook
					.getProperty("ImagePath").toString();
			String category = zalmevioBook
					.getProperty("category").toString();
			String year = zalmevioBook
					.getProperty("year").toString();

			// ImagePath fills both image arguments; false, empty strings and 0 fill the remaining
			// fields.
			PaperBook paperBook = new PaperBook(bid, title,
					author, publisher, realImage, year, false,
					category, realImage, "", 0, "", zalmevioCode);

			final SoapObject bookcontents = (SoapObject) zalmevioBook
					.getProperty("bookcontent");

			// Each bookcontent child gives one big and one small picture, added in the same order,
			// so index j of both lists refers to the same entry.
			int tocPictures = bookcontents.getPropertyCount();
			System.out.println("tocPictures: " + bookcontents.toString());
			for (int j = 0; j < tocPictures; j++)
			{
				final SoapObject p = (SoapObject) bookcontents
						.getProperty(j);

				String bigImage = p
						.getProperty("BigImagePath").toString();
				paperBook.addBigPicture(bigImage);
				
				String smallImage = p
						.getProperty("smallImagePath").toString();
				paperBook.addSmallPicture(smallImage);
				System.out.println("smallImage: " + smallImage);
			}
			System.out.println("book small Pictures: " + paperBook.joinSmallPictures());
			books.add(paperBook);

		}
	}

}
