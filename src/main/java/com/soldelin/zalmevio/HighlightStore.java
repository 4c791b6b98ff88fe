/*
 * Reads and writes highlight rows in the HighlightDB table. open() must be called first, because
 * it creates the helper and the writable database that every other method uses. close() releases
 * that database through the helper. The cursors returned by queryBySpine and queryByNodeAndSpine
 * are already moved to their first row, while the cursor from queryByBook is not.
 */
package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Store highlight information in database.
 *
 */
public class HighlightStore {

    private HighlightDbHelper helper;
    private Context context;
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase database;

    public HighlightStore(Context context) {
        this.context = context;
    }

    /**
     * Maps the arguments onto the column names; pageCount is stored in the page_number column.
     */
    private ContentValues buildValues(Integer bookid, String highlightContent, Integer nodeNum, Integer color,
                                      Integer spineIndex, Integer pageCount) {

        ContentValues args = new ContentValues();
        args.put("book_id", bookid);
        args.put("highlight_content", highlightContent);
        args.put("color", color);
        args.put("node_num", nodeNum);
        args.put("spine_index", spineIndex);
        args.put("page_number", pageCount);
        return args;
    }

    public long insertHighlight(Integer bookid, String highlightContent, Integer nodeNum, Integer color,
                                        Integer spineIndex, Integer pageCount) {
        ContentValues args = buildValues(bookid, highlightContent, nodeNum, color, spineIndex, pageCount);
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
        return database.insert("HighlightDB", null, args);
    }

    public Cursor queryBySpine(int spineIndex, int bookId) {
        // Returns distinct rows for one spine of one book; the book id is passed as a bound
        // argument and the spine index is written into the clause.
        Cursor cursor = database.query(true, "HighlightDB", new String[]{"_id",
                        "book_id", "highlight_content", "node_num", "color", "spine_index", "page_number"}, "(spine_index="+spineIndex+")AND(book_id=?)",
                new String[]{String.valueOf(bookId)}, null, null, null, null);
        if (cursor != null) {
            // moveToFirst returns false when nothing matched, so the caller should check the count
            // before reading columns.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryByNodeAndSpine(int nodeNum, int spineIndex) {
        // Filters on node and spine only, so matching rows from any book are returned; rows whose
        // color is 8 are left out.
        Cursor cursor = database.query(true, "HighlightDB", new String[]{"_id",
                        "book_id", "highlight_content", "node_num", "color", "spine_index", "page_number"}, "(node_num="+nodeNum+")AND(spine_index=" +
                        spineIndex + ")AND(color<>8)",
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public HighlightStore open() {
        // Starting helper method for creating database and providing instance
        // for SQLite Database
        helper = new HighlightDbHelper(context);
        // Opening the writable database is the point at which the helper runs onCreate or
        // onUpgrade if the file is new or out of date.
        database = helper.getWritableDatabase();
        return this;
    }

    // database deleting
    public boolean deleteHighlight(long rowId) {
        // True only when a row with that _id existed and was removed.
        return database.delete("HighlightDB", "_id=" + rowId, null) > 0;
    }

    /**
     * Return cursor to highlights information of a CertainBook stored in the database.
     */
    public Cursor queryByBook(int bookId) {
        // This cursor is still positioned before its first row, so the caller must move it before
        // reading.
        Cursor cursor = database.query(true, "HighlightDB", new String[]{"_id",
                        "book_id", "highlight_content", "node_num", "color", "spine_index", "page_number"}, "book_id=" + bookId, null,
                null, null, null, null);
        return cursor;
    }

    public void close() {
        // Closes the database opened by open(); open() has to be called again before further use.
        helper.close();
    }
}
