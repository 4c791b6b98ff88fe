/*
 * Supplies one shelf row per PaperBook, recycling shelf_book views through a ShelfViewHolder tag
 * and loading each cover from disk with a placeholder fallback. Each constructor serves one host
 * screen and sets only its own field, library or libraryPage. getView picks the base path from
 * whichever of the two is non-null. The placeholder is decoded from the asset no-image.gif, or
 * from the unknown_cover resource when the asset can't be opened.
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

public class PaperBookAdapter extends ArrayAdapter<PaperBook>
{
	private iKitabPaperLibrary library;
	private iKitabPaperLibraryPage libraryPage;
	private sampleBooksActivity sampleActivity;
	private ArrayList<PaperBook> books;
	private Bitmap placeholderCover;
	/**
	 * Starts false and decides in getView whether covers are read from the sample activity's
	 * folders instead of the user's library folders.
	 */
	private Boolean sampleMode = false;

	private final LayoutInflater inflater;

	public PaperBookAdapter(iKitabPaperLibrary library, int textViewResourceId, ArrayList<PaperBook> posts)
	{
		super(library, textViewResourceId, posts);
		this.inflater=LayoutInflater.from(library);
		this.library = library;
		this.books = posts;
		try
		{
			InputStream is = this.library.getAssets().open("no-image.gif");
			placeholderCover = ((BitmapDrawable)Drawable.createFromStream(is, null)).getBitmap();
			is.close();
		}
		catch (IOException e)
		{
			placeholderCover = BitmapFactory.decodeResource(library.getResources(), R.drawable.unknown_cover);
		}

	}

	public PaperBookAdapter(iKitabPaperLibraryPage library, int textViewResourceId, ArrayList<PaperBook> posts)
	{
		super(library, textViewResourceId, posts);
		this.inflater=LayoutInflater.from(library);
		this.libraryPage = library;
		this.books = posts;
		try
		{
			InputStream is = this.libraryPage.getAssets().open("no-image.gif");
			placeholderCover = ((BitmapDrawable)Drawable.createFromStream(is, null)).getBitmap();
			is.close();
		}
		catch (IOException e)
		{
			placeholderCover = BitmapFactory.decodeResource(library.getResources(), R.drawable.unknown_cover);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShelfViewHolder holder;
		// Views are inflated only when there is none to recycle; the holder then carries the cover
		// ImageView, so rebinding skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shelf_book, parent, false);

			holder = new ShelfViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			// reuse the holder of the recycled view
			holder = (ShelfViewHolder) convertView.getTag();
		}
		// The id and title are written to the holder on every call, recycled views included, so
		// they always match the book at this position.
		PaperBook book = books.get(position);
		// Keep the book's ID and title on the holder.
		holder.idText = String.valueOf(book.getId());
		holder.titleText = book.getTitle();
		String coverFileName = book.getCoverImage();

		Drawable coverDrawable;
		String bookPath;
		if(sampleMode)
		{
			coverFileName = sampleBooksActivity.getFileName(coverFileName);

			bookPath = book.getCoverImage();
			bookPath = bookPath.substring(0, bookPath.lastIndexOf(".")); 

			// The sample path joins the activity's files path, its library dir, the cover folder
			// and the cover file name.
			coverDrawable = Drawable.createFromPath(sampleActivity.filesPath + "/" + sampleActivity.libraryDir + "/" + bookPath + "/" + coverFileName);
		}
		else
		{
			coverFileName = iKitabLibrary.extractFileName(coverFileName);
			// The folder comes from the cover image path cut at its last dot, so "abc.jpg" gives
			// the folder "abc"; a cover path with no dot makes substring throw.
			bookPath = book.getCoverImage();
			bookPath = bookPath.substring(0, bookPath.lastIndexOf(".")); 

			// The path is built from the library path, the user id, the cover folder and then the
			// cover file name, under the library or the library page that made this adapter.
			String userPath = library != null ? library.libraryPath + "/" + library.userId : libraryPage.basePath + "/" + libraryPage.userId;
			coverDrawable = Drawable.createFromPath(userPath + "/" + bookPath + "/" + coverFileName);
		}
		// A decoded cover replaces the current image; when createFromPath gives null, the
		// placeholder cover is shown.
		if(coverDrawable != null)
		{
			holder.coverView.setImageDrawable(coverDrawable);
		}
		else
		{
			holder.coverView.setImageBitmap(placeholderCover);
		}
		return convertView;
	}
}
