/*
 * Wraps insert, query and delete of picture rows in the Pics table for one Context. open must be
 * called before any other method, since only open creates the helper and the writable database;
 * close releases them through the helper.
 */
package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PicStore {
	private SQLiteDatabase database;
	private PicDbHelper helper;
	private Context context;

    public PicStore (Context context) {
    	this.context = context;
    }

    private ContentValues buildValues(Integer id, String user_id, byte[] pic) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_id", user_id);
        values.put("pic", pic);
        return values;
    }

    public long insert(CoverImage pic) {
        return insert(pic.getId(), pic.getUserId(), pic.getPic());
    }
    
    public long insert(Integer id, String user_id, byte[] pic) {
        ContentValues initialValues = buildValues(id, user_id, pic);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return database.insert("Pics", null, initialValues);
    }
    
	public Cursor queryByUser(String user_id) {
		// a null user id stays unbound and so matches no row
		return database.query(true, "Pics", new String[] {
				"id", "user_id", "pic"},
				"user_id=?", user_id == null ? null : new String[] { user_id }, null,
				null, null, null);
	}
	
	public PicStore open() {
        helper = new PicDbHelper(context);
        database = helper.getWritableDatabase();
        return this;
	}

    /**
     * Returns true only when at least one row was removed; with a null user_id the placeholder
     * gets no argument, so no row matches and false is returned.
     */
    public boolean delete (Integer id, String user_id) {
        return database.delete("Pics", 
                "id=" + id + " AND " +
                "user_id=?", user_id == null ? null : new String[] { user_id }) > 0;
    } 
    
    /**
     * helper is assigned only in open, so close must follow open.
     */
    public void close() {
        helper.close();
    }

}
