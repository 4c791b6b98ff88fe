/*
 * Reads and writes Books2 rows, one per book id and user id. open must run before any query or
 * write, because it creates the helper and the writable database that every other method uses;
 * close releases that helper. insertBook and updateBook unpack a Book into buildValues, which maps
 * each field onto its column. The find methods return cursors over the same seventeen columns.
 */
package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * All the database communication object
 */
public class BooksDao {
	
	private BooksDbHelper helper;
	private SQLiteDatabase database;
	private Context context;
	private String userId;
	public BooksDao(Context context, String userId)
	{
		this.context = context;
		this.userId = userId;
	}
	
	private ContentValues buildValues(Integer id, String userId, String title, String author, String password,
			String fileName, String cover, Date date, String url, boolean language, String fileFormat
			, int lastPage,int lastChap,boolean resume, int idAutoSub, String expiry, String description) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("user_id", userId);
		values.put("title", title);
		values.put("author", author);
		values.put("password", password);
		values.put("file_name",fileName);
		values.put("cover_image", cover);
		// The date must be non-null; it is stored as text with a two-digit day, a two-digit month
		// and a four-digit year, separated by slashes.
		values.put("date",new SimpleDateFormat("dd/MM/yyyy").format(date));
		values.put("url", url);
		// language and, below, is_resume are booleans, which SQLite stores as 1 or 0 in their
		// INTEGER columns.
		values.put("language",language);
		values.put("item_format", fileFormat);
		values.put("last_page_accessed", lastPage);
		values.put("last_chap_accessed", lastChap);
		values.put("is_resume", resume);
		values.put("idautosub", idAutoSub);
		values.put("expiry", expiry);
		values.put("desc", description);
		return values;
	}
	
	public long insertBook(Book book) {
		return insertBookValues(book.getId(), book.getUserId(), book.getTitle(), book.getAuthor(),
				book.getPassword(), book.getFileName(), book.getCoverImage(), book.getDate(), book.getItemFormat(),
				book.isArabic(), book.getUrl(), book.getIdAutoSub(), book.getExpiry(), book.getDescription());
	}
	
	/**
	 * New rows always start at page 1 and chapter 0, not resumed, whatever position the caller
	 * holds. insert returns the new row id, or -1 when the insert fails, for example when a row
	 * with the same id and user_id already exists.
	 */
	public long insertBookValues(Integer id, String userId, String title, String author, String password,
			String fileName, String cover, Date date, String url, boolean language, String format, int autoSubId,
			String expiry, String description) 
	{
		// Create the new row
		ContentValues values = buildValues(id, userId, title, author, password, fileName, cover, date, url, language, format, 1, 0, false, autoSubId, expiry, description);
		// insert it into the database.
		return database.insert("Books2", null, values);
	}
	
	public Cursor findBook(int id, String userId) {
		// The id is an int, so it is joined into the where clause as digits, while the user id
		// goes through a bound ? argument. The cursor is moved to its first row so callers can
		// read at once; when nothing matches, the cursor is empty.
		Cursor cursor = database.query(true, "Books2",
				new String[] { "id", "user_id", "title", "author", "password", "file_name", "cover_image", "date",
				"url", "language", "item_format", "last_page_accessed", "last_chap_accessed", "is_resume", 
				"idautosub", "expiry", "desc" }, "id=" + id + " AND user_id=?", new String[] { String.valueOf(userId) },
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor findBooksByUser(String userId) {
		
		// Unlike findBook, this cursor is not moved, so callers must move it before reading. The
		// distinct flag drops duplicate rows.
		Cursor cursor = database.query(true, "Books2",
				new String[] { "id", "user_id", "title", "author", "password", "file_name", "cover_image", "date",
				"url", "language", "item_format", "last_page_accessed", "last_chap_accessed", "is_resume",
				"idautosub", "expiry", "desc" }, "user_id=?", new String[] { String.valueOf(userId) },
				null, null, null, null);

		return cursor;
	}

	// Opens a connection to a local database
	public BooksDao open() {
		helper = new BooksDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public boolean deleteBook(Integer id, String userId) {
		// Because the key is (id, user_id), at most one row matches, and the result is true only
		// when that row was removed.
		return database.delete("Books2", "id=" + id + " AND user_id=?", new String[] { String.valueOf(userId) }) > 0;
	}

	/**
	 * Every column, key included, is rewritten from the arguments. The result is false when no row
	 * has that id and user id.
	 */
	public boolean updateBookValues(Integer id, String userId, String title, String author,
			String password, String fileName, String cover, Date date, String url, boolean language, 
			String format, int lastPage,int lastChap,boolean resume, int idAutoSub, String expiry, String description) {
		// Create the values for the new row.
		ContentValues values = buildValues(id, userId, title, author, password, fileName, cover, date, url, language, format, lastPage, lastChap, resume, idAutoSub, expiry,description);

		// Update the row.
		return database.update("Books2", values, "id=" + id + " AND user_id=?", new String[] { String.valueOf(userId) }) > 0;
	}

	// Close the connection to the database
	public void close() {
		// This closes the database the helper opened, so open must run again before any further
		// call.
		helper.close();
	}
	
	public boolean updateBook(Book book) {
		System.out.println("updateBookB");
		return updateBookValues(book.getId(), book.getUserId(), book.getTitle(), book.getAuthor(),
				book.getPassword(), book.getFileName(), book.getCoverImage(), book.getDate(), book.getItemFormat(),
				book.isArabic(), book.getUrl(), book.getLastPage(), book.getLastChap(), book.isResume(), book.getIdAutoSub()
				, book.getExpiry(), book.getDescription());
	}
}
