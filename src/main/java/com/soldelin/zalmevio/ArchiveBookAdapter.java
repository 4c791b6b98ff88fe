/*
 * Supplies one shelf row per Book for a list or grid, loading each book's cover from disk and
 * falling back to a placeholder bitmap. getView inflates shelf_book only when there is no recycled
 * view, and it keeps the cover ImageView in a ShelfViewHolder stored as the view's tag. Each
 * constructor decodes the placeholder from the asset no-image.gif, or from the unknown_cover
 * resource when the asset can't be opened. The books list is kept by reference and also handed to
 * ArrayAdapter, so getView reads the same list the adapter counts.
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

public class ArchiveBookAdapter extends ArrayAdapter<Book>
{
	private iKitabLibrary library;
	private ArrayList<Book> books;
	private Bitmap placeholderCover;

	private final LayoutInflater inflater;
	private restoreBooksActivity restoreActivity;


	public ArchiveBookAdapter(iKitabLibrary library, int textViewResourceId, ArrayList<Book> posts)
	{
		super(library, textViewResourceId, posts);
		this.inflater=LayoutInflater.from(library);
		this.library = library;
		this.books = posts;
		try
		{
			InputStream is = this.library.getAssets().open("no-image.gif");
			// createFromStream decodes the GIF into a drawable, and the cast to BitmapDrawable
			// lets its Bitmap be reused for every row without decoding it again.
			placeholderCover = ((BitmapDrawable)Drawable.createFromStream(is, null)).getBitmap();
			is.close();
		}
		catch (IOException e)
		{
			placeholderCover = BitmapFactory.decodeResource(library.getResources(), R.drawable.unknown_cover);
			e.printStackTrace();
		}
	}

	public ArchiveBookAdapter(restoreBooksActivity restoreActivity, int textViewResourceId, ArrayList<Book> posts)
	{
		super(restoreActivity, textViewResourceId, posts);
		this.inflater=LayoutInflater.from(restoreActivity);
		this.restoreActivity = restoreActivity;
		this.books = posts;
		try
		{
			System.out.println("ArchiveBookAdapter drawable");
			InputStream is = this.restoreActivity.getAssets().open("no-image.gif");
			placeholderCover = ((BitmapDrawable)Drawable.createFromStream(is, null)).getBitmap();
			is.close();
		}
		catch (IOException e)
		{
			System.out.println("ArchiveBookAdapter catch ioexception");
			placeholderCover = BitmapFactory.decodeResource(restoreActivity.getResources(), R.drawable.unknown_cover);
			e.printStackTrace();
		}
		catch (Exception f)
		{
			// Any other exception while opening or decoding the asset, not only an IOException,
			// also falls back to the resource bitmap.
			System.out.println("ArchiveBookAdapter catch exception f");
			placeholderCover = BitmapFactory.decodeResource(restoreActivity.getResources(), R.drawable.unknown_cover);
			f.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShelfViewHolder holder;
		// A fresh view is inflated and its ImageView looked up once; later rows reuse it through
		// the tag, so findViewById is not called on every scroll.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.shelf_book, parent, false);

			holder=new ShelfViewHolder();

			holder.coverView = (ImageView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} 
		else {
			// reuse the holder of the recycled view
			holder = (ShelfViewHolder) convertView.getTag();
		}
		Book book = books.get(position);
		// Keep the book's ID and title on the holder.
		holder.idText = String.valueOf(book.getId());
		holder.titleText = book.getTitle();
		String coverFileName = book.getCoverImage();
		coverFileName = iKitabLibrary.extractFileName(coverFileName);
		String bookPath = book.getFileName();
		// Cuts the extension at the last dot, e.g. "novel.epub" gives the folder "novel"; the file
		// name needs a dot, since lastIndexOf returns -1 without one and substring then throws.
		bookPath = bookPath.substring(0, bookPath.lastIndexOf(".")); 

		// The cover lies in the book's folder, named after its file without extension.
		Drawable coverDrawable = Drawable.createFromPath(library.appDataDir + "/" + library.userId + "/" + bookPath + "/" + coverFileName);

		// createFromPath yields null when the file is missing or can't be decoded; the placeholder
		// is shown then, so recycled rows never keep an earlier cover.
		if (coverDrawable != null) holder.coverView.setImageDrawable(coverDrawable);
		else holder.coverView.setImageBitmap(placeholderCover);
		return convertView;
	}
}
