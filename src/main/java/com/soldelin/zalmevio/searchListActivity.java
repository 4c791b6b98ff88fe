/*
 * Shows a searchable list of books that the starting intent passes in as parallel author, title
 * and id arrays, each paired with cover bytes from the picture store for the given user. onCreate
 * first reads all of that user's stored covers, then builds one list entry per id. When no cover
 * matches an id, it uses an encoded default picture instead. The chosen bytes are kept in
 * coverBytes, so later filtering needs no database access. Each text change rebuilds the items
 * from the arrays and installs a new adapter, and returnBookId puts the picked id into the
 * activity result.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class searchListActivity extends Activity {

	private Context context;
	private ListView listView;
	private EditText searchBox;
	private TextView lastText;
	private String[] authors;
	private String[] titles;
	private int[] ids;
	private String userId;
	
	
	// array adapter
	private ArrayList<Book> items = new ArrayList<Book>();
	BookListAdapter adapter;
	
	
	int queryLength = 0;
	
	private ArrayList<CoverImage> covers = new ArrayList<CoverImage>();
	
	// cover bytes of each book, in the order of ids
	private byte[][] coverBytes;
	
	/**
	 * Copies every row the picture store returns for userId into covers. The cursor is moved to
	 * the first row before the loop and advanced once per pass, so the loop runs exactly getCount
	 * times and does nothing on an empty result. The cursor and the store are both closed
	 * afterwards.
	 */
	private void loadCovers() {
		final PicStore picStore = new PicStore(this);
		picStore.open();
		
		Cursor cursor = picStore.queryByUser(userId +"");
		cursor.moveToFirst();
		
		int bookCount = cursor.getCount();
		
		System.out.println("bookCount " + bookCount);
		
		for(int index = 0; index < bookCount; index ++) {
			
			Integer id = cursor.getInt(cursor.getColumnIndex("id"))
					;
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			byte [] bytes = cursor.getBlob(cursor.getColumnIndex("pic"));
			
			CoverImage book = new CoverImage(id, userId, bytes);
			covers.add(book);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		picStore.close();
		
	}
	
	
	private int bookId;
	
	/**
	 * Sets RESULT_OK with an intent that carries the id under both the "bookid" and "bookID" keys
	 * plus a loadBook flag of true, so a caller reading either key gets the same value.
	 */
	public void returnBookId(int bookId){
		this.bookId = bookId;
		
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("bookid",bookId);
		returnIntent.putExtra("loadBook",true);
		returnIntent.putExtra("bookID", bookId);

		System.out.println("RESULT_OK " + RESULT_OK);
		
		setResult(RESULT_OK,returnIntent);
		
		System.out.println("set bookid to: " + bookId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_view);

		listView = (ListView) findViewById(R.id.listview);
		searchBox = (EditText) findViewById(R.id.search);
		lastText = (TextView) findViewById(R.id.last_text);
		
		lastText.setText("الرجاء التوجه الى الموقع لرؤية المزيد من الكتب");
		lastText.setTextSize(20);

		Bundle extas = getIntent().getExtras();
			
		authors = extas.getStringArray("authorArray");	
		titles = extas.getStringArray("titleArray");
		ids = extas.getIntArray("idArray");
		
		userId = extas.getString("userid");
		
		loadCovers();
		
		context = this;
		
		// Has one slot per book, indexed like authors. The loop below also indexes ids and titles
		// by these positions, so both must be at least as long as authors.
		coverBytes = new byte[authors.length][];
		
		for (int index = 0; index < authors.length; index++) {
			
			int bookId = ids[index];
			
			byte [] arr = new byte [10];
			
			boolean done = false;
			
			// The scan never stops early, so when several covers share an id the last one wins.
			// For example, covers with ids 5, 7, 5 give book 5 the bytes of the third cover.
			for(int pIndex = 0; pIndex < covers.size(); pIndex ++) {
				
				CoverImage book = covers.get(pIndex);
				
				if(book.getId().intValue() == bookId) {
					arr = book.getBytes();
					done = true;
				}
			}
			
			// no stored cover: use the default picture
			if(!done) {
				// Decodes the nopic drawable and re-encodes it as PNG at quality 100, so Book
				// receives a byte array whether or not a stored cover exists.
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.nopic);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				arr = byteArray;
			}
			
			coverBytes[index] = arr;
			
			// an "anyType" author is shown as empty
			if (authors[index].contains("anyType"))
				authors[index] = "";
			
			Book item = new Book(ids[index], titles[index], authors[index],
					arr);
			items.add(item);
		}
		
		
		adapter = new BookListAdapter(this, items);
		listView.setAdapter(adapter);
		

		searchBox.addTextChangedListener(new TextWatcher(){


			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Uses case-sensitive String.contains on the whole current text. An empty query
				// therefore matches every entry and brings back the full list.
				queryLength = searchBox.getText().length();
				String query = searchBox.getText().toString();

				// items is the list the previous adapter was built from, so it is emptied and
				// refilled from the arrays before the next adapter is built.
				items.clear();

				for (int index = 0; index < authors.length; index++) {

					String title = titles[index];
					String author = authors[index];

					if (title.contains(query)|| author.contains(query)) {
							
							if (author.contains("anyType"))
								author = "";
							
							Book item = new Book(ids[index], title, author , coverBytes[index]);
							items.add(item);
						
					}
				}

				// A fresh adapter is created and set on every keystroke, so the list always
				// reflects the current items.
				adapter = new BookListAdapter(searchListActivity.this, items);
				listView.setAdapter(adapter);

			}
			
		});
		
	}
}
