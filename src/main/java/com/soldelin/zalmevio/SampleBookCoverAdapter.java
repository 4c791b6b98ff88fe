/*
 * Shows book covers on a shelf grid from image files already extracted on disk, one row per Book.
 * getView builds each cover's path from the book's file name and cover entry and decodes it with
 * Drawable.createFromPath. It falls back to a default bitmap loaded once in the constructor from
 * the no-image.gif asset or, if that fails, a drawable resource. Both constructors set
 * useSampleBooks to false, so the path is built from the iKitabLibrary host's appDataDir and
 * userId.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SampleBookCoverAdapter extends ArrayAdapter<Book> {
	private final LayoutInflater inflater;
	private Bitmap defaultCover;
	private ArrayList<Book> items;
	private iKitabMyLibrary myLibrary;
	private iKitabLibrary library;
	private sampleBooksActivity sampleActivity;
	
	private Boolean useSampleBooks = false;

	
	public SampleBookCoverAdapter(iKitabLibrary library, int textViewResourceId, ArrayList<Book> items) {
		super(library, textViewResourceId, items);
		useSampleBooks = false;
		inflater = LayoutInflater.from(library);
		this.library = library;
		this.items = items;
		// try-with-resources closes the asset stream whether decoding succeeds or not; only an
		// IOException selects the resource fallback.
		try (InputStream coverStream = this.library.getAssets().open("no-image.gif")) {
			this.defaultCover = ((BitmapDrawable) Drawable
					.createFromStream(coverStream, null)).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(),
					R.drawable.unknown_cover);
		}
	}
	
	public SampleBookCoverAdapter(iKitabMyLibrary library, int textViewResourceId, ArrayList<Book> items) {
		super(library, textViewResourceId, items);
		useSampleBooks = false;
		inflater = LayoutInflater.from(library);
		this.myLibrary = library;
		this.items = items;
		try (InputStream coverStream = this.myLibrary.getAssets().open("no-image.gif")) {
			this.defaultCover = ((BitmapDrawable) Drawable
					.createFromStream(coverStream, null)).getBitmap();
		} catch (IOException e) {
			this.defaultCover = BitmapFactory.decodeResource(library.getResources(),
					R.drawable.unknown_cover);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only with a newly inflated row and kept as its tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shelf_book, parent, false);
			final ShelfViewHolder holder = new ShelfViewHolder();
			holder.coverView = ((ImageView) convertView
					.findViewById(R.id.title));

			convertView.setTag(holder);
		}

		final ShelfViewHolder holder = (ShelfViewHolder) convertView.getTag();
		
		Book bid = items.get(position);
		holder.idText = String.valueOf(bid.getId());
		holder.titleText = bid.getTitle();
		
		String theCover ="";
		
		if (useSampleBooks) {
			
			String coverPath = sampleBooksActivity.getFileName(bid
					.getCoverImage());
			
			String extractFolder = bid.getFileName().substring(0,
					bid.getFileName().lastIndexOf("."));
			
			theCover = this.sampleActivity.filesPath + "/"
					+ sampleActivity.libraryDir + "/" + extractFolder + "/"
					+ coverPath;
			
		} else {
			String coverPath = iKitabLibrary.extractFileName(bid
					.getCoverImage());
			// The extract folder is the file name up to its last dot, e.g. "novel.epub" gives
			// "novel" and the cover resolves under appDataDir/userId/novel/; the name must contain
			// a dot, or substring(0, -1) throws.
			String extractFolder = bid.getFileName().substring(0,
					bid.getFileName().lastIndexOf("."));
			theCover = library.appDataDir + "/" + library.userId
					+ "/" + extractFolder + "/" + coverPath;
		}
		
		
		// createFromPath returns null for a missing or undecodable file, which shows the default
		// cover instead.
		Drawable myDrawable = Drawable.createFromPath(theCover);
		if (myDrawable == null) {
			holder.coverView.setImageBitmap(defaultCover);
		} else {
			holder.coverView.setImageDrawable(myDrawable);
		}
		
		return convertView;
	}

}
