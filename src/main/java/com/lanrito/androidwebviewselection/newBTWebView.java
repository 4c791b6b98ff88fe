/*
 * Shows one book chapter at a time as horizontal pages, turns pages or loads the neighbouring
 * spine item on horizontal flings, and offers an action menu for text chosen with a long press.
 * Paging state lives in currentPage, pageCount and currentSpineIndex. The page script sets
 * pageCount through the HTMLOUT bridge, which divides a reported number by
 * delegate.getDisplayWidth(), and scrollTo, scrollBy and onScrollChanged keep the horizontal
 * offset on whole multiples of that width. The selected text is read with evaluateJavascript into
 * the shared field selectedText2, which every menu action then uses: dictionary lookups with a
 * suffix and prefix stripping chain, highlights, quotes with a page number found by scanning the
 * chapter file, and sharing. Most methods call the delegate without a null check, so setDelegate
 * must run before the view scrolls, receives touches or gets bridge calls.
 */
package com.lanrito.androidwebviewselection;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import popover.delegate.ReaderDelegate;

import com.bradato.ui.view.Popover;
import com.arabic.text.ArabicLetters;
import com.solbetor.BookRecordTest;
import com.solbetor.DictionaryDatabaseHelper;
import com.solbetor.DictionaryEntry;
import com.solbetor.PictureDictionaryHelper;
import com.soldelin.zalmevio.epub.BookManifest;
import com.soldelin.zalmevio.epub.BookSource;
import com.soldelin.zalmevio.epub.ManifestItem;
import com.soldelin.zalmevio.epub.SpineItem;
import com.soldelin.zalmevio.PageInfo;
import com.soldelin.zalmevio.HighlightStore;
import com.soldelin.zalmevio.R;
import com.soldelin.zalmevio.ShelfEntry;

import ui.menu.action.ActionMenu;
import ui.menu.action.ActionMenuItem;

import org.json.JSONException;
import org.json.JSONTokener;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A WebView that pages through book chapters and shows a text selection menu.
 */
@SuppressWarnings("deprecation")
public class newBTWebView extends WebView implements GestureDetector.OnGestureListener, Popover.PopoverDelegate, ActionMenu.OnDismissListener
{	
	/**
	 * The interface used by the javascript to pass user selection to our web view.
	 */
	public class MyJavaScriptInterface 
	{
		/**
		 * Set by the constructor below; the bridge methods in this class use the outer view's
		 * getContext() and fields rather than this value.
		 */
		Context context;

		/**
		 * A single instance is created in initWebView and registered under the name HTMLOUT, so
		 * page script reaches these methods as window.HTMLOUT.methodName(...).
		 */
		MyJavaScriptInterface(Context c) 
		{
			context = c;
		}

		/**
		 * highlightSearchText calls this with a fixed number right after loading the highlight
		 * script; the argument is only printed to standard output.
		 */
		@JavascriptInterface
		public void showHTML(String html) 
		{
			System.out.println("html: " + html);
		}

		public void iFunction(String arg0)
		{
		}
		/**
		 * Called from page script; it asks the delegate to show the WebView again, the counterpart
		 * of the hideWebView calls that handlePageFling makes before it loads another spine item.
		 */
		@JavascriptInterface
		public void updateVisibility()
		{
			System.out.println("updateVisibility delegate");
			delegate.showWebView();
		}
		@JavascriptInterface
		public void updatePage(String pageNumber)
		{
			System.out.println("updatePage");
			// Integer.parseInt throws NumberFormatException for input such as "12.5" or an empty
			// string. Worked example: "2500" with a display width of 1080 gives 2500 / 1080 =
			// 2.31, rounded up to 3.
			int currentPage = (int) Math.ceil((float) Integer.parseInt(pageNumber) / delegate.getDisplayWidth());
			
			// A reported value of 0, or any value small enough that ceil gives 0, is raised to 1
			// so the page number is always at least 1.
			if (currentPage == 0)
				currentPage++;
		}
		public void correctAnswer(String answer)
		{
		}
		public void onSelectedTextArea(String onSelected)
		{
		}
		public void onSelected(String mySelected)
		{
		}
		@JavascriptInterface
		public void myselectedWord(String selected)
		{
			System.out.println("myselected: " + selected);
			// Overwrites the same shared selection that the evaluateJavascript callbacks and
			// onDismiss write; whichever writer runs last decides the text that the next menu
			// action or saved highlight uses.
			selectedText2 = selected;
		}
		@JavascriptInterface
		public void calculatePageCount(String pageCount)
		{
			// wordCount keeps the raw number from the script, and the page count is that number
			// divided by the display width and rounded up. Worked example: "5000" with width 1080
			// gives 4.63, so 5 pages; "4320" gives exactly 4.
			wordCount = Integer.parseInt(pageCount);
			int pageCountInt = (int) Math.ceil((float) wordCount / delegate.getDisplayWidth());

			// A chapter that reports 0 still gets one page, so the fling code, which compares
			// currentPage with pageCount, always has a page 1 to land on.
			if (pageCountInt == 0)
				pageCountInt++;
			
			// The count is stored before the delegate is told, so onPageCountDone can read the new
			// value through getPageCount. donePageCalc is set only afterwards, so during that
			// callback getDonePageCalc still returns whatever a fling left in it.
			setPageCount(pageCountInt);
			System.out.println("calculatePageCount pageCount: " + getPageCount());
			delegate.onPageCountDone();
			// Setting this back to true lets onScrollChanged, when the current page is the last
			// page and the fling went forward, snap to the start of that page instead of returning
			// to the old offset.
			donePageCalc = true;
		}
		@JavascriptInterface
		public void calculatePageCountSearch(String pageCount)
		{
			// Same computation as calculatePageCount with the same rounding and minimum of one
			// page; the only difference is that the delegate hears onSearchPageCountDone, so
			// search results can be placed once the count is known.
			wordCount = Integer.parseInt(pageCount);
			int pageCountInt = (int) Math.ceil((float) wordCount / delegate.getDisplayWidth());

			if (pageCountInt == 0)
				pageCountInt++;
			
			setPageCount(pageCountInt);
			System.out.println("calculatePageCount pageCount: " + getPageCount());
			delegate.onSearchPageCountDone();
			donePageCalc = true;
		}
		@JavascriptInterface
		public void scrolltopage(String pageNm)
		{
			System.out.println("argument " + pageNm);
		}
		public void highlightedNumber(int nodeNumber)
		{
		}
		@JavascriptInterface
		public void deleteNodeNumber(String dataInput)
		{
			// The store is queried with one less than the reported number together with the
			// current spine index. Worked example: "7" while spine item 2 is shown looks up node 6
			// in spine 2. At most one row is deleted per call, even when the query matches several
			// rows.
			int numberOfNodes = Integer.parseInt(dataInput);
			HighlightStore store = new HighlightStore(getContext());
			System.out.println("from popover class save clicked");
			// The store is opened here and closed at the end of the method; if parseInt throws
			// first, the store is never opened.
			store.open();

			Cursor cursor1 = store.queryByNodeAndSpine(numberOfNodes - 1, currentSpineIndex);
			System.out.println("cursor1.getCount(): " + cursor1.getCount());
			System.out.println("cursor1 numberOfNodes: " + numberOfNodes);
			if (cursor1.getCount() > 0) {
				System.out.println("cursor1 content " + cursor1);
				int idNum = (int) cursor1.getLong(cursor1.getColumnIndex("_id"));
				System.out.println("id for deleted entry is: " + idNum);
				store.deleteHighlight((long) idNum);
			}

			cursor1.close();
			store.close();
		}// deleteNodeNumber
		@JavascriptInterface
		public void saveNodeNumber(String dataInput){
			
				System.out.println("input: " + dataInput);
				
				// The input has the form "nodes,type", split at the first comma. Worked example:
				// "12,3" gives 12 nodes and type 3. Input without a comma makes indexOf return -1,
				// so substring(0, -1) throws StringIndexOutOfBoundsException before the store is
				// opened.
				int numberOfNodes = Integer.parseInt(dataInput.substring(0, dataInput.indexOf(",")));
				
				System.out.println("numberOfNodes: " + numberOfNodes);
				
				int nodeType = Integer.parseInt(dataInput.substring(dataInput.indexOf(",") + 1));
				
				System.out.println("saveNodeNumber");
				
				HighlightStore store = new HighlightStore(getContext());
				
				System.out.println("from popover class save clicked");
				
				store.open();
				
				// Node.COMMENT_NODE is 8 in the DOM standard, so input such as "5,8" opens and
				// closes the store without saving anything, while a text node of type 3 is saved.
				if (nodeType != Node.COMMENT_NODE)
				{
					// The saved row ties the last selection in selectedText2 to the book id, node
					// number and type, the spine index of the shown chapter and the current page,
					// so a highlight is tied to the chapter that was on screen when it was made.
					store.insertHighlight(Integer.valueOf(delegate.getBookId()), selectedText2,
											  Integer.valueOf(numberOfNodes), Integer.valueOf(nodeType),
											  Integer.valueOf(currentSpineIndex), Integer.valueOf(currentPage));
				}
				
				store.close();
		}
		@JavascriptInterface
		public void MyApp_HighlightAllOccurencesOfString(String highlightColor)
		{
	    	 // Only logs the argument it receives; it does not highlight anything.
	    	 Log.v("HTML","Search: " + highlightColor);
		}
	}
	
	private Rect selectionRect = null;
	/**
	 * Given an empty Region by setup on API 13 (HONEYCOMB_MR2) and later; on older versions it
	 * stays null.
	 */
	protected Region emptyRegion = null;
	protected String selectedText = "";
	protected String selectedWordBuffer = "";
	protected TextSelectionJavascriptInterface selectionInterface = null;
	/**
	 * When true, onSingleTapUp no longer shows or hides the reader controls.
	 */
	protected boolean tapDisabled = false;
	/**
	 * Records the last toggle made by onSingleTapUp; because it starts false, the first single tap
	 * shows the controls.
	 */
	protected boolean toolbarVisible = false;
	/**
	 * Guards showContextMenu so only one action menu is open at a time; it is set just before the
	 * menu is shown and cleared by onDismiss and at the end of every item click.
	 */
	protected boolean menuShowing = false;
	protected int selectionIndex = 0;
	protected Context viewContext;
	
	private final int stateIdle = 0;
	private final int stateActive = 1;

	private int pendingSpineIndex = -1;

	/**
	 * Chooses which swipe direction turns forward in handlePageFling. With false, a swipe toward
	 * the left goes back a page and a swipe toward the right goes forward; with true the two
	 * directions swap.
	 */
	private boolean bookLanguage = false;
	/**
	 * Index into the delegate's spine list of the chapter on screen; handlePageFling moves it by
	 * one when a fling crosses a chapter edge, and highlights and the colour popover are stored
	 * and looked up under it.
	 */
	private int currentSpineIndex = 0;

	/**
	 * All three constructors run the same two steps in the same order, so a new constructor must
	 * call both setup and initWebView, or the HTMLOUT bridge, the gesture detector and the touch
	 * listener are missing.
	 */
	public newBTWebView(Context context) 
	{
		super(context);
		viewContext = context;
		setup(context);
		initWebView(context);
	}

