/*
 * Opens the on-device SQLite file that holds the Bookmarks table, creates the table the first time
 * the file is opened and rebuilds it whenever the schema version rises.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite DB
 *
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {

	public BookmarkDbHelper(Context context) {
		// The final argument is the schema version; an installed file with a lower version
		// triggers onUpgrade.
		super(context, "Bookmarks.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQL statement to create Bookmarks table
		String newBookmarksTbl =
		"CREATE TABLE Bookmarks(" + 
		"_id Integer PRIMARY KEY AUTOINCREMENT, " +
		"book_id Integer NOT NULL," + 
		"bookmark_title Text NOT NULL," + 
		"spine_index Integer NOT NULL," + 
		"page_number Integer NOT NULL);";
		//execute SQL
		db.execSQL(newBookmarksTbl);
	}

	/**
	 * Upgrading drops the table with every stored bookmark and recreates it empty through
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Drop older table
		db.execSQL("DROP TABLE IF EXISTS Bookmarks");
		//Create new table
		onCreate(db);
	}

}
