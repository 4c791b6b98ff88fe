package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "tocPics1.db" and creates tocPics and bigtocPics with identical columns.
 */
public class TocPicsHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tocPics1.db";
	private static final int DATABASE_VERSION = 1;

	public TocPicsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		String createTocPicsTable = String
				.format("CREATE TABLE tocPics(book_id Integer NOT NULL, pic_id VARCHAR(16) NOT NULL,pic BLOB);");
	  database.execSQL(createTocPicsTable);

	  String createBigTocTable = String
				.format("CREATE TABLE bigtocPics(book_id Integer NOT NULL, pic_id VARCHAR(16) NOT NULL,pic BLOB);");
		database.execSQL(createBigTocTable);
	}

	// Method is called during an upgrade of the database,
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Drops tocPics and bigtocPics and reruns onCreate, which creates both tables again.
		database.execSQL("DROP TABLE IF EXISTS tocPics");
		database.execSQL("DROP TABLE IF EXISTS bigtocPics");
		onCreate(database);
	}

}
