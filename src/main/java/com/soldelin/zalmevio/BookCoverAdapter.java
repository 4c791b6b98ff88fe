/*
 * Shows cover images on a shelf grid: each CoverImage in the list supplies raw image bytes, and
 * getView decodes them into the row's ImageView or falls back to a shared default bitmap. The five
 * constructors differ only in the host activity type. Each passes the host to ArrayAdapter as its
 * Context, keeps it in its own field and leaves the other four host fields null. The default cover
 * is loaded once per adapter, first from the asset no-image.gif through readAndClose, and from a
 * drawable resource if opening the asset fails.
 */
package com.soldelin.zalmevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BookCoverAdapter extends ArrayAdapter<CoverImage> {
	private final LayoutInflater inflater;
	/**
	 * Shown whenever a cover's bytes cannot be decoded; set once in the constructor and used for
	 * every such row.
	 */
	private Bitmap defaultCover;
	/**
	 * getView reads covers from this list by position rather than through getItem.
	 */
	private ArrayList<CoverImage> items;
	private iKitabMyLibrary myLibrary;
	private iKitabLibrary library;
	private iKitabPaperLibrary paperLibrary;
    private iKitabPaperLibraryPage paperLibraryPage;
	private restoreBooksActivity restoreActivity;

	public BookCoverAdapter(iKitabPaperLibraryPage paperLibraryPage, int textViewResourceId, ArrayList<CoverImage> items) {
		super(paperLibraryPage, textViewResourceId, items);
		inflater = LayoutInflater.from(paperLibraryPage);
		this.paperLibraryPage = paperLibraryPage;
		this.items = items;
		try {
			// The decoded asset is cast to BitmapDrawable to take its bitmap; only an IOException
			// from opening or closing the stream leads to the resource fallback.
			this.defaultCover = ((BitmapDrawable) readAndClose(
							this.paperLibraryPage.getAssets().open(
									"no-image.gif"))).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(paperLibraryPage.getResources(),
					R.drawable.unknown_cover);
		}
	}

	public BookCoverAdapter(iKitabLibrary library, int textViewResourceId, ArrayList<CoverImage> items) {
		super(library, textViewResourceId, items);
		inflater = LayoutInflater.from(library);
		this.library = library;
		this.items = items;
		try {
			this.defaultCover = ((BitmapDrawable) readAndClose(
							this.library.getAssets().open(
									"no-image.gif"))).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(),
					R.drawable.unknown_cover);
		}
	}
	
	public BookCoverAdapter(iKitabMyLibrary library, int textViewResourceId, ArrayList<CoverImage> items) {
		super(library, textViewResourceId, items);
		inflater = LayoutInflater.from(library);
		this.myLibrary = library;
		this.items = items;
		try {
			this.defaultCover = ((BitmapDrawable) readAndClose(
							this.myLibrary.getAssets().open(
									"no-image.gif"))).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(),
					R.drawable.unknown_cover);
		}
	}
	
	public BookCoverAdapter(iKitabPaperLibrary library, int textViewResourceId,
			ArrayList<CoverImage> items) {
		super(library, textViewResourceId, items);
		inflater = LayoutInflater.from(library);
		this.paperLibrary = library;
		this.items = items;
		try {
			this.defaultCover = ((BitmapDrawable) readAndClose(this.paperLibrary.getAssets().open("no-image.gif"))).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(), R.drawable.unknown_cover);
		}
	}
	
	public BookCoverAdapter(restoreBooksActivity library, int textViewResourceId, ArrayList<CoverImage> items) {
		super(library, textViewResourceId, items);
		inflater = LayoutInflater.from(library);
		this.restoreActivity = library;
		this.items = items;
		try {
			this.defaultCover = ((BitmapDrawable) readAndClose(
							this.restoreActivity.getAssets().open(
									"no-image.gif"))).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(),
					R.drawable.unknown_cover);
		}
	}

	/**
	 * Closes the stream in the finally block, so it is closed whether decoding returns a drawable,
	 * returns null or throws; the caller gets null when the data is not a decodable image.
	 */
	private static Drawable readAndClose(InputStream in) throws IOException {
		try {
			return Drawable.createFromStream(in, null);
		} finally {
			in.close();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; its holder is created once and
		// stored as the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shelf_book, parent, false);
			final ShelfViewHolder holder = new ShelfViewHolder();
			holder.coverView = ((ImageView) convertView
					.findViewById(R.id.title));

			convertView.setTag(holder);
		}

		// Fresh and recycled views both reach here with a holder in their tag, so the fields below
		// overwrite whatever the previous item left.
		final ShelfViewHolder holder = (ShelfViewHolder) convertView.getTag();

		holder.idText = String.valueOf(items.get(position).getId());
		// The bytes are decoded anew on every bind, with no cache; bytes that are not an image
		// give null, which selects the default cover below.
		Drawable myDrawable = Drawable.createFromStream(new ByteArrayInputStream(items.get(position).getBytes()), null);
		if (myDrawable == null) {
			holder.coverView.setImageBitmap(defaultCover);
		} else {
			holder.coverView.setImageDrawable(myDrawable);
		}
		
		return convertView;
	}

}
