/*
 * Stores and reads PaperBook records in the paperBooks2 SQLite table, which is keyed by id alone.
 * open creates the PaperBooksDbHelper and caches its writable database, which insertRow and the
 * find methods use, so open must come before them; close releases the database. insertBook
 * flattens a book and joins its big and small picture paths into comma lists. insertRow packs the
 * values through toContentValues and then inserts them.
 */
package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PaperBooksDao 
{
	private SQLiteDatabase database;
	private PaperBooksDbHelper helper;
	private Context context;
	private String userId;

	public PaperBooksDao(Context c, String id) 
	{
		context = c;
		userId=id;
	}

	public long insertBook(PaperBook b)
	{
		
			// The picture lists become comma strings here, e.g. paths a and b give "a,b", and an
			// empty list gives "".
			return this.insertRow(
					b.getId(), 
					b.getUserId(), 
					b.getTitle(), 
					b.getAuthor(), 
					b.getPublisher(), 
					b.getCoverImage(),
					b.getYear(),
					b.getUrl(),
					b.getLanguage(),
					b.getCategory(),
					b.joinBigPictures(),
					b.joinSmallPictures(),
					b.getAutoSubId(),
					b.getDesc(),
					b.getBigPage());
	}

	//Insert a new row into the paperBooks2 table
	public long insertRow(
			Integer id, 
			String user_id, 
			String title,
			String author,
			String publisher,
			String coverImage,
			String year, 
			String url,
			boolean isArabic,
			String category,
			String bigPictures,
			String smallPictures,
			int autoSubId,
			String desc,
			int bigPage) 
	{
		// The table's key is id only, so inserting an id that is already present fails and insert
		// returns -1.
		ContentValues values = toContentValues(
				id, 
				user_id, 
				title, 
				author, 
				publisher, 
				coverImage, 
				year, 
				url, 
				isArabic,
				category,
				bigPictures,
				smallPictures,
				autoSubId, 
				desc,
				bigPage);
		//returns the row ID of the newly added row, -1 if failed
		return database.insert("paperBooks2", null, values);
	}

	private ContentValues toContentValues(
			Integer id, 
			String user_id,
			String title,
			String author,
			String publisher,
			String coverImage,
			String year,
			String url,
			boolean isArabic,
			String category,
			String bigPictures,
			String smallPictures,
			int autoSubId,
			String desc,
			int bigPage) 
	{
		ContentValues values = new ContentValues();

		values.put("id", id);
		values.put("user_id", user_id);
		values.put("title", title);
		values.put("author", author);
		values.put("publisher", publisher);
		values.put("cover_image", coverImage);
		values.put("year", year);
		values.put("url", url);
		// The boolean goes into the INTEGER language column.
		values.put("language", isArabic );
		values.put("category", category);
		values.put("big_pictures", bigPictures);
		values.put("small_pictures", smallPictures);
		values.put("idautosub", autoSubId);
		values.put("desc", desc);
		values.put("big_page", bigPage);

		return values;
	}

	/**
	 * Returns every row whose big_page equals page, with duplicates dropped; the cursor is not
	 * moved, so callers must move it before reading.
	 */
	public Cursor findByBigPage(int page)
	{
		Cursor c =
				database.query(true, "paperBooks2",
						new String[] { "id", "user_id", "title", "author", "publisher", "cover_image", "year", "url", "language", "category", "big_pictures", "small_pictures", "idautosub", "desc", "big_page" },
						"big_page=" + page, null, null, null, null, null);
		return c;
	}
	//Return the paperBooks2 row with the corresponding id
	public Cursor findById(int id)
	{
		Cursor c =
				database.query(true, "paperBooks2",
						new String[] { "id", "user_id", "title", "author", "publisher", "cover_image", "year", "url", "language", "category", "big_pictures", "small_pictures", "idautosub", "desc", "big_page" },
						"id=" + id, null, null, null, null, null);
		// Puts the cursor on the single matching row; with no match moveToFirst returns false and
		// the cursor is empty.
		if (c != null) 
		{
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor findAll()
	{
		// Unlike the other queries, this one is not distinct and has no filter, so it returns the
		// whole table in the order SQLite gives.
		Cursor c =
				database.query("paperBooks2",
						new String[] { "id", "user_id", "title", "author", "publisher", "cover_image", "year", "url", "language", "category", "big_pictures", "small_pictures", "idautosub", "desc", "big_page" },
						null, null, null, null, null);
		return c;
	}

	public PaperBooksDao open()
	{
		// Open the database. Create it if necessary.
		helper = new PaperBooksDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		//Close the database
		helper.close();
	}

}