	public newBTWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		viewContext = context;
		setup(context);
		initWebView(context);
	}

	public newBTWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		viewContext = context;
		setup(context);	
		initWebView(context);
	}

	/**
	 * Turns on JavaScript, which the selection reads, the page counting script and the bridge all
	 * need, and sets UTF-8 as the default text encoding for loaded chapters.
	 */
	protected void setup( Context context )
	{
		System.out.println("setup");
		getSettings().setJavaScriptEnabled(true);
		
		getSettings().setDefaultTextEncodingName("utf-8");
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		System.out.println("currentapiVersion: " + currentapiVersion);
		// On versions below API 13 this block is skipped and emptyRegion stays null.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Region emptyRegionTemp = new Region();
			emptyRegionTemp.setEmpty();
			emptyRegion = emptyRegionTemp;
		}// if
	}// setup

		/**
		 * Builds the selection menu at the given rectangle and routes each item click by its
		 * action id: 1 looks up a definition, 2 opens the highlight colour popover, 3 copies a
		 * quote, 4 hands the text to the delegate for sharing, 5 only reads the selection again,
		 * and 6 looks the word up in the picture dictionary.
		 */
		private void showContextMenu(Rect rect)
		{	
			System.out.println("BTWebview showContextMenu");
			// A second call while a menu is already showing does nothing, so repeated ACTION_UP
			// events after the same long press do not stack menus.
			if (!menuShowing)
			{				
			
			// Saved so that the definition, picture dictionary and highlight actions, and the
			// getCurrentPoint getters, can still place their popovers after this call returns.
			currentRect = rect;
			ActionMenuItem definitionItem = new ActionMenuItem();
			// Labels are chosen each time the menu is built, so a change made through
			// setApplicationLanguage shows up on the next menu, not on one that is already open.
			if (applicationArabic)
			{
			definitionItem.setTitle("\u0627\u0644\u062a\u0639\u0631\u064a\u0641");
			}
			else
		    {
			definitionItem.setTitle("Definition");
		    }
			// The click listener compares these action ids, not menu positions, so reordering the
			// addActionItem calls below changes the order of the items but not what each one does.
			definitionItem.setActionId(1);
			
			ActionMenuItem highlightItem = new ActionMenuItem();
			if (applicationArabic)
			{
			highlightItem.setTitle("\u0625\u0636\u0627\u0621\u0629");
			}
			else
		    {
			highlightItem.setTitle("Highlight");
		    }			
			highlightItem.setActionId(2);
			
			ActionMenuItem quoteItem = new ActionMenuItem();
			if (applicationArabic)
			{
				quoteItem.setTitle("\u0627\u0642\u062a\u0628\u0627\u0633");
			}
			else
		    {
				quoteItem.setTitle("Quote");
		    }						
			quoteItem.setActionId(3);
			
			ActionMenuItem facebookItem = new ActionMenuItem();
			if (applicationArabic)
			{
				facebookItem.setTitle("\u0641\u064a\u0633\u0628\u0648\u0643");
			}
			else
		    {
				facebookItem.setTitle("facebook");
		    }						
			facebookItem.setActionId(5);
			
			ActionMenuItem twitterItem = new ActionMenuItem();
			if (applicationArabic)
			{
				twitterItem.setTitle("\u062a\u0648\u064a\u062a\u0631");
			}
			else
		    {
				twitterItem.setTitle("twitter");
		    }					
			twitterItem.setActionId(4);
			
			ActionMenuItem kidsDictionaryItem = new ActionMenuItem();
			if (applicationArabic)
			{
				kidsDictionaryItem.setTitle("\u0642\u0627\u0645\u0648\u0633 \u0627\u0644\u0623\u0637\u0641\u0627\u0644");
			}
			else
		    {
				kidsDictionaryItem.setTitle("Kids Dictionary");
		    }					
			kidsDictionaryItem.setActionId(6);
			
			actionMenu = new ActionMenu(this.getContext());
			// Registering this view as the dismiss listener means onDismiss clears menuShowing,
			// selectedText2 and longPressed whenever the menu closes.
			actionMenu.setOnDismissListener(this);
			actionMenu.addActionItem(definitionItem);
			actionMenu.addActionItem(highlightItem);
			actionMenu.addActionItem(quoteItem);
			actionMenu.addActionItem(twitterItem);
			actionMenu.addActionItem(facebookItem);
			
			actionMenu.setOnActionItemClickListener(new ActionMenu.OnActionItemClickListener()
			{
				
				@Override
				public void onItemClick(ActionMenu menu, int position, int itemId)
				{	
					System.out.println("BTWebview onItemClick");
					// The selection is read again through evaluateJavascript, whose callback runs
					// later on the UI thread and replaces selectedText2. The posted Runnable below
					// uses whatever value selectedText2 holds at the moment it runs.
					if (itemId == 1)
					{
						evaluateJavascript("(function(){return window.getSelection().toString()})()", 
					     new ValueCallback<String>() {
						          @Override
						          public void onReceiveValue(String value) {
						              String result = textOf(value);
						              System.out.println("selection: " + result);
						              selectedText2 = result;
						          }
					      });
						
						// Posting to the main looper defers the lookup and the popover until the
						// click handling has returned, and keeps the dictionary work and the view
						// calls on the UI thread.
						Handler handler2 = new Handler(Looper.getMainLooper());
						handler2.post(new Runnable() {
						    @Override
						    public void run() {
						
						// The first lookup uses the selection as it stands; findEntries strips the
						// marks itself and returns an empty list for text of one character or
						// less, so those selections always fall into the stripping chain below.
						ArrayList<DictionaryEntry> list = findEntries(selectedText2);
						// Nine slots collect the suffix-stripped forms for the retry loop further
						// down: slot 0 is the one-letter cut, 1 the two-letter cut, 2 the
						// two-letter cut plus an extra letter, 3 and 4 the same for three letters,
						// 5 and 6 for four letters, 7 for five and 8 for six. A slot that no stage
						// fills stays empty.
						String[] stringsWithoutSuffix = {"","","","","","","","",""};
						// The prefix lists are grouped by length: prefixArray4 holds
						// four-character groups, down to single characters in prefixArray1, and a
						// match in the list of length N removes the first N characters of the
						// selection.
						String[] prefixArray4 = {"\u0648\u0644\u0633\u0627", "\u0648\u0644\u0633\u064a",
								"\u0648\u0644\u0633\u062a", "\u0648\u0644\u0633\u0646",
								"\u0648\u0641\u0633\u0627", "\u0648\u0641\u0633\u064a",
								"\u0648\u0641\u0633\u062a", "\u0648\u0641\u0633\u0646",
								"\u0648\u0641\u0644\u064a", "\u0648\u0641\u0644\u0627",
								"\u0648\u0641\u0644\u062a", "\u0648\u0641\u0644\u0646"}; 
						String[] prefixArray3 = {"\u0648\u0633\u0644", "\u0648\u0633\u064a", "\u0648\u0633\u0646",
								"\u0648\u0633\u062a", "\u0641\u0633\u0627", "\u0641\u0633\u064a",
								"\u0641\u0633\u0646", "\u0641\u0633\u062a", "\u0641\u0644\u064a",
								"\u0641\u0644\u062a", "\u0641\u0644\u0646", "\u0641\u0644\u0627",
								"\u0644\u0633\u0627", "\u0644\u0633\u064a", "\u0644\u0633\u0646",
								"\u0644\u0633\u062a", "\u0648\u0641\u0628"};
						String[] prefixArray2 = {"\u0641\u0628", "\u0633\u062a", "\u0633\u064a", "\u0633\u0646",
								"\u0633\u0627", "\u0648\u0627", "\u0648\u064a", "\u0648\u0646", "\u0648\u062a",
								"\u0648\u0643", "\u0648\u0628", "\u0648\u0644", "\u0641\u0627", "\u0641\u0646",
								"\u0641\u062a", "\u0641\u064a", "\u0644\u0646", "\u0644\u062a", "\u0644\u064a",
								"\u0644\u0627"};
						String[] prefixArray1 = {"\u0627", "\u0648", "\u064a", "\u0646", "\u062a", "\u0643", "\u0641",
								"\u0644", "\u0628"};

						// The stripping chain runs only when the exact lookup found nothing; each
						// later stage runs only if every earlier stage failed, so the first stage
						// that produces entries ends the search.
						if (list.isEmpty())
						{
						System.out.println("list is empty");
						// Each suffixArrayN lists letter groups that the stage of length N looks
						// for; a match in that stage removes the last N characters of the
						// selection.
						String[] suffixArray6 = {"\u062a\u0645\u0648\u0647\u0627", "\u062a\u0645\u0627\u0647\u0627",
								"\u0640\u062a\u0645\u0627\u0647\u0627",
								"\u0640\u062a\u0645\u0627\u0647\u0627"};
						String[] suffixArray5 = {"\u062a\u0627\u0647\u0645\u0627", "\u062a\u0627\u0643\u0645\u0627",
								"\u062a\u0645\u0627\u0647\u0645", "\u062a\u0645\u0627\u0647\u0627",
								"\u062a\u0645\u0627\u0647\u0646", "\u062a\u0645\u0648\u0647\u0627",
								"\u062a\u0645\u0648\u0647\u0646", "\u062a\u0645\u0648\u0647\u0645",
								"\u062a\u0646\u0647\u0645\u0627", "\u0646\u0627\u0647\u0645\u0627",
								"\u0648\u0646\u0647\u0645\u0627", "\u0627\u0646\u0643\u0645\u0627",
								"\u0627\u0646\u0647\u0645\u0627", "\u064a\u0646\u0647\u0645\u0627",
								"\u062a\u0645\u0627\u0646\u064a", "\u062a\u0645\u0627\u0646\u0627",
								"\u062a\u0645\u0648\u0646\u064a", "\u062a\u0645\u0648\u0646\u0644",
								"\u0646\u0627\u0643\u0645\u0627", "\u0648\u0646\u0643\u0645\u0627",
								"\u0627\u062a\u0643\u0645\u0627", "\u0627\u062a\u0647\u0645\u0627"};
						String[] suffixArray4 = {"\u062a\u0646\u0646\u0627", "\u062a\u0646\u0646\u064a",
								"\u062a\u0646\u0647\u0645", "\u062a\u0646\u0647\u0627",
								"\u062a\u0646\u0647\u0646", "\u0646\u0627\u0647\u0645",
								"\u0646\u0627\u0643\u0645", "\u0646\u0627\u0647\u0627",
								"\u0646\u0627\u0643\u0646", "\u0646\u0627\u0647\u0646",
								"\u0627\u0646\u0646\u064a", "\u0627\u0646\u0646\u0627",
								"\u0627\u0646\u0643\u0645", "\u0627\u0646\u0643\u0646",
								"\u0627\u0646\u0647\u0645", "\u0627\u0646\u0647\u0646",
								"\u0648\u0646\u0646\u064a", "\u0648\u0646\u0646\u0627",
								"\u0648\u0646\u0643\u0645", "\u0648\u0646\u0643\u0646",
								"\u0648\u0646\u0647\u0645", "\u0648\u0646\u0647\u0627",
								"\u0648\u0646\u0647\u0646", "\u064a\u0647\u0645\u0627",
								"\u064a\u0646\u0646\u064a", "\u064a\u0646\u0646\u0627",
								"\u064a\u0646\u0647\u0645", "\u062a\u0647\u0645\u0627",
								"\u062a\u0643\u0645\u0627", "\u0627\u0647\u0645\u0627",
								"\u0627\u0643\u0645\u0627", "\u062a\u0627\u0647\u0645",
								"\u062a\u0627\u0647\u0627", "\u062a\u0627\u0647\u0646",
								"\u062a\u0627\u0643\u0645", "\u062a\u0627\u0643\u0646",
								"\u062a\u0627\u0646\u064a", "\u062a\u0627\u0646\u0627",
								"\u0648\u0647\u0645\u0627", "\u0648\u0643\u0645\u0627",
								"\u062a\u0645\u0627\u0647", "\u062a\u0645\u0648\u0647",
								"\u0646\u0647\u0645\u0627", "\u0646\u0643\u0645\u0627",
								"\u0627\u062a\u0646\u0627", "\u0627\u062a\u0643\u0645",
								"\u0627\u062a\u0643\u0646", "\u0627\u062a\u0647\u0627",
								"\u0627\u062a\u0647\u0646"};
						String[] suffixArray3 = {"\u062a\u0646\u0647", "\u0646\u0627\u0647", "\u0646\u0627\u0643",
								"\u0627\u0646\u0643", "\u0627\u0646\u0647", "\u0648\u0646\u0643",
								"\u0648\u0646\u0647", "\u064a\u0646\u0647", "\u064a\u0646\u0627",
								"\u064a\u0646\u064a", "\u064a\u0647\u0645", "\u064a\u0647\u0627",
								"\u064a\u0647\u0646", "\u0647\u0645\u0627", "\u0643\u0645\u0627",
								"\u062a\u0645\u0627", "\u062a\u0647\u0645", "\u062a\u0647\u0627",
								"\u062a\u0647\u0646", "\u062a\u0643\u0645", "\u062a\u0643\u0646",
								"\u062a\u0627\u0647", "\u062a\u0627\u0643", "\u0627\u0647\u0645",
								"\u0627\u0647\u0627", "\u0627\u0647\u0646", "\u0627\u0643\u0645",
								"\u0627\u0643\u0646", "\u0648\u0646\u0627", "\u0648\u0646\u064a",
								"\u0648\u0643\u0645", "\u0648\u0643\u0646", "\u0648\u0647\u0645",
								"\u0648\u0647\u0646", "\u0648\u0647\u0627", "\u0646\u0647\u0645",
								"\u0646\u0647\u0646", "\u0646\u0647\u0627", "\u0646\u0643\u0645",
								"\u0646\u0643\u0646", "\u0646\u0646\u0627", "\u0646\u0646\u064a",
								"\u062a\u0646\u0627", "\u062a\u0646\u064a", "\u0627\u062a\u0647",
								"\u0627\u062a\u0643", "\u0627\u062a\u064a"}; 
						String[] suffixArray2 = {"\u0647\u0645", "\u0647\u0627", "\u0647\u0646", "\u0643\u0645",
								"\u0643\u0646", "\u062a\u0645", "\u062a\u0646", "\u0648\u0627",
								"\u062a\u0627", "\u062a\u0647", "\u062a\u0643", "\u0627\u0647",
								"\u0627\u0643", "\u0648\u0647", "\u0648\u0643", "\u0646\u0647",
								"\u0646\u0643", "\u0627\u0646", "\u0646\u064a", "\u064a\u0647",
								"\u064a\u0646", "\u0627\u062a", "\u0648\u0646", "\u0646\u0627",
								"\u0627\u062a", "\u0624\u0647", "\u0626\u0647"};
						String[] suffixArray1 = {"\u062a", "\u0629", "\u0647", "\u0646", "\u0643", "\u0627",
								"\u064a"};

						// Matching is done on the normalized copy, where presentation forms are
						// mapped back to base letters so the lists can match them. Cutting is done
						// on the original selectedText2, and normalizing can lengthen or shorten
						// the text, so the two strings need not line up character by character.
						String str = normalizeLetters(selectedText2);
						String selectedsuf1 = "";
						for (int i = 0; i < suffixArray1.length; i++)
						{
							// A group counts as found when it occurs anywhere in str, not only at
							// the end, and the cut then drops the last character of the selection
							// whatever it is. Worked example: a five-character selection
							// containing any listed single letter becomes its first four
							// characters.
							if (str.indexOf(suffixArray1[i]) >= 0)
							{
								selectedsuf1 = selectedText2.substring(0,selectedText2.length()-1);
								System.out.println("selectedsuf1: " + selectedsuf1);
								stringsWithoutSuffix[0] = selectedsuf1;
								break;
							}// if
						}// for

						// Only a non-empty stripped form is looked up; if no group matched, the
						// next stage starts straight away.
						if (selectedsuf1.length() != 0)
							list = findEntries(selectedsuf1);
						
						// The next stage runs when no group matched here or when the lookup of the
						// stripped form came back empty; the same test opens every later stage.
						if ((selectedsuf1.length() == 0) || list.isEmpty())
						{
							System.out.println("checking suffix 2 ");
							String selectedsuf2 = "";
							
							for (int i = 0; i < suffixArray2.length; i++)
							{	
								if (str.indexOf(suffixArray2[i]) >= 0)
								{		
									selectedsuf2 = selectedText2.substring(0,selectedText2.length()-2);
									System.out.println("selectedsuf2: " + selectedsuf2);
									stringsWithoutSuffix[1] = selectedsuf2;
									
									// For two particular two-letter groups the stem is first tried
									// with a fixed extra letter appended. The plain stem is looked
									// up only if that attempt returned nothing, because the test
									// below checks list.isEmpty() first.
									if (suffixArray2[i].equals("\u0646\u0647") || suffixArray2[i].equals("\u0627\u062a") )
									{
										stringsWithoutSuffix[2] = selectedsuf2 + "\ufe93";
										
										list = findEntries(stringsWithoutSuffix[2]);
									}// if String
									break;
								}// if
							}// for
								
							// Unlike stages 1, 5 and 6, the plain stem is looked up only while the
							// list is still empty, so a hit from the form with the extra letter is
							// kept.
							if (selectedsuf2.length() != 0 && list.isEmpty())
								list = findEntries(selectedsuf2);
							if ((selectedsuf2.length() == 0) || list.isEmpty())
							{
								System.out.println("checking suffix 3 ");
								String selectedsuf3 = "";
								
								for (int i = 0; i < suffixArray3.length; i++)
								{
									if (str.indexOf(suffixArray3[i]) >= 0)
									{
										selectedsuf3 = selectedText2.substring(0,selectedText2.length()-3);
										System.out.println("selectedsuf3: " + selectedsuf3);
										stringsWithoutSuffix[3] = selectedsuf3;
										
										// Three particular three-letter groups get the same
										// treatment as in the two-letter stage: the stem with the
										// extra letter appended is tried first, and the plain stem
										// only if that finds nothing.
										if (suffixArray3[i].equals("\u062a\u0647\u0627") || suffixArray3[i].equals("\u062a\u0647\u0645") || suffixArray3[i].equals("\u062a\u0647\u0646") )
										{
											stringsWithoutSuffix[4] = selectedsuf3 + "\ufe93";
											
											list = findEntries(stringsWithoutSuffix[4]);
										}// if String
										
										break;
									}// if
								}// for
									
								if (selectedsuf3.length() != 0 && list.isEmpty())
									list = findEntries(selectedsuf3);
								if ((selectedsuf3.length() == 0) || list.isEmpty())
								{
									System.out.println("checking suffix 4 ");
									String selectedsuf4 = "";
									
									for (int i = 0; i < suffixArray4.length; i++)
									{		
										if (str.indexOf(suffixArray4[i]) >= 0)
										{
											selectedsuf4 = selectedText2.substring(0,selectedText2.length()-4);
											System.out.println("selectedsuf3: " + selectedsuf4);
											stringsWithoutSuffix[5] = selectedsuf4;
											
											// A single four-letter group gets the extra-letter
											// attempt before the plain stem is tried.
											if (suffixArray4[i].equals("\u062a\u0647\u0645\u0627"))
											{
												stringsWithoutSuffix[6] = selectedsuf4 + "\ufe93";
												
												list = findEntries(stringsWithoutSuffix[6]);
											}// if String
											
											break;
										}// if
									}// for
										
									if (selectedsuf4.length() != 0 && list.isEmpty())
										list = findEntries(selectedsuf4);
									if ((selectedsuf4.length() == 0) || list.isEmpty())
									{
										System.out.println("checking suffix 5 ");
										System.out.println("selected " + selectedText2);
										String selectedsuf5 = "";
										
										for (int i = 0; i < suffixArray5.length; i++)
										{			
											if (str.indexOf(suffixArray5[i]) >= 0)
											{
												selectedsuf5 = selectedText2.substring(0,selectedText2.length()-5);
												System.out.println("selectedsuf5: " + selectedsuf5);
												stringsWithoutSuffix[7] = selectedsuf5;
												break;
											}// if
										}// for
											
										// The five- and six-letter stages have no extra-letter
										// variant, so their stripped form is looked up directly
										// whenever a group matched.
										if (selectedsuf5.length() != 0)
											list = findEntries(selectedsuf5);
										if ((selectedsuf5.length() == 0) || list.isEmpty())
										{
											System.out.println("checking suffix 6 ");
											String selectedsuf6 = "";
											
											for (int i = 0; i < suffixArray6.length; i++)
											{		
												if (str.indexOf(suffixArray6[i]) >= 0)
												{
													selectedsuf6 = selectedText2.substring(0,selectedText2.length()-6);
													stringsWithoutSuffix[8] = selectedsuf6;
													break;
												}// if
											}// for
												
											if (selectedsuf6.length() != 0)
												list = findEntries(selectedsuf6);
											if ((selectedsuf6.length() == 0) || list.isEmpty())
											{
												// The prefix stages mirror the suffix stages on the
												// other end of the word: a group found anywhere in
												// str makes the stage drop the first N characters of
												// the selection. Worked example: the two-letter
												// stage turns a six-character selection into its
												// last four characters.
												System.out.println("checking prefix 1 ");
												String selectedPref1 = "";
												
												for (int i = 0; i < prefixArray1.length; i++)
												{
													if (str.indexOf(prefixArray1[i]) >= 0)
													{
														selectedPref1 = selectedText2.substring(1,selectedText2.length());
														break;
													}// if
												}// for
													
												if (selectedPref1.length() != 0)
													list = findEntries(selectedPref1);
												if ((selectedPref1.length() == 0) || list.isEmpty())
												{
													System.out.println("checking prefix 2 ");
													String selectedPref2 = "";
													
													for (int i = 0; i < prefixArray2.length; i++)
													{		
														if (str.indexOf(prefixArray2[i]) >= 0)
														{
															selectedPref2 = selectedText2.substring(2,selectedText2.length());
															System.out.println("checking prefix 2 selectedPref2 " + selectedPref2);
															break;
														}// if
													}// for
														
													if (selectedPref2.length() != 0)
														list = findEntries(selectedPref2);
													if ((selectedPref2.length() == 0) || list.isEmpty())
													{
														System.out.println("checking prefix 3 ");
														String selectedPref3 = "";
														
														for (int i = 0; i <prefixArray3.length; i++)
														{		
															if (str.indexOf(prefixArray3[i]) >= 0)
															{
																selectedPref3 = selectedText2.substring(3,selectedText2.length());
																break;
															}// if
														}// for
															
														if (selectedPref3.length() != 0)
															list = findEntries(selectedPref3);
														if ((selectedPref3.length() == 0) || list.isEmpty())
														{
															System.out.println("checking prefix 4 ");
															String selectedPref4 = "";
															
															for (int i = 0; i < prefixArray4.length; i++)
															{		
																if (str.indexOf(prefixArray4[i]) >= 0)
																{
																	selectedPref4 = selectedText2.substring(4,selectedText2.length());
																	break;
																}// if
															}// for
																
															if (selectedPref4.length() != 0)
																list = findEntries(selectedPref4);
															if (selectedPref4.length() == 0 || list.isEmpty())
															{
																// Prefix stripping is retried on each of the nine
																// suffix-stripped forms in order. Empty slots
																// normalize to an empty string, match no group and
																// trigger no lookup; once one lookup returns
																// entries, the list.isEmpty() guards stop every
																// later lookup, while the loop itself still runs to
																// its end.
																if (list.isEmpty())
																{
																	// retry the prefix checks on each word whose suffix was removed
																	for (int j = 0; j < stringsWithoutSuffix.length; j++)
																	{
																		System.out.println("stringsWithoutSuffix " + stringsWithoutSuffix[j]);
																		String compare1 = normalizeLetters(stringsWithoutSuffix[j]);
																		System.out.println("compare1 " + compare1);
																		
																		String selectedPref1afterSuffix = "";
																		for (int i = 0; i < prefixArray1.length; i++)
																		{
																			System.out.println("compare1.indexOf(prefixArray1[i]) > 0 " + compare1.indexOf(prefixArray1[i]));
																			if (compare1.indexOf(prefixArray1[i]) >= 0)
																			{
																				selectedPref1afterSuffix = stringsWithoutSuffix[j].substring(1,stringsWithoutSuffix[j].length());
																				System.out.println("selectedPref1 after suffix: " + selectedPref1afterSuffix);
																				break;
																			}// if
																		}// for
																			
																		if (selectedPref1afterSuffix.length() != 0 && list.isEmpty())
																			list = findEntries(selectedPref1afterSuffix);
																		if ((selectedPref1afterSuffix.length() == 0) || list.isEmpty())
																		{
																			System.out.println("checking prefix 2 ");
																			String selectedPref2afterSuffix = "";
																			
																			for (int i = 0; i < prefixArray2.length; i++)
																			{		
																				if (compare1.indexOf(prefixArray2[i]) >= 0)
																				{
																					selectedPref2afterSuffix = stringsWithoutSuffix[j].substring(2,stringsWithoutSuffix[j].length());
																					System.out.println("selectedPref2 after suffix: " + selectedPref2afterSuffix);
																					break;
																				}// if
																			}// for
																				
																			if (selectedPref2afterSuffix.length() != 0 && list.isEmpty())
																				list = findEntries(selectedPref2afterSuffix);
																			if ((selectedPref2afterSuffix.length() == 0) || list.isEmpty())
																			{
																				System.out.println("checking prefix 3 ");
																				String selectedPref3afterSuffix = "";
																				
																				for (int i = 0; i <prefixArray3.length; i++)
																				{		
																					if (compare1.indexOf(prefixArray3[i]) >= 0)
																					{
																						selectedPref3afterSuffix = stringsWithoutSuffix[j].substring(3,stringsWithoutSuffix[j].length());
																						System.out.println("selectedPref3 after suffix: " + selectedPref3afterSuffix);
																						break;
																					}// if
																				}// for
																					
																				if (selectedPref3afterSuffix.length() != 0 && list.isEmpty())
																					list = findEntries(selectedPref3afterSuffix);
																				// The empty branch means the four-letter prefix step
																				// runs unless the three-letter step produced a
																				// non-empty form and found entries.
																				if ((selectedPref3afterSuffix.length() != 0) && !list.isEmpty())
																				{}// if
																				else 
																				{
																					System.out.println("checking prefix 4 ");
																					String selectedPref4afterSufix = "";
																					
																					for (int i = 0; i < prefixArray4.length; i++)
																					{		
																						if (compare1.indexOf(prefixArray4[i]) >= 0)
																						{
																							selectedPref4afterSufix = stringsWithoutSuffix[j].substring(4,stringsWithoutSuffix[j].length());
																							System.out.println("selectedPref4 after suffix: " + selectedPref4afterSufix);
																							break;
																						}// if
																					}// for
																						
																					if (selectedPref4afterSufix.length() != 0 && list.isEmpty())
																						list = findEntries(selectedPref4afterSufix);
																					if (selectedPref4afterSufix.length() != 0)
																					{
																						if (list.isEmpty())
																						{
																						}// if
																					}// if
																				}// else
																			}// if
																		}// if
																	}// for
																}// if
															}// if
														}// if
													}// if
												}// if
											}// if
										}// if
									}// if
								}//if
							}// if
						}// if
						}// if list is empty
							
						/*  display entries */
						if ((screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE))
						{
							// On large and extra-large screen layouts, which initWebView reads
							// from the configuration, the entries appear in a popover anchored at
							// currentRect; other screens hand an HTML string to the delegate
							// instead.
							showDictionaryResult(selectedText2, list, currentRect);
						}// if
						else 
						{
							// Each entry becomes one paragraph with the term in bold at font size
							// 6 and the definition in italics at size 5; the loop consumes the
							// list, removing entries from the front.
							String wordArabic = "";
							boolean happened = false;
							if (list.isEmpty())
							{
							 // The flag has to be computed before the while loop, because the loop
							 // removes every entry and list.isEmpty() is always true afterwards;
							 // it tells the delegate that no entry was found.
							 happened = true;
							}// if
							while (!list.isEmpty())
							{
	                            DictionaryEntry inner = list.get(0);
	                            
	                            String ref = inner.getTerm();
	                            String des = inner.getDefinition();
	                            
	                            wordArabic = wordArabic + "<p><b><font size='6'>" + ref + ": </font></b><i><font size='5'>"
	                            		+ des + "</font></i></p>";
	                            
	                            list.remove(0);
							}// while
							
							delegate.showDictResult(selectedText2, wordArabic, happened);
						}// else
						
						}
						});//handler.postRun
						
					}//if
					
					// evaluateJavascript returns before its callback runs, so the delegate call
					// below receives the selection stored earlier by the long press and ACTION_UP
					// callbacks, not the value this read produces.
					if (itemId == 4)
					{
						evaluateJavascript("(function(){return window.getSelection().toString()})()", 
							     new ValueCallback<String>() {
							          @Override
							          public void onReceiveValue(String value) {
							              String result = textOf(value);
							              System.out.println("selection: " + result);
							              selectedText2 = result;
							          }
						      });
						delegate.shareTweet(selectedText2);
					}//if
					if (itemId == 5)
					{
						evaluateJavascript("(function(){return window.getSelection().toString()})()", 
							     new ValueCallback<String>() {
							          @Override
							          public void onReceiveValue(String value) {
							              String result = textOf(value);
							              System.out.println("selection: " + result);
							              selectedText2 = result;
							          }
						      });
					}//if
					// Runs the same stripping chain as the definition item, but each lookup goes
					// through findWordEntries and the picture dictionary, and the result is shown
					// through showWordDefinition on every screen size.
					if (itemId == 6)
					{
						System.out.println("selectionChanged: " + selectedText2);
						
						Handler handler2 = new Handler(Looper.getMainLooper());
						handler2.post(new Runnable() {
						    @Override
						    public void run() {
						
						ArrayList<BookRecordTest> list = findWordEntries(selectedText2);
						String[] stringsWithoutSuffix = {"","","","","","","","",""};
						String[] prefixArray4 = {"\u0648\u0644\u0633\u0627", "\u0648\u0644\u0633\u064a",
								"\u0648\u0644\u0633\u062a", "\u0648\u0644\u0633\u0646",
								"\u0648\u0641\u0633\u0627", "\u0648\u0641\u0633\u064a",
								"\u0648\u0641\u0633\u062a", "\u0648\u0641\u0633\u0646",
								"\u0648\u0641\u0644\u064a", "\u0648\u0641\u0644\u0627",
								"\u0648\u0641\u0644\u062a", "\u0648\u0641\u0644\u0646"}; 
						String[] prefixArray3 = {"\u0648\u0633\u0644", "\u0648\u0633\u064a", "\u0648\u0633\u0646",
								"\u0648\u0633\u062a", "\u0641\u0633\u0627", "\u0641\u0633\u064a",
								"\u0641\u0633\u0646", "\u0641\u0633\u062a", "\u0641\u0644\u064a",
								"\u0641\u0644\u062a", "\u0641\u0644\u0646", "\u0641\u0644\u0627",
								"\u0644\u0633\u0627", "\u0644\u0633\u064a", "\u0644\u0633\u0646",
								"\u0644\u0633\u062a", "\u0648\u0641\u0628"};
						String[] prefixArray2 = {"\u0641\u0628", "\u0633\u062a", "\u0633\u064a", "\u0633\u0646",
								"\u0633\u0627", "\u0648\u0627", "\u0648\u064a", "\u0648\u0646", "\u0648\u062a",
								"\u0648\u0643", "\u0648\u0628", "\u0648\u0644", "\u0641\u0627", "\u0641\u0646",
								"\u0641\u062a", "\u0641\u064a", "\u0644\u0646", "\u0644\u062a", "\u0644\u064a",
								"\u0644\u0627"};
						String[] prefixArray1 = {"\u0627", "\u0648", "\u064a", "\u0646", "\u062a", "\u0643", "\u0641",
								"\u0644", "\u0628"};

						if (list.isEmpty())
						{
						System.out.println("list is empty");
						String[] suffixArray6 = {"\u062a\u0645\u0648\u0647\u0627", "\u062a\u0645\u0627\u0647\u0627",
								"\u0640\u062a\u0645\u0627\u0647\u0627",
								"\u0640\u062a\u0645\u0627\u0647\u0627"};
						String[] suffixArray5 = {"\u062a\u0627\u0647\u0645\u0627", "\u062a\u0627\u0643\u0645\u0627",
								"\u062a\u0645\u0627\u0647\u0645", "\u062a\u0645\u0627\u0647\u0627",
								"\u062a\u0645\u0627\u0647\u0646", "\u062a\u0645\u0648\u0647\u0627",
								"\u062a\u0645\u0648\u0647\u0646", "\u062a\u0645\u0648\u0647\u0645",
								"\u062a\u0646\u0647\u0645\u0627", "\u0646\u0627\u0647\u0645\u0627",
								"\u0648\u0646\u0647\u0645\u0627", "\u0627\u0646\u0643\u0645\u0627",
								"\u0627\u0646\u0647\u0645\u0627", "\u064a\u0646\u0647\u0645\u0627",
								"\u062a\u0645\u0627\u0646\u064a", "\u062a\u0645\u0627\u0646\u0627",
								"\u062a\u0645\u0648\u0646\u064a", "\u062a\u0645\u0648\u0646\u0644",
								"\u0646\u0627\u0643\u0645\u0627", "\u0648\u0646\u0643\u0645\u0627",
								"\u0627\u062a\u0643\u0645\u0627", "\u0627\u062a\u0647\u0645\u0627"};
						String[] suffixArray4 = {"\u062a\u0646\u0646\u0627", "\u062a\u0646\u0646\u064a",
								"\u062a\u0646\u0647\u0645", "\u062a\u0646\u0647\u0627",
								"\u062a\u0646\u0647\u0646", "\u0646\u0627\u0647\u0645",
								"\u0646\u0627\u0643\u0645", "\u0646\u0627\u0647\u0627",
								"\u0646\u0627\u0643\u0646", "\u0646\u0627\u0647\u0646",
								"\u0627\u0646\u0646\u064a", "\u0627\u0646\u0646\u0627",
								"\u0627\u0646\u0643\u0645", "\u0627\u0646\u0643\u0646",
								"\u0627\u0646\u0647\u0645", "\u0627\u0646\u0647\u0646",
								"\u0648\u0646\u0646\u064a", "\u0648\u0646\u0646\u0627",
								"\u0648\u0646\u0643\u0645", "\u0648\u0646\u0643\u0646",
								"\u0648\u0646\u0647\u0645", "\u0648\u0646\u0647\u0627",
								"\u0648\u0646\u0647\u0646", "\u064a\u0647\u0645\u0627",
								"\u064a\u0646\u0646\u064a", "\u064a\u0646\u0646\u0627",
								"\u064a\u0646\u0647\u0645", "\u062a\u0647\u0645\u0627",
								"\u062a\u0643\u0645\u0627", "\u0627\u0647\u0645\u0627",
								"\u0627\u0643\u0645\u0627", "\u062a\u0627\u0647\u0645",
								"\u062a\u0627\u0647\u0627", "\u062a\u0627\u0647\u0646",
								"\u062a\u0627\u0643\u0645", "\u062a\u0627\u0643\u0646",
								"\u062a\u0627\u0646\u064a", "\u062a\u0627\u0646\u0627",
								"\u0648\u0647\u0645\u0627", "\u0648\u0643\u0645\u0627",
								"\u062a\u0645\u0627\u0647", "\u062a\u0645\u0648\u0647",
								"\u0646\u0647\u0645\u0627", "\u0646\u0643\u0645\u0627",
								"\u0627\u062a\u0646\u0627", "\u0627\u062a\u0643\u0645",
								"\u0627\u062a\u0643\u0646", "\u0627\u062a\u0647\u0627",
								"\u0627\u062a\u0647\u0646"};
						String[] suffixArray3 = {"\u062a\u0646\u0647", "\u0646\u0627\u0647", "\u0646\u0627\u0643",
								"\u0627\u0646\u0643", "\u0627\u0646\u0647", "\u0648\u0646\u0643",
								"\u0648\u0646\u0647", "\u064a\u0646\u0647", "\u064a\u0646\u0627",
								"\u064a\u0646\u064a", "\u064a\u0647\u0645", "\u064a\u0647\u0627",
								"\u064a\u0647\u0646", "\u0647\u0645\u0627", "\u0643\u0645\u0627",
								"\u062a\u0645\u0627", "\u062a\u0647\u0645", "\u062a\u0647\u0627",
								"\u062a\u0647\u0646", "\u062a\u0643\u0645", "\u062a\u0643\u0646",
								"\u062a\u0627\u0647", "\u062a\u0627\u0643", "\u0627\u0647\u0645",
								"\u0627\u0647\u0627", "\u0627\u0647\u0646", "\u0627\u0643\u0645",
								"\u0627\u0643\u0646", "\u0648\u0646\u0627", "\u0648\u0646\u064a",
								"\u0648\u0643\u0645", "\u0648\u0643\u0646", "\u0648\u0647\u0645",
								"\u0648\u0647\u0646", "\u0648\u0647\u0627", "\u0646\u0647\u0645",
								"\u0646\u0647\u0646", "\u0646\u0647\u0627", "\u0646\u0643\u0645",
								"\u0646\u0643\u0646", "\u0646\u0646\u0627", "\u0646\u0646\u064a",
								"\u062a\u0646\u0627", "\u062a\u0646\u064a", "\u0627\u062a\u0647",
								"\u0627\u062a\u0643", "\u0627\u062a\u064a"}; 
						String[] suffixArray2 = {"\u0647\u0645", "\u0647\u0627", "\u0647\u0646", "\u0643\u0645",
								"\u0643\u0646", "\u062a\u0645", "\u062a\u0646", "\u0648\u0627",
								"\u062a\u0627", "\u062a\u0647", "\u062a\u0643", "\u0627\u0647",
								"\u0627\u0643", "\u0648\u0647", "\u0648\u0643", "\u0646\u0647",
								"\u0646\u0643", "\u0627\u0646", "\u0646\u064a", "\u064a\u0647",
								"\u064a\u0646", "\u0627\u062a", "\u0648\u0646", "\u0646\u0627",
								"\u0627\u062a", "\u0624\u0647", "\u0626\u0647"};
						String[] suffixArray1 = {"\u062a", "\u0629", "\u0647", "\u0646", "\u0643", "\u0627",
								"\u064a"};

						String str = normalizeLetters(selectedText2);
						String selectedsuf1 = "";
						for (int i = 0; i < suffixArray1.length; i++)
						{
							if (str.indexOf(suffixArray1[i]) >= 0)
							{
								selectedsuf1 = selectedText2.substring(0,selectedText2.length()-1);
								System.out.println("selectedsuf1: " + selectedsuf1);
								stringsWithoutSuffix[0] = selectedsuf1;
								break;
							}// if
						}// for

						if (selectedsuf1.length() != 0)
							list = findWordEntries(selectedsuf1);
						
						if ((selectedsuf1.length() == 0) || list.isEmpty())
						{
							System.out.println("checking suffix 2 ");
							String selectedsuf2 = "";
							
							for (int i = 0; i < suffixArray2.length; i++)
							{	
								if (str.indexOf(suffixArray2[i]) >= 0)
								{		
									selectedsuf2 = selectedText2.substring(0,selectedText2.length()-2);
									System.out.println("selectedsuf2: " + selectedsuf2);
									stringsWithoutSuffix[1] = selectedsuf2;
									
									if (suffixArray2[i].equals("\u0646\u0647") || suffixArray2[i].equals("\u0627\u062a") )
									{
										stringsWithoutSuffix[2] = selectedsuf2 + "\ufe93";
										
										list = findWordEntries(stringsWithoutSuffix[2]);
									}// if String
									break;
								}// if
							}// for
								
							if (selectedsuf2.length() != 0 && list.isEmpty())
								list = findWordEntries(selectedsuf2);
							if ((selectedsuf2.length() == 0) || list.isEmpty())
							{
								System.out.println("checking suffix 3 ");
								String selectedsuf3 = "";
								
								for (int i = 0; i < suffixArray3.length; i++)
								{
									if (str.indexOf(suffixArray3[i]) >= 0)
									{
										selectedsuf3 = selectedText2.substring(0,selectedText2.length()-3);
										System.out.println("selectedsuf3: " + selectedsuf3);
										stringsWithoutSuffix[3] = selectedsuf3;
										
										if (suffixArray3[i].equals("\u062a\u0647\u0627") || suffixArray3[i].equals("\u062a\u0647\u0645") || suffixArray3[i].equals("\u062a\u0647\u0646") )
										{
											stringsWithoutSuffix[4] = selectedsuf3 + "\ufe93";
											
											list = findWordEntries(stringsWithoutSuffix[4]);
										}// if String
										
										break;
									}// if
								}// for
									
								if (selectedsuf3.length() != 0 && list.isEmpty())
									list = findWordEntries(selectedsuf3);
								if ((selectedsuf3.length() == 0) || list.isEmpty())
								{
									System.out.println("checking suffix 4 ");
									String selectedsuf4 = "";
									
									for (int i = 0; i < suffixArray4.length; i++)
									{		
										if (str.indexOf(suffixArray4[i]) >= 0)
										{
											selectedsuf4 = selectedText2.substring(0,selectedText2.length()-4);
											System.out.println("selectedsuf3: " + selectedsuf4);
											stringsWithoutSuffix[5] = selectedsuf4;
											
											if (suffixArray4[i].equals("\u062a\u0647\u0645\u0627"))
											{
												stringsWithoutSuffix[6] = selectedsuf4 + "\ufe93";
												
												list = findWordEntries(stringsWithoutSuffix[6]);
											}// if String
											
											break;
										}// if
									}// for
										
									if (selectedsuf4.length() != 0 && list.isEmpty())
										list = findWordEntries(selectedsuf4);
									if ((selectedsuf4.length() == 0) || list.isEmpty())
									{
										System.out.println("checking suffix 5 ");
										System.out.println("selected " + selectedText2);
										String selectedsuf5 = "";
										
										for (int i = 0; i < suffixArray5.length; i++)
										{			
											if (str.indexOf(suffixArray5[i]) >= 0)
											{
												selectedsuf5 = selectedText2.substring(0,selectedText2.length()-5);
												System.out.println("selectedsuf5: " + selectedsuf5);
												stringsWithoutSuffix[7] = selectedsuf5;
												break;
											}// if
										}// for
											
										if (selectedsuf5.length() != 0)
											list = findWordEntries(selectedsuf5);
										if ((selectedsuf5.length() == 0) || list.isEmpty())
										{
											System.out.println("checking suffix 6 ");
											String selectedsuf6 = "";
											
											for (int i = 0; i < suffixArray6.length; i++)
											{		
												if (str.indexOf(suffixArray6[i]) >= 0)
												{
													selectedsuf6 = selectedText2.substring(0,selectedText2.length()-6);
													stringsWithoutSuffix[8] = selectedsuf6;
													break;
												}// if
											}// for
												
											if (selectedsuf6.length() != 0)
												list = findWordEntries(selectedsuf6);
											if ((selectedsuf6.length() == 0) || list.isEmpty())
											{
												System.out.println("checking prefix 1 ");
												String selectedPref1 = "";
												
												for (int i = 0; i < prefixArray1.length; i++)
												{
													if (str.indexOf(prefixArray1[i]) >= 0)
													{
														selectedPref1 = selectedText2.substring(1,selectedText2.length());
														break;
													}// if
												}// for
													
												if (selectedPref1.length() != 0)
													list = findWordEntries(selectedPref1);
												if ((selectedPref1.length() == 0) || list.isEmpty())
												{
													System.out.println("checking prefix 2 ");
													String selectedPref2 = "";
													
													for (int i = 0; i < prefixArray2.length; i++)
													{		
														if (str.indexOf(prefixArray2[i]) >= 0)
														{
															selectedPref2 = selectedText2.substring(2,selectedText2.length());
															System.out.println("checking prefix 2 selectedPref2 " + selectedPref2);
															break;
														}// if
													}// for
														
													if (selectedPref2.length() != 0)
														list = findWordEntries(selectedPref2);
													if ((selectedPref2.length() == 0) || list.isEmpty())
													{
														System.out.println("checking prefix 3 ");
														String selectedPref3 = "";
														
														for (int i = 0; i <prefixArray3.length; i++)
														{		
															if (str.indexOf(prefixArray3[i]) >= 0)
															{
																selectedPref3 = selectedText2.substring(3,selectedText2.length());
																break;
															}// if
														}// for
															
														if (selectedPref3.length() != 0)
															list = findWordEntries(selectedPref3);
														if ((selectedPref3.length() == 0) || list.isEmpty())
														{
															System.out.println("checking prefix 4 ");
															String selectedPref4 = "";
															
															for (int i = 0; i < prefixArray4.length; i++)
															{		
																if (str.indexOf(prefixArray4[i]) >= 0)
																{
																	selectedPref4 = selectedText2.substring(4,selectedText2.length());
																	break;
																}// if
															}// for
																
															if (selectedPref4.length() != 0)
																list = findWordEntries(selectedPref4);
															if (selectedPref4.length() == 0 || list.isEmpty())
															{
																if (list.isEmpty())
																{
																	// retry the prefix checks on each word whose suffix was removed
																	for (int j = 0; j < stringsWithoutSuffix.length; j++)
																	{
																		System.out.println("stringsWithoutSuffix " + stringsWithoutSuffix[j]);
																		String compare1 = normalizeLetters(stringsWithoutSuffix[j]);
																		System.out.println("compare1 " + compare1);
																		
																		String selectedPref1afterSuffix = "";
																		for (int i = 0; i < prefixArray1.length; i++)
																		{
																			System.out.println("compare1.indexOf(prefixArray1[i]) > 0 " + compare1.indexOf(prefixArray1[i]));
																			if (compare1.indexOf(prefixArray1[i]) >= 0)
																			{
																				selectedPref1afterSuffix = stringsWithoutSuffix[j].substring(1,stringsWithoutSuffix[j].length());
																				System.out.println("selectedPref1 after suffix: " + selectedPref1afterSuffix);
																				break;
																			}// if
																		}// for
																			
																		if (selectedPref1afterSuffix.length() != 0 && list.isEmpty())
																			list = findWordEntries(selectedPref1afterSuffix);
																		if ((selectedPref1afterSuffix.length() == 0) || list.isEmpty())
																		{
																			System.out.println("checking prefix 2 ");
																			String selectedPref2afterSuffix = "";
																			
																			for (int i = 0; i < prefixArray2.length; i++)
																			{		
																				if (compare1.indexOf(prefixArray2[i]) >= 0)
																				{
																					selectedPref2afterSuffix = stringsWithoutSuffix[j].substring(2,stringsWithoutSuffix[j].length());
																					System.out.println("selectedPref2 after suffix: " + selectedPref2afterSuffix);
																					break;
																				}// if
																			}// for
																				
																			if (selectedPref2afterSuffix.length() != 0 && list.isEmpty())
																				list = findWordEntries(selectedPref2afterSuffix);
																			if ((selectedPref2afterSuffix.length() == 0) || list.isEmpty())
																			{
																				System.out.println("checking prefix 3 ");
																				String selectedPref3afterSuffix = "";
																				
																				for (int i = 0; i <prefixArray3.length; i++)
																				{		
																					if (compare1.indexOf(prefixArray3[i]) >= 0)
																					{
																						selectedPref3afterSuffix = stringsWithoutSuffix[j].substring(3,stringsWithoutSuffix[j].length());
																						System.out.println("selectedPref3 after suffix: " + selectedPref3afterSuffix);
																						break;
																					}// if
																				}// for
																					
																				if (selectedPref3afterSuffix.length() != 0 && list.isEmpty())
																					list = findWordEntries(selectedPref3afterSuffix);
																				if ((selectedPref3afterSuffix.length() != 0) && !list.isEmpty())
																				{}// if
																				else 
																				{
																					System.out.println("checking prefix 4 ");
																					String selectedPref4afterSufix = "";
																					
																					for (int i = 0; i < prefixArray4.length; i++)
																					{		
																						if (compare1.indexOf(prefixArray4[i]) >= 0)
																						{
																							selectedPref4afterSufix = stringsWithoutSuffix[j].substring(4,stringsWithoutSuffix[j].length());
																							System.out.println("selectedPref4 after suffix: " + selectedPref4afterSufix);
																							break;
																						}// if
																					}// for
																						
																					if (selectedPref4afterSufix.length() != 0 && list.isEmpty())
																						list = findWordEntries(selectedPref4afterSufix);
																					if (selectedPref4afterSufix.length() != 0)
																					{
																						if (list.isEmpty())
																						{
																						}// if
																					}// if
																				}// else
																			}// if
																		}// if
																	}// for
																}// if
															}// if
														}// if
													}// if
												}// if
											}// if
										}// if
									}// if
								}//if
							}// if
						}// if
						}// if list is empty
						
						// showWordDefinition uses only the last entry of the list and opens the
						// picture popover at the rectangle saved when the menu was shown.
						showWordDefinition(selectedText2, list, currentRect);
						
						}
						});//handler.postRun
					}//if
					if (itemId == 3)
					{
						System.out.println("selectionChanged: " + selectedText2);
						// Text longer than 600 characters shows an alert, but the branch does not
						// return, so the quote is still built and copied to the clipboard below.
						if (selectedText2.length() > 600)
						{
							AlertDialog.Builder adb= new AlertDialog.Builder(popoverContext);

							adb.setTitle("\u062e\u0637\u0623");
							adb.setIcon(R.drawable.icon);
							adb.setMessage("\u0627\u0644\u0631\u062c\u0627\u0621 \u062d\u062f\u0651 \u0627\u0644\u0625\u0642\u062a\u0628\u0627\u0633 \u0644\u0623\u0631\u0628\u0639\u0629 \u0623\u0633\u0637\u0631");
							adb.setPositiveButton("ok",new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							adb.show();
						}// if 
						
						// A realPage of -1 selects the quote without a page number; any other
						// value makes the page number come from the chapter file through
						// getRealPage.
						PageInfo page = delegate.getReadingPosition();

						int realPage = page.getRealPage();
						
						System.out.println("curRealpage: " + realPage);
						
						String quote;
						if (realPage != -1)
						{
							int chapterNumber = page.getChapterIndex();
							// getRealPage searches the chapter's file for the text and returns -1
							// when it finds no match, in which case the quote ends with -1 as its
							// page number.
							int curRealPage = getRealPage(selectedText2,chapterNumber);
							
							// The text is reshaped only after getRealPage has searched for it,
							// because the reshaped text replaces selectedText2 and would no longer
							// be the text as it was selected.
							selectedText2 = ArabicLetters.reshape(selectedText2);
							
							// The quote is the text, a dash, the book title, a fixed separator,
							// the author name and a page label followed by the number.
							quote = selectedText2 + " - " + page.getBookTitle() + "\u060c " + page.getAuthorName() + " \u0635:" + curRealPage;
						}// if
						else
						{
							selectedText2 = ArabicLetters.reshape(selectedText2);
							
							quote = selectedText2 + " - " + page.getBookTitle() + "\u060c " + page.getAuthorName();
						}// else
						
						// android.text.ClipboardManager is the deprecated clipboard class, which
						// is why the class carries @SuppressWarnings("deprecation"); setText
						// replaces the clipboard content with the quote.
						ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						clipboard.setText(quote);
					}// if 
					// The colour popover is shown on the main looper at the rectangle saved by
					// showContextMenu; the highlight itself is stored later through saveNodeNumber
					// when the page script reports the node.
					if (itemId == 2)
					{
						System.out.println("selectionChanged: " + selectedText2);
						
						Handler handler2 = new Handler(Looper.getMainLooper());
						handler2.post(new Runnable() {
						    @Override
						    public void run() {
						showPopover(selectedText2,currentRect);
						}
						});
						
					}//if
					// Cleared after every item, as well as by onDismiss, so the next long press
					// can open a new menu.
					menuShowing = false;
				}// onItemClick
			});

			// Set before show so that a touch event arriving while the menu opens cannot build a
			// second menu.
			menuShowing = true;
			actionMenu.show(this,rect);
		  }// if menuShowingTrue
		}// showContextMenu


		/**
		 * There is no range check here; handlePageFling moves the index by one in either direction
		 * and then asks the delegate to load the spine item at the new index.
		 */
		public void setCurrentSpineIndex(int spineIndex)
		{
			currentSpineIndex = spineIndex;
		}// setCurrentSpineIndex
		
		public char nextLetter(char myLetter1) {
			System.out.println("myLetter: " + myLetter1);
			int myLetter = (int) myLetter1;
			char myNewletter;
			myNewletter = (char) (++myLetter);
			System.out.println("new letter: " + myNewletter);
			return myNewletter;
	    }// nextLetter
		/**
		 * Registers the JavaScript bridge, reads the screen size class and installs the touch
		 * listener that feeds the gesture detector; every constructor calls it after setup.
		 */
		public void initWebView(Context context)
		{
			System.out.println("newBTWebview init");
		    popoverContext = context;

			// An initial scale of 100 means 100 percent, so one page pixel matches one view pixel
			// when the page is laid out.
			setInitialScale(100);
			getSettings().setJavaScriptEnabled(true);
		
			this.addJavascriptInterface(new MyJavaScriptInterface(popoverContext), "HTMLOUT");
			
			Configuration config = getResources().getConfiguration();
			// If the reflective read fails, 1 remains; masked with SCREENLAYOUT_SIZE_MASK it is
			// SCREENLAYOUT_SIZE_SMALL, so the small-screen paths in the menu and popovers are
			// used.
			int screenLayout = 1;
			try
			{
				Class<?> myConfig = config.getClass();
				// Reads the public screenLayout field of the Configuration through reflection; the
				// catch below swallows any failure and keeps the fallback value.
				Field f = myConfig.getDeclaredField("screenLayout");
				screenLayout = f.getInt(config);
			}
			catch(Exception e)
			{
			}// catch
			
			// Starts false so onScrollChanged snaps to pages from the first fling; handlePageFling
			// sets it true when it loads another spine item.
			this.loadingNewChapter = false;
			screenLayoutSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			
			// This view is the gesture listener, so onDown, onShowPress, onSingleTapUp,
			// onLongPress and onFling below are driven only by the events the touch listener hands
			// to the detector.
			this.gestureDetector = new GestureDetector(this);
			
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			
			this.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{	
					
					System.out.println("123event " + event.toString());
					event.getAction();
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// touchCount grows by one on each ACTION_DOWN and is reset to 0 only by
						// onSingleTapUp.
						touchCount++;
					}//if
					
					// longPressed is set by onLongPress and cleared by onSingleTapUp and
					// onDismiss, so only the finger lift that ends a long press opens the menu.
					if (event.getAction() == MotionEvent.ACTION_UP && (longPressed))
					{	
					lastTouchedX = (int) event.getX();
					lastTouchedY = (int) event.getY();
					System.out.println("lastTouchedX: " + lastTouchedX + ", lastTouchedY: " +lastTouchedY);
					
					evaluateJavascript("(function(){return window.getSelection().toString()})()", 
						     new ValueCallback<String>() {
						          @Override
						          public void onReceiveValue(String value) {
						              String result = textOf(value);
						              selectedText2 = result;
						              System.out.println("198selected: " + result);
						              
						              // A zero-width rectangle sits just above the finger. Worked
						              // example: a lift at (300, 500) gives left = right = 300,
						              // top = 460 and bottom = 495.
						              Rect rect=new Rect();
						              rect.left=lastTouchedX;
						              rect.top=lastTouchedY-40;	        
						              rect.right=lastTouchedX;				
						              rect.bottom=lastTouchedY-5;
					              
						              System.out.println("1lastTouchedX: " + lastTouchedX + ", lastTouchedY: " +lastTouchedY);
						              // Selections that are empty or a single character do not
						              // open the menu.
						              if (selectedText2.length() > 1)
						              {
						            	  showContextMenu(rect);
						              }
						          }
					      });
					
					}//longPressed
					
					// The listener returns the detector's result; when that is false the event
					// goes on to this view's onTouchEvent, which decides whether the WebView's own
					// handling runs.
					return gestureDetector.onTouchEvent(event);
				}//onTouch
			});
		}// initWebView

		/**
		 * Builds the highlight colour popover, sized by screen class, and gives it the spine list,
		 * manifest, book path and current spine index so its buttons can work on the chapter on
		 * screen. A rectangle bottom below 400 passes 1 to showFromRect and anything else passes
		 * 2; worked example: bottom 380 gives 1 and bottom 420 gives 2.
		 */
		public void showPopover(String in, Rect rect)
		{
			popover = new Popover(popoverContext,R.layout.highlight_colors);
			if ((screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_LARGE) && (screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_XLARGE))
			{
				popover.setContentSizeForViewInPopover(new Point(540, 110));
			}
			else
			{
				popover.setContentSizeForViewInPopover(new Point(585, 80));
			}
			popover.addColorButtons(this, delegate.getSpineList(), delegate.getBookContents().getManifest(),
					delegate.getBookContents().getPath(), getCurrentSpineIndex());
			popover.setDelegate(this);
			
			ViewGroup layout = (ViewGroup) getParent();
			
			// positions from the current selection rectangle, not the argument
			if (currentRect.bottom <400)
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				currentRect = new Rect(currentRect.left ,currentRect.top, currentRect.right, currentRect.bottom );
				}
				popover.showFromRect(layout,currentRect, 1, true);
			}
			else
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				currentRect = new Rect(currentRect.left ,currentRect.top, currentRect.right, currentRect.bottom );
				}
				popover.showFromRect(layout,currentRect, 2, true);
			}
		}// showPopover

		/**
		 * Empty content opens the search bar layout; any other content is wrapped in a
		 * right-to-left HTML page and shown in the web view layout. Placement follows the same 400
		 * pixel rule as showPopover, but uses the rectangle argument.
		 */
		public void openPopover(String in, Rect rect)
		{
			System.out.println("openPopOverWithContent");
			
			if (in.equals(""))
			{
			popover = new Popover(popoverContext,R.layout.newfile);
			popover.setContentSizeForViewInPopover(new Point(400, 200));
			popover.setupSearchBar();
			}
			else{
			String content = "<html dir='rtl'><body>" + in +  "</body></html>";
			
			popover = new Popover(popoverContext,R.layout.popover_showed_view);
			popover.setContentSizeForViewInPopover(new Point(400, 200));
			
			popover.setwebViewContent(content);
		    }
			
			System.out.println("setContentSizeForViewInPopover");
			popover.setDelegate(this);
			
			ViewGroup layout = (ViewGroup) getParent();
			
			if (rect.bottom <400)
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				rect = new Rect(rect.left ,rect.top, rect.right, rect.bottom );
				}
				popover.showFromRect(layout,rect, 1, true);
			}
			else
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				rect = new Rect(rect.left ,rect.top, rect.right, rect.bottom );
				}
				
				popover.showFromRect(layout,rect, 2, true);
			}
		}// openPopover
		
		/**
		 * Empty text opens the search bar layout and never touches the bitmap; non-empty text
		 * needs a non-null bitmap, which is compressed to PNG and embedded in the HTML as a base64
		 * data URI in place of the image placeholder.
		 */
		public void openKidsPopover(String in,String imagName,int rating,Bitmap bitmap,Rect rect)
		{
			String content;
			
			System.out.println("openkidsPopOverWithContent");
			
			if (in.equals(""))
			{
			popover = new Popover(popoverContext,R.layout.newfile);
			popover.setContentSizeForViewInPopover(new Point(400, 200));
			popover.setupSearchBar();
			}
			else{
			content = "<html><body<h2>" + in + "         " + imagName + "</h2><img src='{IMAGE_URL}' /></body></html>";
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

			byte[] byteArray = outStream.toByteArray();
			
			String largeImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

			content = content.replace("{IMAGE_URL}", "data:image/png;base64," + largeImage);
			
			popover = new Popover(popoverContext,R.layout.popover_showed_view);
			popover.setContentSizeForViewInPopover(new Point(250, 300));
			
			popover.setwebViewContent(content);
		    }
			
			System.out.println("setContentSizeForViewInPopover");
			popover.setDelegate(this);
			
			ViewGroup layout = (ViewGroup) getParent();
			
			if (rect.bottom <400)
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				rect = new Rect(rect.left ,rect.top, rect.right, rect.bottom );
				}
				popover.showFromRect(layout,rect, 1, true);
			}
			else
			{
				if (getCurrentPage() > 1)
				{
				int pageOffset = (getCurrentPage() - 1) * delegate.getDisplayWidth() ;
				rect = new Rect(rect.left ,rect.top, rect.right, rect.bottom );
				}
				
				popover.showFromRect(layout,rect, 2, true);
			}
		}// openKidsPopover

		/**
		 * Looks up a word in the picture dictionary. Text of one character or less returns an
		 * empty list without a search; longer text loses nine fixed characters, three others are
		 * mapped to a single letter, and then the first two letters and the length choose between
		 * searchTerms and findTerms. The helper is opened with open2 and closed on every path.
		 */
		public ArrayList<BookRecordTest> findWordEntries(String selectedText2)
		{
			String SelText = selectedText2;
			PictureDictionaryHelper info = new PictureDictionaryHelper(popoverContext);
			info.open2();
			ArrayList<BookRecordTest> cursorEntries = new ArrayList<BookRecordTest>();
			if (SelText.length() > 1)
			{
			SelText = SelText.replaceAll("\u064e", "");
			SelText = SelText.replaceAll("\u0640", "");
			SelText = SelText.replaceAll("\u064b", "");
			SelText = SelText.replaceAll("\u0650", "");
			SelText = SelText.replaceAll("\u064d", "");
			SelText = SelText.replaceAll("\u064f", "");
			SelText = SelText.replaceAll("\u064c", "");
			SelText = SelText.replaceAll("\u0652", "");
			SelText = SelText.replaceAll("\u0651", "");
			SelText = SelText.replaceAll("\u0623", "\u0627");
			SelText = SelText.replaceAll("\u0625", "\u0627");
	        SelText = SelText.replaceAll("\u0623", "\u0627");
	        SelText = SelText.replaceAll("\u0622", "\u0627");
			// The length test above keeps this substring in range, and since the text still has at
			// least two characters here, secondLetter is always one character.
			String firstLetter =  SelText.substring(0, 1);
			
			String secondLetter = SelText.length() > 1 ? SelText.substring(1, 2) : "";
	        
			System.out.println("firstLetter: " + firstLetter + ", secondLetter: " + secondLetter);
			
			// presentation forms of alef and lam: the word starts with the article
			if ((firstLetter.compareTo("\u0627") == 63590) && (secondLetter.compareTo("\u0644") == 63643) && (SelText.length() > 4))
			{
				cursorEntries = info.searchTerms(SelText);
				System.out.println("starts with al");
			}// if
			else 
			{
				cursorEntries = info.findTerms(SelText);
				System.out.println("starts with NO al");
			}
			
			}
			info.closeDictionary();
			return cursorEntries;
		}// findWordEntries
	@Override
	public void onDismiss() 
	{
		// Clearing selectedText2 and longPressed here means that after the menu closes, the next
		// ACTION_UP without a new long press does not reopen it.
		System.out.println("BTWebview onDismiss");
		menuShowing = false;
		selectedText2="";
		longPressed = false;
	}

	// evaluateJavascript hands the selection back as a JSON value: "\"word\"", or null when none
	private static String textOf(String json)
	{
		try
		{
			// JSONTokener.nextValue returns a String for a quoted JSON value and JSONObject.NULL
			// for null, so "\"word\"" yields word and "null" yields an empty string; input that
			// does not parse also yields an empty string.
			Object value = new JSONTokener(json).nextValue();
			return value instanceof String ? (String) value : "";
		}
		catch (JSONException e)
		{
			return "";
		}
	}

	/**
	 * Turns the entries into the same paragraph markup used on small screens and empties the
	 * passed list. An empty list gives empty content, which makes openPopover show the search bar
	 * layout instead of a definition.
	 */
	public void showDictionaryResult(String selectedText3,ArrayList<DictionaryEntry> ls,Rect rect)
	{
		String content = "";
		
		while (!ls.isEmpty())
		{
            DictionaryEntry inner = ls.get(0);
            
            String ref = inner.getTerm();
            String des = inner.getDefinition();
            
            content = content + "<p><b><font size='6'>" + ref + ": </font></b><i><font size='5'>" + des + "</font></i></p>";
            
            ls.remove(0);
		}// while
		
		System.out.println("result: " + content);
		
		openPopover(content,rect);
	}// showDictionaryResult

	/**
	 * The popover asks whether it may close; this returns popoverDismissed, which only
	 * onWillDismiss assigns in this class and which starts false.
	 */
	@Override
	public boolean canDismiss(Popover popover) 
	{
		System.out.println("popoverViewDidDismiss");
		return popoverDismissed;
	}
	/**
	 * Only the last entry of the list survives the loop, because every pass overwrites the title,
	 * meaning, image name and rating. With no entries, notWord stays true, the image is null and
	 * openKidsPopover gets empty text, so it opens the search layout.
	 */
	public void showWordDefinition(String selectedText3,ArrayList<BookRecordTest> ls,Rect rect)
	{
		String imageName = "";
		String meaning = "";
		int rating = -1;
		String ref = "";
		boolean notWord = true;
		while (!ls.isEmpty())
		{
            BookRecordTest inner = ls.get(0);
            ref = inner.getTitle();
            meaning = inner.getMeaning();
            imageName = inner.getImageName();
            rating = inner.getRating();
            ls.remove(0);
            notWord = false;
		}// while
		
		System.out.println("def: " + meaning);
		
		Bitmap image;

		if (!notWord)
		{
			PictureDictionaryHelper info = new PictureDictionaryHelper(popoverContext);
			info.open2();
			// The picture is looked up by the entry's title and rating; a null result shows a
			// toast with large text and returns without opening a popover.
			image = info.getPicture(ref, rating);
			if (image == null)
			{
				Toast dukeToast = Toast.makeText(popoverContext, "\u0627\u0644\u0643\u0644\u0645\u0629 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f\u0629", Toast.LENGTH_LONG);
				
				LinearLayout layout = (LinearLayout) dukeToast.getView();
				TextView v = (TextView) layout.getChildAt(0);
				v.setTextSize(30);
				
				dukeToast.show();
				return;
			}// if
		
			info.close();
		}// if not word
		else 
		{
			image = null;
		}// else
		openKidsPopover(meaning,imageName,rating,image,rect);
	}// showWordDefinition
	
	/**
	 * Same preparation as findWordEntries, but against the definition dictionary: text of one
	 * character or less returns an empty list, otherwise the two-letter and length test chooses
	 * between searchNormalized and searchNormalizedWithArticle. The helper is closed on every
	 * path.
	 */
	public ArrayList<DictionaryEntry> findEntries(String selectedText2)
	{
		String SelText = selectedText2;
		DictionaryDatabaseHelper info = new DictionaryDatabaseHelper(popoverContext);
		ArrayList<DictionaryEntry> cursorEntries = new ArrayList<DictionaryEntry>();
		if (SelText.length() > 1)
		{
		SelText = SelText.replaceAll("\u064e", "");
		SelText = SelText.replaceAll("\u0640", "");
		SelText = SelText.replaceAll("\u064b", "");
		SelText = SelText.replaceAll("\u0650", "");
		SelText = SelText.replaceAll("\u064d", "");
		SelText = SelText.replaceAll("\u064f", "");
		SelText = SelText.replaceAll("\u064c", "");
		SelText = SelText.replaceAll("\u0652", "");
		SelText = SelText.replaceAll("\u0651", "");
		SelText = SelText.replaceAll("\u0623", "\u0627");
		SelText = SelText.replaceAll("\u0625", "\u0627");
        SelText = SelText.replaceAll("\u0623", "\u0627");
        SelText = SelText.replaceAll("\u0622", "\u0627");
        
		String firstLetter =  SelText.substring(0, 1);
		
		String secondLetter = SelText.length() > 1 ? SelText.substring(1, 2) : "";
        
		System.out.println("firstLetter: " + firstLetter + ", secondLetter: " + secondLetter);
		
		// presentation forms of alef and lam: the word starts with the article
		if ((firstLetter.compareTo("\u0627") == 63590) && (secondLetter.compareTo("\u0644") == 63643) && (SelText.length() > 4))
		{
			cursorEntries = info.searchNormalized(SelText);
			System.out.println("starts with al");
		}// if
		else 
		{
			cursorEntries = info.searchNormalizedWithArticle(SelText);
			System.out.println("starts with NO al");
		}
		
		}
		info.close();
		return cursorEntries;
	}// findEntries
	public boolean popoverDismissed;

	@Override
	public void onWillDismiss(Popover popover)
	{
		popoverDismissed = true;
		System.out.println("popoverViewWillDismiss");
		// A note editor may have saved or deleted the page's note: the reader reads its buttons again.
		delegate.onCurrentPageSet(currentPage);
	}
	
	/**
	 * Set by showContextMenu; until the first menu has been shown it is null, and the
	 * getCurrentPoint getters below would throw NullPointerException.
	 */
	public Rect currentRect;
	
	public float getCurrentPointLeft()
	{
		System.out.println("getCurrentPointX");
		return currentRect.left;
	}
	public float getCurrentPointTop()
	{
		System.out.println("getCurrentPointY");
		return currentRect.top;
	}
	public float getCurrentPointRight()
	{
		System.out.println("getCurrentPointX");
		return currentRect.right;
	}
	public float getCurrentPointBottom()
	{
		System.out.println("getCurrentPointY");
		return currentRect.bottom;
	}
	
	public int getCurrentSpineIndex() 
	{
		System.out.println("getCurrentSpineIndex");
		return currentSpineIndex;
	}
	
	public ReaderDelegate getDelegate() 
	{
		return delegate;
	}
	
	/**
	 * Rebuilt on every showContextMenu call; the previous instance is replaced, not reused.
	 */
	private ActionMenu actionMenu;//this is the popup window for selection
	/**
	 * assigned on each fling but never read
	 */
	private int previousPage;
	
	private GestureDetector gestureDetector;
	private int lastTouchedY;
	private int lastTouchedX;
	private boolean longPressed;
	/**
	 * Written only through setPageCount, which the bridge calls after the page script has measured
	 * the chapter.
	 */
	private int pageCount;
	/**
	 * 1-based page within the current chapter. A forward fling that loads the next chapter sets it
	 * to 0 when bookLanguage is true and to 1 otherwise, and onScrollChanged has a separate branch
	 * for 0.
	 */
	private int currentPage = 1;
	/**
	 * Set to true by a backward fling that loads the previous chapter; this class only stores it
	 * for the delegate to read through getPreviousCh.
	 */
	private boolean previousCh = false;
	public boolean getPreviousCh()
	{
		return previousCh;
	}
	private int wordCount;
	public void setPreviousCh(boolean value)
	{
		previousCh = value;
	}// setPreviousCh
	/**
	 * if a new chapter is loading 
	 */
	private boolean loadingNewChapter;
	/**
	 * Null until setDelegate; among the methods here only setCurrentPage checks for null, so
	 * scrolling, flings and the bridge callbacks all need a delegate first.
	 */
	private ReaderDelegate delegate = null;

	private float downX = 0.0F;
	private float touchY = 0.0F;
	private float downY = 0.0F;
	private float touchX = 0.0F;
	float offsetTop = 40.0F;
	float offsetBottom = 7.0F;
	boolean flingHandled = false;

	public void setDelegate(ReaderDelegate inDelegate) 
	{
		delegate = inDelegate;
	}
	
	/**
	 * Converts pixels to density-independent units by dividing by densityDpi / 160. Worked
	 * example: at 480 dpi the factor is 3, so 300 pixels become 100.
	 */
	public float getDensityIndependentValue(float inSize, Context context) 
	{
		System.out.println("BTWebview getDensityIndependentValue");
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float logicalDensity = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		
		return (inSize / logicalDensity);
	}

	/**
	 * The size class taken from the configuration in initWebView, compared with
	 * SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE to pick popover sizes and how
	 * dictionary results are shown.
	 */
	private int screenLayoutSize;
		
	/**
	 * Counts ACTION_DOWN events since the last single tap; onSingleTapUp resets it to 0.
	 */
	int touchCount = 0;

	public void setPageCount(int pageCountValue) 
	{
		pageCount = pageCountValue;
	}
	public int getPageCount()
	{
		return pageCount;
	}
	
	/**
	 * Every call tells the delegate, so the fling code that sets the page twice in a row, clamping
	 * first and then stepping, sends two onCurrentPageSet notifications.
	 */
	public void setCurrentPage(int value)
	{
		currentPage = value;
		
		if (delegate != null)
		{
			delegate.onCurrentPageSet(currentPage);
		}// if not null
	}
	public int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * Starts true, is cleared by flings that load another spine item and is set back to true by
	 * the bridge's page count callbacks. onScrollChanged uses it to decide whether it can snap to
	 * the last or first page of the new chapter.
	 */
	private boolean donePageCalc = true;

	public void setDonePageCalc(boolean value) {
		donePageCalc = value;
	}
	
	public boolean getDonePageCalc() {
		return donePageCalc;
	}
	
	/**
	 * Set as a pair by handlePageFling and read by onScrollChanged only when the current page is
	 * the last page or 0.
	 */
	private boolean goingForward;
	private boolean goingBackward;
	
	/**
	 * Set true at the start of each fling and cleared when scrollTo accepts a page-aligned
	 * position.
	 */
	private boolean flingPending;

	/**
	 * True only from a fling until the next onDown, onShowPress, onLongPress or onSingleTapUp;
	 * while it is false onScrollChanged does no snapping at all.
	 */
	private boolean isOnFling;
	@Override
	public void scrollBy(int x, int y)
	{
		System.out.println("scrollBy x " + x);
		System.out.println("scrollBy y " + y);
		
		// Only moves that are whole multiples of the display width go through. Worked example:
		// with width 1080, 2160 and 0 pass, while 500 is ignored. A width of 0 makes the int
		// remainder throw ArithmeticException.
		if (x % delegate.getDisplayWidth() == 0)
		{
			super.scrollBy(x, y);
		}// if
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		// Runs after each scroll change; during a fling, and while no chapter is loading, it keeps
		// the offset on a page boundary, otherwise it only logs.
		System.out.println("onScrollChanged l: " + l + ", t: " + t  + ", oldl: " + oldl + ", oldt: " + oldt);
		
		System.out.println("delegate.getDisplayWidth()+ " + delegate.getDisplayWidth());
		
		if (!isOnFling)
		{
			System.out.println("not isOnFling");
		}
		else if (!loadingNewChapter)
		{
		
			// Reaching offset 0 while the current page is not 1 sends the view back to the old
			// offset, which scrollTo accepts only if that offset is page-aligned.
			if ((l == 0) && (this.getCurrentPage() != 1))
			{
				System.out.println("entered first if");
				scrollTo(oldl, oldt);
			}// if
		
			// An offset on a page boundary is passed to the superclass unchanged; any other offset
			// is pulled back to a page start below.
			if ((l) % delegate.getDisplayWidth() == 0)
			{
				System.out.println("entered second if");
				super.onScrollChanged(l, t, oldl, oldt);
			}// if
			else 
			{
				System.out.println("scrollChanged this.getCurrentPage(): " + this.getCurrentPage());
				System.out.println("scrollChanged this.getPageCount(): " + this.getPageCount());
				// On the last page, a forward fling snaps to the start of that page once the page
				// count is known, and returns to the old offset while donePageCalc is still false;
				// a backward fling always snaps to the page start.
				if (this.getCurrentPage() == this.getPageCount())
				{
					if (goingForward)
					{
						System.out.println("goingForward1");
						if (donePageCalc)
						{
							System.out.println("goingBackward1");
							int newL = delegate.getDisplayWidth() * (this.getCurrentPage() - 1);
							System.out.println("newL " + newL);
							scrollTo(newL, oldt);
						}// if
						else 
						{
							System.out.println("not donePageCalc");
							
							scrollTo(oldl, oldt);
						}// else
					}// if goingForward
					else 
					{
						System.out.println("goingBackward1");
						int newL = delegate.getDisplayWidth() * (this.getCurrentPage() - 1);
						System.out.println("newL " + newL);
						scrollTo(newL, oldt);
					}// else goingBackward
				}// if currentpage = pagecount
				else if (this.getCurrentPage() == 0)
				{
					if (goingBackward)
					{
						if (donePageCalc)
						{
							scrollTo(delegate.getDisplayWidth() * this.getPageCount(), oldt);
						}// if
						else 
						{
							scrollTo(oldl, oldt);
						}// else
					}//if
					else 
					{
						System.out.println("goingForward");
						int newL = delegate.getDisplayWidth() * (this.getCurrentPage() - 1);
						System.out.println("newL " + newL);
						scrollTo(newL, oldt);
					}// if
				}// else currentPage = 0
				else 
				{
					System.out.println("donePageCalc");
					System.out.println("last else");
					// Worked example: width 1080 on page 3 gives newL = 1080 * 2 = 2160, the left
					// edge of the third page.
					int newL = delegate.getDisplayWidth() * (this.getCurrentPage() - 1);
					System.out.println("newL " + newL);
					scrollTo(newL, oldt);
				}// else last
			}// end else	
		}// if not loading a new chapter
	}
	
	// only scrolls to whole page positions
	@Override
	public void scrollTo(int x, int y)
	{
		System.out.println("called scrollTo x " + x);
		System.out.println("called scrollTo y " + y);
		
		// Negative multiples pass as well, since -1080 % 1080 is 0; a rejected call leaves both
		// the position and flingPending unchanged.
		if ((x % delegate.getDisplayWidth() == 0)){
			flingPending = false;
			System.out.println("x % width is == 0 ");
			super.scrollTo(x,y);
		}// if
	}//scrollTo
	
		@Override
		public boolean onDown(MotionEvent e) {

			// Every touch-down reads the page selection again, so selectedText2 follows the page
			// even when no menu is open.
			this.evaluateJavascript("(function(){return window.getSelection().toString()})()", 
				     new ValueCallback<String>() {
				          @Override
				          public void onReceiveValue(String value) {
				              String result = textOf(value);
				              System.out.println("selection: " + result);
				              selectedText2 = result;
				          }
			      });
			isOnFling = false;
			System.out.println("gesture listener onDown");
			System.out.println("gesture listener e " + e.toString());
			System.out.println("gesture listener e action " + e.getAction());
			System.out.println("gesture listener e describe " + e.describeContents());

			// Returning false reports the down event as unhandled; onShowPress, onLongPress,
			// onSingleTapUp and onFling still come from the detector for the same gesture.
			return false;
		}//onDown
		/**
		 * Only the start and end x decide the direction, and the velocity arguments are not used,
		 * so a difference of a single pixel is enough. Equal x values take the second branch, the
		 * same as a swipe toward the right. It always returns true.
		 */
		public boolean handlePageFling(float e1X,float e2X,float velocityX,float velocityY)
		{
			System.out.println("onFling: ");
			
			flingPending = true ;
			
			isOnFling = true;
			Log.v("shushu", "" + Math.abs(e2X - e1X));
			
			previousPage = this.getCurrentPage();
		
				if (e1X > e2X) 
				{
				if (!this.getBookLanguage())
				{
					goingForward = false;
					goingBackward = true;
					// The pages-read counter is changed before the first-page test below, so it
					// changes even when the fling cannot go back any further.
					delegate.decrementPagesRead();
					System.out.println("getCurrentPage(): " + getCurrentPage());
					//if not after cover
					if (!((this.getCurrentSpineIndex() == 0) && (this.getCurrentPage() == 1))) 
					{
						if (this.getCurrentPage() > 1)
						{
							delegate.showWebView();
							
							// The page is clamped to the page count before stepping back. Worked
							// example: pageCount 4 and currentPage 6 becomes 4 and then 3, with
							// two notifications to the delegate.
							if (this.getCurrentPage() > this.getPageCount())
							{
								this.setCurrentPage(this.getPageCount());
							}// if
							
							this.setCurrentPage(this.getCurrentPage() - 1);
							System.out.println("main target hit");
							delegate.onPageChanged(this.getCurrentPage());
						}//if more than one page for chapter
						else if (this.getCurrentPage() < 2)
						{
							// From page 1 or 0 the view is hidden and the previous spine item is
							// loaded; donePageCalc stays false and loadingNewChapter stays true
							// until the new chapter's page count arrives and
							// setLoadingNewChap(false) is called.
							delegate.hideWebView();
							setPreviousCh(true);
							setDonePageCalc(false);
							
							this.setCurrentSpineIndex(this.getCurrentSpineIndex() - 1);
							System.out.println("main target hit");
							delegate.loadSpineItemAtIndex(this.getCurrentSpineIndex());
							loadingNewChapter = true;
						}//else if the first page 
					}// if not after cover
				}// if not book language
				else 
				{
					delegate.incrementPagesRead();
					
					goingForward = true;
					goingBackward = false;
					
					// Nothing moves on the last page of the last spine item; only the pages-read
					// counter and the direction flags change.
					if (!((this.getCurrentSpineIndex() == delegate.getSpineList().getCount() - 1)  && (this.getCurrentPage() >= this.getPageCount())))
					{
						delegate.showWebView();
						
						if (this.getCurrentPage() < this.getPageCount())
						{
							this.setCurrentPage(this.getCurrentPage() + 1);
							System.out.println("main target hit");
							delegate.onPageChanged(this.getCurrentPage());
						}// if not the last page
						else if (this.getCurrentPage() >= this.getPageCount())
						{
							delegate.hideWebView();
							setDonePageCalc(false);
							// In this branch the page becomes 0 before the next spine item loads,
							// while the matching branch for bookLanguage false sets it to 1;
							// onScrollChanged treats page 0 as its own case.
							this.setCurrentPage(0);
							this.setCurrentSpineIndex(this.getCurrentSpineIndex() + 1);
							System.out.println("main target hit");
							delegate.loadSpineItemAtIndex(this.getCurrentSpineIndex());
							loadingNewChapter = true;
						}// else if the last page in the chapter
					}// if not at the end of the book
				}// else book language 
				}//if e1X > e2X 
				else
				{
				System.out.println("where i'm currently working");
				if (!this.getBookLanguage())
				{
					goingForward = true;
					goingBackward = false;
					
					delegate.incrementPagesRead();
					
					System.out.println("where i'm currently working inside");
					// Same end-of-book test as in the other direction: last spine index and
					// current page at or past the page count.
					if (!((this.getCurrentSpineIndex() == delegate.getSpineList().getCount() - 1) && (this.getCurrentPage() >= this.getPageCount())))
					{
						//this if means there are more pages to load from the current chapter 
						if (this.getCurrentPage() < this.getPageCount())
						{
							delegate.showWebView();
							
							System.out.println("inside second if");
							
							this.setCurrentPage(this.getCurrentPage() + 1);
							System.out.println("main target hit");
							delegate.onPageChanged(this.getCurrentPage());
						}// if
						//this else if means that this is the last page from the current chapter , so we need to go to the next chapter
						else if (this.getCurrentPage() >= this.getPageCount())
						{
							delegate.hideWebView();
							System.out.println("inside second else");
							setDonePageCalc(false);
							this.setCurrentSpineIndex(this.getCurrentSpineIndex() + 1);
							this.setCurrentPage(1);
							
							System.out.println("main target hit");
							delegate.loadSpineItemAtIndex(this.getCurrentSpineIndex());
							loadingNewChapter = true;
						}// else if
					}// this if  means that we didn't get to the end of the book
				}// if book language isn't Arabic
				else 
				{
					delegate.decrementPagesRead();
					
					goingForward = false;
					goingBackward = true;
					
					//if not at the first page of the book
					if (!((this.getCurrentSpineIndex() == 0) && (this.getCurrentPage() == 1)))
					{
						//this if means there are more pages to load from the current chapter 
						if (this.getCurrentPage() > 1)
						{
							delegate.showWebView();
							
							this.setCurrentPage(this.getCurrentPage() - 1);
							System.out.println("main target hit");
							delegate.onPageChanged(this.getCurrentPage());
						}// if
						//this else if means that this is the first page of the current chapter , so we need to go to the previous chapter
						else if (this.getCurrentPage() == 1)
						{
							// Moving back from page 1 leaves currentPage unchanged here;
							// previousCh set to true is what records, for the delegate, that the
							// move went to the preceding chapter.
							delegate.hideWebView();	
							
							setDonePageCalc(false);
							setPreviousCh(true);
							this.setCurrentSpineIndex(this.getCurrentSpineIndex() - 1);
							
							System.out.println("main target hit");
							delegate.loadSpineItemAtIndex(this.getCurrentSpineIndex());
							loadingNewChapter = true;
						}// else if
					}// if not at the first page
				}// else Arabic else
				}//if e1X < e2X
			return true;
		}
		public boolean getIsHyperLink()
		{
			return isHyperLink;
		}// getIsHyperLink
		public void setIsHyperLink(boolean isInHyperLink)
		{
			isHyperLink = isInHyperLink;
		}// setIsHyperLink
	
		private boolean isHyperLink;
		String bgColor = "white";
		private boolean longPress = false;

		public void setBgColor(String bgColorInput)
		{
			bgColor = bgColorInput;
		}// setBgColor
		
		private boolean selectionMode = false;
		float flingX;
		MotionEvent flingEvent;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			System.out.println("gesture listener onFling");
			System.out.println("gesture listener e1 " + e1.toString() + " e2 " + e2.toString() + " velocity " + velocityX);
			System.out.println("gesture listener e1 action " + e1.getAction());
			
			flingX = e1.getX();
			flingEvent = e2;
			
			// Only the x coordinates reach the page logic, and the velocities are replaced by 0;
			// the method returns false even after a page has turned.
			handlePageFling(flingX,flingEvent.getX(),0,0);
			
			return false;
		}// onFling
		@Override
		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void onLongPress(MotionEvent e) 
		{
			isOnFling = false;
			longPressed = true;
			System.out.println("onLongClick");
			
			evaluateJavascript("(function(){return window.getSelection().toString()})()", 
				     new ValueCallback<String>() {
				          @Override
				          public void onReceiveValue(String value) {
				              String result = textOf(value);
				              selectedText2 = result;
				              System.out.println("4321selected: " + result);
				          }
			      });
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return false;
		}// onScroll
		@Override
		public void onShowPress(MotionEvent e) 
		{
			System.out.println("gesture listener onShowPress");
			
			isOnFling = false;
			
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			System.out.println("currentapiVersion: " + currentapiVersion);
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				System.out.println("greater then froyo");
				
				// The density divisions in the numerator and the denominator cancel, so xPoint is
				// e.getX() divided by getScale(). Worked example: x 600 with a scale of 2.0 gives
				// 300, on any screen density.
				float xPoint = getDensityIndependentValue(e.getX(),viewContext)/(getDensityIndependentValue(this.getScale(), this.getContext()));
				float yPoint = getDensityIndependentValue(e.getY(),viewContext)/(getDensityIndependentValue(this.getScale(), this.getContext()));

				System.out.println("onTouch ACTION_DOWN xPoint: " + xPoint);
				System.out.println("currentPage: " + currentPage);
	            System.out.println("delegate.getDisplayWidth() : " + delegate.getDisplayWidth());
	            System.out.println("mSelection: " + selectionMode);
	            
	            System.out.println("print out");
	            
				// %f writes six decimals, e.g. 300.000000, and String.format uses the default
				// locale, which decides which digit and separator characters appear in the URL.
				String url = String.format("javascript:android.selection.startTouch(%f, %f);", Float.valueOf(xPoint), Float.valueOf(yPoint));
				touchX = xPoint;
				touchY = yPoint;
				
				this.requestLayout();
				
				// the formatted numbers may use Arabic digits
				String startTouchUrl = convertDigits(url);
				System.out.println("startTouchUrl: " + startTouchUrl);
				
				// Loading a javascript: URL runs the script in the page that is currently loaded
				// instead of navigating away from it.
				this.loadUrl(startTouchUrl);
			}
		}// onShowPress
		/**
		 * Flings that load another spine item set the flag to true; until a caller passes false
		 * here, onScrollChanged skips all page snapping.
		 */
		public void setLoadingNewChap(boolean input)
		{
			loadingNewChapter = input;
		}
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{	
		// A single tap ends any long-press state and any fling state, so the next ACTION_UP does
		// not open the menu and onTouchEvent passes events to the WebView again.
		longPressed = false;
		isOnFling = false;
		System.out.println("gesture listener onSingleTapUp");
		touchCount = 0;
		
		if (!tapDisabled)
		{
			if (toolbarVisible == false)
			{
				delegate.showControls();
				
				toolbarVisible = true;
			}// if
			else 
			{
				delegate.hideControls();
				
				toolbarVisible = false;
			}// else 
		}// if
		
		return false;
	}
	public boolean getBookLanguage()
	{
		return bookLanguage;
	}// getBookLanguage
	public void setBookLanguage(boolean inBookLanguage)
	{
		bookLanguage = inBookLanguage;
	}// setBookLanguage
	
	/**
	 * Shared selection, null until first assigned. It is written by the evaluateJavascript
	 * callbacks, the bridge's myselectedWord and onDismiss, and replaced by its reshaped form in
	 * the quote action.
	 */
	public String selectedText2;
	
	@Override
	public void onWillShow(Popover popover)
	{
		System.out.println("popoverViewWillShow");
	}
	
	@Override
	public void onDidShow(Popover popover)
	{
		System.out.println("popoverViewDidShow");
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.print("on touch event " + event.toString());
		boolean result;
		// While a long press or selection mode is active, events are consumed without the
		// WebView's own touch handling, so the page neither scrolls nor runs its native selection
		// during that time.
		if ((longPressed == true) || (selectionMode == true))
		{
			System.out.println("is long touch don't call super");
			result = true ;
		}// if 
		else 
		{
			System.out.println("not long press");
			result = super.onTouchEvent(event);
		}// else 
		
	    return result;
	}
	/**
	 * Builds four variants of the search text, namely the text itself, the text with its first
	 * letter shifted by nextLetter, with its last letter shifted by shiftLetter, and with both,
	 * and passes them to the page's highlight function. replace(char, char) changes every
	 * occurrence of that character, so "abca" with the first letter moved up by one becomes
	 * "bbcb". Empty text makes charAt(0) throw.
	 */
	public void highlightSearchText(String highingString)
	{
		System.out.println("will load javascript for search highlight");
		
		char myLetter1 = highingString.charAt(0);
		
		char myNewletter = nextLetter(myLetter1);
		
		String value1 = highingString.replace(myLetter1,myNewletter);
		
		char lastLetter = highingString.charAt(highingString.length() - 1);
		
		char lastNewLetter = shiftLetter(lastLetter);
		
		String value2 = highingString.replace(lastLetter,lastNewLetter);
		
		System.out.println("value2: " + value2);
		
		String loadUrlStr = "javascript:window.MyApp_HighlightAllOccurencesOfStrings("
	            + "'" + escapeForJavascript(highingString) + "', "
	            + "'" + escapeForJavascript(value1) + "', "
	            + "'" + escapeForJavascript(value2) + "', "
	            + "'" + escapeForJavascript(highingString.replace(lastLetter, lastNewLetter).replace(myLetter1, myNewletter)) + "'"
	            + ");";
		this.loadUrl(loadUrlStr);
		
		this.loadUrl("javascript:window.HTMLOUT.showHTML(123456789);");
	}// highlightSearchText
	private String escapeForJavascript(String value)
	{
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks
		// afterwards are not doubled again. Worked example: it's becomes it\'s and a\b becomes
		// a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	/**
	 * Reads the chapter file for the given spine index and returns the four-digit number that
	 * follows the last "realpage" marker before the first match of the selection. Worked example:
	 * a match preceded by "realpage0042" returns 42. Only IOException and
	 * StringIndexOutOfBoundsException are caught, and both end in -1.
	 */
	public int getRealPage(String selectedText2, int currentChapter)
	{
		System.out.println("getRealPage");
		
		ShelfEntry shelfEntry = delegate.getBookContents();
         // The spine, manifest and book path are kept in fields; they are replaced on every call.
         bookSpine = shelfEntry.getSpine();
         System.out.println("bookSpine: " + bookSpine);
         manifest = shelfEntry.getManifest();
         bookPath = shelfEntry.getPath();
         
        try
        {
         SpineItem spItem = bookSpine.getItem(currentChapter);
         System.out.println("got spItem");
         ManifestItem manItem = manifest.getItemById(spItem.getIdRef());
         System.out.println("got manItem");
         String path = bookPath+"/"+manItem.getHref();
         File file = new File(path);
         
         BufferedReader br = new BufferedReader(new FileReader(file));
         String body = "";
         
         String line1 = "";
         // readLine strips line terminators, so the lines are joined with no separator between
         // them and the carriage return and newline checks below only print messages.
         while ((line1 = br.readLine()) != null)
         {
        	 body += line1;
         }// while
         
         if (body.contains("\r"))
         {
        	 System.out.println("body contains carriage return");
         }// if
         if (body.contains("\n"))
         {
        	 System.out.println("body contains new Line");
         }// if
	     // Quotes, the &quot; entity, parentheses and line breaks become spaces, and a set of
	     // marks is removed, in both the selection and the body, so a selection still matches text
	     // whose markup or marks differ.
	     String selectedTextClean = selectedText2.replaceAll("\"", " ");
	     selectedTextClean = selectedTextClean.replaceAll("&quot;", " ");
	     selectedTextClean = selectedTextClean.replaceAll("\\(", " ");
	     selectedTextClean = selectedTextClean.replaceAll("\\)", " ");
	     selectedTextClean = selectedTextClean.replaceAll("\r", " ");
	     selectedTextClean = selectedTextClean.replaceAll("\n", " ");
	     selectedTextClean = selectedTextClean.replaceAll("\u064e", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u064b", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u0650", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u064d", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u064f", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u064c", "");
	     selectedTextClean = selectedTextClean.replaceAll("\u0652", "");
	     
	     selectedTextClean = selectedTextClean.replaceAll("\u0623", "\u0627");
	     selectedTextClean = selectedTextClean.replaceAll("\u0625", "\u0627");
	     selectedTextClean = selectedTextClean.replaceAll("\u0623", "\u0627");
	     
	     selectedTextClean = selectedTextClean.replaceAll("\u0622", "\u0627");
	     selectedTextClean = selectedTextClean.replaceAll("\u0651", "");
	     
	     body = body.replaceAll("\"", " ");
	     body = body.replaceAll("&quot;", " ");
	     body = body.replaceAll("\\(", " ");
	     body = body.replaceAll("\\)", " ");
	     body = body.replaceAll("\r", " ");
	     body = body.replaceAll("\n", " ");
	     body = body.replaceAll("\u064e", "");
	     body = body.replaceAll("\u064b", "");
	     body = body.replaceAll("\u0650", "");
	     body = body.replaceAll("\u064d", "");
	     body = body.replaceAll("\u064f", "");
	     body = body.replaceAll("\u064c", "");
	     body = body.replaceAll("\u0652", "");
	     body = body.replaceAll("\u0623", "\u0627");
	     
	     body = body.replaceAll("\u0625", "\u0627");
	     body = body.replaceAll("\u0623", "\u0627");
	     
	     body = body.replaceAll("\u0622", "\u0627");
	     body = body.replaceAll("\u0651", "");
	     
	     System.out.println("selected string: " + selectedTextClean);
	     
	     selectedTextClean = normalizeLetters(selectedTextClean);
         
         if (body.contains(selectedTextClean))
         {
        	 System.out.println("does contain selection1");
        	 String beforeSearch = body.substring(0, body.indexOf(selectedTextClean));
        	 // With no "realpage" marker before the match, lastIndexOf returns -1 and
        	 // substring(-1) throws StringIndexOutOfBoundsException, which the catch turns into
        	 // -1.
        	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
        	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
        	 System.out.println("realpage " + realPage);
        	 return realPage;
         }// if
         else if (countSpaces(selectedTextClean) > 4)
         {
        	 if (selectedTextClean.length() > 15)
        	 {	            	 
        		 String str1 = selectedTextClean.substring(0, 15);
        		 String str2 =  selectedTextClean.substring(15);
	            	 if (body.contains(str1))
		        	 {
		        		 System.out.println("does contain selection2");
		            	 String beforeSearch = body.substring(0, body.indexOf(str1));
		            	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
		            	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
		            	 System.out.println("realpage " + realPage);
		            	 return realPage;
		        	 }// if
	            	 else
	            	 {
	            		 int numberOfSpaces = countSpaces(str1);
	            		 for (int i = 1; i <=numberOfSpaces; i++)
	            		 {
		            	 String textString1 = replaceOccurence(str1,  " ", i);
		            	 System.out.println("textString1: " + textString1);
		            	 if (body.contains(textString1))
			        	 {
			        		 System.out.println("does contain selection");
			            	 String beforeSearch = body.substring(0, body.indexOf(textString1));
			            	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
			            	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
			            	 System.out.println("realpage " + realPage);
			            	 return realPage;
		        	 }// if
	            		 }// for
	            		 if (body.contains(str2))
			        	 {
			        		 System.out.println("does contain selection2");
			            	 String beforeSearch = body.substring(0, body.indexOf(str2));
			            	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
			            	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
			            	 System.out.println("realpage " + realPage);
			            	 return realPage;
			        	 }// if
	            		 if (selectedTextClean.length() > 30)
	              	 	{	            	 
	              		 String str3 = selectedTextClean.substring(30);
	              		 if (body.contains(str3))
				        	 {
				        		 System.out.println("does contain selection2");
				            	 String beforeSearch = body.substring(0, body.indexOf(str3));
				            	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
				            	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
				            	 System.out.println("realpage " + realPage);
				            	 return realPage;
				        	 }// if
	             	 	}// if
	            		 System.out.println("done for loop 1");
	            	 }// else
        	 }// if 
         }// if
         else 
         {
        	 // Short selections are retried with one space removed at a time, first the first
        	 // space, then the second, and so on.
        	 int numberOfSpaces = countSpaces(selectedTextClean);
    		 for (int i = 1; i <=numberOfSpaces; i++)
    		 {
	            	 String textString1 = replaceOccurence(selectedTextClean,  " ", i);
	            	 if (body.contains(textString1))
		        	 {
		        		 System.out.println("does contain selection");
		            	 String beforeSearch = body.substring(0, body.indexOf(textString1));
		            	 String realPage1 = beforeSearch.substring(beforeSearch.lastIndexOf("realpage"));
		            	 int realPage =  Integer.parseInt((String) realPage1.subSequence(8, 12));
		            	 System.out.println("realpage " + realPage);
		            	 return realPage;
		        	 }// if  
    		 }// for 
    		 System.out.println("done for loop ");
         }// else
        }// try
		catch (IOException | StringIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();	
		}//catch
         
		System.out.println("not found return -1");
        return -1;
	}// getRealPage
	/**
	 * Returns mainstring with the occurence-th copy of a one-character toBeReplaced removed; each
	 * pass cuts from the original string at the tracked position. Worked example: "a b c" with
	 * occurrence 2 gives "a bc", and occurrence 0 returns the input unchanged. The text must
	 * contain toBeReplaced, or substring(0, -1) throws.
	 */
	public String replaceOccurence(String mainstring, String toBeReplaced, int occurence)
	{
		String result = mainstring;
		String temp = mainstring;
		int location = temp.indexOf(toBeReplaced);
		System.out.println("result: " + result + ", temp: " + temp + ", location: " + location);

		for (int i = 1; i <= occurence; i++)
		{
			result = temp.substring(0, location) + temp.substring(location+1);
			
			String stripped = result;
			while (!(stripped.indexOf(" ") >= location) && stripped.contains(" "))
			{
				stripped = stripped.replaceFirst(" ", "");
			}// while
			System.out.println("result: " + result );
			location = stripped.indexOf(toBeReplaced) + i;
		}// for
		
		System.out.println("done for loop  replaceOccurence");
		return result;
	}//replaceOccurence
	/**
	 * Counts plain space characters by removing them one at a time. Worked example: "a b  c" gives
	 * 3; tabs and other whitespace are not counted.
	 */
	public int countSpaces(String selectedTextClean)
	{
		int spaceNumber = 0;
		while (selectedTextClean.contains(" "))
		{
			selectedTextClean = selectedTextClean.replaceFirst(" ", "");
			spaceNumber++;
		}// while
		return spaceNumber;
	}// countSpaces
	@Override
	public void computeScroll() 
	{
		// intentionally does not call super.computeScroll()
	}
	/**
	 * Codes inside the listed ranges come back unchanged; any other code is raised by two. Worked
	 * example: 'a' (97) becomes 'c' (99), while 65152 stays 65152.
	 */
	public char shiftLetter( char myLetter1) {
		System.out.println("myLetter: " + myLetter1);
		char myNewletter;
		int myLetter = (int) myLetter1;
		if (((myLetter >= 65152) && (myLetter <= 65160)) || 
				(myLetter == 65171) || (myLetter == 65172) ||
					(myLetter >= 65193) && (myLetter <= 65200) ||
					(myLetter >= 65269) && (myLetter <= 65276))
		{
			myNewletter = (char) (myLetter);
		}// if isolated and final
		else 
		{
			myNewletter = (char) (myLetter+=2);
			System.out.println("new letter: " + myNewletter);
		}// else
		return myNewletter;
    }// shiftLetter
	/**
	 * Maps Arabic presentation forms back to the base letters.
	 */
	public String normalizeLetters(String str) 
	{
		// Each character is compared with the base letter, and the result is its code difference;
		// a matched offset is replaced by a base letter, one group becomes two characters, a range
		// of offsets is dropped, and everything else is copied. The output can therefore be longer
		// or shorter than the input.
		int len = str.length();
		System.out.println("str: " + str);
		String newStr = "";
		for (int i = 1; i <= len; i ++)
		{
			String currentLetter = str.substring(i-1, i);
			System.out.print("currentLetter: " + currentLetter + " " + currentLetter.compareTo("\u0627"));
			if (currentLetter.compareTo("\u0627") > 5 && currentLetter.compareTo("\u0627") < 7)
			{
				System.out.print("we have hamza: " + currentLetter.compareTo("\u0627"));
			}// if 
			if (currentLetter.compareTo("\u0627") == 63590
			|| currentLetter.compareTo("\u0627") == 63591
			|| currentLetter.compareTo("\u0627") == 63580
			|| currentLetter.compareTo("\u0627") == 63581
			|| currentLetter.compareTo("\u0627") == 63584
			|| currentLetter.compareTo("\u0627") == 63585
			|| currentLetter.compareTo("\u0627") == 63578)
			{
				newStr += "\u0627";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63593
			|| currentLetter.compareTo("\u0627") == 63592
			|| currentLetter.compareTo("\u0627") == 63594
			|| currentLetter.compareTo("\u0627") == 63595)
			{
				newStr += "\u0628";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63598
			|| currentLetter.compareTo("\u0627") == 63599
			|| currentLetter.compareTo("\u0627") == 63600
			|| currentLetter.compareTo("\u0627") == 63601)
			{
				newStr += "\u062a";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63597
			|| currentLetter.compareTo("\u0627") == 63596)
			{
				newStr += "\u0629";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63602
			|| currentLetter.compareTo("\u0627") == 63603
			|| currentLetter.compareTo("\u0627") == 63604
			|| currentLetter.compareTo("\u0627") == 63605)
			{
				newStr += "\u062b";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63606
			|| currentLetter.compareTo("\u0627") == 63607
			|| currentLetter.compareTo("\u0627") == 63608
			|| currentLetter.compareTo("\u0627") == 63609)
			{
				newStr += "\u062c";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63610
			|| currentLetter.compareTo("\u0627") == 63611
			|| currentLetter.compareTo("\u0627") == 63612
			|| currentLetter.compareTo("\u0627") == 63613)
			{
				newStr += "\u062d";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63614
			|| currentLetter.compareTo("\u0627") == 63615
			|| currentLetter.compareTo("\u0627") == 63616
			|| currentLetter.compareTo("\u0627") == 63617)
			{
				newStr += "\u062e";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63618
			|| currentLetter.compareTo("\u0627") == 63619)
			{
				newStr += "\u062f";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63620
			|| currentLetter.compareTo("\u0627") == 63621)
			{
				newStr += "\u0630";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63622
			|| currentLetter.compareTo("\u0627") == 63623)
			{
				System.out.println("contains r");
				newStr += "\u0631";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63624
			|| currentLetter.compareTo("\u0627") == 63625)
			{
				newStr += "\u0632";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63626
			|| currentLetter.compareTo("\u0627") == 63627
			|| currentLetter.compareTo("\u0627") == 63628
			|| currentLetter.compareTo("\u0627") == 63629)
			{
				newStr += "\u0633";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63630
			|| currentLetter.compareTo("\u0627") == 63631
			|| currentLetter.compareTo("\u0627") == 63632
			|| currentLetter.compareTo("\u0627") == 63633)
			{
				newStr += "\u0634";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63634
			|| currentLetter.compareTo("\u0627") == 63635
			|| currentLetter.compareTo("\u0627") == 63636
			|| currentLetter.compareTo("\u0627") == 63637)
			{
				newStr += "\u0635";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63638
			|| currentLetter.compareTo("\u0627") == 63639
			|| currentLetter.compareTo("\u0627") == 63640
			|| currentLetter.compareTo("\u0627") == 63641)
			{
				newStr += "\u0636";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63642
			|| currentLetter.compareTo("\u0627") == 63643
			|| currentLetter.compareTo("\u0627") == 63644
			|| currentLetter.compareTo("\u0627") == 63645)
			{
				newStr += "\u0637";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63646
			|| currentLetter.compareTo("\u0627") == 63647
			|| currentLetter.compareTo("\u0627") == 63648
			|| currentLetter.compareTo("\u0627") == 63649)
			{
				newStr += "\u0638";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63650
			|| currentLetter.compareTo("\u0627") == 63651
			|| currentLetter.compareTo("\u0627") == 63652
			|| currentLetter.compareTo("\u0627") == 63653)
			{
				newStr += "\u0639";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63654
			|| currentLetter.compareTo("\u0627") == 63655
			|| currentLetter.compareTo("\u0627") == 63656
			|| currentLetter.compareTo("\u0627") == 63657)
			{
				newStr += "\u063a";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63658
			|| currentLetter.compareTo("\u0627") == 63659
			|| currentLetter.compareTo("\u0627") == 63660
			|| currentLetter.compareTo("\u0627") == 63661)
			{
				newStr += "\u0641";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63662
			|| currentLetter.compareTo("\u0627") == 63663
			|| currentLetter.compareTo("\u0627") == 63664
			|| currentLetter.compareTo("\u0627") == 63665)
			{
				newStr += "\u0642";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63666
			|| currentLetter.compareTo("\u0627") == 63667
			|| currentLetter.compareTo("\u0627") == 63668
			|| currentLetter.compareTo("\u0627") == 63669)
			{
				newStr += "\u0643";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63670
			|| currentLetter.compareTo("\u0627") == 63671
			|| currentLetter.compareTo("\u0627") == 63672
			|| currentLetter.compareTo("\u0627") == 63673)
			{
				newStr += "\u0644";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63674
			|| currentLetter.compareTo("\u0627") == 63675
			|| currentLetter.compareTo("\u0627") == 63676
			|| currentLetter.compareTo("\u0627") == 63677)
			{
				newStr += "\u0645";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63678
			|| currentLetter.compareTo("\u0627") == 63679
			|| currentLetter.compareTo("\u0627") == 63680
			|| currentLetter.compareTo("\u0627") == 63681)
			{
				newStr += "\u0646";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63682
			|| currentLetter.compareTo("\u0627") == 63683
			|| currentLetter.compareTo("\u0627") == 63684
			|| currentLetter.compareTo("\u0627") == 63685)
			{
				newStr += "\u0647";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63686
			|| currentLetter.compareTo("\u0627") == 63687)
			{
				newStr += "\u0648";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63690
			|| currentLetter.compareTo("\u0627") == 63691
			|| currentLetter.compareTo("\u0627") == 63692
			|| currentLetter.compareTo("\u0627") == 63693)
			{
				newStr += "\u064a";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63688
			|| currentLetter.compareTo("\u0627") == 63689)
			{
				newStr += "\u0649";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63588
			|| currentLetter.compareTo("\u0627") == 63589
			|| currentLetter.compareTo("\u0627") == 63586
			|| currentLetter.compareTo("\u0627") == 63587)
			{
				newStr += "\u0626";
			}// if
			else if (currentLetter.compareTo("\u0627") == -6)
			{
				newStr += "\u0621";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63582
			|| currentLetter.compareTo("\u0627") == 63583)
			{
				newStr += "\u0624";
			}// if
			else if (currentLetter.compareTo("\u0627") == 63701
			|| currentLetter.compareTo("\u0627") == 63697
			|| currentLetter.compareTo("\u0627") == 63698
			|| currentLetter.compareTo("\u0627") == 63699
			|| currentLetter.compareTo("\u0627") == 63700
			|| currentLetter.compareTo("\u0627") == 63696
			|| currentLetter.compareTo("\u0627") == 63694
			|| currentLetter.compareTo("\u0627") == 63695)
			{
				newStr += "\u0644\u0627";
			}// if
			else if ((currentLetter.compareTo("\u0627") >= 63560) && (currentLetter.compareTo("\u0627") <= 63577) ||
					(currentLetter.compareTo("\u0627") == -1541 && currentLetter.compareTo("\u0627") == -1535))
			{
				// skipped
			}// 
			else 
			{
				newStr += currentLetter;
			}// else
		}// for
		
		System.out.println("/////////////////result: " + newStr);
		return newStr;
    }// normalizeLetters    
	public String convertDigits(String inString)
	{
		inString = inString.replaceAll("\u060c", ".");
		inString = inString.replaceAll("\u066b", ".");
		inString = inString.replaceAll("\u0660", "0");
		inString = inString.replaceAll("\u0661", "1");
		inString = inString.replaceAll("\u0662", "2");
		inString = inString.replaceAll("\u0663", "3");
		inString = inString.replaceAll("\u0664", "4");
		inString = inString.replaceAll("\u0665", "5");
		inString = inString.replaceAll("\u0666", "6");
		inString = inString.replaceAll("\u0667", "7");
		inString = inString.replaceAll("\u0668", "8");
		inString = inString.replaceAll("\u0669", "9");
		return inString;
	}// convertDigits
	/**
	 * whether the application language is Arabic, used for the selection menu labels
	 */
	private boolean applicationArabic;
	/**
	 * Set in initWebView to the constructor's context and used for popovers, alert dialogs, toasts
	 * and both dictionary helpers.
	 */
	Context popoverContext;
	public Popover popover;
	/**
	 * Filled by getRealPage from the delegate's book contents each time a quote needs a page
	 * number.
	 */
	String bookPath;
	BookSource bookSpine;
	BookManifest manifest;
	public boolean getApplicationLanguage()
	{
		return applicationArabic;
	}
	/**
	 * Read only when showContextMenu builds its labels, so the new value applies from the next
	 * menu on.
	 */
	public void setApplicationLanguage(boolean inApplicationArabic)
	{
		applicationArabic = inApplicationArabic;
	}

}//end of class newBTWebView
