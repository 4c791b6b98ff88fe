package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Creates and opens the myBooks2 database
public class MyBooksDbHelper extends SQLiteOpenHelper
{
	/**
	 * Rows are keyed by (id, user_id), so one book id can be stored once per user; a duplicate
	 * pair makes insert return -1.
	 */
	private static final String DATABASE_NAME = "myBooks2.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TABLE_QUERY =
			"CREATE TABLE " + "myBooks2" + "("
					+ "id Integer NOT NULL, "
					+ "user_id VARCHAR(16) NOT NULL,"
					+ "title VARCHAR(256) NOT NULL,"
					+ "author VARCHAR(128),"
					+ "password VARCHAR(16),"
					+ "file_name VARCHAR(256) NOT NULL,"
					+ "cover_image VARCHAR(256),"
					+ "date VARCHAR(64),"
					+ "url VARCHAR(512),"
					+ "language INTEGER,"
					+ "item_format VARCHAR(256),"
					+ "last_page_accessed INTEGER,"
					+ "last_chap_accessed INTEGER,"
					+ "is_resume INTEGER,"
					+ "idautosub INTEGER,"
					+ "expiry VARCHAR(64),"
					+ "desc VARCHAR(64),"
					+ "PRIMARY KEY (id, user_id)" + ");";


	public MyBooksDbHelper(Context context) 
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
		db.execSQL("DROP TABLE IF EXISTS " + "myBooks2");
		// Any bump of DATABASE_VERSION loses the last page, chapter and resume state of every
		// stored book for every user.
		onCreate(db);
	}

}
