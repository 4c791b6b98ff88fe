package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database store for table-of-contents pictures.
 */
public class TocPicsStore {
	private Context context;
	private SQLiteDatabase database;
	private TocPicsHelper helper;

	/**
	 * Only the context is kept here. open() must run before any insert, query or close, because
	 * database and helper stay null until then.
	 */
	public TocPicsStore(Context context) {
		this.context = context;
	}


	

	/**
	 * Build a picture value.
	 * 
	 * @param bookId
	 *            The id of the book the picture belongs to.
	 * @param picId
	 *            The id of the picture.
	 * @param pic
	 *            The picture data.
	 * @return A picture value.
	 */
	private ContentValues buildValues(Integer bookId, String picId, byte[] pic) {
		ContentValues values = new ContentValues();

		// These keys must match the columns of both tocPics and bigtocPics, which share one
		// schema.
		values.put("book_id", bookId);
		values.put("pic_id", picId);
		values.put("pic", pic);
		
		
		return values;
	}
	
	/**
	 * Insert a new picture.
	 * 
	 * @param pic
	 *            The picture.
	 * @return The row ID of the picture.
	 */
	public long insertToc(CoverImage pic) {
		long id = insertTocPic(pic
				.getBookId(),
				pic.getPicId(),pic.getBytes());

		return id;
	}
	/**
	 * Insert a new picture.
	 * 
	 * @param bookId
	 *            The id of the book the picture belongs to.
	 * @param picId
	 *            The id of the picture.
	 * @param pic
	 *            The picture data.
	 * @return The row ID of the picture.
	 */
	public long insertTocPic(Integer bookId, String picId, byte[] pic) {
		ContentValues values = buildValues(bookId, picId, pic);

		// Returns the new row id, or -1 if SQLite rejects the row, for example when picId is null
		// and breaks NOT NULL.
		return database.insert("tocPics", null, values);
	}
	
	public Cursor queryToc(int bookId) {
		// The distinct flag collapses rows that are identical in all three columns. bookId is an
		// int, so concatenating it into the where clause only ever inserts digits.
		return database.query(true, "tocPics", // table
				new String[] { "book_id","pic_id", "pic" }, // columns
				"book_id" + "=" + bookId , // where
				null, // where value
				null, // group by
				null, // having
				null, // order by
				null); // limit
	}
	
	/**
	 * Each call creates a new helper and writable connection, so pair every open() with close().
	 */
	public TocPicsStore open() {
		helper = new TocPicsHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}
	/**
	 * Insert a new big picture.
	 * 
	 * @param pic
	 *            The picture.
	 * @return The row ID of the picture.
	 */
	
	public long insertBigToc(CoverImage pic) {
		// Same fields as insertToc, but the row goes to bigtocPics.
		long id = insertBigTocPic(pic
				.getBookId(),
				pic.getPicId(),pic.getBytes());

		return id;
	}
	
	
	/**
	 * Insert a new big picture.
	 * 
	 * @param bookId
	 *            The id of the book the picture belongs to.
	 * @param picId
	 *            The id of the picture.
	 * @param pic
	 *            The picture data.
	 * @return The row ID of the picture.
	 */
	public long insertBigTocPic(Integer bookId, String picId, byte[] pic) {
		ContentValues values = buildValues(bookId, picId, pic);

		return database.insert("bigtocPics", null, values);
	}
	
	public Cursor queryBigToc(int bookId) {
		return database.query(true, "bigtocPics", // table
				new String[] { "book_id","pic_id", "pic" }, // columns
				"book_id" + "=" + bookId , // where
				null, // where value
				null, // group by
				null, // having
				null, // order by
				null); // limit
	}

	/**
	 * Closes the database connection.
	 */
	public void close() {
		helper.close();
	}
}
