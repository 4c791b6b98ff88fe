/*
 * Lists the bookmarks saved for the book in the current reading session and lets the user jump to
 * one or delete it. onCreate reads every row for the session's book id from BookmarkDb into the
 * bookmarks list, gives untitled rows a chapter label built from their spine index, and shows the
 * list through BookmarkAdapter. Tapping a row stores its SpineInfo on the application object, sets
 * the bookmark-selection flag and finishes. A row's delete button removes the bookmark from the
 * database and from the list the adapter shows, then redraws the list.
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

public class BookmarksActivity extends ListActivity {
	private ArrayList<SpineInfo> bookmarks;
	private BookmarkAdapter adapter;
	private Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		System.out.println("BookmarksActivity");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmarks_layout);

		// Kept so the adapter's delete handler can open BookmarkDb with the activity as its
		// context.
		context = this;

		TextView titleText = (TextView) findViewById(R.id.bms_ttl);
		if (((iKitabApp) getApplication()).isArabicUi()) {
			titleText.setText(ArabicLetters.reshape(getString(R.string.bms_title)));
		} else {
			titleText.setText(ArabicLetters.reshape(getString(R.string.bms_title_eng)));
		}
		titleText.setTextSize(26);

		bookmarks = new ArrayList<SpineInfo>();

		// Begin bookmarks loop
		BookmarkDb bookmarkDb = new BookmarkDb(this);
		bookmarkDb.open();
		Integer bookId = ((iKitabApp) getApplication()).getReadingSession().getId();
		Cursor bmList = bookmarkDb.queryByBookId(bookId.intValue());
		int bmCount = bmList.getCount();
		// The loop runs exactly getCount() times after moveToFirst, so an empty cursor never reads
		// a column.
		bmList.moveToFirst();
		for (int i = 0; i < bmCount; i++) {
			int rowId = bmList.getInt(bmList.getColumnIndex("_id"));
			String bookmarkTitle = bmList.getString(bmList.getColumnIndex("bookmark_title"));
			Integer spIndex = bmList.getInt(bmList.getColumnIndex("spine_index"));
			Integer pgNumber = bmList.getInt(bmList.getColumnIndex("page_number"));
			// An empty title becomes a chapter label in the UI language; for example, spine index
			// 3 gives "Chapter: 3" in the English UI.
			if (bookmarkTitle.equals("")) {
				if (((iKitabApp) getApplication()).isArabicUi()) {
					bookmarkTitle = "الفصل: " + spIndex;
				} else {
					bookmarkTitle = "Chapter: " + spIndex;
				}

			}
			SpineInfo sp = new SpineInfo(rowId, bookId, bookmarkTitle, spIndex, pgNumber);
			bookmarks.add(sp);
			bmList.moveToNext();

		}
		// The cursor is closed before the database that produced it.
		bmList.close();
		bookmarkDb.close();
		// End bookmarks loop

		// Set The Adapter
		adapter = new BookmarkAdapter(this, R.layout.bookmarks_layout, bookmarks);
		// The adapter's items field refers to this same bookmarks list, so a delete in the adapter
		// also shifts the positions that the click listener below looks up.
		setListAdapter(adapter);

		// Enabling text filtering.
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		// The cast requires the layout's empty view to be a TextView.
		TextView empty = (TextView) lv.getEmptyView();
		if (((iKitabApp) getApplication()).isArabicUi()) {
			empty.setText(ArabicLetters.reshape(getString(R.string.no_bms)));
		} else {
			empty.setText(ArabicLetters.reshape(getString(R.string.no_bms_eng)));
		}

		// React to user click.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the bookmarks list directly, which lines up with the rows
				// because the adapter shows that same list.
				SpineInfo bmSp = bookmarks.get(position);
				((iKitabApp) getApplication()).setSpineInfo(bmSp);
				((iKitabApp) getApplication()).setBookmarkSelection(true);
				// Closes the list once the selection has been recorded on the application object.
				finish();
			}

		});

	}

	/**
	 * Draws each bookmark as a bookmark_row view that holds its reshaped title and a delete button
	 * bound to that bookmark.
	 */
	private class BookmarkAdapter extends ArrayAdapter<SpineInfo> {
		private ArrayList<SpineInfo> items;

		public BookmarkAdapter(Context context, int textViewResourceId, ArrayList<SpineInfo> bookmarks) {
			super(context, textViewResourceId, bookmarks);
			this.items = bookmarks;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is, and only a new row is inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.bookmark_row, null);
			}
			final SpineInfo sp = items.get(position);
			if (sp != null) {
				TextView tbm = (TextView) v.findViewById(R.id.bm_text);
				if (tbm != null) {
					tbm.setText(ArabicLetters.reshape(sp.getTitle()));
				}

				Button deleteBtn = (Button) v.findViewById(R.id.delete_bm_btn);
				if (deleteBtn != null) {
					// The listener is replaced every time a row is bound, so a recycled row's
					// button deletes the bookmark it now shows, not an earlier one.
					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BookmarkDb bookmarkDb = new BookmarkDb(context);
							bookmarkDb.open();
							bookmarkDb.deleteBookmark((long) sp.getId());
							bookmarkDb.close();
							// position was captured when the row was bound; notifyDataSetChanged
							// rebinds the visible rows, so the rows after the removed one pick up
							// their new positions.
							items.remove(position);
							adapter.notifyDataSetChanged();
						}
					});

				}
			}
			return v;
		}
	}
}
