/*
 * Searches the text of every spine item in the current book for a query on a worker thread, and
 * lists the hits grouped by spine item under a pinned section header. The typed query is reshaped.
 * Each page is then searched for it and for up to three variants with changed first or last
 * characters, and the first non-null result list per page is posted to the UI thread and appended
 * to results. Tapping a hit stores the spine item, its position fraction, the query and the whole
 * result list in the application object, then finishes. A later launch restores those results when
 * the reading session id still matches.
 */
package com.soldelin.zalmevio;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import android.icu.text.ArabicShaping;
import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.soldelin.zalmevio.epub.BookManifest;
import com.soldelin.zalmevio.epub.BookModel;
import com.soldelin.zalmevio.epub.BookSource;
import com.soldelin.zalmevio.epub.BookUnzipper;
import com.soldelin.zalmevio.epub.ManifestItem;
import com.soldelin.zalmevio.epub.SpineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick is the only path in this class that starts startSearch.
 */
public class SearchActivity extends ListActivity implements View.OnClickListener {
	EditText searchInput;
	
	private BookModel bookData; 
	private ResultAdapter m_adapter;
	
	/**
	 * Holds one entry per spine item with hits, in spine order, each pairing the item with its
	 * hits; the adapter flattens it into list positions. It is replaced at the start of each
	 * search, and after that only runnables posted to the UI thread append to it.
	 */
	ArrayList<Pair<SpineItem,List<SearchResult>>>results;
	
	/**
	 * True when onCreate took results from the application object instead of starting empty.
	 */
	boolean restored=false;
	/**
	 * Set by showProgress and cleared by hideProgress; while it is true, onClick ignores clicks,
	 * so onClick cannot start a second search while one runs.
	 */
	boolean loading=false;
	/**
	 * These three fields are filled on the worker thread by the unzipper in startSearch and read
	 * by searchPage; they stay unset until the first search parses the book.
	 */
	String unzipDir;
	BookManifest pageFinder;
	BookSource pageIndex;
	/**
	 * The reshaped query of the current search, read by the worker thread and stored in the
	 * application object when a hit is chosen.
	 */
	String searchValue;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        setContentView(R.layout.table_of_search);
        Bundle extras = getIntent().getExtras();
        
        searchInput = (EditText)findViewById(R.id.inputsearch);
        
        m_adapter=new ResultAdapter();
        
        hideProgress();
        
        // Restores the last search only when the session, hits and query are all stored and the
        // stored session id equals the current reading session id, so hits from another reading
        // session are not shown.
        if(((iKitabApp)getApplication()).bookSession!=null &&
        	((iKitabApp)getApplication()).searchHits!=null &&
        	((iKitabApp)getApplication()).getSearchQuery()!=null &&
        	(((iKitabApp)getApplication()).getReadingSession().getId().equals(((iKitabApp)getApplication()).bookSession.getId()))
        	)
        {
        	if(((iKitabApp) getApplication()).isArabicUi())
        	{
	        	showTitle(R.string.search_results_title);
        	}
        	else
        	{
        		showTitle(R.string.search_results_title_eng);
        	}
	        // Reuses the stored list itself, so the adapter shows those hits at once and
	        // onItemClick stores the same list back.
	        results=((iKitabApp)getApplication()).searchHits;
	        searchInput.setText(((iKitabApp)getApplication()).getSearchQuery());
	        searchValue=((iKitabApp)getApplication()).getSearchQuery();
	        restored=true;
        }
        else
        {
	        showTitle(R.string.search_title);
	        results=new ArrayList<Pair<SpineItem,List<SearchResult>>>();
	        restored=false;
        }
        

        // This runs after the branch above only when no stored search was restored, so a stored
        // search keeps its title, results, query text and searchValue.
        if(!restored)
        {
        if(((iKitabApp) getApplication()).isArabicUi())
    	{
        	showTitle(R.string.search_title);
    	}
    	else
    	{
    		showTitle(R.string.search_title_eng);
    	}
        results=new ArrayList<Pair<SpineItem,List<SearchResult>>>();
        restored=false;
        }
        
        setListAdapter(m_adapter);
        

        // The layout's list must declare an empty view, or tv is null here; its text shows while
        // results holds no hits.
        TextView tv = (TextView)getListView().getEmptyView();
        if(((iKitabApp) getApplication()).isArabicUi())
    	{
        	tv.setText(ArabicLetters.reshape(getString(R.string.no_search_items)));
    	}
    	else
    	{
    		tv.setText(getString(R.string.no_search_items_eng));
    	}
        
