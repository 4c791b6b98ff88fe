/*
 * Stores and reads a user's books in the myBooks2 SQLite table, whose key is the pair (id,
 * user_id). open creates the MyBooksDbHelper and caches its writable database, which every insert,
 * query and delete then uses. open must therefore run before them, and close releases the database
 * afterwards. insertBook spreads a Book over insertRow, which packs the values with
 * toContentValues and inserts them. The find methods return a Cursor that the caller owns and must
 * close.
 */
package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyBooksDao 
{
	private SQLiteDatabase database;
	private MyBooksDbHelper helper;
	private Context context;
	private String userId;
	
	public MyBooksDao(Context c, String id) 
	{
		context = c;
		userId=id;
	}
	
	public long insertBook(Book b)
	{
		return this.insertRow(
				b.getId(), 
				b.getUserId(), 
				b.getTitle(), 
				b.getAuthor(), 
				b.getPassword(), 
				b.getFileName(),
				b.getCoverImage(),
				b.getDate(),
				b.getItemFormat(),
				b.isArabic(),
				b.getUrl(),
				b.getIdAutoSub(),
				b.getExpiry(),
				b.getDescription());
	}
	
	//Insert a new row into the myBooks2 table
	public long insertRow(
			Integer id, 
			String user_id, 
			String title,
			String author,
			String password,
			String fileName,
			String coverImage,
			Date date, 
			String url,
			boolean language,
			String itemFormat,
			int autoSubId,
			String expiry,
			String desc) 
	{
		// A new row always starts with last_page_accessed 1, last_chap_accessed 0 and is_resume
		// false, whatever the book holds.
		ContentValues values = toContentValues(
				id, 
				user_id, 
				title, 
				author, 
				password, 
				fileName, 
				coverImage,
				date, 
				url, 
				language,
				itemFormat,
				1,
				0,
				false,
				autoSubId,expiry,desc);
		//returns the row ID of the newly added row, -1 if failed
		return database.insert("myBooks2", null, values);
	}
	
	private ContentValues toContentValues(
			Integer id, 
			String user_id,
			String title,
			String author,
			String password,
			String fileName,
			String coverImage,
			Date date, 
			String url,
			boolean language,
			String itemFormat,
			int lastPageAccessed,
			int lastChapAccessed,
			boolean isResume,
			int autoSubId,
			String expiry,
			String desc) 
	{
		ContentValues values = new ContentValues();
		
		values.put("id", id);
		values.put("user_id", user_id);
		values.put("title", title);
		values.put("author", author);
		values.put("password", password);
		values.put("file_name", fileName);
		values.put("cover_image", coverImage);
		// The date is stored as text in day/month/year form with two-digit day and month; a null
		// date makes format throw before anything is inserted.
		values.put("date", new SimpleDateFormat("dd/MM/yyyy").format(date));
		values.put("url", url);
		// The boolean goes into the INTEGER language column.
		values.put("language", language );
		values.put("item_format", itemFormat);
		values.put("last_page_accessed", lastPageAccessed);
		values.put("last_chap_accessed", lastChapAccessed);
		values.put("is_resume", isResume);
		values.put("idautosub", autoSubId);
		values.put("expiry", expiry);
		values.put("desc", desc);

		return values;
	}
	
	//Return the myBooks2 row with the corresponding id and user
	public Cursor findBook(int id, String userId)
	{
		Cursor c =
				database.query(true, "myBooks2",
						new String[] {"id", "user_id", "title", "author", "password", "file_name", "cover_image", "date", "url", "language", "item_format", "last_page_accessed", "last_chap_accessed", "is_resume", "idautosub", "expiry", "desc" },
						"id=" + id + " AND user_id=?", new String[] {String.valueOf(userId)}, null, null, null, null);
		if (c != null) 
		{
			// moveToFirst puts the cursor on the match so callers can read columns at once; with
			// no match it returns false and the cursor stays empty.
			c.moveToFirst();
		}
		return c;
	}
	
	//Return all myBooks2 rows of the given user
		public Cursor findBooksByUser(String userId)
		{
			// Unlike findBook, this leaves the cursor before the first row, so callers must move
			// it before reading; distinct=true drops duplicate rows.
			Cursor c =
					database.query(true, "myBooks2",
							new String[] {"id", "user_id", "title", "author", "password", "file_name", "cover_image", "date", "url", "language", "item_format", "last_page_accessed", "last_chap_accessed", "is_resume", "idautosub", "expiry", "desc" },
							"user_id=?", new String[] {String.valueOf(userId)}, null, null, null, null);
			
			return c;
		}
	
	public MyBooksDao open()
	{
		// Open the database. Create it if necessary.
		helper = new MyBooksDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}
	
	//Delete the myBooks2 row with the corresponding id and user
		public boolean deleteBook(Integer id, String userId) 
		{
			// Removes at most one row because (id, user_id) is the key; it returns true only if a
			// row was deleted, so an unknown id gives false.
			return database.delete("myBooks2", "id=" + id + " AND user_id=?", new String[] {String.valueOf(userId)}) > 0;
		}
	
	public void close() 
	{
		//Close the database
		helper.close();
	}

}
