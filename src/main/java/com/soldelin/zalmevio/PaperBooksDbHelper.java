package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Creates and opens the paperBooks2 database
public class PaperBooksDbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "paperBooks2.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Unlike myBooks2, the key is id alone, so a book id is stored once no matter which user_id it
	 * carries.
	 */
	private static final String CREATE_TABLE_QUERY =
			"CREATE TABLE " + "paperBooks2" + "("
					+ "id Integer NOT NULL, "
					+ "user_id VARCHAR(16) NOT NULL,"
					+ "title VARCHAR(256) NOT NULL,"
					+ "author VARCHAR(128),"
					+ "publisher VARCHAR(16),"
					+ "cover_image VARCHAR(256),"
					+ "year VARCHAR(64),"
					+ "url VARCHAR(512),"
					+ "language INTEGER,"
					+ "category VARCHAR(256),"
					+ "idautosub INTEGER,"
					+ "big_page INTEGER,"
					+ "desc VARCHAR(64),"
					+ "small_pictures VARCHAR(256)," 
					+ "big_pictures VARCHAR(256)," 
					+ "PRIMARY KEY (id)" + ");";


	public PaperBooksDbHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// This code runs only once, when the DB is created.
		db.execSQL(CREATE_TABLE_QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// This code runs only whenever the DATABASE_VERSION is increased.
		// Simplest form is to delete all old data and recreate it.
		db.execSQL("DROP TABLE IF EXISTS " + "paperBooks2");
		// Raising DATABASE_VERSION drops the whole table, picture lists included.
		onCreate(db);
	}

}
