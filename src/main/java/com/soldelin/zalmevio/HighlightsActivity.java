/*
 * Lists the highlights stored for the book in the current reading session and lets the user open
 * one or delete it. onCreate copies every row that HighlightStore returns for the session's book
 * id into PageDetails objects, closes the cursor and the store, and shows the list through
 * HighlightAdapter. Selecting a row hands its PageDetails to the application object, sets the TOC
 * page selection flag, and finishes. A row's delete button removes the highlight from the store
 * and from the highlights list the adapter shares, then redraws the list.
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

public class HighlightsActivity extends ListActivity {
	private ArrayList<PageDetails> highlights;
	private HighlightAdapter adapter;
	private Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		System.out.println("HighlightsActivity");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.highlight_layout);

		// Kept so the adapter's delete handler can open HighlightStore with the activity as its
		// context.
		context = this;

		TextView titleText = (TextView) findViewById(R.id.highlights_ttl);
		if (((iKitabApp) getApplication()).isArabicUi()) {
			titleText.setText(ArabicLetters.reshape(getString(R.string.high_title)));
		} else {
			titleText.setText(ArabicLetters.reshape(getString(R.string.high_title_eng)));
		}
		titleText.setTextSize(26);

		highlights = new ArrayList<PageDetails>();

		HighlightStore highlightStore = new HighlightStore(this);
		highlightStore.open();
		Integer bookId = ((iKitabApp) getApplication()).getReadingSession().getId();
		System.out.println("bookId:" + bookId);
		// bookId comes from the reading session, so only that book's highlights are listed.
		Cursor hlList = highlightStore.queryByBook(bookId.intValue());

		int hlCount = hlList.getCount();
		System.out.println("bmCount:" + hlCount);

		// The loop runs exactly getCount() times after moveToFirst, so an empty cursor never reads
		// a column.
		hlList.moveToFirst();
		for (int i = 0; i < hlCount; i++) {
			System.out.println("KEY_ROWID:_id");
			int rowId = hlList.getInt(hlList.getColumnIndex("_id"));
			String highlightContent = hlList.getString(hlList.getColumnIndex("highlight_content"));
			System.out.println("highlightContent:" + highlightContent);
			Integer spIndex = hlList.getInt(hlList.getColumnIndex("spine_index"));
			System.out.println("spIndex:" + spIndex);
			Integer pgNumber = hlList.getInt(hlList.getColumnIndex("page_number"));
			System.out.println("pgNumber:" + pgNumber);
			Integer color = hlList.getInt(hlList.getColumnIndex("color"));
			System.out.println("color:" + color);
			Integer nodeNum = hlList.getInt(hlList.getColumnIndex("node_num"));
			System.out.println("nodeNum:" + nodeNum);
			// The constructor takes color and node number before spine index and page number,
			// which is a different order from the one the columns are read in.
			PageDetails pg = new PageDetails(rowId, bookId, highlightContent, color, nodeNum, spIndex, pgNumber);
			highlights.add(pg);
			hlList.moveToNext();

		}
		// The cursor is closed before the store that produced it.
		hlList.close();
		highlightStore.close();
		System.out.println("highlightAdapter:");

		// Set The Adapter
		adapter = new HighlightAdapter(this, R.layout.highlight_layout, highlights);
		// HighlightAdapter keeps a reference to this same highlights list, so a delete in the
		// adapter also changes what the click listener finds at a given position.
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
				// position indexes the highlights list directly, which matches the rows because
				// the adapter shows that same list.
				PageDetails hlPg = highlights.get(position);
				((iKitabApp) getApplication()).setPageDetails(hlPg);
				((iKitabApp) getApplication()).setTocPageSelection(true);
				// Closes the list once the selection has been recorded on the application object.
				finish();
				
			}

		});

	}

	/**
	 * Draws each highlight as a highlight_row view that holds its reshaped text and a delete
	 * button bound to that highlight.
	 */
	private class HighlightAdapter extends ArrayAdapter<PageDetails> {
		private ArrayList<PageDetails> items;

		public HighlightAdapter(Context context, int textViewResourceId, ArrayList<PageDetails> highlights) {
			super(context, textViewResourceId, highlights);
			this.items = highlights;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is, and only a new row is inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.highlight_row, null);
			}
			final PageDetails pageDetails = items.get(position);
			if (pageDetails != null) {
				TextView thl = (TextView) v.findViewById(R.id.highlight_text);
				if (thl != null) {
					thl.setText(ArabicLetters.reshape(pageDetails.getText()));
				}

				Button deleteBtn = (Button) v.findViewById(R.id.delete_highlight_btn);
				if (deleteBtn != null) {
					// The listener is replaced every time a row is bound, so a recycled row's
					// button deletes the highlight it now shows.
					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HighlightStore highlightStore = new HighlightStore(context);
							highlightStore.open();
							highlightStore.deleteHighlight((long) pageDetails.getId());
							highlightStore.close();
							// position was captured when the row was bound; notifyDataSetChanged
							// rebinds the visible rows, so the rows after the removed one get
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
