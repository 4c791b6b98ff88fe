/*
 * Opens or creates the SQLite file paperPics.db, whose one table paperPics holds a non-null
 * integer id, a non-null user_id declared VARCHAR(16) and a picture blob.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaperPicsHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "paperPics.db";
	/**
	 * Raising this number makes the framework call onUpgrade on an existing database file.
	 */
	private static final int DATABASE_VERSION = 1;

	public PaperPicsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		String createPaperPicsTable = String
				.format("CREATE TABLE paperPics(id Integer NOT NULL, user_id VARCHAR(16) NOT NULL,pic BLOB);");
	    database.execSQL(createPaperPicsTable);
	
	}

	// Method is called during an upgrade of the database,
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The upgrade drops every stored picture and then rebuilds the table empty.
		database.execSQL("DROP TABLE IF EXISTS paperPics");
		onCreate(database);
	}

}
