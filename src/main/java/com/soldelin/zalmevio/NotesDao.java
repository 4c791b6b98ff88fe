package com.soldelin.zalmevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access for the notes table. open() must be called before any other method.
 */
public class NotesDao 
{
	private SQLiteDatabase database;
	private NotesDbHelper helper;
	private Context context;
	
	public NotesDao(Context c) 
	{
		context = c;
	}
	
	//Insert a new row into the notes table
	public long insertNote(
			Integer book_id, 
			String note_content, 
			Integer spine_index, 
			Integer page_number,
			Integer font) 
	{
		// All five columns are NOT NULL, so a null argument makes insert return -1 instead of
		// adding a row.
		ContentValues values = toContentValues(book_id, note_content, spine_index, page_number, font);
		//returns Id of the newly added row if successful, -1 if failed
		System.out.println("insert note");
		return database.insert("notes", null, values);
	}
	
	private ContentValues toContentValues(
			Integer book_id,
			String note_content,
			Integer spine_index,
			Integer page_number,
			Integer font) 
	{
		ContentValues values = new ContentValues();
		
		values.put("book_id", book_id);
		values.put("note_content", note_content);
		values.put("spine_index", spine_index);
		values.put("page_number", page_number);
		values.put("font", font);
		
		return values;
	}
	
	//Return the notes rows of the corresponding book
	public Cursor findNotesByBook(int book_id)
	{
		// Returns every note of the book, unpositioned; the book id goes into the selection
		// directly.
		Cursor c =
				database.query(true, "notes", new String[] {"_id", "book_id", "note_content", "spine_index", "page_number", "font" }, "book_id=" + book_id, null, null, null, null, null);
		return c;
	}
	
	public NotesDao open()
	{
		// Open the database. Create it if necessary.
		helper = new NotesDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}
	
	//Delete the notes row with the corresponding id
	public boolean deleteNote(long id) 
	{
		// Deletes by the note's own _id, not by book. True when a row was removed.
		return database.delete("notes", "_id=" + id, null) > 0;
	}
	
	public void close() 
	{
		//Close the database
		helper.close();
	}

}
