/*
 * Creates and versions the SQLite file HighlightDB.db, which holds the single HighlightDB table of
 * saved highlights, at schema version 2.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the highlights table.
 *
 */
public class HighlightDbHelper extends SQLiteOpenHelper {

    public HighlightDbHelper(Context context) {
        super(context, "HighlightDB.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is NOT NULL, so each insert must supply all six values.
        db.execSQL("CREATE TABLE HighlightDB(" + "_id Integer PRIMARY KEY AUTOINCREMENT, "
                + "book_id Integer NOT NULL,"
                + "highlight_content Text NOT NULL,"
                + "node_num Integer NOT NULL,"
                + "color Integer NOT NULL,"
                + "spine_index Integer NOT NULL,"
                + "page_number Integer NOT NULL"
                + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored highlights are lost.
        db.execSQL("DROP TABLE IF EXISTS HighlightDB");
        onCreate(db);
    }
}
