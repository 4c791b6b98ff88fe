/*
 * Creates the Pics database at version 1 with one table of picture blobs tagged by id and user_id;
 * the table has no primary key or unique constraint, so repeated inserts add duplicate rows.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PicDbHelper extends SQLiteOpenHelper {

	public PicDbHelper(Context context) {
		super(context, "Pics.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Pics(" +
				"id Integer NOT NULL, " +
				"user_id VARCHAR(16) NOT NULL," +
				"pic BLOB);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with every stored picture and rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS Pics");
	    onCreate(db);
	}

}
