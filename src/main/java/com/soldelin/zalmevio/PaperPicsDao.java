package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access for the paperPics table. open() must be called before any other method.
 */
public class PaperPicsDao 
{
	private SQLiteDatabase database;
	private PaperPicsHelper helper;
	private Context context;

	public PaperPicsDao(Context c) 
	{
		context = c;
	}

	public long insertPic(CoverImage pic)
	{
		return this.insertRow(
				pic.getId(), 
				pic.getUserId(), 
				pic.getPic());
	}

	//Insert a new row into the paperPics table
	public long insertRow(
			Integer id, 
			String user_id, 
			byte[] pic) 
	{
		ContentValues values = toContentValues(
				id, 
				user_id, 
				pic);
		//returns the row ID of the newly added row, -1 if failed
		return database.insert("paperPics", null, values);
	}

	private ContentValues toContentValues(
			Integer id, 
			String user_id,
			byte[] pic) 
	{
		ContentValues values = new ContentValues();

		values.put("id", id);
		values.put("user_id", user_id);
		// A byte[] value is written as a BLOB.
		values.put("pic", pic);

		return values;
	}

	//Return the paperPics rows with the corresponding user id
	public Cursor findByUser(String userId)
	{
		// The user id is a bound argument and duplicate rows are merged. The cursor is returned
		// unpositioned.
		Cursor c =
				database.query(true, "paperPics",
						new String[] {"id", "user_id", "pic" },
						"user_id=?", new String[] {String.valueOf(userId)}, null, null, null, null);
		return c;
	}
	
	/**
	 * Returns the pictures of every user, not just one.
	 */
	public Cursor findAll()
	{
		Cursor c =
				database.query("paperPics",
						new String[] {"id", "user_id", "pic" },
						null, null, null, null, null);
		return c;
	}

	public PaperPicsDao open()
	{
		// Open the database. Create it if necessary.
		helper = new PaperPicsHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		//Close the database
		helper.close();
	}

}
