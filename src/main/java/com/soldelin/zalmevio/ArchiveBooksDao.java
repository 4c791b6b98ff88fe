package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class ArchiveBooksDao.
 */
public class ArchiveBooksDao {

	/** The context. */
	private Context context;

	/** The database. */
	private SQLiteDatabase database;

	/** The helper. */
	private ArchiveBooksDbHelper helper;

	/**
	 * Instantiates a new archive books dao.
	 * 
	 * @param context
	 *            the context
	 */
	public ArchiveBooksDao(Context context) {
		// Nothing is opened here. Call open() before inserting, querying, deleting or closing.
		this.context = context;
	}

	/**
	 * Builds the values.
	 * 
	 * @param id
	 *            the id
	 * @param userId
	 *            the user id
	 * @param title
	 *            the title
	 * @param author
	 *            the author
	 * @param password
	 *            the password
	 * @param bookPath
	 *            the book path
	 * @param coverPath
	 *            the cover path
	 * @param date
	 *            the date
	 * @param url
	 *            the url
	 * @param language
	 *            the language
	 * @param bookFormat
	 *            the book format
	 * @param lastPageAccessed
	 *            the last page accessed
	 * @param lastChapAccessed
	 *            the last chap accessed
	 * @param isResume
	 *            the is resume
	 * @param idAutoSub
	 *            the id auto sub
	 * @param expiryDate
	 *            the expiry date
	 * @return the content values
	 */
	private ContentValues buildValues(Integer id, String userId, String title,
			String author, String password, String bookPath, String coverPath,
			Date date, String url, boolean language, String bookFormat,
			int lastPageAccessed, int lastChapAccessed, boolean isResume,
			Integer idAutoSub, String expiryDate) {
		ContentValues values = new ContentValues();

		values.put("id", id);
		values.put("user_id", userId);
		values.put("title", title);
		values.put("author", author);
		values.put("password", password);
		values.put("file_name", bookPath);
		values.put("cover_image", coverPath);

		// The date is stored as zero-padded day/month/year text, so sorting this column as text is
		// not chronological. date must not be null, or format() throws.
		String format = "dd/MM/yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		values.put("date", formatter.format(date));
		values.put("url", url);
		// Booleans are stored by SQLite as 1 or 0.
		values.put("language", language);
		values.put("item_format", bookFormat);
		values.put("last_page_accessed", lastPageAccessed);
		values.put("last_chap_accessed", lastChapAccessed);
		values.put("is_resume", isResume);
		values.put("idautosub", idAutoSub);
		values.put("expiry", expiryDate);
		
		return values;
	}

	/**
	 * Insert a new book.
	 * 
	 * @param book
	 *            The book to be inserted.
	 * @return The newly created row's id.
	 */
	
public long insertBook(Book book) {
		
		// Reading position is not copied from the book. insertArchiveBook always starts a new row
		// at page 1, chapter 0, not resumed.
		Integer id = book.getId();
String userId = book.getUserId();
String title= book.getTitle();
String author =book.getAuthor(); 
String password= book.getPassword();
String fileName =book.getFileName();
String coverPath =book.getCoverImage();
Date date =book.getDate();
String url =book.getItemFormat();
boolean isArabic= book.isArabic();
String itemFormat= book.getUrl();
Integer idAutoSub= book.getIdAutoSub();
String expiryDate =book.getExpiry();

				return insertArchiveBook(id, userId, 
						title, author, password, fileName, coverPath, date, url, isArabic,
						itemFormat, idAutoSub, expiryDate);

	}

	public long insertArchiveBook(Integer id, String userId, String title,
			String author, String password, String bookPath, String coverPath,
			Date date, String url, boolean language, String bookFormat,
			Integer idAutoSub, String expiryDate) {
		// Fixed starting state for every archived book, whatever position the caller's book held.
		int lastPageAccessed = 1;
		int lastChapAccessed = 0;
		boolean isResume = false;
		ContentValues values = buildValues(id, userId, title, author, password,
				bookPath, coverPath, date, url, language, bookFormat,
				lastPageAccessed, lastChapAccessed, isResume, idAutoSub,
				expiryDate);
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("archiveBooks1", null, values);
	}

	/**
	 * Query by user.
	 * 
	 * @param userId
	 *            the user id
	 * @return the cursor
	 */
	public Cursor queryByUser(String userId) {
		// userId is bound as an argument rather than concatenated. A duplicate row is returned
		// once because of the distinct flag.
		return database.query(true, "archiveBooks1", // table
				new String[] { "id", "user_id", "title", "author", "password",
						"file_name", "cover_image", "date", "url", "language",
						"item_format", "last_page_accessed",
						"last_chap_accessed", "is_resume", "idautosub",
						"expiry" }, // columns
				"user_id" + "=?", // where
				new String[] { String.valueOf(userId) }, // where value
				null, // group by
				null, // having
				null, // order by
				null); // limit
	}

	/**
	 * Open.
	 * 
	 * @return the archive books dao
	 */
	public ArchiveBooksDao open() {
		helper = new ArchiveBooksDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Delete book.
	 * 
	 * @param bookId
	 *            the book id
	 * @param userId
	 *            the user id
	 * @return true, if successful
	 */
	public boolean deleteBook(Integer bookId, String userId) {
		// Matches on both id and user, so one user cannot remove another's copy. A null bookId
		// gives "id=null", which matches no row and returns false.
		return database.delete("archiveBooks1", "id" + "=" + bookId + " AND "
				+ "user_id" + "=?", new String[] { String.valueOf(userId) }) > 0;
	}

	/**
	 * Close.
	 */
	public void close() {
		// Requires a prior open(), since helper is null before it.
		helper.close();
	}
}
