/*
 * Feeds a list of Book objects to a shelf view and draws each row as a cover image loaded from app
 * storage. Each constructor takes one kind of screen, keeps it in the matching field and leaves
 * the other screen fields null. getView later tests which field is set to choose the storage base
 * and the user folder. The two sample screens also switch on sampleMode. When a cover file cannot
 * be loaded, the row shows a default cover that was decoded once at construction.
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

public class ShelfAdapter extends ArrayAdapter<Book> {
	private final LayoutInflater inflater;
	private iKitabLibrary library;
	private loadBooksActivity loadActivity;
	private loadBooksActivityTest loadTestActivity;
	private restoreBooksActivity restoreActivity;
	private sampleBooksActivity sampleActivity;
	private ArrayList<Book> books;
	/**
	 * Shared placeholder for missing covers, decoded once per adapter from the no-image.gif asset,
	 * or from the unknown_cover drawable if that asset cannot be opened.
	 */
	private Bitmap defaultCover;
	/**
	 * True for loadBooksActivityTest and sampleBooksActivity, which build cover paths from their
	 * own storage fields.
	 */
	private Boolean sampleMode = false;
	public ShelfAdapter(iKitabLibrary context, int resource,
			ArrayList<Book> books) {
		super(context, resource, books);
		inflater = LayoutInflater.from(context);
		library = context;
		this.books = books;
		// try-with-resources closes the asset stream whether decoding succeeds or not.
		try (InputStream in = library.getAssets().open("no-image.gif")) {
			defaultCover = ((BitmapDrawable) Drawable.createFromStream(
					in, null)).getBitmap();
		} catch (IOException e) {
			defaultCover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
		}
	}
	public ShelfAdapter(loadBooksActivity context, int resource,
			ArrayList<Book> books) {
		super(context, resource, books);
		inflater = LayoutInflater.from(context);
		loadActivity = context;
		this.books = books;
		try (InputStream in = loadActivity.getAssets().open("no-image.gif")) {
			defaultCover = ((BitmapDrawable) Drawable.createFromStream(
					in, null)).getBitmap();
		} catch (IOException e) {
			defaultCover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
		}
	}
	public ShelfAdapter(loadBooksActivityTest context, int resource,
			ArrayList<Book> books) {
		super(context, resource, books);
		sampleMode = true;
		inflater = LayoutInflater.from(context);
		loadTestActivity = context;
		this.books = books;
		try (InputStream in = loadTestActivity.getAssets().open("no-image.gif")) {
			defaultCover = ((BitmapDrawable) Drawable.createFromStream(
					in, null)).getBitmap();
		} catch (IOException e) {
			defaultCover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
		}
	}
	public ShelfAdapter(restoreBooksActivity context, int resource,
			ArrayList<Book> books) {
		super(context, resource, books);
		inflater = LayoutInflater.from(context);
		restoreActivity = context;
		this.books = books;
		try (InputStream in = restoreActivity.getAssets().open("no-image.gif")) {
			defaultCover = ((BitmapDrawable) Drawable.createFromStream(
					in, null)).getBitmap();
		} catch (IOException e) {
			defaultCover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
		}
	}
	public ShelfAdapter(sampleBooksActivity context, int resource,
			ArrayList<Book> books) {
		super(context, resource, books);
		sampleMode = true;
		inflater = LayoutInflater.from(context);
		sampleActivity = context;
		this.books = books;
		try (InputStream in = sampleActivity.getAssets().open("no-image.gif")) {
			defaultCover = ((BitmapDrawable) Drawable.createFromStream(
					in, null)).getBitmap();
		} catch (IOException e) {
			defaultCover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused together with its tagged holder, so only new rows are inflated
		// and looked up.
		View v = convertView;
		ShelfViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.shelf_book, parent, false);
			holder = new ShelfViewHolder();
			holder.coverView = (ImageView) v.findViewById(R.id.title);
			v.setTag(holder);
		} else {
			holder = (ShelfViewHolder) v.getTag();
		}
		// Reads from the list passed in, which is the same list the ArrayAdapter superclass was
		// given.
		Book book = books.get(position);
		holder.idText = String.valueOf(book.getId());
		holder.titleText = book.getTitle();
		String fName = "";
		if(sampleMode) {
			// The path is base directory / account folder / book file name without its extension /
			// cover file name; for a file named story.epub the folder part is story. The file name
			// must contain a dot, because otherwise lastIndexOf returns -1 and substring throws.
			fName = (sampleActivity != null ? sampleActivity.filesPath + "/" + sampleActivity.libraryDir
					: loadTestActivity.storageDir + "/" + loadTestActivity.accountId)
					+ "/" + book.getFileName().substring(0, book.getFileName().lastIndexOf(".")) + "/"
					+ sampleBooksActivity.getFileName(book.getCoverImage());
		}
		else {
			// Takes the first screen field that is non-null, in the order library, loadActivity,
			// restoreActivity, so the constructor that was used decides the base directory.
			fName = (library != null ? library.appDataDir + "/" + library.userId
					: loadActivity != null ? loadActivity.filesDir + "/" + loadActivity.userName
					: restoreActivity.filesDirPath + "/" + restoreActivity.userId) + "/"
					+ book.getFileName().substring(0, book.getFileName().lastIndexOf(".")) + "/"
					+ iKitabLibrary.extractFileName(book.getCoverImage());
		}
		// createFromPath returns null for a missing or undecodable file, in which case the
		// placeholder is shown.
		Drawable cover = Drawable.createFromPath(fName);
		if (cover == null) {
			holder.coverView.setImageBitmap(defaultCover);
		} else {
			holder.coverView.setImageDrawable(cover);
		}
		return v;
	}
}
