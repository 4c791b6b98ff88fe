/*
 * Shows a searchable list of paper books that the starting intent passes in as parallel author,
 * title and id arrays. Covers are matched from every row of the paper picture table, not only the
 * given user's rows. onCreate pairs each id with its stored cover bytes, or with an encoded
 * default picture when none matches. It fills the list through an adapter switched to search-paper
 * mode, and text changes refilter by title or author into a new adapter in that mode. selectBook
 * sets the result intent with the chosen id, then loads that book's row, attaches its cover bitmap
 * and page picture strings, and stores the resulting PaperBook on the application object.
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class searchPaperListActivity extends Activity {

	private static Context context;
	private ListView listView;
	private EditText searchBox;
	private String[] authors;
	private String[] titles;
	private int[] ids;
	private String userId;


	// array adapter
	private ArrayList<Book> items = new ArrayList<Book>();
	BookListAdapter adapter;


	int queryLength = 0;

	//load book covers here
	private ArrayList<CoverImage> covers = new ArrayList<CoverImage>();

	// cover bytes of each book, in the order of ids
	private byte[][] coverBytes;

	/**
	 * Loads all stored paper covers regardless of userId, since findAll is used. The loop runs
	 * once per cursor row, and the cursor and DAO are closed afterwards.
	 */
	private void loadCovers() {

		final PaperPicsDao paperPicsDao = new PaperPicsDao(this);
		paperPicsDao.open();
		Cursor cursor = paperPicsDao.findAll();

		cursor.moveToFirst();

		int bookCount = cursor.getCount();

		System.out.println("bookCount " + bookCount);

		for(int index = 0; index < bookCount; index ++) {

			Integer id = cursor.getInt(cursor.getColumnIndex("id"));

			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			byte [] bytes = cursor.getBlob(cursor.getColumnIndex("pic"));

			CoverImage book = new CoverImage(id, userId, bytes);
			covers.add(book);

			cursor.moveToNext();
		}

		cursor.close();

		paperPicsDao.close();

	}

	private int bookId;
	/**
	 * First returns the id under both "bookid" and "bookID" with a loadBook flag. It then builds
	 * the selected paper book from the database so that other code can read it from the
	 * application object.
	 */
	public void selectBook(int bookId) {
		this.bookId = bookId;

		Intent returnIntent = new Intent();
		returnIntent.putExtra("bookid", bookId);
		returnIntent.putExtra("loadBook", true);
		returnIntent.putExtra("bookID", bookId);

		System.out.println("RESULT_OK " + RESULT_OK);

		setResult(RESULT_OK,returnIntent);
		
		System.out.println("set bookid to: " + bookId);


		// Looks up the book row by id. Each returned row builds and stores its own PaperBook, so
		// if several rows come back the last one remains selected.
		PaperBooksDao paperBooksDao = new PaperBooksDao(this, "");
		paperBooksDao.open();

		Cursor bookCursor = paperBooksDao.findById(bookId);

		bookCursor.moveToFirst();

		int bookCount = bookCursor.getCount();
		System.out.println("bookCount " + bookCount);

		for (int index = 0; index < bookCount; index++) {

			Integer id = bookCursor.getInt(bookCursor
					.getColumnIndex("id"));

			String title = bookCursor.getString(bookCursor
					.getColumnIndex("title"));
			String author = bookCursor.getString(bookCursor
					.getColumnIndex("author"));
			String publisher = bookCursor.getString(bookCursor
					.getColumnIndex("publisher"));

			String coverImageBytes = bookCursor.getString(bookCursor
					.getColumnIndex("cover_image"));

			String year = bookCursor.getString(bookCursor
					.getColumnIndex("year"));

			String url = bookCursor.getString(bookCursor
					.getColumnIndex("url"));

			// A language value of 1 marks the book as Arabic. Any other value, including 0, makes
			// isArabic false.
			boolean isArabic = (bookCursor.getInt(bookCursor
					.getColumnIndex("language")) == 1 ? true
					: false);

			String category = bookCursor.getString(bookCursor
					.getColumnIndex("category"));
			String desc = bookCursor.getString(bookCursor
					.getColumnIndex("desc"));

			int large_page = bookCursor.getInt(bookCursor
					.getColumnIndex("big_page"));


			String largePages = bookCursor.getString(bookCursor
					.getColumnIndex("big_pictures"));

			String smallPages = bookCursor.getString(bookCursor
					.getColumnIndex("small_pictures"));



			// idautosub is read as a string and then parsed, so a non-numeric or null value throws
			// NumberFormatException at this point.
			int idautosub = Integer.parseInt(bookCursor
					.getString(bookCursor
							.getColumnIndex("idautosub")));

			PaperBook book = new PaperBook(id, title, author, publisher,
					coverImageBytes, year, isArabic, category, url, "", idautosub, desc
							, large_page);


			Bitmap bitmap = null;
			boolean isLoaded = false;


			// Integer ids are compared with equals, so matching is by value. As in the list build,
			// the last cover with the same id wins and is decoded into the bitmap.
			for (int cIndex = 0; cIndex < covers.size(); cIndex++) {

				CoverImage cover = covers.get(cIndex);

				if (cover.getId().equals(book.getId())) {

					byte[] arr = cover.getBytes();

					isLoaded = true;
					bitmap = BitmapFactory.decodeByteArray(arr, 0,
							arr.length);
				}

			}

			// no stored cover: use the default picture
			if (!isLoaded) {
				// Without a stored cover, the bitmap comes directly from the nopic drawable.
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.nopic);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);


			}


			// The bitmap and the big and small picture strings are set on the built book. The
			// finished book then becomes the application's selected paper book.
			book.setBitmap(bitmap);
			
			book.setSmallPictures(smallPages);
			book.setBigPictures(largePages);


			
			((iKitabApp) getApplication()).setSelectedPaperBook(book);

		}

		bookCursor.close();
		paperBooksDao.close();


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_view);

		listView = (ListView) findViewById(R.id.listview);
		searchBox = (EditText) findViewById(R.id.search);

		Bundle extas = getIntent().getExtras();

		authors = extas.getStringArray("authorArray");
		titles = extas.getStringArray("titleArray");
		ids = extas.getIntArray("idArray");

		userId = extas.getString("userid");

		loadCovers();

		context = this;

		// Has one slot per book, in the same order as ids. Filtering reuses these bytes instead of
		// querying the covers again.
		coverBytes = new byte[authors.length][];

		for (int index = 0; index < authors.length; index++) {

			int bookId = ids[index];

			byte[] arr = new byte[10];

			boolean done = false;

			// Scans all covers without breaking, so the last cover with a matching id supplies the
			// bytes. For example, ids 3, 3 give book 3 the second cover.
			for (int pIndex = 0; pIndex < covers.size(); pIndex++) {

				CoverImage book = covers.get(pIndex);

				if (book.getId().intValue() == bookId) {
					arr = book.getBytes();
					done = true;
				}
			}

			// no stored cover: use the default picture
			if (!done) {
				// The default picture is encoded as PNG at quality 100, so every slot in
				// coverBytes holds a byte array.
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

			Book item = new Book(ids[index], titles[index], authors[index], arr);
			items.add(item);
		}

		adapter = new BookListAdapter(this, items);
		// Search-paper mode has to be enabled on each new adapter, including the ones created
		// while filtering.
		adapter.enableSearchPaperMode();
		listView.setAdapter(adapter);

		searchBox.addTextChangedListener(new TextWatcher() {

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

				// Matching is a case-sensitive substring test on title or author, so an empty
				// query lists every book again.
				queryLength = searchBox.getText().length();
				String query = searchBox.getText().toString();

				items.clear();

				for (int index = 0; index < authors.length; index++) {

					String title = titles[index];
					String author = authors[index];

					if (title.contains(query) || author.contains(query)) {

						if (author.contains("anyType"))
							author = "";

						Book item = new Book(ids[index], title, author,
								coverBytes[index]);
						items.add(item);

					}
				}

				// The previous adapter is replaced rather than updated, so search-paper mode is
				// enabled again right after construction.
				adapter = new BookListAdapter(searchPaperListActivity.this, items);
				adapter.enableSearchPaperMode();
				listView.setAdapter(adapter);

			}

		});

	}
}
