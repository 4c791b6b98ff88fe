/*
 * Shows the current book's spine items as a table of contents, with reshaped titles, in the order
 * of the application's book model. Tapping a row puts that spine item into the application object
 * as the current spine, sets the TOC selection flag, and finishes the activity.
 */
package com.soldelin.zalmevio;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.soldelin.zalmevio.epub.BookModel;
import com.soldelin.zalmevio.epub.SpineItem;

import java.util.ArrayList;

/** This activity handles showing the table of contents */
public class TOCActivity extends ListActivity 
{
	private BookModel bookData;
	private TocAdapter tocAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	System.out.println("TOCActivity");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so it comes straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.table_of_contents);
        TextView title = (TextView)findViewById(R.id.toc_ttl);
        
        if(((iKitabApp) getApplication()).isArabicUi())
    	{
        	title.setText(ArabicLetters.reshape(getString(R.string.toc_title)));
    	}
    	else
    	{
    		title.setText(getString(R.string.toc_title_eng));
    	}
        
        
        // TextView.setTextSize with one argument uses scaled pixels, so 26 follows the user's font
        // size setting.
        title.setTextSize(26);
        
        bookData = ((iKitabApp) getApplication()).getBookModel(); 
        // The adapter wraps the same spine list that the click handler indexes, so a row position
        // is also the spine index.
        tocAdapter=new TocAdapter(this,R.layout.table_of_contents,bookData.getSpineItems());
 
        setListAdapter(tocAdapter);
        ListView lv = getListView(); 
        lv.setTextFilterEnabled(true);
        
        // The layout must declare an empty view for the list, or tv is null here.
        TextView tv = (TextView)lv.getEmptyView();
        if(((iKitabApp) getApplication()).isArabicUi())
    	{
        	tv.setText(ArabicLetters.reshape(getString(R.string.no_toc_items)));
    	}
    	else
    	{
    		// Both branches pass the string through ArabicLetters.reshape.
    		tv.setText(ArabicLetters.reshape(getString(R.string.no_toc_items_eng)));
    	}
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	System.out.println("onItemClick toc activity setOnItemClickListener");
                SpineItem entry = bookData.getSpineItems().get(position);
                ((iKitabApp) getApplication()).setCurrentSpine(entry);
                
                ((iKitabApp) getApplication()).setTocSelection(true);
                
                TOCActivity.this.finish();
            }
        });
    }
    
    
    
    
    
    
    /**
     * Inflates its own row layout, so the layout id passed to the superclass is not used for list
     * rows.
     */
    private class TocAdapter extends ArrayAdapter<SpineItem> 
    {

        private ArrayList<SpineItem> entries;
        
        public TocAdapter(Context context, int textViewResourceId, ArrayList<SpineItem> items) 
        {
                super(context, textViewResourceId, items);
                this.entries = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	System.out.println("position: "+position);
        	View v = convertView;
        	if (v == null) 
        	{
        		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        		v = vi.inflate(R.layout.table_toc_item, null);  
        	}
        	// A null entry leaves the row as inflated or recycled.
        	SpineItem i = entries.get(position);
        	if (i != null) 
        	{
        		TextView np_text = (TextView) v.findViewById(R.id.np_text); 

        		if (np_text != null)
        		{              			
        			np_text.setText(ArabicLetters.reshape(i.getTitle()));
        		}
        	}
        	return v;
        }
    }
}
