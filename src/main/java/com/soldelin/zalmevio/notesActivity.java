/*
 * Lists the notes of the book currently being read, loaded from the notes database through
 * NotesDao, and lets the user open or delete them. Selecting a note stores it on the application
 * object with a selection flag and closes the screen, so the previous screen reads the choice from
 * there. Deleting removes the row from the database and from the shared list, then tells an
 * optional Refreshable listener.
 */
package com.soldelin.zalmevio;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;

import java.util.ArrayList;

/**
 * Activity used to display and edit a book's notes taken by a user
 * 
 * 
 */
public class notesActivity extends ListActivity {
	private ArrayList<Note> notes;
	private NoteAdapter adapter;
	private Context context;
	public notesActivity() {
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("notesActivity");
		super.onCreate(savedInstanceState);
		System.out.println("onCreate notes Activity");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notes_layout);
		context = this;
		// set activity title
		TextView view = (TextView) findViewById(R.id.notes_ttl);
		// The Arabic or English title and empty-list text are both passed through
		// ArabicLetters.reshape.
		boolean arabicUi = ((iKitabApp) getApplication()).isArabicUi();
		if (arabicUi) {
			view.setText(ArabicLetters.reshape(getString(R.string.notes_title)));
		} else {
			view.setText(ArabicLetters
					.reshape(getString(R.string.notes_title_eng)));
		}
		view.setTextSize(26);
		notes = new ArrayList<Note>();
		NotesDao notesDao = new NotesDao(this);
		notesDao.open();
		System.out.println("notesDBAdapter");
		// A reading session must already be set on the application object; otherwise getId fails
		// here.
		Integer bookId = ((iKitabApp) getApplication()).getReadingSession().getId();
		Cursor c = notesDao.findNotesByBook(bookId);
		// The loop runs over the count taken up front, so an empty result adds nothing, and
		// moveToFirst on an empty cursor does no harm.
		int noteCount = c.getCount();
		c.moveToFirst();
		System.out.println("noteCursor");
		// retrieve note data from the database
		for (int i = 0; i < noteCount; i++) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String noteContent = c.getString(c
					.getColumnIndex("note_content"));
			Integer spine = c.getInt(c
					.getColumnIndex("spine_index"));
			Integer page = c.getInt(c
					.getColumnIndex("page_number"));
			Integer font = c.getInt(c
					.getColumnIndex("font"));
			Note note = new Note(id, bookId, noteContent, spine, page,
					font);
			notes.add(note);
			c.moveToNext();
		}
		// All rows have been copied into Note objects, so the cursor and database can be closed
		// before the list is shown.
		c.close();
		notesDao.close();
		System.out.println("adapter.close()");
		// set notes list view adapter
		this.adapter = new NoteAdapter(this, R.layout.notes_layout, notes);
		setListAdapter(this.adapter);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		System.out.println("ListView");
		// Expects the layout to supply a TextView as the list's empty view; it shows only while
		// notes is empty.
		TextView tv = (TextView) lv.getEmptyView();
		if (arabicUi) {
			tv.setText(ArabicLetters.reshape(getString(R.string.no_notes)));
		} else {
			tv.setText(ArabicLetters.reshape(getString(R.string.no_notes_eng)));
		}
		System.out.println("TextView");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//when a note is clicked, open full screen mode
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected note and the note selection flag are handed back through the
				// application object, not through an intent result.
				Note note = notes.get(position);
				((iKitabApp) getApplication()).setNote(note);
				((iKitabApp) getApplication()).setNoteSelection(true);
				// The previous screen checks the note selection flag to decide what to do with the
				// stored note.
				finish();
			}
		});
	}
	private class NoteAdapter extends ArrayAdapter<Note> {
		/**
		 * The same list instance as the activity's notes, so a removal here is also seen by the
		 * click handler's notes.get.
		 */
		private ArrayList<Note> notes;
		public NoteAdapter(Context context, int textViewResourceId,
				ArrayList<Note> notes) {
			super(context, textViewResourceId, notes);
			this.notes = notes;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println("getView note ");
			View v = convertView;
			// A recycled row is reused and only its text and button listener are set again.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.note_row, null);
			}
			final Note note = notes.get(position);
			if (note != null) {
				TextView cl = (TextView) v.findViewById(R.id.note_text);
				if (cl != null) {
					cl.setText(ArabicLetters.reshape(note.getContent()));
				}
				Button deleteBtn = (Button) v
						.findViewById(R.id.delete_note_btn);
				if (deleteBtn != null) {
					// The listener captures the position at bind time; notifyDataSetChanged then
					// rebinds every visible row, so the captured positions are renewed after each
					// removal.
					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each delete opens its own database connection and closes it at once,
							// because the one from onCreate has already been closed.
							NotesDao dba = new NotesDao(notesActivity.this.context);
							dba.open();
							dba.deleteNote(note.getId());
							dba.close();
							notes.remove(position);
							adapter.notifyDataSetChanged();
							if (listener != null) {
								listener.refresh();
							}
						}
					});

				}
			}
			return v;
		}
	}
	/**
	 * Set by outside code and may stay null; when set, it is told to refresh after every delete.
	 */
	public Refreshable listener;

}