        AmazingListView listView = (AmazingListView) getListView();

		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated with the list as parent but not attached; AmazingListView draws it as the
		// pinned header, and configurePinnedHeader fills it.
		View headerView = inflater.inflate(R.layout.table_item_header, listView,
				false);
		listView.setPinnedHeaderView(headerView);

		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) 
			{
			System.out.println("loading is "+loading);
			System.out.println("m_adapter.getItem(position).percent  "+ m_adapter.getResult(position).percent  );
						// The tapped position is mapped back through the adapter to its section,
						// which indexes results, and to its SearchResult.
						SpineItem spine = results.get(m_adapter.getSectionForPosition(position)).first;
						
						((iKitabApp)getApplication()).setCurrentSpine(spine);
						((iKitabApp)getApplication()).scaleFactor=m_adapter.getResult(position).percent;
						((iKitabApp)getApplication()).setSearchSpineIndex(m_adapter.getResult(position).sectionIndex);
						
						((iKitabApp)getApplication()).setSearchSelection(true);
						((iKitabApp)getApplication()).setSearchQuery(searchValue);
						((iKitabApp)getApplication()).searchHits=results;
						((iKitabApp)getApplication()).bookSession=((iKitabApp)getApplication()).getReadingSession();
						SearchActivity.this.finish();

			}
		});
    }
	
	

	/**
	 * Called in onCreate and on the UI thread after a search ends; clearing loading lets onClick
	 * start another search.
	 */
	protected void hideProgress()
	{
		loading=false;
	    findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}
 
	protected void showProgress()
	{
		loading=true;
	    findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Every title passes through ArabicLetters.reshape, whatever the UI language.
	 */
	protected void showTitle(int resId)
    {
    	TextView title = (TextView)findViewById(R.id.toc_ttl); 
    	title.setText(ArabicLetters.reshape(getString(resId)));
    }
	
	/**
	 * Holds one hit inside a page: a snippet reaching about 15 characters on each side, the
	 * position as a fraction of the page text, the spine index searched, and the page number from
	 * the next page marker, or -1 when none follows.
	 */
	public static class SearchResult
	{
		String text;
		double percent;
		int sectionIndex;
		int pageNumber;
	}
	
public char nextLetter(char myLetter)
{
	System.out.println("myLetter: "+myLetter);
    char newLetter = (char)( myLetter + 1);
    System.out.println("new letter: "+newLetter);
    
    return newLetter;
    
}

/**
 * Returns the character two code points higher, for example 'a' gives 'c', except for the listed
 * ranges and single values, which come back unchanged; startSearch treats an unchanged result as a
 * reason to skip the two shifted searches.
 */
public char shiftLetterByTwo(char myLetter)
{
	System.out.println("myLetter: "+myLetter);
    char newLetter=myLetter;
    //if its on the edge cases dont do it
    if(((myLetter>= '\uFE80') && (myLetter<= '\uFE88')) ||  myLetter== '\uFE93' || myLetter== '\uFE94' ||
    		(myLetter>= '\uFEA9') && (myLetter<= '\uFEB0') || (myLetter>= '\uFEF5' && myLetter<= '\uFEFC'))
    {
    	newLetter = myLetter;	
    }
    else
    {
    	newLetter = (char)( myLetter + 2);
    	System.out.println("new letter: "+newLetter);
    }
    
    return newLetter;
    
}
    /**
     * Must run on the UI thread after searchValue is set, as onClick does it: it replaces results,
     * then does all parsing and searching on a new thread, and posts every change to results and
     * the views back through runOnUiThread.
     */
    public void startSearch()
    {
    	results = new ArrayList<Pair<SpineItem,List<SearchResult>>>();
    	new Thread()
		{
			@Override
			public void run()
			{
				
				
				bookData=((iKitabApp) getApplication()).getBookModel();
				final ArrayList<SpineItem> books = bookData.getSpineItems();
				
				// The book is unpacked below the app's files directory; if parsing throws, the
				// trace is printed and the three fields keep their earlier values.
				String currentFilePath = SearchActivity.this.getFilesDir().getAbsolutePath();
        		final String destinationPath = currentFilePath + "/BookUnZipDir";
        		
				try
				{
					BookUnzipper theBookUnzipper = new BookUnzipper(destinationPath);
								
					theBookUnzipper.parse();
				
					pageFinder = theBookUnzipper.getManifest();
					pageIndex = theBookUnzipper.getSpine();
					unzipDir = theBookUnzipper.getContentPath();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				int booksCount=books.size();
				for(int p = 0; p < booksCount; p++)
				{
					// A spine src may carry a fragment after '#', and only the part before it is a
					// manifest href, for example "ch1.html#s2" gives "ch1.html"; items with no
					// manifest match are skipped.
					String srcPath = books.get(p).getSrc();					
					int srcPathDelim = srcPath.indexOf('#');					
					String pageKey = (srcPathDelim > -1) ? srcPath.substring(0, srcPathDelim) : srcPath;
										
					ManifestItem mi = pageFinder.getItemByHref(pageKey);
					if (mi != null)
					{
						// searchPage takes the position in the parsed spine, found through the
						// manifest id, not the loop index p.
						int myIndex = pageIndex.getIndexOf(mi.getId());
						
						final ArrayList<SearchResult> searchResultsNormal=searchPage(myIndex, searchValue);
						// String.replace swaps every occurrence of the first character, not only
						// the one at the start; for "abca" the variant is "bbcb".
						char firstOriginalLetter=searchValue.charAt(0);
						char firstNextLetter=nextLetter(firstOriginalLetter);
						
						String newSearchValue=searchValue.replace(firstOriginalLetter, firstNextLetter);
						System.out.println("newSearchValue: "+newSearchValue);
						
						final ArrayList<SearchResult> searchResultsDDD=searchPage(myIndex, newSearchValue);
						
						
						// The last character is shifted by two in the same way, again at every
						// occurrence.
						char lastOriginalLetter=searchValue.charAt(searchValue.length()-1);
						char lastShiftedLetter=shiftLetterByTwo(lastOriginalLetter);
						
						String newSearchValue1=searchValue.replace(lastOriginalLetter, lastShiftedLetter);
						boolean isException=false;
						// The shifted value equals the query only when shiftLetterByTwo left the
						// last character unchanged; then both searches that use the shift are
						// skipped and their lists stay null.
						if(newSearchValue1.equals(searchValue))
						{
							System.out.println("is exception");
							isException=true;
						}
						System.out.println("newSearchValue1: "+newSearchValue1);
	
						ArrayList<SearchResult> searchResultslastChars=null;
						if(!isException)
							searchResultslastChars=searchPage(myIndex, newSearchValue1);
						
						
						
						// When the first and last characters are the same, the second replace
						// finds nothing left to change, so this value equals newSearchValue1.
						String newSearchValue2=searchValue.replace(lastOriginalLetter, lastShiftedLetter).replace(firstOriginalLetter, firstNextLetter);
						System.out.println("newSearchValue2: "+newSearchValue2);
						
						ArrayList<SearchResult> searchResultslastCharsAndFirstChars=null;
						if(!isException)
							searchResultslastCharsAndFirstChars=searchPage(myIndex, newSearchValue2);
						
						// Merges the lists into the first non-null one, in the order normal,
						// first-letter variant, last-letter variant; each searchPage call returns
						// its own new list, so appending touches no other page's hits. When only
						// the two shifted lists exist, the combined one is appended to the
						// last-letter list.
						if(searchResultsNormal==null)
						{
							if(searchResultsDDD==null)
							{
								if(searchResultslastChars!=null && searchResultslastCharsAndFirstChars!=null)
									searchResultslastChars.addAll(searchResultslastCharsAndFirstChars);
							}
							else
							{
								
								if(searchResultslastChars!=null)
									searchResultsDDD.addAll(searchResultslastChars);
								if(searchResultslastCharsAndFirstChars!=null)
									searchResultsDDD.addAll(searchResultslastCharsAndFirstChars);
							}
						}
						else
						{
							if(searchResultsDDD!=null)
								searchResultsNormal.addAll(searchResultsDDD);
							if(searchResultslastChars!=null)
								searchResultsNormal.addAll(searchResultslastChars);
							if(searchResultslastCharsAndFirstChars!=null)
								searchResultsNormal.addAll(searchResultslastCharsAndFirstChars);
						}
	
						
						
						
							// Only the first non-null list in the same order is posted, and it
							// already holds the merged hits, so each page adds at most one entry
							// to results.
							if(searchResultsNormal!=null)
							{
								Log.v("shush","returned some values");
								// p and the list are copied into final locals because the runnable
								// runs later on the UI thread and can capture only effectively
								// final variables.
								final int finalP=p;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										results.add(new Pair<SpineItem,List<SearchResult>>(books.get(finalP),searchResultsNormal));
										m_adapter.notifyDataSetChanged();
									}
								});
								
							}
						
							else if(searchResultsDDD!=null)
							{
								Log.v("shush","returned some values2");
								final int finalP=p;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										results.add(new Pair<SpineItem,List<SearchResult>>(books.get(finalP),searchResultsDDD));
										m_adapter.notifyDataSetChanged();
									}
								});
								
							}
							else if(searchResultslastChars!=null)
							{
								Log.v("shush","returned some values3");
								final int finalP=p;
								final ArrayList<SearchResult> finalResults=searchResultslastChars;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										results.add(new Pair<SpineItem,List<SearchResult>>(books.get(finalP),finalResults));
										m_adapter.notifyDataSetChanged();
									}
								});
								
							}
							else if(searchResultslastCharsAndFirstChars!=null)
							{
								Log.v("shush","returned some values4");
								final int finalP=p;
								final ArrayList<SearchResult> finalResults=searchResultslastCharsAndFirstChars;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										results.add(new Pair<SpineItem,List<SearchResult>>(books.get(finalP),finalResults));
										m_adapter.notifyDataSetChanged();
									}
								});
								
							}
							else
								Log.v("shush","returned null");
						
					}
				}
				
				// Posted after all the per-page runnables from this thread, so it runs after every
				// result has been added; it sets the results title and clears loading.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(((iKitabApp) getApplication()).isArabicUi())
						{
							showTitle(R.string.search_results_title);
						}
						else
						{
							showTitle(R.string.search_results_title_eng);
						}
						hideProgress();
					}
				});
			}
		}.start();
    }
    
    
    /**
     * Loads the page for one spine index, keeps the inner text of its body, reduces it to plain
     * text, and returns every occurrence of searchValue as a SearchResult. It returns null when
     * there is no occurrence or when any step throws.
     */
    private ArrayList<SearchResult> searchPage(int index, String searchValue)
    {
    	ArrayList<SearchResult> results;
    	try
		{
		//- Open up the page that corresponds to the search result
    	SpineItem theSI = pageIndex.getItem(index);
    	ManifestItem theMI = pageFinder.getItemById(theSI.getIdRef());
		String filePath = unzipDir + "/" + theMI.getHref();
		
		//- Parse the page for the body tag
	    //	- Parse it's content
		String bodyString = BookReader.parseHtmlFile(new File(filePath)).getElementsByTag("body").get(0).toString().substring("<body".length());
		bodyString = bodyString.substring(bodyString.indexOf(">") + 1);
		bodyString = bodyString.substring(0, bodyString.indexOf("</body>"));
		
		// The markup is shaped with the ICU letter-shaping option twice before Html.fromHtml
		// reduces it to plain text.
		ArabicShaping transformer = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);	
    		
    	bodyString=(transformer.shape(transformer.shape(bodyString)));
    	bodyString=Html.fromHtml(bodyString).toString();
    	
    	
    	// Strips each listed code point, so a query can match text that carried them between its
    	// letters; the query itself is not stripped here.
    	bodyString = bodyString.replaceAll("\u064e", "");
    	bodyString = bodyString.replaceAll("\u064b", "");
    	bodyString = bodyString.replaceAll("\u0650", "");
    	bodyString = bodyString.replaceAll("\u064d", "");
    	bodyString = bodyString.replaceAll("\u064f", "");
    	bodyString = bodyString.replaceAll("\u064c", "");
    	bodyString = bodyString.replaceAll("\u0652", "");
    	bodyString = bodyString.replaceAll("\u0651", "");
    	bodyString = bodyString.replaceAll("\u0640", "");
    	
    	
    	
    	
    	// The second group is removed the same way; replaceAll treats each character as a
    	// one-character pattern.
    	bodyString = bodyString.replaceAll(Character.toString('\uFE7C'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE7D'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE79'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE7A'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE7E'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE77'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE7B'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE78'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE76'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE70'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE74'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE72'), "");
    	bodyString = bodyString.replaceAll(Character.toString('\uFE71'), "");
    	
    	
    	if(index < 5)
    	{
    		System.out.println("bodyString: " + bodyString);
    	}
    	
		//- loop through content looking for the value for each location in the content
    	int startIndex = bodyString.indexOf(searchValue);
  
    	// totalLength is measured before the markers are removed, so percent is relative to the
    	// text that still holds them.
    	int totalLength=bodyString.length();
    	if(startIndex == -1) {
    		results=null;
    	} else {
    		results=new ArrayList<SearchResult>();
    		int searchValueLength = searchValue.length();
    		
    		String bodyStringWithPageNumbers = bodyString;
    		
    		int offset=0;
    		// Each pass handles the first remaining hit: bodyString gives the marker-free snippet,
    		// and bodyStringWithPageNumbers gives the position and the page; then both are cut to
    		// the text after the hit.
    		while(startIndex != -1)	{	
    			
    			
    			//strip the page markers from the text
    			while(bodyString.contains("realpage"))
    			{
    				// Each pass removes the 12 characters of the marker. For example,
    				// "abcrealpage0012def" becomes "abcdef".
    				bodyString=bodyString.substring(0,bodyString.indexOf("realpage"))+bodyString.substring(bodyString.indexOf("realpage")+12, bodyString.length());
    			}
    			
    			int currentIndex = bodyString.indexOf(searchValue);	
    			
    			// The snippet window reaches 15 characters on each side and is clamped to the
    			// text; for a hit at 5 with length 4 in 100 characters, it spans 0 to 24.
    			int beginIndex = Math.max(0, currentIndex - 15);
    			int endIndex = Math.min(bodyString.length()-1, currentIndex + searchValueLength + 15);
    			
    			
    			
    			
    			int startIndexWithPages = bodyStringWithPageNumbers.indexOf(searchValue);
    			bodyStringWithPageNumbers = bodyStringWithPageNumbers.substring(
    					Math.min(bodyStringWithPageNumbers.length(), startIndexWithPages + searchValueLength)); 
    			
    			// The page number comes from the first marker after the hit, read as the four
    			// characters after "realpage", so "realpage0042" gives 42; without a later marker
    			// it is -1.
    			int pageMarkerIndex = bodyStringWithPageNumbers.indexOf("realpage");
    			SearchResult sr = new SearchResult();
    			if(pageMarkerIndex != -1)
    			{
    				sr.pageNumber = Integer.parseInt(bodyStringWithPageNumbers.substring(pageMarkerIndex + "realpage".length(), pageMarkerIndex + "realpage".length() + 4));
    			}
    			else
    			{
    				sr.pageNumber = -1;
    			}
    			
    			
    			sr.text = bodyString.substring(beginIndex, endIndex).replace('\n', ' ');
    			
    			
    			// offset is the hit's position in the full text, accumulated over the prefixes
    			// already cut off. With totalLength 1000, a hit at 100 and length 5 gives percent
    			// 0.1, and a next hit 95 characters into the remainder gives offset 200 and
    			// percent 0.2.
    			offset = startIndexWithPages + offset;
    			sr.percent = (double)offset / (double)totalLength;
    			offset = offset + searchValueLength;
    			
    			sr.sectionIndex = index;
    			
    			
    			
    			results.add(sr);
    			startIndex = bodyStringWithPageNumbers.indexOf(searchValue);
    			// The remainder after this hit, markers included, becomes the text for the next
    			// pass, where its markers are stripped again for the snippet.
    			bodyString = bodyStringWithPageNumbers;
    		}
    		System.out.println("number of results: " + results.size() + " searchValue, " + searchValue+" for index: "+index);
    	}
			
		
		}
		catch(Exception e)
		{
			// Any failure, such as a missing body or a page number that does not parse, yields
			// null, so the page counts as having no hits.
			e.printStackTrace();
			System.out.println("done14, ex");
			results=null;
		}
 
    	return results;
    }
	
	@Override
	public void onClick(View arg0) 
	{
		// Queries under 2 characters, and clicks while a search is running, are ignored, and
		// nothing is searched.
		if(searchInput.getText().toString().length() < 2 || loading)
		{
			return;
		}
		
		if(((iKitabApp) getApplication()).isArabicUi())
    	{
        	showTitle(R.string.searching);
    	}
    	else
    	{
    		showTitle(R.string.searching_eng);
    	}
    	showProgress();
    	// The stored query is the reshaped input; startSearch reads it from the worker thread, and
    	// searchPage matches it directly.
    	searchValue = ArabicLetters.reshape(searchInput.getText().toString());
    	startSearch();
	}
	
	/**
	 * Presents results as one flat list whose positions run through the hits of section 0, then
	 * section 1, and so on; every lookup recomputes the running totals from results.
	 */
	private class ResultAdapter extends AmazingAdapter 
	{

		@Override
		protected void bindSectionHeader(View v, int position, boolean showSection) 
		{
			if (showSection) 
			{
				v.findViewById(R.id.header).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.header)).setText(ArabicLetters
						.convert(results.get(
								getSectionForPosition(position)).first.getTitle()));
			} 
			else 
			{
				v.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) 
		{
			TextView textView = (TextView) header;
			textView.setText(ArabicLetters.reshape(getSectionNames()[getSectionForPosition(position)]));
			// alpha goes into the top byte of an ARGB color, so alpha 255 gives a background of
			// 0xFFBBFFBB and opaque black text, and smaller values fade both.
			textView.setBackgroundColor(alpha << 24 | 0xbbffbb);
			textView.setTextColor(alpha << 24 | 0x000000);
		}

		@Override
		protected void onNextPageRequested(int page) 
		{
		}

		@Override
		public Object getItem(int position) 
		{
			return  getResult(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Returns the sum of the hit counts of all sections; with sections of 3 and 2 hits it is
		 * 5.
		 */
		@Override
		public int getCount() 
		{
			int count=0;
			for(int i=0;i<results.size();i++)
			{
				System.out.println("results: "+results);
				System.out.println("results.get(i): "+results.get(i));
				System.out.println("results.get(i).second: "+results.get(i).second);
				System.out.println("results.get(i).second.size(): "+results.get(i).second.size());
				count=count+results.get(i).second.size();
			}
			return count;

		}

		public String[] getSectionNames() 
		{
			final String[] sections = new String[ results.size()];
			for (int i = 0; i < results.size(); i++) 
			{
				sections[i] = results.get(i).first
						.getTitle();
			}
			System.out.println("get section "+sections);
			return sections;
		}

		@Override
		public Object[] getSections() 
		{
			return getSectionNames();
		}

		/**
		 * Walks the running totals to find the section that holds the position; with section sizes
		 * 3 and 2, position 4 is item 1 of section 1, and a position past the end gives null.
		 */
		public SearchResult getResult(int position) 
		{
			int number=0;
			for(int i=0;i<results.size();i++)
			{
				if(position>=number && position<(results.get(i).second.size()+number))
					return results.get(i).second.get(position-number);
				number=number+results.get(i).second.size();
			}
			return null;
		}
		
		/**
		 * Uses the same walk as getResult but returns the section index, or -1 past the end.
		 */
		@Override
		public int getSectionForPosition(int position) 
		{
			int number=0;
			for(int i=0;i<results.size();i++)
			{
				if(position>=number && position<(results.get(i).second.size()+number))
					return i;
				number=number+results.get(i).second.size();
			}
			return -1;
		}
		/**
		 * Clamps the section into range and returns the position of its first hit, so with sizes 3
		 * and 2, section 1 gives 3. With no sections the clamp gives -1, the loop finds nothing,
		 * and 0 is returned.
		 */
		@Override
		public int getPositionForSection(int section) 
		{
			int nSection = section;
	
			if (nSection < 0)
				nSection = 0;
	
			if (nSection >= results.size())
				nSection = results.size() - 1;
	
			int number=0;
			for(int i=0;i<results.size();i++)
			{
				if(nSection==i)
					return number;
				number=number+results.get(i).second.size();
			}
			return 0;
		}

		

		@Override
		public View getAmazingView(int position, View convertView,
				android.view.ViewGroup parent) 
		{
			// Rows are recycled, so the text is set again on every call.
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				v = vi.inflate(R.layout.table_item, null);  
			}       
			TextView textView = (TextView) v.findViewById(R.id.np_text); 
			if(textView != null)
			{
				String searchResultContent=getResult(position).text;
				int realPageNumber=getResult(position).pageNumber;
				
				if(searchResultContent.contains("realpage"))
				{
					String firstPart=searchResultContent.substring(0, searchResultContent.indexOf("realpage"));
					System.out.println("firstPart: "+firstPart);
					
					
					System.out.println("content.length(): "+searchResultContent.length()+" content.indexOf() + 12: "+searchResultContent.indexOf("realpage")+"12");

					if(searchResultContent.length()>(searchResultContent.indexOf("realpage")+12))
					{
						String secondPart=searchResultContent.substring(searchResultContent.indexOf("realpage")+12, searchResultContent.length()-1);
						System.out.println("secondPart: "+secondPart);
						String finalString=firstPart+secondPart;
					}
				}
				// When a page number was found, it is appended after a run of spaces and a fixed
				// character; otherwise only the snippet is shown.
				if(realPageNumber!=-1)
					textView.setText(getResult(position).text+"             \u0635 "+getResult(position).pageNumber);
				else
					textView.setText(getResult(position).text);
			}
			return v;
		}
	}
}
