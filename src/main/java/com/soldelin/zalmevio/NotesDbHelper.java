package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Creates and opens the notes database
public class NotesDbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "notes1.db";
	/**
	 * Opening a file at version 1 runs onUpgrade, which drops every stored note.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Because _id is AUTOINCREMENT, the ids of deleted notes are never reused.
	 */
	private static final String CREATE_TABLE_QUERY =
			"CREATE TABLE " + "notes" + "("
					+ "_id Integer PRIMARY KEY AUTOINCREMENT, "
					+ "book_id Integer NOT NULL,"
					+ "note_content Text NOT NULL,"
					+ "spine_index Integer NOT NULL,"
					+ "page_number Integer NOT NULL,"
					+ "font Integer NOT NULL" + ");";


	public NotesDbHelper(Context context) 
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
		db.execSQL("DROP TABLE IF EXISTS " + "notes");
		onCreate(db);
	}

}
