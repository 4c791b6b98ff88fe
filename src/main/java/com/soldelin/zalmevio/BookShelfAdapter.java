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

/**
 * Shelf of book covers. Recycled rows keep their ImageView in a ShelfViewHolder stored as the
 * view's tag.
 */
public class BookShelfAdapter extends ArrayAdapter<CoverImage> {
	private final LayoutInflater inflater;
	private ArrayList<CoverImage> books;
	private bookInfoPaper activity;
	private Bitmap noCoverBitmap;

	public BookShelfAdapter(bookInfoPaper comicsList, int textViewResourceId, ArrayList<CoverImage> books) {
		super(comicsList, textViewResourceId, books);
		inflater = LayoutInflater.from(comicsList);
		this.activity = comicsList;
		this.books = books;
		BitmapDrawable b;
		try {
			InputStream ims;
			// The "no-image.gif" asset is the placeholder cover. If it cannot be opened, the
			// unknown_cover drawable is decoded instead.
			ims = activity.getAssets().open("no-image.gif");

			b = ((BitmapDrawable) Drawable.createFromStream(ims, null));
			ims.close();

			this.noCoverBitmap = b.getBitmap();
		} catch (IOException e1) {
			this.noCoverBitmap = BitmapFactory.decodeResource(
					comicsList.getResources(), R.drawable.unknown_cover);
		}
	

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls to findViewById() on each row.
		ShelfViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the parent's layout params
			// without adding the view twice.
			convertView = inflater.inflate(R.layout.shelf_book, parent, false);

			// Creates a ViewHolder and store references to the child views we
			// want
			// to bind data to.
			holder = new ShelfViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.title);

			// Bind the data efficiently with the holder.
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ShelfViewHolder) convertView.getTag();
		}

		// Set on every call, recycled or not, so the holder always carries the id of the book now
		// shown in this row.
		holder.idText = String.valueOf(books.get(position).getBookId());

		Drawable dr;
		dr = Drawable.createFromPath("");
		if (dr != null) {
				holder.coverView.setImageDrawable(dr);
		} else {
				holder.coverView.setImageBitmap(noCoverBitmap);
		}

		
		return convertView;
	}
}
