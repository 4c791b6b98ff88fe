/*
 * Creates and versions the SQLite file that holds the archiveBooks1 table, one row per book per
 * user, keyed on id and user_id together. Its columns match those of Books2 except that it has no
 * desc column.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArchiveBooksDbHelper extends SQLiteOpenHelper {
	public ArchiveBooksDbHelper(Context context) {
		super(context, "archiveBooks1.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE archiveBooks1"
				+ "(id Integer NOT NULL, user_id VARCHAR(16) NOT NULL,title VARCHAR(256) NOT NULL,"
				+ "author VARCHAR(128),password VARCHAR(16),file_name VARCHAR(256) NOT NULL,"
				+ "cover_image VARCHAR(256),date VARCHAR(64),url VARCHAR(512),language INTEGER,"
				+ "item_format VARCHAR(256),last_page_accessed INTEGER,last_chap_accessed INTEGER,is_resume INTEGER,"
				+ "idautosub INTEGER,expiry VARCHAR(64),"
				+ "PRIMARY KEY (id, user_id)" + ");");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row, because the table is dropped before
		// onCreate rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS archiveBooks1");
		onCreate(db);
	}
}
