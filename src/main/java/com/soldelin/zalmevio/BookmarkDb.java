package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the Bookmarks table. open() must run before any insert, query or delete, because the
 * database field is only set there.
 */
public class BookmarkDb {
	//Context
	private Context context;
	//DbHelper
	private BookmarkDbHelper dbHelper;
	//SQLiteDatabase
	private SQLiteDatabase database;
	//Constructor
	public BookmarkDb(Context context){
		this.context = context;
	}
	//Helper method creates ContentValues object
	private ContentValues buildValues(Integer book_id, String bookmarkTitle, Integer spineIndex, Integer pageNum){
		ContentValues cv = new ContentValues();
		cv.put("book_id", book_id);
		cv.put("bookmark_title", bookmarkTitle);
		cv.put("spine_index", spineIndex);
		cv.put("page_number", pageNum);
		return cv;
	}
	//Add new item to the database
	public long insertBookmark(Integer book_id, String bookmarkTitle, Integer spineIndex, Integer pageNum){
		ContentValues cv = buildValues(book_id, bookmarkTitle, spineIndex, pageNum);
		//created new data entry and return id.
		return database.insert("Bookmarks", null, cv);
	}
	//Returns all bookmarks of a book
	public Cursor queryByBookId(int book_id){
		String[] returnValues = {"_id", "book_id", "bookmark_title","spine_index","page_number"};
		// book_id is an int, so concatenating it into the selection needs no quoting. distinct
		// removes nothing, since each row's _id is unique.
		Cursor resultsSet = database.query(true, "Bookmarks", returnValues, "book_id" + "=" + book_id, null, null, null, null, null);
		return resultsSet;
	}
	
	
	//used to check if current page in text has a bookMark already
	public Cursor findBySpineAndPage(int page, int spine, int book_id){
		String[] returnValues = {"_id", "book_id", "bookmark_title","spine_index","page_number"};
		// Matches the given book's bookmarks only. Note the argument order: page first, then
		// spine.
		String searchString = "(spine_index=" +  spine + ")AND(page_number=" + page + ")AND(book_id=?)";
		
		Cursor resultsSet = database.query(true, "Bookmarks", returnValues, searchString, new String[] {String.valueOf(book_id)}, null, null, null, null);
		// With no matching bookmark the cursor is empty, and moveToFirst() leaves it with no
		// current row.
		if(resultsSet != null){
			resultsSet.moveToFirst();
		}
		return resultsSet;
	}
	

	//opens database and returns this instance
	public BookmarkDb open(){
		//create new instance of helper.
		dbHelper = new BookmarkDbHelper(context);
		//get database for write
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	//delete a bookmark
	public boolean deleteBookmark(long idString){
		// True when at least one row with this _id was deleted.
		return database.delete("Bookmarks", "_id" + "=" + idString, null) > 0;
	}
	
	//close database
	public void close(){
		dbHelper.close();
	}
}
