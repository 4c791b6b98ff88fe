/*
 * Creates the Books2.db file with a Books2 table that BooksDao reads and writes, one row per book
 * id and user id. The version is 1, so onUpgrade runs only once a higher version is passed to the
 * superclass constructor.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BooksDbHelper extends SQLiteOpenHelper {
	public BooksDbHelper(Context context) {
		super(context, "Books2.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Books2"
				+ "(id Integer NOT NULL, user_id VARCHAR(16) NOT NULL,title VARCHAR(256) NOT NULL,"
				+ "author VARCHAR(128),password VARCHAR(16),file_name VARCHAR(256) NOT NULL,"
				+ "cover_image VARCHAR(256),date VARCHAR(64),url VARCHAR(512),language INTEGER,"
				+ "item_format VARCHAR(256),last_page_accessed INTEGER,last_chap_accessed INTEGER,is_resume INTEGER,"
				+ "idautosub INTEGER,expiry VARCHAR(64),desc VARCHAR(64),"
				+ "PRIMARY KEY (id, user_id)" + ");");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops every stored book row and rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS Books2");
		onCreate(db);
	}
}
