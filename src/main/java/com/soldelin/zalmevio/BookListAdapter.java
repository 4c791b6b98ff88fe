/*
 * Shows a list of Book objects as rows with author, title and a cover image decoded from stored
 * bytes. Row views are recycled through a ViewHolder kept in each view's tag, so the child views
 * are looked up only once per inflated row. A tap on a row passes that book's id to the hosting
 * activity and finishes it. The context must be a searchListActivity, or a searchPaperListActivity
 * once enableSearchPaperMode has been called, because the click handler casts the context to
 * whichever type the mode selects.
 */
package com.soldelin.zalmevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Adapter to initialize ListView of Books which are obtained from search activity. */
public class BookListAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept as given, so every count, lookup and row binding
     * reads the caller's list directly.
     */
    private List<Book> books = null;
    /**
     * Chooses which activity type receives the tapped book id; it starts false and
     * enableSearchPaperMode can only turn it on.
     */
    private boolean searchPaperMode;
    /**
     * A separate copy of the books as they were at construction, filled once in the constructor.
     */
    private ArrayList<Book> originalBooks;
    LayoutInflater inflater;
    Context context;

    public BookListAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
        inflater = LayoutInflater.from(this.context);
        this.originalBooks = new ArrayList<Book>();
        this.originalBooks.addAll(books);
        this.searchPaperMode = false;
    }

    public Book getBook(int position){
        return books.get(position);
    }

    public void enableSearchPaperMode(){
        searchPaperMode = true;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same book gets a different id if the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse: inflate one, cache its three
        // child views in a new holder and store the holder as the tag so later reuse skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder.authorView = (TextView) convertView.findViewById(R.id.author);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        System.out.println("holder: " + holder.authorView.toString());
        System.out.println("BookList: " + books.get(position).getAuthor());
        holder.authorView.setText(books.get(position).getAuthor());
        holder.titleView.setText(books.get(position).getTitle());
        holder.authorView.setTextSize(20);
        holder.titleView.setTextSize(20);
        // The cover is decoded from bytes on every bind; if the bytes cannot be decoded,
        // decodeByteArray returns null and the image view is left empty.
        byte[] byteCover = books.get(position).getCoverBytes();
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteCover, 0, byteCover.length);
        holder.coverView.setImageBitmap(bitmap);
        holder.coverView.setMinimumHeight(300);
        holder.coverView.setMinimumWidth(250);

        // A fresh listener is attached on each bind because it captures position, so a recycled
        // row always reports the book it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("clicked");
                view.setTag(R.id.cover, books.get(position).getId());
                // The cast target follows the mode, and the activity is closed right after it
                // receives the id, which ends the selection.
                if (searchPaperMode){
                    ((searchPaperListActivity)context).selectBook(books.get(position).getId());
                    ((searchPaperListActivity)context).finish();
                } else { // call the return book id method from searchListActivity
                    ((searchListActivity) context).returnBookId(books.get(position).getId());
                    ((searchListActivity) context).finish();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's views; an instance is created per inflated row and reused whenever that row
     * is recycled.
     */
    public class ViewHolder {
        TextView authorView;
        TextView titleView;
        ImageView coverView;
    }

}
