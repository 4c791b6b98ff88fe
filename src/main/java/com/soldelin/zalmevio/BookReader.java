package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arabic.text.ArabicLetters;
import com.lanrito.androidwebviewselection.newBTWebView;
import com.soldelin.zalmevio.epub.BookManifest;
import com.soldelin.zalmevio.epub.BookModel;
import com.soldelin.zalmevio.epub.BookSource;
import com.soldelin.zalmevio.epub.BookUnzipper;
import com.soldelin.zalmevio.epub.ManifestItem;
import com.soldelin.zalmevio.epub.SpineItem;
import com.solbetor.DictionaryDatabaseHelper;
import com.solbetor.DictionaryEntry;
import com.zalmevio.webservice.DownloadProgressUpdater;
import com.zalmevio.webservice.ReviewSubmitter;
import android.icu.text.ArabicShaping;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.bradato.ui.view.Popover;

import io.fabric.sdk.android.Fabric;
import popover.delegate.ReaderDelegate;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BookReader extends Activity implements SeekBar.OnSeekBarChangeListener, ReaderDelegate, Refreshable, ReaderListener
{
	/**
	 * Note rows of the current book; onCreate creates the list and refresh clears and refills it
	 * from the notes table.
	 */
	public static ArrayList<Note> notes;
	
	/**
	 * Set to this activity at the start of onCreate; the static helpers and every DAO built here
	 * use it.
	 */
	private static Context appContext;
	
	/**
	 * Static so the static highlight helpers can send scripts to the page; assigned in onCreate
	 * from the layout.
	 */
	private static newBTWebView webView;
	
	/**
	 * The reading session taken from the application object in onCreate; its id keys every
	 * bookmark, note and highlight query.
	 */
	private static Book currentBook;
	
	private static Boolean bookLanguage;
	
	/**
	 * Read and written through getChapterTitle and setChapterTitle. The chapter loaders clear it
	 * first and then take the file's title only while it is still empty.
	 */
	private String chapterTitle;
	
	/**
	 * Set in onResume from the application's bookmark-selection flag; onPageFinished consumes it
	 * and jumps to bookmarkPage.
	 */
	private boolean bookmarkPending;
	
	/**
	 * Target page for a pending bookmark jump; onPageFinished clamps it to the chapter's page
	 * count.
	 */
	private int bookmarkPage;
	
	/**
	 * Set in onResume from the note-selection flag; onPageFinished consumes it and jumps to
	 * notePage.
	 */
	private boolean notePending;
	
	private int notePage;
	
	/**
	 * Set in onResume from the TOC-page flag; onPageFinished consumes it and jumps to tocPage.
	 */
	private boolean tocPending;
	
	private int tocPage;
	
	/**
	 * true until the load-all activity has reported the chapter lengths.
	 */
	private boolean needsLoad;
	
	/**
	 * Per-spine text lengths reported by the load-all activity, indexed by spine. It stays null
	 * until that result arrives, and the percentage mode of the seek bar and footer needs it.
	 */
	private int[] chapterLengths;
	
	private SeekBar seekBar;
	
	private TextView pageLabel;
	
	/**
	 * Sum of all chapter lengths from the load-all result; in percentage mode it is the seek bar
	 * maximum, and progress counts what is left, so position read = totalLength - progress.
	 */
	private int totalLength;
	
	/**
	 * Set when a seek lands in another chapter; onPageFinished then jumps to chapterPercent of the
	 * new chapter, and updatePageInPercentage keeps curRealPage while it is set.
	 */
	private boolean scrollToPending;
	
	/**
	 * False until the first onActivityResult; until then onPageChanged shows the raw web view page
	 * number instead of recomputing the printed page or percentage.
	 */
	private boolean loadingPages;
	
	/**
	 * True when the load-all result carries printed page numbers; it switches the seek bar, the
	 * drag label and the footer from percentages to printed pages.
	 */
	private boolean hasRealPages;
	
	/**
	 * Fraction from 0 to 1 of the way through the target chapter, set by onStopTrackingTouch and
	 * read by onPageFinished.
	 */
	private double chapterPercent;
	
	/**
	 * Printed page numbers per chapter parsed from the "realpage" extra; row i holds the pages of
	 * the (i + 1)-th '#' section.
	 */
	private int[][] realPageNumbers;
	
	/**
	 * Number of printed pages in each row of realPageNumbers.
	 */
	private int[] realPageCounts;
	
	/**
	 * Spine count of the book, set when the load-all activity starts; search and the footnote
	 * fallback read it.
	 */
	private int spineCount;
	
	/**
	 * Highest printed page parsed from the load-all result; in printed-page mode it is the seek
	 * bar maximum, so progress = lastRealPage - curRealPage.
	 */
	private int lastRealPage;
	
	/**
	 * Spine offset from the load-all result; updatePageInPercentage maps pages only for spines at
	 * or after it.
	 */
	private int addSpine;
	
	/**
	 * Printed page on screen, -1 at start meaning not known. Bookmark titles, new notes and
	 * getReadingPosition use it.
	 */
	private int curRealPage;
	
	/**
	 * Whether the night-mode script has been applied; the white and cream switches check it to
	 * decide between a day-mode script and a full reload.
	 */
	private boolean nightMode;
	
	private boolean controlsHidden;
	
	private boolean resumePending;
	
	/**
	 * Creation time in milliseconds; sendReadingStats turns the time since then into whole
	 * minutes.
	 */
	private long openTime;
	
	private String tweetText;
	
	private Menu optionsMenu;
	
	private boolean firstLoad;
	
	/**
	 * Start of the reading-timer interval in milliseconds; 0 means the timer was never started,
	 * which calculateTiming shows as zero times.
	 */
	private long timerStart;
	
	/**
	 * Whether the reading timer runs; the timer screens receive it as currentStatus 1 or 0.
	 */
	private boolean timerRunning;
	
	/**
	 * Pages turned since the timer was started or reset; decrementPagesRead keeps it from going
	 * below zero.
	 */
	private int pagesRead;
	
	/**
	 * One entry per spine that has printed pages, parsed from the "bookPages" extra; used to map
	 * web view pages to printed pages and seek positions to chapters.
	 */
	private BookPage[] bookPages;
	
	private boolean searchSelection;
	
	private TextView pageNumberText;
	
	private TextView chapterTitleText;
	
	private ImageButton bookmarkButton;
	
	private ImageButton noteButton;
	
	private ImageButton settingsButton;
	
	private ImageButton libraryButton;
	
	private ImageButton searchButton;
	
	private ImageButton tocButton;
	
	private ImageButton timerButton;
	
	private ImageButton reviewButton;
	
	private ProgressDialog waitDialog;
	
	private boolean dialogShown;
	
	/**
	 * Seek bar progress when the timer started; calculateTiming measures the distance read from
	 * it.
	 */
	private int seekInitial;
	
	/**
	 * Remaining-time text built by calculateTiming for the timer screen.
	 */
	private String remainingTimeText;
	
	/**
	 * Elapsed-time text built by calculateTiming for the timer screen.
	 */
	private String elapsedTimeText;
	
	/**
	 * Set when the book's url flag is "f"; such a book is locked to landscape and gets no book
	 * model from the parser.
	 */
	private boolean isLandscape;
	
	/**
	 * Set when the book's url flag is "p"; like the landscape case it gets no book model from the
	 * parser.
	 */
	private boolean isPortrait;
	
	private int loadCount;
	
	private long appStartTime;
	
	/**
	 * 0 white, 1 night, 2 cream; passed to the settings screen as the current background.
	 */
	private int backgroundMode;
	
	// bookmark rows held as BookmarksActivity builds them
	public ArrayList<SpineInfo> bookmarks;
	
	String baseUrl;
	
	/**
	 * Full HTML of the chapter last loaded, reused by the background switches to redraw the page.
	 */
	String templateHtml;
	
	String pendingHtml;
	
	private View rootView;
	
	/**
	 * Absolute path of the app's private files folder; the unzipped book lives below it.
	 */
	private String filesDir;
	
	/**
	 * Folder holding the unzipped book, handed to BookUnzipper.
	 */
	private String unzipDir;
	
	/**
	 * Folder of the book's content files; chapter paths and the written paging CSS files are built
	 * from it.
	 */
	private String contentPath;
	
	/**
	 * Reading order of the book; a spine index picks an item whose id is resolved through the
	 * manifest.
	 */
	private BookSource spineList;
	
	/**
	 * Maps spine item ids to file hrefs and back.
	 */
	private BookManifest manifest;
	
	/**
	 * Book model from the parser, set only for reflowable books; the TOC, search and load-all
	 * screens get it through the application object.
	 */
	private BookModel bookDataSource;
	
	/**
	 * Page width in pixels: screen width minus two margins. goToPage scrolls by whole multiples of
	 * it and the paging CSS uses it minus 100.
	 */
	private int displayWidth;
	
	/**
	 * Page height in pixels: screen height minus eight margins and the measured header and footer
	 * heights; written into the paging CSS.
	 */
	private int displayHeight;
	
	private boolean fontChanged;
	
	/**
	 * Set by the cream switch so the next onPageFinished keeps the current page instead of
	 * resetting it to 1.
	 */
	private boolean skipPageReset;
	
	/**
	 * Web view default font size; taken from the application object and replaced by 40 when that
	 * holds 0.
	 */
	private Integer fontSize;
	
	/**
	 * Brightness percent; taken from the application object and replaced by 50 when it is 0 or
	 * above 80.
	 */
	private float brightness;
	
	/**
	 * The text-selection action mode in progress, or null; onActionModeStarted fills its menu only
	 * while this is null.
	 */
	private ActionMode actionMode = null;
	
	/**
	 * Whether the page on screen has a bookmark; the bookmark button toggles on it, and refresh
	 * and onCurrentPageSet recompute it.
	 */
	public boolean bookmarkActive = false;
	
	/**
	 * Set by loadSpineItemAtIndex from restoreFirstHighlight; when true onPageFinished reapplies
	 * every stored highlight of the chapter.
	 */
	public boolean highlightOnLoad = false;
	
	/**
	 * Whether the page on screen has a note; the note button opens the existing note when true and
	 * a new-note editor otherwise.
	 */
	public boolean noteActive = false;
	
	/**
	 * Spine most recently requested through loadSpineItemAtIndex; a chapter built for an older
	 * request is dropped when its result reaches the UI thread.
	 */
	int spineIndex = 0;
	
	/**
	 * Dialog id for the font buttons dialog built in onCreateDialog.
	 */
	private static final int DIALOG_FONT_SIZE = 0;
	
	// used for dialog box. connection failure
	private static final int DIALOG_CONNECTION_FAILED = 1;
	
	// used for dialog box. connection failure
	private static final int DIALOG_CONNECTION_FAILE_ENG = 2;
	
	// used for dialog box. review failure
	private static final int DIALOG_ADD_REVIEW_FAILED = 3;
	
	// used for dialog box. review failure
	private static final int DIALOG_ADD_REVIEW_FAILED_ENG = 4;
	
	/*
	 * getting hash key
	 */
	private void printKeyHashes()
	{
		// For each signing signature of the package, logs the Base64 of its SHA digest. Every
		// failure is swallowed so onCreate goes on.
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures)
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | NullPointerException e)
		{}
	}
	
	private void sendReadingStats()
	{
		final int curPage;
		
		// Percentage read, sent with the reading time. Printed pages: curRealPage 50 of
		// lastRealPage 200 gives 25. Otherwise the seek bar is inverted: totalLength 1000 and
		// progress 750 give (1000 - 750) / 1000 * 100 = 25. With a zero divisor the float division
		// gives NaN, and the int cast turns that into 0.
		if (hasRealPages)
		{
			curPage = (int) ( ( (float) curRealPage / lastRealPage) * 100);
		}
		else
		{
			// The text read so far is where the inverted seek bar stands.
			curPage = (int) ( ( (float) (totalLength - seekBar.getProgress()) / totalLength) * 100);
		}
		
		// Whole minutes since the activity opened: the seconds are cut to an int first and then
		// divided by 60, so 239 s gives 3.
		int timeSpentReading = (int) ( (System.currentTimeMillis() - openTime) / 1000.0) / 60;
		
		// The request is built on the calling thread and sent on a new thread, since Android does
		// not allow network calls on the main thread. Send and response failures are only logged
		// or dropped; the user sees nothing.
		final DownloadProgressUpdater updateStat = new DownloadProgressUpdater(
							( (iKitabApp) getApplication()).getCurrentUser().getUserId(),
							currentBook.getIdAutoSub(), curPage, timeSpentReading);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					updateStat.send();
					updateStat.getResponse();
				}
				catch (UnknownHostException e)
				{}
				catch (SoapFault e)
				{
					System.out.println("SoapFault");
				}
				catch (XmlPullParserException e)
				{
					System.out.println("XmlPullParserException");
				}
				catch (IOException e)
				{}
			}
		}).start();
	}
	
	/**
	 * Copies the columnPaging.css asset into the book's content folder with its placeholders
	 * replaced: each "widthplaceholder" becomes displayWidth - 100 and each "heightplaceholder"
	 * becomes displayHeight, so a 700 by 1000 page area writes 600 and 1000. The file is rewritten
	 * on every call.
	 */
	private void setPagingDimensions()
	{
		String columnPagingCssArabic = contentPath + "/columnPaging.css";
		System.out.println("testWV.getCurrentSpineIndex(): " + webView.getCurrentSpineIndex());
		
		StringBuffer buf = new StringBuffer();
		
		try
		{
			InputStream is = this.getAssets().open("columnPaging.css");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String str = reader.readLine();
			
			String first, second;
			
			while (str != null)
			{
				first = (Integer.valueOf(displayWidth - (100))).toString();
				second = (Integer.valueOf(displayHeight)).toString();
				Log.i("setPagingDimensions 123", "w:" + first + " h:" + second);
				// Runs once per line of the asset; replaceAll treats the placeholder names as
				// patterns, and they hold no special characters.
				buf.append(str.replaceAll("widthplaceholder", first).replaceAll("heightplaceholder", second) + "\n");
				str = reader.readLine();
			}
			is.close();
			isr.close();
			reader.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The write runs even when reading failed, so the target file then holds whatever part was
		// read, possibly nothing.
		try
		{
			FileWriter fw = new FileWriter(columnPagingCssArabic);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(buf.toString());
			// Close the output stream
			bw.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * Same as setPagingDimensions but for the columnPaging1.css asset and file;
	 * loadSpineItemAtIndex calls it only for spine 0, the cover.
	 */
	private void setPagingDimensions2()
	{
		String columnPagingCssArabic1 = contentPath + "/columnPaging1.css";
		System.out.println("testWV.getCurrentSpineIndex(): " + webView.getCurrentSpineIndex());
		
		StringBuffer buf = new StringBuffer();
		
		try
		{
			InputStream is = this.getAssets().open("columnPaging1.css");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String str = reader.readLine();
			
			String first, second;
			
			while (str != null)
			{
				first = (Integer.valueOf(displayWidth - (100))).toString();
				second = (Integer.valueOf(displayHeight)).toString();
				Log.i("setPagingDimensions 123", "w:" + first + " h:" + second);
				buf.append(str.replaceAll("widthplaceholder", first).replaceAll("heightplaceholder", second) + "\n");
				str = reader.readLine();
			}
			is.close();
			isr.close();
			reader.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			FileWriter fw = new FileWriter(columnPagingCssArabic1);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(buf.toString());
			// Close the output stream
			bw.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	private void updatePageOffset()
	{
		// Hands the page's current horizontal scroll offset to the page-side HTMLOUT bridge after
		// a font change has reflowed the columns.
		webView.loadUrl("javascript:window.HTMLOUT.updatePage(window.pageXOffset);");
	}
	
	/**
	 * get a string of node children
	 * 
	 * @param node
	 *            Node to serialize
	 * @return string representation of node children
	 */
	public static String nodeChildrenToString(Node node)
	{
		// Serializes each child in turn and joins them with newlines; a node with no children
		// gives "", and a child that fails to serialize adds the text "null".
		NodeList childNodes = node.getChildNodes();
		String childContents = "";
		
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			childContents += nodeToString(childNodes.item(i)) + "\n";
		}
		
		return childContents;
	}
	
	public static Document parseDocument(File xmlFile)
	{
		// External general and parameter entities are switched off before parsing; if the parser
		// rejects either feature the error is ignored and parsing goes ahead.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{}
		// Returns null on any configuration, parse or read failure, so callers have to check for
		// it.
		try
		{
			DocumentBuilder db;
			db = documentBuilderFactory.newDocumentBuilder();
			Document doc = db.parse(xmlFile);
			return doc;
		}
		catch (ParserConfigurationException e)
		{}
		catch (SAXException e)
		{}
		catch (IOException e)
		{}
		
		return null;
	}
	
	/**
	 * 
	 * @param node
	 *            node to serialize
	 * @return string representation of selected node, or null on failure
	 */
	public static String nodeToString(Node node)
	{
		try
		{
			// Identity transform of the node with the XML declaration left out; any transform
			// failure returns null.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(sw));
			return sw.getBuffer().toString();
		}
		catch (TransformerConfigurationException e)
		{}
		catch (TransformerException e)
		{}
		return null;
	}
	
	/**
	 * 
	 * @param file2
	 *            the actual html file.
	 * @return the parsed document, or null on failure.
	 */
	public static org.jsoup.nodes.Document parseHtmlFile(File file2)
	{
		// Parses the file as UTF-8; a read failure leaves doc null, which is what the caller gets.
		org.jsoup.nodes.Document doc = null;
		try
		{
			doc = Jsoup.parse(file2, "UTF-8");
		}
		catch (IOException e)
		{}
		return doc;
	}
	
	/**
	 * 
	 * @param spineIndex
	 *            current spine index
	 * @return true if the spine has a stored highlight
	 */
	public static boolean restoreFirstHighlight(int spineIndex)
	{
		// Only the first stored row is reapplied here. The return value is true whenever the book
		// has any highlight row for this spine. loadSpineItemAtIndex calls this before it loads
		// the new chapter and keeps the result in highlightOnLoad, and onPageFinished later
		// reapplies every row.
		boolean hasHighlight = false;
		
		HighlightStore db = new HighlightStore(appContext);
		db.open();
		Cursor mcur = db.queryBySpine(spineIndex, currentBook.getId());
		
		if (mcur.getCount() > 0)
		{
			hasHighlight = true;
			mcur.moveToFirst();
			System.out.println("mcur hasnext");
			int oc_index_low = (int) mcur.getLong(mcur.getColumnIndex("node_num"));
			int color = (int) mcur.getLong(mcur.getColumnIndex("color"));
			int bookspineindex = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));
			System.out.println("spine from database: " + bookspineindex + " current spine " + spineIndex);
			String lowcontent = mcur.getString(mcur.getColumnIndex("highlight_content"));
			if (bookspineindex == spineIndex)
			{
				// The stored text is escaped before it goes inside the quoted script argument, so
				// a quote in it cannot end the string literal.
				webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('" + oc_index_low + "', '0', '" + color
									+ "', '" + escapeJsString(lowcontent) + "' )");
				// Asks the page to pass its markup back through the HTMLOUT bridge after the
				// highlight changed it.
				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
			}
		}
		
		mcur.close();
		db.close();
		
		return hasHighlight;
	}
	
	/**
	 * @param value
	 *            text to place inside a quoted javascript string literal
	 * @return the text with every character other than letters, digits and spaces written as a unicode escape
	 */
	private static String escapeJsString(String value)
	{
		// A null value becomes the word null; the callers wrap the result in quotes, so the page
		// then receives the text 'null'.
		if (value == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if (Character.isLetterOrDigit(ch) || ch == ' ')
			{
				sb.append(ch);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reapplies every stored highlight of the spine: one reHighlight script and one markup
	 * read-back per row. Called from onPageFinished once the new chapter has loaded.
	 */
	public static void restoreAllHighlights(int spineIndex)
	{
		HighlightStore db = new HighlightStore(appContext);
		db.open();
		Cursor mcur = db.queryBySpine(spineIndex, currentBook.getId());
		
		if (mcur.getCount() > 0)
		{
			mcur.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				
				int oc_index_low = (int) mcur.getLong(mcur.getColumnIndex("node_num"));
				int color = (int) mcur.getLong(mcur.getColumnIndex("color"));
				int bookspineindex = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));
				String lowcontent = mcur.getString(mcur.getColumnIndex("highlight_content"));
				if (bookspineindex == spineIndex)
				{
					webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('" + oc_index_low + "', '0', " + color
										+ ", '" + escapeJsString(lowcontent) + "' )");
					webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
				}
			}
			while (mcur.moveToNext());
		}
		
		mcur.close();
		
		db.close();
	}
	
	private void postTweet(String text)
	{
		// Opens the tweet composer with the given text; called from shareTweet after authorization
		// succeeds.
		new TweetComposer.Builder(this).text(text).show();
	}
	
	private void setFontSize(int fontsize)
	{
		// Changes the web view's default font size, which reflows the columns; the callers then
		// ask the page for a new page count.
		webView.getSettings().setDefaultFontSize(fontsize);
	}
	
	/**
	 * 
	 * @return the spine list object.
	 */
	@Override
	public BookSource getSpineList()
	{
		return spineList;
	}
	
	public String getChapterTitle()
	{
		return chapterTitle;
	}
	
	@Override
	public int getDisplayWidth()
	{
		return displayWidth;
	}
	
	@Override
	public void incrementPagesRead()
	{
		pagesRead++;
	}
	
	@Override
	public void decrementPagesRead()
	{
		// Never lets the counter go below zero; stepping back at zero restarts the timer interval
		// instead.
		if (pagesRead > 0)
		{
			pagesRead--;
		}
		else
		{
			resetTimerCounter();
		}
	}
	
	public String getFootnote(int spIndex, int footnoteNumber, int footValue)
	{
		// Returns the text of one footnote from the spine's chapter file, or "" when anything
		// fails. footValue 1 reads a div with id "ftnN"; any other value reads the text after the
		// link whose text is N. As side effects it resets the chapter title, clears
		// baseUrl-related fields and templateHtml, and rewrites the paging CSS file.
		System.out.println("getfootnote   run");
		// Cleared so the title check below takes the footnote file's title; the header label
		// changes with it.
		setChapterTitle("");
		
		SpineItem spItem = spineList.getItem(spIndex);
		String rootHref = spItem.getIdRef();
		
		ManifestItem manifestItem = manifest.getItemById(rootHref);
		
		String href = manifestItem.getHref();
		
		try
		{
			System.out.println("getfootnote   try");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Charset cs = Charset.forName("UTF-8");
			
			final OutputStreamWriter write = new OutputStreamWriter(out, cs);
			write.write(href);
		}
		catch (UnsupportedEncodingException ex)
		{
			System.out.println("getfootnote   catch1");
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			System.out.println("getfootnote   catch2");
		}
		
		// Absolute path of the chapter file that holds the footnote.
		String navPointPath = contentPath + "/" + manifestItem.getHref();
		
		System.out.println("getfootnote   NavigationPoint");
		
		// construct the URL:
		baseUrl = "file://" + navPointPath;
		
		// These fields are the ones the background switches reload, so after this call they hold
		// "" until the next chapter load.
		templateHtml = "";
		pendingHtml = "";
		File file = new File(navPointPath);
		setPagingDimensions();
		
		System.out.println("getfootnote   setPagingDimensions");
		
		String body = "";
		try
		{
			System.out.println("getfootnote   try2");
			org.jsoup.nodes.Document document = Jsoup.parse(file, "UTF-8");
			System.out.println("after jsoup");
			String script1;
			script1 = readAssetText("SearchWebView.js");
			Element head = document.getElementsByTag("head").get(0);// get only occurrence
			System.out.println("after head");
			String theHead = head.toString();
			// Removes the opening head tag: jsoup writes the element as "<head>...</head>", so
			// dropping its first six characters and everything from "</head>" leaves the inner
			// markup.
			theHead = theHead.substring("<head>".length());
			theHead = theHead.substring(0, theHead.indexOf("</head>"));
			System.out.println("getfootnote   head");
			String title;
			try
			{
				System.out.println("getfootnote   try3");
				title = head.getElementsByTag("title").get(0).text();
			}
			catch (Exception e)
			{
				System.out.println("getfootnote   try3 catch");
				System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				e.printStackTrace();
				title = "";
			}
			// The chapter title is set only while it is empty, which the clearing at the start of
			// the method ensures.
			if (title != null && (this.getChapterTitle().equalsIgnoreCase("")))
			{
				setChapterTitle(ArabicLetters.reshape(title));
			}
			
			for (Element e : head.getElementsByTag("link"))
			{
				if (e.attr("type").equalsIgnoreCase("text/css"))
				{
					String fp = e.attr("href");
					if (fp.startsWith("../"))
					{
						fp = fp.substring(3);
					}
					fp = contentPath + "/" + fp;
					URLDecoder.decode(fp);
				}
			}
			System.out.println("getfootnote   decode and css done");
			theHead += "<script type=\"text/javascript\">" + script1 + "</script>";
			String bodyString = document.getElementsByTag("body").get(0).toString();
			// Strips the body tag with any attributes and its closing tag: '<body
			// class="x">text</body>' becomes 'text'.
			bodyString = bodyString.substring("<body".length());
			bodyString = bodyString.substring(bodyString.indexOf(">") + 1);
			bodyString = bodyString.substring(0, bodyString.indexOf("</body>"));
			System.out.println("testWV4: " + webView.getWindowToken());
			// Replaces Arabic letters with their shaped presentation forms; tags and attribute
			// names are ASCII and pass through unchanged.
			ArabicShaping transformer = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
			String theTransform = bodyString;
			
			String finalBody = transformer.shape(theTransform);
			// Newlines become spaces so the search patterns below match markup that was split over
			// several lines.
			finalBody = finalBody.replaceAll("\n", " ");
			
			// chop body
			if (footValue == 1)
			{
				// Starts at the first div whose id begins with "ftn" plus the number; an absent
				// div makes indexOf return -1, the substring call throws, and the method returns
				// "".
				String stringstr = finalBody.substring(finalBody.indexOf("<div id=\"ftn" + footnoteNumber));
				System.out.println("getfootnote   stringstr" + stringstr);
				// The +6 keeps the closing "</div>", which is six characters long.
				body = stringstr.substring(0, stringstr.indexOf("</div>") + 6);
				
				// The back link points to the chapter on screen, so its pattern is rebuilt from
				// the web view's spine index. Example: spine 5, note 3 turns the anchor to
				// "chapter_5.htm#_ftnref3" with its nested samp elements into a plain samp holding
				// "[3]".
				body = (body.replace("<a href=\"chapter_" + webView.getCurrentSpineIndex() + ".htm#_ftnref" + footnoteNumber
									+ "\" id=\"_ftn" + footnoteNumber + "\" title=\"\"><samp dir=\"LTR\">"
									+ "<samp class=\"s62\">[" + footnoteNumber + "]</samp></samp></a>",
										"<samp class=\"s63'\">[" + footnoteNumber + "]</samp>"));
				
				System.out.println("getfootnote   footnote" + body);
			}
			else
			{
				// Example for note 3: skips to just after the '>' of ">3</a>", then past the next
				// "</a>" (four characters), and keeps the text up to the next "</div>".
				String stringstr = finalBody.substring(finalBody.indexOf(">" + footnoteNumber + "</a>") + 1);
				stringstr = stringstr.substring(stringstr.indexOf("</a>") + 4);
				body = stringstr.substring(0, stringstr.indexOf("</div>"));
				System.out.println("getfootnote: " + body);
			}
		}
		catch (Exception e)
		{
			System.out.println("loadSpineItemAtIndex   catch exc");
		}
		return body;
	}
	
	@Override
	public void onSettingsClosed()
	{}
	
	// changes the brightness of the page
	@Override
	public void setTextSize2(float f)
	{
		System.out.println("progress: " + f);
		
		((iKitabApp) getApplication()).setBrightness(f);
		
		// change brightness of activity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The raw value is stored in the application object first; only the window setting is
		// clamped to 20 through 80 percent. Example: 95 becomes 0.8 and 10 becomes 0.2.
		if (f > 80)
		{
			f = 80;
		}
		if (f < 20)
		{
			f = 20;
		}
		
		lp.screenBrightness = f / 100.0f;
		
		getWindow().setAttributes(lp);
	}
	
	public void showSeekValue(int value)
	{
		System.out.println("showValue " + value);
		
		// updates the label in the center with the real page number
		// or the percentage.
		String theValue;
		// The seek bar is inverted, so its value counts what is still ahead. Printed pages:
		// lastRealPage 300 and value 120 show page 180, and curRealPage takes that value as a side
		// effect.
		if (hasRealPages)
		{
			System.out.println("lastRealPage " + lastRealPage);
			pageLabel.setVisibility(View.VISIBLE);
			
			curRealPage = (lastRealPage - value);
			System.out.println("curRealPage " + curRealPage);
			theValue = "" + curRealPage;
			pageLabel.setText(theValue);
		}
		else
		{
			System.out.println("totalLength " + totalLength);
			pageLabel.setVisibility(View.VISIBLE);
			// Percentage: totalLength 1000 and value 250 give 750 * 100 / 1000 = 75 by integer
			// division, stored in a double and shown as "75.0%". A zero totalLength shows "0.0%".
			int originalSeek = totalLength - value;
			double scrollPercent = 0;
			if (totalLength != 0)
			{
				scrollPercent = (originalSeek * 100) / totalLength;
			}
			System.out.println("scrollPercent " + scrollPercent);
			theValue = scrollPercent + "%";
			pageLabel.setText(theValue);
		}
	}
	
	@Override
	public void shareTweet(String text)
	{
		System.out.println("shareTweet");
		TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
		// Kept in a field because the authorization callback runs later; success then opens the
		// composer with it and failure is only logged.
		this.tweetText = text;
		
		twitterAuthClient.authorize(BookReader.this, new Callback<TwitterSession>()
		{
			@Override
			public void success(Result<TwitterSession> result)
			{
				System.out.println("shareTweet success");
				postTweet(tweetText);
			}
			
			@Override
			public void failure(TwitterException exception)
			{
				System.out.println("shareTweet failure");
				exception.printStackTrace();
			}
		});
	}
	
	public void submitReview(final String userName, final String title, final String content, final int rating)
	{
		// getBookSize supplies the book's auto id to the review request.
		final ReviewSubmitter submitter = new ReviewSubmitter(
							((iKitabApp) getApplication()).getCurrentUser().getUserName(),
							userName, title, content, getBookSize(), rating);
		
		// Sending runs on a new thread; each outcome that shows something posts back through
		// rootView, because dialogs have to be shown on the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("will try to sign out");
				
				String responseMessage;
				try
				{
					submitter.send();
					responseMessage = submitter.getResponse();
					System.out.println("responseMessage sign out: " + responseMessage);
					
					// The service answers "1" on success; any other number posts a runnable that
					// does nothing, so the user sees no message.
					if (Integer.parseInt(responseMessage) != 1)
					{
						rootView.post(new Runnable()
						{
							@Override
							public void run()
							{}
						});
					}
				}
				catch (UnknownHostException e)
				{
					rootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The dialog language follows the UI language:
							// DIALOG_CONNECTION_FAILED for Arabic, DIALOG_CONNECTION_FAILE_ENG
							// otherwise.
							if ( ( (iKitabApp) getApplication()).isArabicUi())
							{
								showDialog(DIALOG_CONNECTION_FAILED);
							}
							else
							{
								showDialog(DIALOG_CONNECTION_FAILE_ENG);
							}
						}
					});
				}
				catch (SoapFault e)
				{
					rootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							if ( ( (iKitabApp) getApplication()).isArabicUi())
							{
								showDialog(DIALOG_ADD_REVIEW_FAILED);
							}
							else
							{
								showDialog(DIALOG_ADD_REVIEW_FAILED_ENG);
							}
						}
					});
				}
				catch (XmlPullParserException e)
				{
					rootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							if ( ( (iKitabApp) getApplication()).isArabicUi())
							{
								showDialog(DIALOG_ADD_REVIEW_FAILED);
							}
							else
							{
								showDialog(DIALOG_ADD_REVIEW_FAILED_ENG);
							}
						}
					});
				}
				catch (IOException e)
				{
					rootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							if ( ( (iKitabApp) getApplication()).isArabicUi())
							{
								showDialog(DIALOG_CONNECTION_FAILED);
							}
							else
							{
								showDialog(DIALOG_CONNECTION_FAILE_ENG);
							}
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void showDictResult(String word, String processResult, boolean empty)
	{
		String result, selected;
		boolean isEmpty;
		selected = word;
		result = processResult;
		isEmpty = empty;
		Bundle bl = new Bundle();
		bl.putString("selected", selected);
		bl.putString("result", result);
		bl.putBoolean("isArabic", ( (iKitabApp) getApplication()).isArabicUi());
		bl.putBoolean("isEmpty", isEmpty);
		
		// No definition shows a toast in the UI language; otherwise DictActivity is opened with
		// the word, the HTML result, the UI language and the empty flag.
		if (isEmpty)
		{
			Toast toast;
			if ( ( (iKitabApp) getApplication()).isArabicUi())
			{
				toast = Toast.makeText(BookReader.this,
									"\u0627\u0644\u0643\u0644\u0645\u0629 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f\u0629",
									Toast.LENGTH_LONG);
			}
			else
			{
				toast = Toast.makeText(BookReader.this, "definition not found", Toast.LENGTH_LONG);
			}
			// Relies on the default toast view being a LinearLayout whose first child is the
			// message text, which is enlarged to 30.
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			TextView toastTV = (TextView) toastLayout.getChildAt(0);
			toastTV.setTextSize(30);
			toast.show();
		}
		else
		{
			// start new activity
			Intent intent = new Intent(BookReader.this, DictActivity.class);
			intent.putExtras(bl);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * 
	 * @param returnText
	 *            the method looks up the word in the dictionary and returns an array list of the values.
	 */
	public ArrayList<DictionaryEntry> lookupWord(String returnText)
	{
		DictionaryDatabaseHelper databaseHelper;
		ArrayList<DictionaryEntry> entries;
		
		// Looks the selected word up in the dictionary database after stripping diacritics and
		// tatweel and folding alef variants to a bare alef. Input of one character or less, or a
		// word that shrinks below two characters, returns an empty list. The helper is closed on
		// every return path.
		databaseHelper = new DictionaryDatabaseHelper(appContext);
		entries = new ArrayList<DictionaryEntry>();
		String arabic;
		
		if (returnText.length() > 1)
		{
			// strip diacritics and tatweel, normalize alef forms
			arabic = returnText.replaceAll("\u064e", "");
			arabic = arabic.replaceAll("\u0640", "");
			arabic = arabic.replaceAll("\u064b", "");
			arabic = arabic.replaceAll("\u0650", "");
			arabic = arabic.replaceAll("\u064d", "");
			arabic = arabic.replaceAll("\u064f", "");
			arabic = arabic.replaceAll("\u064c", "");
			
			arabic = arabic.replaceAll("\u0652", "");
			arabic = arabic.replaceAll("\u0651", "");
			arabic = arabic.replaceAll("\u0623", "\u0627");
			arabic = arabic.replaceAll("\u0625", "\u0627");
			arabic = arabic.replaceAll("\u0623", "\u0627");
			arabic = arabic.replaceAll("\u0622", "\u0627");
			
			// Stripping can shorten the word: a single letter followed by a diacritic is only one
			// character afterwards.
			if (arabic.length() < 2)
			{
				databaseHelper.close();
				return entries;
			}
			String firstLetter = arabic.substring(0, 1);
			String secondLetter = arabic.substring(1, 2);
			
			System.out.println("firstLetter: " + firstLetter + ", secondLetter: " + secondLetter);
			// true when the word starts with the presentation forms of alef and lam
			if (firstLetter.compareTo("\u0627") == 63590 && secondLetter.compareTo("\u0644") == 63643 && arabic.length() > 4)
			{
				entries = databaseHelper.searchWithArticle(arabic);
				System.out.println("starts with al");
			}
			else
			{
				entries = databaseHelper.searchWithArticle(arabic);
				System.out.println("starts with NO al");
			}
		}
		databaseHelper.close();
		return entries;
	}
	
	protected void startLoadAllActivity()
	{
		// Both branches start loadAllActivity with the spine count, and the count is also kept in
		// spineCount. Only reflowable books first pass their book model through the application
		// object, because fixed-layout books have none. The result comes back in onActivityResult,
		// where needsLoad marks it as the load-all answer.
		if (isLandscape || isPortrait)
		{
			Intent intent = new Intent(appContext, loadAllActivity.class);
			spineCount = spineList.getCount();
			intent.putExtra("spine_count", spineCount);
			startActivityForResult(intent, 0);
		}
		else
		{
			System.out.println("inside doLoad");
			( (iKitabApp) getApplication()).setBookModel(bookDataSource);
			Intent intent = new Intent(appContext, loadAllActivity.class);
			spineCount = spineList.getCount();
			intent.putExtra("spine_count", spineCount);
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	public void changeFontSize(int fSize)
	{
		System.out.println("changeFontS: " + fSize);
		( (iKitabApp) getApplication()).setFontSize(fSize);
		// Stores the size in the application object and in the field, reflows the page, marks the
		// page count as not ready and asks the page for a new count from the html element's scroll
		// width; the old scroll offset is reported back right after.
		fontSize = fSize;
		setFontSize(fontSize.intValue());
		webView.setDonePageCalc(false);
		
		webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
		updatePageOffset();
	}
	
	public String readAssetText(String path)
	{
		String text = "";
		try
		{
			// Reads the whole asset into memory and decodes it with the platform default charset,
			// which is UTF-8 on Android; a read failure gives "".
			InputStream is = getAssets().open(path);
			
			// Read the entire asset into a local byte buffer.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new String(buffer);
		}
		catch (IOException e)
		{}
		
		return text;
	}
	
	@Override
	public void hideControls()
	{
		// Hides the nine toolbar controls, the seek bar among them; the page number and title
		// labels stay as they are. showControls undoes exactly this set.
		tocButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		settingsButton.setVisibility(View.INVISIBLE);
		libraryButton.setVisibility(View.INVISIBLE);
		noteButton.setVisibility(View.INVISIBLE);
		bookmarkButton.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
		timerButton.setVisibility(View.INVISIBLE);
		reviewButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 
	 * @param spIndex
	 *            spine index of the page to be loaded
	 */
	@Override
	public void loadSpineItemAtIndex(int spIndex)
	{
		System.out.println("loadSpineItemAtIndex");
		
		// Every spine except index 1 hides the web view until onPageFinished shows it again.
		if (spIndex != 1)
		{
			webView.setVisibility(View.GONE);
		}
		
		System.out.println("testWV1: " + webView.getWindowToken());
		final int curSpIndex = spIndex;
		// Records this request as the latest; when an older request's result reaches the UI thread
		// it is dropped.
		spineIndex = spIndex;
		System.out.println("spIndex: " + spIndex);
		// The highlight lookup runs on the calling thread before the worker starts, and its result
		// decides whether onPageFinished reapplies highlights.
		highlightOnLoad = restoreFirstHighlight(spIndex);
		// Reading and rebuilding the chapter file happen on a worker thread; the finished HTML
		// goes to the web view on the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("loadSpineItemAtIndex   run");
				setChapterTitle("");
				SpineItem spItem = spineList.getItem(curSpIndex);
				String rootHref = spItem.getIdRef();
				
				ManifestItem manifestItem = manifest.getItemById(rootHref);
				
				String href = manifestItem.getHref();
				
				try
				{
					System.out.println("loadSpineItemAtIndex   try");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Charset cs = Charset.forName("UTF-8");
					
					final OutputStreamWriter write = new OutputStreamWriter(out, cs);
					write.write(href);
				}
				catch (UnsupportedEncodingException ex)
				{
					System.out.println("loadSpineItemAtIndex   catch1");
					ex.printStackTrace();
				}
				catch (IOException ex)
				{
					System.out.println("loadSpineItemAtIndex   catch2");
				}
				
				String navPointPath = contentPath + "/" + manifestItem.getHref();
				
				System.out.println("loadSpineItemAtIndex   NavigationPoint");
				
				// construct the URL:
				final String baseUrl = "file://" + navPointPath;
				
				// Also local and kept apart from the field; pendingHtml, by contrast, is the field
				// and is cleared here.
				String templateHtml = "";
				pendingHtml = "";
				File file = new File(navPointPath);
				// The cover (spine 0) additionally gets the columnPaging1.css file.
				setPagingDimensions();
				if (curSpIndex == 0)
				{
					setPagingDimensions2();
				}
				System.out.println("loadSpineItemAtIndex   setPagingDimensions");
				
				try
				{
					System.out.println("loadSpineItemAtIndex   try2");
					org.jsoup.nodes.Document document = Jsoup.parse(file, "UTF-8");
					System.out.println("after jsoup");
					
					String script1;
					String body;
					script1 = readAssetText("SearchWebView.js");
					Element head = document.getElementsByTag("head").get(0);// get only occurrence
					System.out.println("after head");
					String theHead = head.toString();
					theHead = theHead.substring("<head>".length());
					theHead = theHead.substring(0, theHead.indexOf("</head>"));
					System.out.println("loadSpineItemAtIndex   head" + theHead);
					
					String title;
					try
					{
						System.out.println("getfootnote   try3");
						title = head.getElementsByTag("title").get(0).text();
					}
					catch (Exception e)
					{
						System.out.println("getfootnote   try3 catch");
						System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
						e.printStackTrace();
						title = "";
					}
					
					// A file name used as a title loses its extension: "chapter1.html" becomes
					// "chapter1".
					if (title.contains(".html"))
					{
						title = title.replace(".html", "");
					}
					if (title != null && (getChapterTitle().equalsIgnoreCase("")))
					{
						setChapterTitle(ArabicLetters.reshape(title));
					}
					
					for (Element e : head.getElementsByTag("link"))
					{
						if (e.attr("type").equalsIgnoreCase("text/css"))
						{
							String fp = e.attr("href");
							if (fp.startsWith("../"))
							{
								fp = fp.substring(3);
							}
							fp = contentPath + "/" + fp;
							URLDecoder.decode(fp);
						}
					}
					System.out.println("loadSpineItemAtIndex   decode and css done");
					// The SearchWebView.js asset is inlined as a script element at the end of the
					// head, so each chapter page carries that code.
					theHead += "<script type=\"text/javascript\">" + script1 + "</script>";
					
					String bodyString = document.getElementsByTag("body").get(0).toString();
					bodyString = bodyString.substring("<body".length());
					bodyString = bodyString.substring(bodyString.indexOf(">") + 1);
					bodyString = bodyString.substring(0, bodyString.indexOf("</body>"));
					System.out.println("testWV4: " + webView.getWindowToken());
					ArabicShaping transformer = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
					String theTransform = bodyString;
					
					String finalBody = transformer.shape(theTransform);
					finalBody = finalBody.replaceAll("\n", " ");
					
					body = finalBody;
					System.out.println("loadSpineItemAtIndex   bodyString");
					
					// Chapter pages use the template named by the template_file string resource;
					// the cover uses templatecover.xhtml instead.
					String templ = getString(R.string.template_file); // template
					templateHtml = readAssetText(templ);
					
					if (curSpIndex == 0)
					{
						templ = "templatecover.xhtml";
						templateHtml = readAssetText(templ);
					}
					System.out.println("loadSpineItemAtIndex   get assets: ");
					
					templateHtml = templateHtml.replaceFirst("headplaceholder", theHead);
					
					String finalBody2;
					
					// Books marked with an Arabic book language wrap the body in a right-to-left
					// div; both cases use the iKitabReaderDiv id.
					if (webView.getBookLanguage())
					{
						finalBody2 = "<div id='iKitabReaderDiv' dir='rtl'>" + body + "</div>";
					}
					else
					{
						finalBody2 = "<div id='iKitabReaderDiv'>" + body + "</div>";
					}
					
					System.out.println("curSpIndex: " + curSpIndex);
					String sourceImage = "";
					if (curSpIndex == 0)
					{
						// svg cover
						if (finalBody2.contains("xlink:href="))
						{
							sourceImage = finalBody2.substring( (finalBody2.indexOf("xlink:href=")) + 11,
												(finalBody2.indexOf("</svg>")));
							System.out.println("sourceImage2: " + sourceImage);
						}
						// The image reference becomes a src attribute and the cover-specific page,
						// body and aspect-ratio rules are blanked out.
						finalBody2 = finalBody2.replace("xlink:href=", "src=")
												.replace("body { text-align: center; padding:0pt; margin: 0pt; }", " ")
												.replace("preserveAspectRatio=\"xMidYMid meet\"", " ")
												.replace("preserveaspectratio=\"xMidYMid meet\"", " ")
												.replace("@page {padding: 0pt; margin:0pt}", " ");
					}
					
					System.out.println("loadSpineItemAtIndex   be4 finalBody " + finalBody2);
					
					templateHtml = templateHtml.replace("bodyplaceholder", finalBody2);
					
					if (curSpIndex == 0)
					{
						templateHtml = templateHtml.replace("body { text-align: center; padding:0pt; margin: 0pt; }", " ");
						templateHtml = templateHtml.replace("@page {padding: 0pt; margin:0pt}", " ");
						templateHtml = templateHtml.replace("xml:lang=\"en\"", "xml:lang=\"ar\"");
						templateHtml = templateHtml.replace("</style>", "div { margin: 0pt; padding: 0pt; } </style>");
						templateHtml = templateHtml.replace(
											"xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"",
											"");
						
						// replace the svg cover with a plain image
						if (templateHtml.contains("svg"))
						{
							// Continuing the example, cutting at "/>" leaves '"images/cover.jpg"'
							// with its quotes, which is inserted as the img src as it is.
							sourceImage = sourceImage.substring(0, sourceImage.indexOf("/>"));
							
							System.out.println("sourceImage: " + sourceImage);
							
							String test = "<svg";
							String test1 = "</svg>";
							int start = templateHtml.indexOf(test);
							int stop = templateHtml.indexOf(test1);
							// Cuts from "<svg" through "</svg>" (six characters), so the whole svg
							// element is replaced by the img element.
							String svgString = templateHtml.substring(start, stop + 6);
							
							System.out.println("svgPart: " + svgString);
							
							templateHtml = templateHtml.replace(svgString,
												"<img src=" + sourceImage
																	+ " alt=\"Cover Image\" style=\"height: 100%\" />");
						}
					}
					
					System.out.println("loadSpineItemAtIndex templateString " + templateHtml);
				}
				catch (Exception e1)
				{
					System.out.println("loadSpineItemAtIndex catch exc");
					e1.printStackTrace();
				}
				
				// The post below runs even after a failure and loads whatever templateHtml holds. It
				// goes to the activity's thread: a view that is not yet attached when onCreate's
				// worker gets here may drop what is posted to it.
				System.out.println("to replace");
				final String pageHtml = templateHtml;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						System.out.println("loadSpineItemAtIndex   post run");
						// a newer spine request replaces this one
						if (curSpIndex != spineIndex)
						{
							return;
						}
						BookReader.this.baseUrl = baseUrl;
						BookReader.this.templateHtml = pageHtml;
						webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html", "UTF-8", "about:blank");
						// The new content has to be measured again, so the page count is marked as
						// not ready.
						webView.setDonePageCalc(false);
						
						// jump to the page of a selected search result
						if ( ( (iKitabApp) getApplication()).isSearchSelection())
						{
							String result = ( (iKitabApp) getApplication()).getSearchQuery();
							System.out.println("searchedValue: " + result);
							
							Log.v("test", "percent: " + ( (iKitabApp) getApplication()).scaleFactor);
							double pgCount = webView.getPageCount();
							
							// The search result's position in the chapter, as a fraction, times
							// the page count. Example: 0.4 of 20 pages gives floor(8) + 1 = page
							// 9. onSearchPageCountDone repeats this once the search page count is
							// known.
							int page_number_1 = (int) Math.floor( ( (iKitabApp) getApplication()).scaleFactor
												* pgCount) + 1;
							webView.setCurrentPage(page_number_1);
							Log.v("test", "page \u00a0 : " + page_number_1);
						}
						
						System.out.println("######################################  CurrentPage: " + webView.getCurrentPage());
						// On the first load the load-all activity starts only after the first
						// chapter has been handed to the web view.
						if (needsLoad)
						{
							startLoadAllActivity();
						}
					}
				});
			}
		}).start();
	}
	
	@Override
	public void showControls()
	{
		tocButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);
		libraryButton.setVisibility(View.VISIBLE);
		noteButton.setVisibility(View.VISIBLE);
		bookmarkButton.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
		timerButton.setVisibility(View.VISIBLE);
		reviewButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * @param newChapterTitle
	 *            string to be used as the chapter title.
	 */
	public void setChapterTitle(final String newChapterTitle)
	{
		// The field is set at once on the calling thread, often the chapter worker; the label is
		// updated on the UI thread with newlines turned into spaces.
		this.chapterTitle = newChapterTitle;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				chapterTitleText.setText(newChapterTitle.replace("\n", " "));
			}
		});
	}
	
	@Override
	public void refresh()
	{
		System.out.println("updateNoteArray");
		// Rebuilds the notes and bookmarks lists from the database and recomputes both toolbar
		// icons for the page and spine on screen. Each icon is first reset and then switched on if
		// any row matches.
		NotesDao noteDbHelper = new NotesDao(appContext);
		noteDbHelper.open();
		
		notes.clear();
		Cursor cursor = noteDbHelper.findNotesByBook(currentBook.getId().intValue());
		noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_note));
		noteActive = false;
		
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				// get data from record...
				int idOfRecord = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				int bookId = (int) cursor.getLong(cursor.getColumnIndex("book_id"));
				String content = cursor.getString(cursor.getColumnIndex("note_content"));
				int spineIndex = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				int pageNumber = (int) cursor.getLong(cursor.getColumnIndex("page_number"));
				int fontSize = (int) cursor.getLong(cursor.getColumnIndex("font"));
				System.out.println("page_number: " + pageNumber + ", testWV.getCurrentPage(): " + webView.getCurrentPage());
				if (pageNumber == webView.getCurrentPage() && spineIndex == webView.getCurrentSpineIndex())
				{
					noteActive = true;
					noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_colored));
				}
				// Line breaks, "\n" on Android, are removed from the note text.
				content = content.replace(System.getProperty("line.separator"), "");
				
				System.out.println("bookmark_title: " + content);
				
				Note temp = new Note(idOfRecord, bookId, content, spineIndex, pageNumber, fontSize);
				notes.add(temp);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		noteDbHelper.close();
		
		System.out.println("updatebookmarkArray");
		BookmarkDb bookmarkDbHelper = new BookmarkDb(appContext);
		bookmarkDbHelper.open();
		
		bookmarks.clear();
		Cursor cursor1 = bookmarkDbHelper.queryByBookId(currentBook.getId().intValue());
		bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_icon));
		bookmarkActive = false;
		
		if (cursor1.getCount() > 0)
		{
			cursor1.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				// get data from record...
				int idOfRecord = (int) cursor1.getLong(cursor1.getColumnIndex("_id"));
				int bookId = (int) cursor1.getLong(cursor1.getColumnIndex("book_id"));
				String title = cursor1.getString(cursor1.getColumnIndex("bookmark_title"));
				int spineIndex = (int) cursor1.getLong(cursor1.getColumnIndex("spine_index"));
				int pageNumber = (int) cursor1.getLong(cursor1.getColumnIndex("page_number"));
				if (pageNumber == webView.getCurrentPage() && spineIndex == webView.getCurrentSpineIndex())
				{
					bookmarkActive = true;
					bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_bkmark));
				}
				title = title.replace(System.getProperty("line.separator"), "");
				
				System.out.println("bookmark_title: " + title);
				
				SpineInfo temp = new SpineInfo(idOfRecord, bookId, title, spineIndex, pageNumber);
				bookmarks.add(temp);
			}
			while (cursor1.moveToNext());
		}
		
		cursor1.close();
		
		bookmarkDbHelper.close();
	}
	
	public void setupButtonListeners()
	{
		// Has to run after onCreate has found every button, since each listener is attached to a
		// field set there.
		reviewButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// book review activity
					Intent intent = new Intent(BookReader.this, reviewBook.class);
					startActivityForResult(intent, 0);
				}
			});
		
		bookmarkButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// toggles the bookmark of the current page
					int id = 0;
					System.out.println("setOnClickListener////// button clicked: " + bookmarkActive);
					// When active, the first in-memory bookmark that matches the page and spine on
					// screen is removed together with its database row. If none matches, only the
					// icon and flag change.
					if (bookmarkActive)
					{
						bookmarkActive = false;
						bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_icon));
						
						BookmarkDb bookmarkDbHelper = new BookmarkDb(appContext);
						bookmarkDbHelper.open();
						
						for (int i = 0; i < bookmarks.size(); i++)
						{
							SpineInfo bookmark = bookmarks.get(i);
							int pageNumber = bookmark.getPageNumber();
							int spineIndex = bookmark.getSpineIndex();
							int bookmarkId = bookmark.getId();
							if (pageNumber == webView.getCurrentPage()
												&& spineIndex == webView.getCurrentSpineIndex())
							{
								bookmarks.remove(i);
								bookmarkDbHelper.deleteBookmark((long) bookmarkId);
								break;
							}
						}
						
						bookmarkDbHelper.close();
					}
					else
					{
						bookmarkActive = true;
						BookmarkDb bookmarkDbHelper = new BookmarkDb(appContext);
						bookmarkDbHelper.open();
						// curRealPage -1 means no printed page is known, so the title then carries
						// no page number.
						int pageNumber1 = curRealPage;
						String bookmarkTitle = getChapterTitle();
						// A chapter titled "Unknown" is replaced by a chapter label built from the
						// spine index. Otherwise the title gets the printed page appended, for
						// example "Intro" on page 12 in English becomes "Intro" followed by 17
						// spaces, "p 12".
						if (bookmarkTitle.equals("Unknown"))
						{
							if (pageNumber1 == -1)
							{
								if ( ( (iKitabApp) getApplication()).isArabicUi())
								{
									bookmarkTitle = "\u0627\u0644\u0641\u0635\u0644 " + webView.getCurrentSpineIndex();
								}
								else
								{
									bookmarkTitle = "Chapter " + webView.getCurrentSpineIndex();
								}
							}
							else
							{
								if ( ( (iKitabApp) getApplication()).isArabicUi())
								{
									bookmarkTitle = "\u0627\u0644\u0641\u0635\u0644 " + webView.getCurrentSpineIndex()
														+ "                 \u0635 " + pageNumber1;
								}
								else
								{
									bookmarkTitle = "Chapter " + webView.getCurrentSpineIndex()
														+ "                 p " + pageNumber1;
								}
							}
						}
						else if (pageNumber1 == -1)
						{
							bookmarkTitle = getChapterTitle();
						}
						else if ( ( (iKitabApp) getApplication()).isArabicUi())
						{
							bookmarkTitle = getChapterTitle() + "                 \u0635 "
												+ pageNumber1;
						}
						else
						{
							bookmarkTitle = getChapterTitle() + "                 p "
												+ pageNumber1;
						}
						bookmarkTitle = bookmarkTitle.replace(System.getProperty("line.separator"), "");
						
						System.out.println("bookmarkTitle: " + bookmarkTitle);
						
						// The row is inserted and then queried back by page and spine to learn its
						// id; if several rows match, the id of the last one in the cursor is used.
						bookmarkDbHelper.insertBookmark(currentBook.getId(), bookmarkTitle,
											Integer.valueOf(webView.getCurrentSpineIndex()),
											Integer.valueOf(webView.getCurrentPage()));
						
						// query by page and spine number
						Cursor cursor = bookmarkDbHelper.findBySpineAndPage(
																	webView.getCurrentPage(),
																	webView.getCurrentSpineIndex(), currentBook.getId());
						System.out.println("cursor count: " + cursor.getCount());
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							do
							{
								// get bookmark id
								id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
							}
							while (cursor.moveToNext());
						}
						
						cursor.close();
						
						bookmarkDbHelper.close();
						
						bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_bkmark));
						
						// The in-memory entry gets the plain chapter title, not the composed title
						// saved in the database.
						SpineInfo first = new SpineInfo(id, currentBook.getId(), getChapterTitle(),
											webView.getCurrentSpineIndex(), webView.getCurrentPage());
						bookmarks.add(first);
					}
				}
			});
		
		noteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					System.out.println("setOnClickListener////// button clicked: " + noteActive);
					if (noteActive)
					{
						noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_note));
						NotesDao n = new NotesDao(appContext);
						n.open();
						Cursor mcur = n.findNotesByBook(currentBook.getId().intValue());
						
						String noteContent = "";
						int note_id = -1;
						
						// look for the note of the current page
						if (mcur.getCount() > 0)
						{
							mcur.moveToFirst();
							int bookspineindex;
							int pagenumber;
							// The loop stops on the first row whose page and spine match the
							// screen. If none match it ends on the last row, and that row's
							// content and id go to the editor.
							do
							{
								System.out.println("mcur hasnext");
								note_id = (int) mcur.getLong(mcur.getColumnIndex("_id"));
								int noteBookId = (int) mcur.getLong(mcur.getColumnIndex("book_id"));
								noteContent = mcur.getString(mcur.getColumnIndex("note_content"));
								bookspineindex = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));
								pagenumber = (int) mcur.getLong(mcur.getColumnIndex("page_number"));
								int font = (int) mcur.getLong(mcur.getColumnIndex("font"));
							}
							while ( (pagenumber != webView.getCurrentPage() || bookspineindex != webView.getCurrentSpineIndex())
												&& mcur.moveToNext());
						}
						
						mcur.close();
						n.close();
						// update icon
						noteActive = true;
						noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_colored));
						
						Popover popover = new Popover(appContext, R.layout.create_note);
						
						popover.setDelegate(webView);
						popover.setPopDelegate(BookReader.this);
						Display display1 = getWindowManager().getDefaultDisplay();
						int width1 = display1.getWidth();
						int height1 = display1.getHeight();
						
						System.out.println("nothing at all");
						ViewGroup vg1 = (ViewGroup) webView.getParent();
						System.out.println("width: " + width1);
						System.out.println("height: " + height1);
						
						Configuration c = getResources().getConfiguration();
						int screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
						
						try
						{
							// Reads the configuration's screen layout and keeps the size bits; any
							// reflection failure leaves SMALL.
							Field f = c.getClass().getDeclaredField("screenLayout");
							screenType = (f.getInt(c) & Configuration.SCREENLAYOUT_SIZE_MASK);
						}
						catch (Exception e)
						{}
						
						System.out.println("screenType: " + screenType);
						
						Rect refreshRect1;
						
						// Normal screens get a 500 by 570 popover and the other size classes 300
						// by 270, placed relative to the web view's centre.
						if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL)
						{
							System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
							popover.setContentSizeForViewInPopover(new Point(500, 570));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 50,
														500, 570);
							
							System.out.println("is small");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300, 270));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300, 270));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						else
						{
							System.out.println("SCREENLAYOUT_SIZE_MASK: ");
							popover.setContentSizeForViewInPopover(new Point(300, 270));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						
						popover.showNoteEditor(webView.getCurrentSpineIndex(),
											webView.getCurrentPage(),
											fontSize.intValue(), currentBook.getId().intValue(), noteContent, note_id,
											( (iKitabApp) getApplication()).isArabicUi());
						popover.showFromRect(vg1, refreshRect1, 2, true);
					}
					else
					{
						Configuration c = getResources().getConfiguration();
						int screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
						
						try
						{
							Field f = c.getClass().getDeclaredField("screenLayout");
							screenType = (f.getInt(c) & Configuration.SCREENLAYOUT_SIZE_MASK);
						}
						catch (Exception e)
						{}
						
						System.out.println("screenType: " + screenType);
						
						Popover popover = null;
						// load view layout
						if (screenType < 3)
						{
							popover = new Popover(appContext, R.layout.create_note_mini);
						}
						else
						{
							popover = new Popover(appContext, R.layout.create_note);
						}
						
						popover.setDelegate(webView);
						popover.setPopDelegate(BookReader.this);
						Display display = getWindowManager().getDefaultDisplay();
						int width = display.getWidth();
						int height = display.getHeight();
						ViewGroup vg = (ViewGroup) webView.getParent();
						System.out.println("width: " + width);
						System.out.println("height: " + height);
						
						Rect refreshRect;
						
						if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL)
						{
							System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
							popover.setContentSizeForViewInPopover(new Point(500,
												570));
							refreshRect = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 50,
														500, 570);
							
							System.out.println("is small");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300,
												270));
							refreshRect = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300,
												270));
							refreshRect = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						else
						{
							System.out.println("SCREENLAYOUT_SIZE_MASK: ");
							popover.setContentSizeForViewInPopover(new Point(300,
												270));
							refreshRect = new Rect(
														webView.getWidth() / 2 + 150,
														webView.getHeight() / 2 + 135,
														300, 270);
							
							System.out.println("is big");
						}
						
						int page = webView.getCurrentPage();
						System.out.println("page is " + page);
						
						// The new-note editor also gets curRealPage, so the note can record the
						// printed page.
						popover.addSaveNewButton(webView.getCurrentSpineIndex(), page,
											fontSize.intValue(), currentBook.getId().intValue(), curRealPage,
											( (iKitabApp) getApplication()).isArabicUi());
						popover.showFromRect(vg, refreshRect, 2, true);
					}
				}
			});
		
		tocButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The book model is put into the application object only when none is there;
					// the fix flag tells the TOC screen that the book has a fixed layout.
					if ( ( (iKitabApp) getApplication()).getBookModel() == null)
					{
						( (iKitabApp) getApplication()).setBookModel(bookDataSource);
					}
					Bundle bl = new Bundle();
					bl.putBoolean("TOC", true);
					if (isLandscape || isPortrait)
					{
						bl.putBoolean("fix", true);
					}
					Intent intent = new Intent(BookReader.this, TOCTabLayout.class);
					intent.putExtras(bl);
					startActivityForResult(intent, 0);
				}
			});
		
		searchButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openSearch();
				}
			});
		
		libraryButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sends reading stats, saves the current page and spine and marks the book for
					// resume, writes the book row under the application's last-position key, tears
					// the web view down and closes the reader.
					sendReadingStats();
					
					currentBook.setLastPage(webView.getCurrentPage());
					currentBook.setLastChap(webView.getCurrentSpineIndex());
					currentBook.markResumed();
					String lastPosition = ( (iKitabApp) getApplication()).getLastPosition();
					BooksDao db = new BooksDao(appContext, lastPosition);
					db.open();
					boolean didUpdate = db.updateBook(currentBook);
					System.out.println("didupdate: " + didUpdate);
					db.close();
					
					System.out.println("setLastPageAccessed: " + webView.getCurrentPage());
					
					waitDialog.dismiss();
					webView.removeCallbacks(null);
					// clear webview rendering cache
					webView.clearCache(true);
					webView.clearFocus();
					webView.destroyDrawingCache();
					webView.destroy();
					BookReader.this.finish();
				}
			});
		
		// font size, background and brightness
		settingsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Ignored until the load-all result has arrived and cleared needsLoad.
					if (needsLoad)
					{
						return;
					}
					Configuration c = getResources().getConfiguration();
					int screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
					
					try
					{
						Field f = c.getClass().getDeclaredField("screenLayout");
						screenType = (f.getInt(c) & Configuration.SCREENLAYOUT_SIZE_MASK);
					}
					catch (Exception e)
					{}
					
					// Small and normal screens open bookSettingsActivity with the current
					// background, font and brightness, and its result is applied in
					// onActivityResult; larger screens get the settings popover.
					if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenType == Configuration.SCREENLAYOUT_SIZE_SMALL)
					{
						System.out.println("current fontSize: " + String.valueOf(fontSize));
						Bundle bl = new Bundle();
						bl.putInt("currentBack", backgroundMode);
						bl.putInt("fontSize", fontSize);
						bl.putFloat("brightness", brightness);
						bl.putBoolean("isArabic", ( (iKitabApp) getApplication()).isArabicUi());
						Intent intent = new Intent(BookReader.this, bookSettingsActivity.class);
						intent.putExtras(bl);
						startActivityForResult(intent, 0);
					}
					else
					{
						final Popover popover = new Popover(appContext, R.layout.settings);
						popover.setDelegate(webView);
						popover.setPopDelegate(BookReader.this);
						Display display1 = getWindowManager().getDefaultDisplay();
						int width1 = display1.getWidth();
						int height1 = display1.getHeight();
						
						ViewGroup vg1 = (ViewGroup) webView.getParent();
						System.out.println("width: " + width1);
						System.out.println("height: " + height1);
						
						Rect refreshRect1;
						System.out.println("screenType: " + screenType);
						
						if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL)
						{
							System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
							popover.setContentSizeForViewInPopover(new Point(500, 770));
							refreshRect1 = new Rect(webView.getWidth() / 2 - 50, webView.getHeight() / 2 + 500, 500,
												1000);
							
							System.out.println("is small");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300, 500));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 100,
														webView.getHeight() / 2 + 200,
														300, 500);
							
							System.out.println("is big");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
							popover.setContentSizeForViewInPopover(new Point(300, 400));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 100,
														webView.getHeight() / 2 + 200,
														300, 400);
							System.out.println("is big");
						}
						else
						{
							System.out.println("SCREENLAYOUT_SIZE_MASK: ");
							popover.setContentSizeForViewInPopover(new Point(300, 400));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 + 100,
														webView.getHeight() / 2 + 200,
														300, 400);
							
							System.out.println("is big");
						}
						
						popover.bindSettingsControls(fontSize.intValue(), brightness,
											( (iKitabApp) getApplication()).isArabicUi());
						popover.showFromRect(vg1, refreshRect1, 2, true);
					}
				}
			});
		
		timerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Like settings, this waits for the load-all result.
					if (needsLoad)
					{
						return;
					}
					Configuration c = getResources().getConfiguration();
					int screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
					
					try
					{
						Field f = c.getClass().getDeclaredField("screenLayout");
						screenType = (f.getInt(c) & Configuration.SCREENLAYOUT_SIZE_MASK);
					}
					catch (Exception e)
					{}
					
					int currentStatus;
					if (timerRunning)
					{
						currentStatus = 1;
					}
					else
					{
						currentStatus = 0;
					}
					
					// Small and normal screens open timerActivity, whose chosen status returns
					// through onActivityResult; larger screens get the timer popover. Both paths
					// compute the texts first with calculateTiming.
					if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenType == Configuration.SCREENLAYOUT_SIZE_SMALL)
					{
						calculateTiming();
						Bundle bl = new Bundle();
						String arab = "\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: " + pagesRead;
						String pagesReadText;
						if ( ( (iKitabApp) getApplication()).isArabicUi())
						{
							pagesReadText = arab;
						}
						else
						{
							pagesReadText = "pages read: " + pagesRead;
						}
						bl.putString("TimeElapse", elapsedTimeText); // Time elapsed
						bl.putString("duringTime", remainingTimeText); // Time remaining
						bl.putString("pagesRead", pagesReadText);
						bl.putInt("currentStatus", currentStatus);
						bl.putBoolean("isArabic", ( (iKitabApp) getApplication()).isArabicUi());
						
						Intent intent = new Intent(BookReader.this, timerActivity.class);
						intent.putExtras(bl);
						startActivityForResult(intent, 0);
					}
					else
					{
						final Popover popover = new Popover(appContext, R.layout.timer);
						popover.setDelegate(webView);
						popover.setPopDelegate(BookReader.this);
						Display display1 = getWindowManager().getDefaultDisplay();
						int width1 = display1.getWidth();
						int height1 = display1.getHeight();
						
						ViewGroup vg1 = (ViewGroup) webView.getParent();
						System.out.println("width: " + width1);
						System.out.println("height: " + height1);
						
						Rect refreshRect1;
						System.out.println("screenType: " + screenType);
						if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL)
						{
							System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
							popover.setContentSizeForViewInPopover(new Point(500, 770));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 500,
														500, 770);
							System.out.println("is small");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
							popover.setContentSizeForViewInPopover(new Point(500, 250));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 150,
														500, 250);
							
							System.out.println("is big");
						}
						else if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						{
							System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
							popover.setContentSizeForViewInPopover(new Point(500, 250));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 150,
														500, 250);
							
							System.out.println("is big");
						}
						else
						{
							System.out.println("SCREENLAYOUT_SIZE_MASK: ");
							popover.setContentSizeForViewInPopover(new Point(500, 250));
							refreshRect1 = new Rect(
														webView.getWidth() / 2 - 50,
														webView.getHeight() / 2 + 150,
														500, 250);
							
							System.out.println("is big");
						}
						
						calculateTiming();
						popover.setTimerInfo("\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: " + pagesRead,
											elapsedTimeText, remainingTimeText, currentStatus);
						
						popover.showFromRect(vg1, refreshRect1, 2, true);
					}
				}
			});
	}
	
	@Override
	public void onCurrentPageSet(int page)
	{
		// The page view sets its page while the book loads, before the buttons exist.
		if (noteButton == null)
		{
			return;
		}
		// search the bookmarks for the current spine and page
		bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_icon));
		bookmarkActive = false;
		for (int i = 0; i < bookmarks.size(); i++)
		{
			SpineInfo bookmark = bookmarks.get(i);
			int pageNumber1 = bookmark.getPageNumber();
			int spineIndex = bookmark.getSpineIndex();
			if (pageNumber1 == webView.getCurrentPage() && spineIndex == webView.getCurrentSpineIndex())
			{
				bookmarkActive = true;
				bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_bkmark));
				break;
			}
		}
		noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_note));
		noteActive = false;
		
		Log.v("goToPage", "notes adapter");
		NotesDao n = new NotesDao(appContext);
		n.open();
		Cursor mcur = n.findNotesByBook(currentBook.getId().intValue());
		
		if (mcur.getCount() > 0)
		{
			mcur.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				int bookspineindex = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));
				int pagenumber = (int) mcur.getLong(mcur.getColumnIndex("page_number"));
				System.out.println("spine_index: " + bookspineindex + ", page_number: "
									+ pagenumber + ", testWV.getCurrentPage(): " + webView.getCurrentPage());
				if (pagenumber == webView.getCurrentPage() && bookspineindex == webView.getCurrentSpineIndex())
				{
					System.out.println("found entry of note");
					noteActive = true;
					noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_colored));
					break;
				}
			}
			while (mcur.moveToNext());
		}
		
		mcur.close();
		n.close();
	}
	
	@Override
	public void goToPage(final int pageNumber)
	{
		Log.v("goToPage", "started");
		// Pages outside 1 through the chapter's page count are ignored.
		if (pageNumber < 1 || pageNumber > (webView.getPageCount()))
		{
			Log.v("goToPage", "returning");
			System.out.println("testWV visible");
			return;
		}
		Log.v("goToPage", "not returning");
		onCurrentPageSet(webView.getCurrentPage());
		
		Log.v("goToPage", "done continuing");
		
		System.out.println("pageNumber: " + pageNumber);
		// Columns are displayWidth wide, so page 3 at width 680 scrolls to x = 1360.
		final int scrollToX = (pageNumber - 1) * displayWidth;
		System.out.println("scrollToX: " + scrollToX);
		System.out.println("pageNumber: " + pageNumber);
		System.out.println("testWV.getPageCount(): " + webView.getPageCount());
		System.out.println("displayWidth: " + displayWidth);
		System.out.println("testWV.getX: " + webView.getX());
		
		// window.scrollTo runs while its result is being passed as the argument to
		// HTMLOUT.scrolltopage, so the scroll happens as the script is evaluated.
		final String scrollScript = "javascript:window.HTMLOUT.scrolltopage(window.scrollTo(" + scrollToX + ",0));";
		Log.v("goToPage", "calling: " + scrollScript);
		
		// Posted so the script runs on the UI thread after the work already queued there.
		webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.v("goToPage", "runnable running of calling: " + scrollScript);
					webView.loadUrl(scrollScript);
				}
			});
	}
	
	/*
	 * this will calculate the percentage and changed the text of the page number
	 */
	public void updatePageInPercentage()
	{
		System.out.println("updatePageInPercentage");
		System.out.println("updatePageInPercentage testWV: " + webView.getWindowToken());
		if (webView != null)
		{
			System.out.println("testWV != null");
			int currentSpine, currentPage, pageCount;
			currentSpine = webView.getCurrentSpineIndex();
			System.out.println("currentSpine: " + currentSpine);
			currentPage = webView.getCurrentPage();
			System.out.println("currentPage: " + currentPage);
			// The page count request is answered asynchronously, so the count read next is the one
			// from the last completed measurement; until the first count exists it is 0 and the
			// method returns.
			webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
			System.out.println("updatePageInPercentage: after calculating pages ");
			pageCount = webView.getPageCount();
			if (pageCount == 0)
			{
				return;
			}
			if (hasRealPages)
			{
				System.out.println("currentSpine " + currentSpine + ", currentPage: " + currentPage
									+ ", pageCount: " + pageCount);
				System.out.println("scrollTo: " + scrollToPending);
				String thePage = "";
				
				// After a seek to another chapter the printed page chosen on the bar is kept; a
				// negative value is stored as its absolute value.
				if (scrollToPending)
				{
					System.out.println("is scrollTo");
					thePage = String.valueOf(curRealPage);
					System.out.println("******lastRealPage: " + lastRealPage + ", curRealPage: "
										+ curRealPage);
					if (curRealPage < 0)
					{
						curRealPage = curRealPage * -1;
					}
					if (curRealPage == -1)
					{
						thePage = "";
					}
					// setProgress fires onProgressChanged, which shows the drag label, so the
					// label is hidden again right after.
					seekBar.setProgress(lastRealPage - curRealPage);
					pageLabel.setVisibility(View.GONE);
				}
				else
				{
					int test = 0;
					if (pageCount != 0)
					{
						if ( (currentSpine - addSpine) >= 0)
						{
							/* if pages are ready */
							if (webView.getDonePageCalc())
							{
								// makes sure the last page does not go past the page count
								if (currentPage > pageCount)
								{
									currentPage = pageCount;
								}
								test = -1;
								for (int i = 0; i < bookPages.length; i++)
								{
									BookPage temp = bookPages[i];
									if (temp.getSpineIndex() == currentSpine)
									{
										int spineBase = Integer.parseInt(temp.getPages()[0]);
										// Maps the web view page onto the spine's printed pages in
										// proportion, then adds the spine's first printed page.
										// Example: first printed page 40, 12 printed pages, web
										// view page 6 of 24 → (6 - 1) * 12 / 24 = 2, shown as 42.
										test = (currentPage - 1) * (temp.getPageCount()) / pageCount;
										test = test + spineBase;
										break;
									}
								}
							}
							else
							{/* if pages are not ready yet */
								test = -1;
								for (int i = 0; i < bookPages.length; i++)
								{
									BookPage temp = bookPages[i];
									if (temp.getSpineIndex() == currentSpine)
									{
										test = Integer.parseInt(temp.getPages()[0]);
										int pageCountOfSpine = temp.getPageCount();
										if (currentPage != 1)
										{
											if (currentPage == pageCount)
											{
												/* if last page */
												test = test + pageCountOfSpine - 1;
											}
											else
											{
												test = -9;
											}
										}
										break;
									}
								}
							}
						}
					}
					thePage = String.valueOf(test);
					// A negative result means the printed page is not known, and the label is left
					// empty.
					if (test < 0)
					{
						thePage = "";
					}
					
					curRealPage = test;
					System.out.println("*****lastRealPage: " + lastRealPage + ", curRealPage: " + curRealPage);
					if (curRealPage < 0)
					{
						curRealPage = curRealPage * -1;
					}
					seekBar.setProgress(lastRealPage - curRealPage);
					pageLabel.setVisibility(View.GONE);
				}
				
				System.out.println("before display thePage: " + thePage);
				pageNumberText.setText(thePage);
			}
			else
			{
				System.out.println("currentSpine " + currentSpine + ", currentPage: " + currentPage
									+ ", pageCount: " + pageCount);
				System.out.println("lengths : " + chapterLengths);
				if (chapterLengths != null)
				{
					// Example: lengths 100, 300 and 600 (total 1000), spine 1, web page 2 of 4:
					// the text before is 100, half of 300 is 150, the position is 250, the label
					// shows "25%" and the bar's progress is 750.
					int cumLength = 0;
					for (int i = 0; i < chapterLengths.length; i++)
					{
						cumLength += chapterLengths[i];
						if (i == currentSpine)
						{
							System.out.println("i: " + i);
							
							int beforeCumLength = cumLength - chapterLengths[i];
							System.out.println("cumLength: " + beforeCumLength);
							
							double perc = (currentPage / (double) (pageCount));
							System.out.println("perc: " + perc);
							
							int curLength = (int) Math.floor(perc * chapterLengths[i]);
							System.out.println("curLength: " + curLength + ", lengths[i]: " + chapterLengths[i]);
							
							int currentLength = curLength + beforeCumLength;
							int val = (currentLength * 100) / totalLength;
							System.out.println("percentage: " + val);
							String curSpineLength = String.valueOf(val) + "%";
							
							pageNumberText.setText(curSpineLength);
							System.out.println("***** new progress");
							seekBar.setProgress((totalLength) - currentLength);
							pageLabel.setVisibility(View.GONE);
							break;
						}
					}
				}
				else
				{
					System.out.println("lengths is null");
				}
			}
		}
	}
	
	// to set page numbers
	@Override
	public void onPageChanged(final int thePage)
	{
		// Runs on the UI thread so it can be called from any thread. Before the first load-all
		// result it shows the raw web view page; afterwards it recomputes the printed page or
		// percentage.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!loadingPages)
				{
					System.out.println("pageChanged loading");
					pageNumberText.setText((String.valueOf(thePage)));
				}
				else
				{
					System.out.println("pageChanged NOT loading");
					updatePageInPercentage();
				}
			}
		});
	}
	
	// a note was saved for the current page
	@Override
	public void onNextPage()
	{
		noteActive = true;
		noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_colored));
	}
	
	// starts the reading timer
	@Override
	public void onPreviousPage()
	{
		timerStart = System.currentTimeMillis();
		// The seek position is saved here so calculateTiming measures how far the reader has moved
		// since the timer started.
		seekInitial = seekBar.getProgress();
		timerRunning = true;
		pagesRead = 0;
	}
	
	// stops the reading timer
	@Override
	public void onZoomIn()
	{
		resetTimerCounter();
		timerRunning = false;
	}
	
	public void resetTimerCounter()
	{
		// Restarts the interval and the page count but leaves timerRunning as it is.
		timerStart = System.currentTimeMillis();
		pagesRead = 0;
	}
	
	public void calculateTiming()
	{
		System.out.println("caluculateTiming");
		System.out.println("starttime " + timerStart);
		long endTime = System.currentTimeMillis();
		// Splits the whole seconds into hours, minutes and seconds: 3725 s is 1 h, 2 min and 5 s,
		// shown as "01:02:05" once padded.
		long secondsBetween = ( (endTime - timerStart) / 1000);
		
		int secElapsed = ( (int) secondsBetween % 60);
		System.out.println("secElapsed " + secElapsed);
		int minElapsed = ( ( (int) secondsBetween / 60) % 60);
		
		int hourElapsed = ( (int) secondsBetween / 3600);
		System.out.println("secondsBetween " + secondsBetween);
		
		String secStr, minStr, hourStr;
		
		// Under two seconds both texts become zeros in the short "0:0:0" form, without padding.
		if (secondsBetween < 2)
		{
			System.out.println("caluculateTiming secondsBetween<2");
			elapsedTimeText = "\u062e\u0644\u0627\u0644: 0:0:0";
			remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 0:0:0";
			if (! ( (iKitabApp) getApplication()).isArabicUi())
			{
				elapsedTimeText = "during: 0:0:0";
				remainingTimeText = "remaining time: 0:0:0";
			}
		}
		else
		{
			int lengthRead = seekBar.getProgress() - seekInitial;
			int numberOfPagesRemaing = seekBar.getProgress();
			System.out.println("numberOfPagesRemaing: " + numberOfPagesRemaing + ", seekBarInitial: "
								+ seekInitial + ", seekBar.getProgress(): " + seekBar.getProgress());
			float percentageRead = (float) lengthRead / totalLength;
			System.out.println("percentageRead: " + percentageRead + ", lengthRead: " + lengthRead
								+ ", totalLength: " + totalLength);
			
			float percentageRemain = (float) numberOfPagesRemaing / totalLength;
			System.out.println(" percentageRemain: " + percentageRemain + ", totalLength: "
								+ totalLength);
			
			// A remaining share of exactly 1.0 is taken as 0.9.
			if (percentageRemain == 1.0f)
			{
				percentageRemain = 0.9f;
			}
			
			// With no movement of the bar the estimate stays 99999 s, which is shown as 27:46:39.
			float remainingTime = 99999.0f;
			if (percentageRead != 0.0f)
			{
				// The elapsed time is scaled by the remaining share over the read share. Example:
				// totalLength 1000, bar moved from 1000 to 900 in 600 s → read -0.1, remaining
				// 0.9, and 600 * 0.9 / -0.1 = -5400, shown as 01:30:00.
				remainingTime = secondsBetween * percentageRemain / percentageRead;
			}
			if (remainingTime < 0)
			{
				remainingTime *= -1;
			}
			System.out.print("remainingTime: " + remainingTime);
			
			int secRem = ( (int) remainingTime % 60);
			int minRem = ( ( (int) remainingTime / 60) % 60);
			int hourRem = ( (int) remainingTime / 3600);
			// Remaining hours are capped at 99 so the text keeps two digits; elapsed hours have no
			// cap.
			if (hourRem > 99)
			{
				hourRem = 99;
			}
			
			// secElapsed
			if (secElapsed == 0)
			{
				secStr = "00";
			}
			else
			{
				if (secElapsed < 10)
				{
					secStr = "0" + secElapsed;
				}
				else
				{
					secStr = "" + secElapsed;
				}
			}
			
			// minElapsed
			if (minElapsed == 0)
			{
				minStr = "00";
			}
			else
			{
				if (minElapsed < 10)
				{
					minStr = "0" + minElapsed;
				}
				else
				{
					minStr = "" + minElapsed;
				}
			}
			
			// hourElapsed
			if (hourElapsed == 0)
			{
				hourStr = "00";
			}
			else
			{
				if (hourElapsed < 10)
				{
					hourStr = "0" + hourElapsed;
				}
				else
				{
					hourStr = "" + hourElapsed;
				}
			}
			
			elapsedTimeText = "\u062e\u0644\u0627\u0644: " + hourStr + ":" + minStr + ":" + secStr;
			if (! ( (iKitabApp) getApplication()).isArabicUi())
			{
				elapsedTimeText = "during: " + hourStr + ":" + minStr + ":" + secStr;
			}
			
			// secRem
			if (secRem == 0)
			{
				secStr = "00";
			}
			else
			{
				if (secRem < 10)
				{
					secStr = "0" + secRem;
				}
				else
				{
					secStr = "" + secRem;
				}
			}
			System.out.println("caluculateTiming secRem: " + secStr);
			
			// minRem
			if (minRem == 0)
			{
				minStr = "00";
			}
			else
			{
				if (minRem < 10)
				{
					minStr = "0" + minRem;
				}
				else
				{
					minStr = "" + minRem;
				}
			}
			System.out.println("caluculateTiming minRem: " + minStr);
			
			// hourRem
			if (hourRem == 0)
			{
				hourStr = "00";
			}
			else
			{
				if (hourRem < 10)
				{
					hourStr = "0" + hourRem;
				}
				else
				{
					hourStr = "" + hourRem;
				}
			}
			System.out.println("caluculateTiming hourRem: " + hourStr);
			
			remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: " + hourStr + ":"
								+ minStr + ":" + secStr;
			System.out.println("caluculateTiming duringTime1: " + remainingTimeText);
			if (! ( (iKitabApp) getApplication()).isArabicUi())
			{
				remainingTimeText = "remaining time: " + hourStr + ":" + minStr + ":" + secStr;
			}
			
			// A timer that was never started, or a zero elapsed or remaining time, shows both
			// texts as "00:00:00".
			if (timerStart == 0
								|| ( (secElapsed == 0) && (minElapsed == 0) && (hourElapsed == 0))
								|| ( (secRem == 0) && (minRem == 0) && (hourRem == 0)))
			{
				elapsedTimeText = "\u062e\u0644\u0627\u0644: 00:00:00";
				remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 00:00:00";
				if (! ( (iKitabApp) getApplication()).isArabicUi())
				{
					elapsedTimeText = "during: 00:00:00";
					remainingTimeText = "remaining time: 00:00:00";
				}
			}
			
			System.out.println("caluculateTiming TimeElapse: " + elapsedTimeText);
			System.out.println("caluculateTiming duringTime: " + remainingTimeText);
			System.out.println("caluculateTiming pageCounter: " + pagesRead);
		}
	}
	
	// Night mode
	@Override
	public void onZoomOut()
	{
		// The background code is set on every call; the colours and the page script change only on
		// the switch from day mode.
		backgroundMode = 1;
		if (!nightMode)
		{
			nightMode = true;
			
			findViewById(R.id.mywebviewrl).setBackgroundColor(Color.BLACK);
			findViewById(R.id.mywebview1).setBackgroundColor(Color.BLACK);
			
			webView.loadUrl("javascript:window.makeNightMode();");
			// Asks the page to pass its changed markup back through the HTMLOUT bridge.
			webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
		}
	}
	
	// white
	@Override
	public void onBookmark()
	{
		backgroundMode = 0;
		
		findViewById(R.id.mywebviewrl).setBackgroundColor(Color.WHITE);
		findViewById(R.id.mywebview1).setBackgroundColor(Color.WHITE);
		// Leaving night mode only runs the day-mode script. From cream the stored chapter HTML is
		// reloaded and the page on screen restored.
		if (nightMode)
		{
			nightMode = false;
			webView.loadUrl("javascript:window.makeDayMode();");
		}
		else
		{
			webView.setBgColor("white");
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					webView.loadDataWithBaseURL(baseUrl, templateHtml, "text/html", "utf-8",
										"about:blank");
					goToPage(webView.getCurrentPage());
				}
			});
		}
	}
	
	// cream
	@Override
	public void onShare()
	{
		// Keeps onPageFinished from resetting to page 1 after the reload below.
		skipPageReset = true;
		backgroundMode = 2;
		
		if (nightMode)
		{
			nightMode = false;
			findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
			findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));
			webView.setBgColor("#FFF8E5");
			webView.loadUrl("javascript:window.makeDayMode();");
		}
		else
		{
			findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
			findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));
			webView.setBgColor("#FFF8E5");
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					webView.loadDataWithBaseURL(baseUrl, templateHtml, "text/html", "utf-8", "about:blank");
					goToPage(webView.getCurrentPage());
				}
			});
		}
	}
	
	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		this.actionMode = null;
		super.onActionModeFinished(mode);
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		// Each new selection mode gets its title and R.menu.menu once; onActionModeFinished clears
		// the field so the next selection gets them again.
		if (this.actionMode == null)
		{
			this.actionMode = mode;
			mode.setTitle("Dict");
			final Menu menu = mode.getMenu();
			menu.clear();
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
		}
		super.onActionModeStarted(mode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Every child activity returns here with request code 0, so the extras tell the cases
		// apart: "word" for dictionary lookups, "currentStatus" for the timer, "fontSize" for
		// settings and "isCreateReview" for reviews.
		loadingPages = true;
		System.out.println("onActivityResult");
		
		System.out.println("set visibility ");
		seekBar.setVisibility(View.VISIBLE);
		seekBar.setOnSeekBarChangeListener(this);
		System.out.println("setOnSeekBarChangeListener ");
		
		System.out.println("requestCode: " + requestCode);
		System.out.println("resultCode: " + resultCode);
		if (resultCode == RESULT_OK)
		{
			System.out.println("RESULT_OK ");
			
			if (intent.hasExtra("word"))
			{ // dictionary lookup request
				String selectedWord = intent.getExtras().getString("word");
				ArrayList<DictionaryEntry> entries = this.lookupWord(selectedWord);
				boolean isEmpty = false;
				String value = "";
				if (entries.isEmpty())
				{
					System.out.println("list is empty 2");
					isEmpty = true;
				}
				else
				{
					// Takes entries from the front until the list is empty, building one HTML
					// paragraph per term with its definition.
					while (!entries.isEmpty())
					{
						DictionaryEntry entry = entries.get(0);
						String key = entry.getTerm();
						value = value + "<p><b><font size='6'>" + key + ": </font></b><i><font size='5'>"
											+ entry.getDefinition() + "</font></i></p>";
						entries.remove(0);
					}
				}
				
				System.out.println("second result: " + value);
				showDictResult(selectedWord, value, isEmpty);
			}
			else if (intent.hasExtra("currentStatus"))
			{
				int currentStatus = intent.getExtras().getInt("currentStatus");
				System.out.println("onActivityResult currentStatus: " + currentStatus);
				// Only a change of the toggle starts or stops the timer; a look leaves it as it was.
				if (currentStatus == 1 && !timerRunning)
				{
					timerRunning = true;
					timerStart = System.currentTimeMillis();
					seekInitial = seekBar.getProgress();
					System.out.println("starttimer");
					pagesRead = 0;
				}
				else if (currentStatus == 0 && timerRunning)
				{
					resetTimerCounter();
					timerRunning = false;
				}
			}
			else if (intent.hasExtra("fontSize"))
			{
				System.out.println("isSettings");
				int currentBack = intent.getExtras().getInt("background");
				System.out.println("chosen back: " + currentBack);
				// Background 0 is white, 1 night, and any other value cream.
				if (currentBack == 0)
				{
					onBookmark();
				}
				else if (currentBack == 1)
				{
					onZoomOut();
				}
				else
				{
					onShare();
				}
				int chosenFont = intent.getExtras().getInt("fontSize");
				changeFontSize(chosenFont);
				this.fontSize = chosenFont;
				System.out.println("chosen font: " + chosenFont);
				( (iKitabApp) getApplication()).setFontSize(chosenFont);
				
				float brightness = intent.getExtras().getFloat("brightness");
				setTextSize2(brightness);
				this.brightness = brightness;
				System.out.println("chosen brightness: " + brightness);
				( (iKitabApp) getApplication()).setBrightness(brightness);
			}
			else if (intent.hasExtra("isCreateReview"))
			{
				System.out.println("isCreateReview");
				int rating = intent.getExtras().getInt("rating");
				submitReview(intent.getExtras().getString("userName"), intent.getExtras().getString("reviewTitle"),
									intent.getExtras().getString("quoteContent"), rating);
			}
		}
		// needsLoad is cleared by the first result that arrives while it is set, whatever activity
		// returned it; only a result carrying "lengths" changes the seek bar mode.
		if (needsLoad)
		{
			needsLoad = false;
			
			if (resultCode == RESULT_OK)
			{
				if (intent.hasExtra("lengths"))
				{
					if (intent.getExtras().getIntArray("lengths") != null)
					{
						chapterLengths = intent.getExtras().getIntArray("lengths");
						totalLength = intent.getExtras().getInt("totalLength");
						hasRealPages = intent.getExtras().getBoolean("realPageExists");
					}
					if (chapterLengths == null)
					{
						System.out.println("lengths is null");
						return;
					}
					else
					{
						System.out.println("lengths is not null");
						if (hasRealPages)
						{
							String pageInfoReturned = intent.getExtras().getString("bookPages");
							System.out.println("pageInfoReturned: " + pageInfoReturned);
							// Each '#' section describes one spine as "Spine: S length: L
							// pageCount: C array of pages: " followed by the pages separated by
							// '$'; the -1 offsets drop the space before the next label. Example:
							// "Spine: 3 length: 5000 pageCount: 4 ..." gives spine 3, length 5000
							// and 4 pages.
							String[] bookPageInfos = pageInfoReturned.split("#");
							
							bookPages = new BookPage[bookPageInfos.length];
							for (int i = 0; i < bookPageInfos.length; i++)
							{
								String bookInfo = bookPageInfos[i];
								String spineString = bookInfo
													.substring(bookInfo.indexOf("Spine: ") + 7, bookInfo.indexOf("length") - 1);
								String realpageInfo = bookInfo.substring(bookInfo.indexOf("length: "));
								
								System.out.println("spineStr: " + spineString);
								int spine = Integer.parseInt(spineString);
								
								String lengthString = realpageInfo.substring(realpageInfo.indexOf("length: ") + 8,
													realpageInfo.indexOf("pageCount") - 1);
								System.out.println("lengthStr: " + lengthString);
								
								String pageCountInfo = realpageInfo.substring(realpageInfo.indexOf("pageCount: "));
								
								int length = Integer.parseInt(lengthString);
								
								String pageCountString = pageCountInfo.substring(pageCountInfo.indexOf("pageCount: ") + 11,
													pageCountInfo.indexOf("array of pages") - 1);
								// The page list starts 17 characters past the start of its label.
								String entry = pageCountInfo.substring(pageCountInfo
													.indexOf("array of pages: ") + 17);
								
								System.out.println("pageCountStr: " + pageCountString);
								
								int pageCount = Integer.parseInt(pageCountString);
								
								System.out.println("entry: " + entry);
								// The '$' is escaped because split takes a regular expression.
								String[] pages = entry.split("\\$");
								
								BookPage myBookPage = new BookPage(spine, pageCount, pages, length);
								bookPages[i] = myBookPage;
							}
							
							lastRealPage = 0;
							
							addSpine = intent.getExtras().getInt("addSpine");
							
							String testEntry = intent.getExtras().getString("realpage");
							
							// Sections are split on '#' and the first is skipped; within each,
							// pieces are split on '-' and the first piece is skipped. Example:
							// "#-1-2-3#-4-5" gives rows 1, 2, 3 and 4, 5 with counts 3 and 2, and
							// lastRealPage ends as 5.
							String seperatedString[] = testEntry.split("#");
							
							realPageNumbers = new int[seperatedString.length][];
							
							realPageCounts = new int[seperatedString.length];
							
							System.out.println("SpineCount: " + spineCount);
							System.out.println("seperatedArray length: " + seperatedString.length);
							
							String seperatedPages = "";
							String seperatedCounts = "";
							
							for (int i = 0; i < (seperatedString.length - 1); i++)
							{
								// chapter 0 is left blank
								String mySpineRp = seperatedString[i + 1];
								if (mySpineRp == null)
								{
									return;
								}
								String seResult[] = mySpineRp.split("-");
								
								realPageNumbers[i] = new int[seResult.length - 1];
								realPageCounts[i] = seResult.length - 1;
								seperatedCounts += realPageCounts[i] + "-";
								
								for (int j = 1; j < seResult.length; j++)
								{
									System.out.println("seperated " + seResult[j]);
									realPageNumbers[i][j - 1] = Integer.parseInt(seResult[j]);
									lastRealPage = realPageNumbers[i][j - 1];
									seperatedPages += lastRealPage + "-";
									System.out.println("lastRealPage: " + lastRealPage);
								}
								seperatedPages += "#";
							}
							System.out.println("seekbar ");
							// The bar starts full because its progress counts the pages still
							// ahead.
							seekBar.setMax(lastRealPage);
							seekBar.setProgress(lastRealPage);
						}
						else
						{
							seekBar.setMax(totalLength);
							seekBar.setProgress(totalLength);
						}
					}
					
					System.out.println("set visibility ");
					seekBar.setVisibility(View.VISIBLE);
					seekBar.setOnSeekBarChangeListener(this);
					System.out.println("setOnSeekBarChangeListener ");
				}
			}
			
			// onCreate already loaded the stored chapter; loading it again with resumePending set
			// makes onPageFinished jump to the stored page once the page count is known.
			if (currentBook.isResume())
			{
				currentBook.clearResume();
				resumePending = true;
				loadSpineItemAtIndex(webView.getCurrentSpineIndex());
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		System.out.println("onBackPressed");
		// Sends reading stats, tears the web view down, then saves the current page and spine with
		// the resume mark under the last-position key before closing.
		sendReadingStats();
		
		webView.removeCallbacks(null);
		// clear webview rendering cache
		webView.clearCache(true);
		webView.clearFocus();
		webView.destroyDrawingCache();
		webView.destroy();
		waitDialog.dismiss();
		currentBook.setLastPage(webView.getCurrentPage());
		currentBook.setLastChap(webView.getCurrentSpineIndex());
		currentBook.markResumed();
		String lastPosition = ( (iKitabApp) getApplication()).getLastPosition();
		BooksDao db = new BooksDao(appContext, lastPosition);
		db.open();
		boolean didUpdate = db.updateBook(currentBook);
		System.out.println("didupdate: " + didUpdate);
		db.close();
		
		System.out.println("setLastPageAccessed: " + webView.getCurrentPage());
		
		BookReader.this.finish();
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			default:
				break;
		}
		
		// Any context menu choice ends the selection mode.
		if ((actionMode != null))
		{
			actionMode.finish();
		}
		
		return super.onContextItemSelected(item);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		System.out.println("onCreate");
		
		super.onCreate(savedInstanceState);
		
		// Must come first: the DAOs and static helpers used below all take this context.
		appContext = this;
		needsLoad = true;
		scrollToPending = false;
		loadingPages = false;
		hasRealPages = false;
		fontChanged = false;
		skipPageReset = false;
		nightMode = false;
		controlsHidden = false;
		firstLoad = true;
		dialogShown = false;
		timerRunning = false;
		isLandscape = false;
		isPortrait = false;
		chapterPercent = 0;
		addSpine = 0;
		curRealPage = -1;
		timerStart = 0;
		appStartTime = System.currentTimeMillis();
		loadCount = 0;
		searchSelection = false;
		
		currentBook = ( (iKitabApp) getApplication()).getReadingSession();
		// set the orientation based on the book being fixed or reflowable
		if (currentBook.getUrl().equals("f"))
		{
			isLandscape = true;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_reader_land);
		}
		else if (currentBook.getUrl().equals("p"))
		{
			setContentView(R.layout.activity_reader_portrait);
			isPortrait = true;
		}
		else
		{
			setContentView(R.layout.activity_reader_r);
		}
		
		chapterTitleText = (TextView) findViewById(R.id.chaptertitle);
		// Fully transparent: the label is kept in the layout only so it can be measured.
		chapterTitleText.setAlpha(0.0f);
		rootView = findViewById(R.id.reader_layout);
		
		pageNumberText = (TextView) findViewById(R.id.pagenumber);
		webView = (newBTWebView) findViewById(R.id.mywebview1);
		
		webView.setDelegate(this);
		webView.setApplicationLanguage( ( (iKitabApp) getApplication()).isArabicUi());
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.consumerKey),
							getString(R.string.consumerSecret));
		
		// Sets up the tweet kits with the app's keys before shareTweet can be used.
		Fabric.with(this, new TwitterCore(authConfig), new TweetComposer());
		
		// print out hash key
		printKeyHashes();
		resumePending = false;
		System.out.println("initiated");
		
		openTime = System.currentTimeMillis();
		
		// the seekbar and the page label on the bottom center
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		pageLabel = (TextView) findViewById(R.id.page);
		pageLabel.setVisibility(View.GONE);
		pageLabel.setBackgroundColor(Color.TRANSPARENT);
		seekBar.setVisibility(View.INVISIBLE);
		seekBar.setBackgroundColor(Color.TRANSPARENT);
		Drawable progressDrawable = getResources().getDrawable(R.drawable.scroll_bar);
		seekBar.setProgressDrawable(progressDrawable);
		seekBar.setBackgroundColor(Color.TRANSPARENT);
		Drawable thumbDrawable = getResources().getDrawable(R.drawable.progress_slider);
		seekBar.setThumb(thumbDrawable);
		seekBar.setBackgroundColor(Color.TRANSPARENT);
		
		// Here hasRealPages is false and totalLength 0, so the bar starts with maximum 0;
		// onActivityResult sets the real range and shows it.
		if (hasRealPages)
		{
			seekBar.setMax(lastRealPage);
			seekBar.setProgress(lastRealPage);
		}
		else
		{
			seekBar.setMax(totalLength);
			seekBar.setProgress(totalLength);
		}
		
		// Created here but not shown; both exit paths dismiss it.
		waitDialog = new ProgressDialog(appContext);
		waitDialog.setCancelable(false);
		
		if (! ( (iKitabApp) getApplication()).isArabicUi())
		{
			waitDialog.setMessage(getString(R.string.please_wait_eng));
		}
		else
		{
			waitDialog.setMessage(ArabicLetters.reshape(getString(R.string.please_wait)));
		}
		
		filesDir = getFilesDir().getAbsolutePath();
		
		// check if the book resumes from where the reader stopped.
		if (currentBook.isResume())
		{
			int pageNum = currentBook.getLastPage();
			int spineIndex = currentBook.getLastChap();
			// A stored page of 0 becomes 1.
			pageNum = pageNum == 0 ? 1 : pageNum;
			webView.setCurrentSpineIndex(spineIndex);
			webView.setCurrentPage(pageNum);
		}
		else
		{
			webView.setCurrentPage(1);
			webView.setCurrentSpineIndex(0);
		}
		
		unzipDir = filesDir + "/BookUnZipDir";
		
		fontSize = ( (iKitabApp) getApplication()).getFontSize();
		brightness = ( (iKitabApp) getApplication()).getBrightness();
		if (fontSize.intValue() == 0)
		{
			fontSize = 40;
		}
		
		// Example: a stored brightness of 90 is replaced by 50.
		if ( (brightness == 0) || (brightness > 80))
		{
			brightness = 50;
		}
		
		setTextSize2(brightness);
		
		setFontSize(fontSize.intValue());
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBookLanguage(currentBook.isArabic());
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setUseWideViewPort(true);
		
		bookLanguage = currentBook.isArabic();
		
		final TextView bookNameTv = (TextView) findViewById(R.id.booktitle);
		bookNameTv.setText(ArabicLetters.reshape(currentBook.getTitle()));
		
		// measure(0, 0) uses unspecified specs so each label reports its natural height.
		bookNameTv.measure(0, 0);
		
		// measure the header and footer heights with a sample text
		chapterTitleText.setText(ArabicLetters.reshape(" \u00ff\u00a5\u00ff\u00a5\u00ff\u2265\u0178\u00dc\u0178\u00e4\u00ff\u2122\u00ff\u00df\u00ff\u03c0\u00ff\u00b1\u0178\u00c7\u00ff\u00df\u00ff\u03c0\u00ff\u00df\u00ff\u2265\u00ff\u00ae\u00ff\u2122\u00ff\u00df\u0178\u00d1\u00ff\u00df\u00ff\u03c0\u00ff\u00ae\u00ff\u2265"));
		chapterTitleText.measure(0, 0);
		chapterTitleText.setText("");
		pageNumberText.setText(
							ArabicLetters.reshape(" \u00ff\u00a5\u00ff\u00a5\u00ff\u2265\u0178\u00dc\u0178\u00e4\u00ff\u2122\u00ff\u00df\u00ff\u03c0\u00ff\u00b1\u0178\u00c7\u00ff\u00df\u00ff\u03c0\u00ff\u00df\u00ff\u2265\u00ff\u00ae\u00ff\u2122\u00ff\u00df\u0178\u00d1\u00ff\u00df\u00ff\u03c0\u00ff\u00ae\u00ff\u2265"));
		
		pageNumberText.measure(0, 0);
		pageNumberText.setText(" ");
		
		// Get the screen's density scale
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Convert the dps to pixels, based on density scale
		int margin = (int) (metrics.density * 10.0f);
		
		int h1 = bookNameTv.getMeasuredHeight();
		int h4 = Math.max(pageNumberText.getMeasuredHeight(), chapterTitleText.getMeasuredHeight());
		
		Display display = getWindowManager().getDefaultDisplay();
		// Example: a 720 by 1280 screen at density 2 gives margin 20, width 720 - 40 = 680, and
		// with a 40 px title and a 50 px footer, height 1280 - 160 - 40 - 50 = 1030.
		displayWidth = display.getWidth() - (margin * 2);
		displayHeight = display.getHeight() - (margin * 8) - h1 - h4;
		System.out.println("displayWidth: " + displayWidth + ", displayHeight: " + displayHeight);
		
		webView.getSettings().setJavaScriptEnabled(true);
		System.out.println("before bookmark array");
		// Loads the book's bookmark rows into the list that the toolbar and onCurrentPageSet
		// compare against.
		bookmarks = new ArrayList<SpineInfo>();
		
		BookmarkDb bookmarkDbHelper = new BookmarkDb(appContext);
		bookmarkDbHelper.open();
		
		Cursor cursor = bookmarkDbHelper.queryByBookId(currentBook.getId().intValue());
		
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				// get data from record...
				int idOfRecord = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				int bookId = (int) cursor.getLong(cursor.getColumnIndex("book_id"));
				String title = cursor.getString(cursor.getColumnIndex("bookmark_title"));
				int spineIndex = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				int pageNumber = (int) cursor.getLong(cursor.getColumnIndex("page_number"));
				title = title.replace(System.getProperty("line.separator"), "");
				
				System.out.println("bookmark_title: " + title);
				
				SpineInfo temp = new SpineInfo(idOfRecord, bookId, title, spineIndex, pageNumber);
				bookmarks.add(temp);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		bookmarkDbHelper.close();
		
		// Loads the book's notes the same way into the static notes list.
		notes = new ArrayList<Note>();
		
		NotesDao noteDbHelper = new NotesDao(appContext);
		noteDbHelper.open();
		
		Cursor cursor1 = noteDbHelper.findNotesByBook(currentBook.getId().intValue());
		
		if (cursor1.getCount() > 0)
		{
			cursor1.moveToFirst();
			do
			{
				System.out.println("mcur hasnext");
				// get data from record...
				int idOfRecord = (int) cursor1.getLong(cursor1.getColumnIndex("_id"));
				int bookId = (int) cursor1.getLong(cursor1.getColumnIndex("book_id"));
				String content = cursor1.getString(cursor1.getColumnIndex("note_content"));
				int spineIndex = (int) cursor1.getLong(cursor1.getColumnIndex("spine_index"));
				int pageNumber = (int) cursor1.getLong(cursor1.getColumnIndex("page_number"));
				int fontSize = (int) cursor1.getLong(cursor1.getColumnIndex("font"));
				content = content.replace(System.getProperty("line.separator"), "");
				
				System.out.println("bookmark_title: " + content);
				
				Note temp = new Note(idOfRecord, bookId, content, spineIndex, pageNumber, fontSize);
				notes.add(temp);
			}
			while (cursor1.moveToNext());
		}
		
		cursor1.close();
		
		noteDbHelper.close();
		Account currentUser = ( (iKitabApp) getApplication()).getCurrentUser();
		try
		{
			currentUser.getUserName();
		}
		catch (Exception e)
		{
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}
		( (iKitabApp) getApplication()).getReadingSession().getId().intValue();
		bookmarkButton = (ImageButton) findViewById(R.id.imageButton1);
		bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_icon));
		
		noteButton = (ImageButton) findViewById(R.id.imageButton3);
		noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_note));
		
		settingsButton = (ImageButton) findViewById(R.id.imageButton5);
		settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_light));
		
		libraryButton = (ImageButton) findViewById(R.id.imageButton2);
		libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.library_light));
		
		searchButton = (ImageButton) findViewById(R.id.imageButton6);
		searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_light));
		
		tocButton = (ImageButton) findViewById(R.id.imageButton4);
		tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_icon));
		
		// timer button
		timerButton = (ImageButton) findViewById(R.id.imageButton7);
		timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_timer_and));
		
		// Review button
		reviewButton = (ImageButton) findViewById(R.id.imageButton8);
		reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.review_grey));
		
		System.out.println("before addListenerOnButton");
		
		// Must follow the findViewById calls above, since the listeners use those fields.
		setupButtonListeners();
		registerForContextMenu(webView);
		
		webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					System.out.println("onPageFinished: " + url);
					webView.setLoadingNewChap(false);
					showWebView();
					
					if ( ( (iKitabApp) getApplication()).isSearchSelection())
					{
						// Marks the search text, marks the page count as not ready and asks the
						// page for a search page count; onSearchPageCountDone uses it to move to
						// the hit.
						webView.highlightSearchText( ( (iKitabApp) getApplication()).getSearchQuery());
						webView.setDonePageCalc(false);
						webView.loadUrl(
											"javascript:window.HTMLOUT.calculatePageCountSearch(document.getElementsByTagName('html')[0].scrollWidth);");
						
						( (iKitabApp) getApplication()).setSearchSelection(true);
						searchSelection = true;
					}
					
					goToPage(webView.getCurrentPage());
					
					System.out.println("onPageFinished!!!!!!!!");
					Log.v("building", "testWV height " + webView.getHeight());
					Log.v("building", "testWV width" + webView.getWidth());
					Log.v("building", "testWV visibility" + webView.getVisibility());
					
					webView.getCurrentSpineIndex();
					// A new chapter opens on page 1 unless the cream switch asked to keep the
					// page; the flag applies once.
					if (!skipPageReset)
					{
						webView.setCurrentPage(1);
					}
					else
					{
						skipPageReset = false;
					}
					
					// Going back from the start of a chapter opens the previous one on its last
					// page; if the count is not ready yet, onPageCountDone does this.
					if (webView.getPreviousCh())
					{
						System.out.println("isPreviousCh!");
						
						webView.setCurrentPage(webView.getPageCount());
						
						if (webView.getDonePageCalc())
						{
							goToPage(webView.getCurrentPage());
							webView.setPreviousCh(false);
						}
					}
					
					if (bookmarkPending)
					{
						System.out.println("bookmarkItem!");
						bookmarkPending = false;
						( (iKitabApp) getApplication()).setBookmarkSelection(false);
						// The target is clamped to the chapter's length: page 30 in a 24-page
						// chapter becomes 24.
						if (bookmarkPage <= webView.getPageCount())
						{
							webView.setCurrentPage(bookmarkPage);
						}
						else
						{
							webView.setCurrentPage(webView.getPageCount());
						}
						
						goToPage(webView.getCurrentPage());
					}
					
					if (notePending)
					{
						System.out.println("noteItem!");
						notePending = false;
						( (iKitabApp) getApplication()).setNoteSelection(false);
						if (notePage <= webView.getPageCount())
						{
							webView.setCurrentPage(notePage);
						}
						else
						{
							webView.setCurrentPage(webView.getPageCount());
						}
						goToPage(webView.getCurrentPage());
					}
					
					if (tocPending)
					{
						tocPending = false;
						( (iKitabApp) getApplication()).setTocPageSelection(false);
						if (tocPage <= webView.getPageCount())
						{
							webView.setCurrentPage(tocPage);
						}
						else
						{
							webView.setCurrentPage(webView.getPageCount());
						}
						
						goToPage(webView.getCurrentPage());
					}
					
					// scroll to the position chosen with the seekbar
					if (scrollToPending)
					{
						System.out.println("scrollTo!");
						scrollToPending = false;
						
						// chapterPercent comes from onStopTrackingTouch. Example: 0.5 of 24 pages
						// → page 13.
						int pageNum = (int) Math.floor(chapterPercent * webView.getPageCount()) + 1;
						System.out.println("pageCount" + webView.getPageCount());
						System.out.println("page" + pageNum);
						System.out.println("current Spine: " + webView.getCurrentSpineIndex());
						System.out.println("percentChap " + chapterPercent);
						
						webView.setCurrentPage(pageNum);
						goToPage(webView.getCurrentPage());
					}
					
					if (resumePending)
					{
						System.out.println("isresume should go to page");
						resumePending = false;
						int pageNum = currentBook.getLastPage();
						int spineIndex = currentBook.getLastChap();
						// A stored page of 0 becomes 1.
						pageNum = pageNum != 0 ? pageNum : 1;
						spineIndex = spineIndex == 0 ? 0 : spineIndex;
						webView.setCurrentSpineIndex(spineIndex);
						webView.setCurrentPage(pageNum);
						goToPage(webView.getCurrentPage());
					}
					
					// Set by loadSpineItemAtIndex when the chapter had any stored highlight.
					if (highlightOnLoad)
					{
						restoreAllHighlights(webView.getCurrentSpineIndex());
					}
				}
				
				@Override
				public void onPageStarted(WebView ww, String url, Bitmap favicon)
				{
					System.out.println("onPageStarted");
					// New content means the old page count no longer applies.
					webView.setDonePageCalc(false);
					super.onPageStarted(ww, url, favicon);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.v("building", "onReceivedError!!!!!!!!");
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url)
				{
					System.out.println("shouldOverrideUrlLoading: " + url);
					
					// Footnote links are handled here and true is returned so the web view stays
					// on the page; any other link returns false and the web view loads it.
					if (url.contains("footnote") || url.contains("ftn"))
					{
						// Reads the screen size class the same way as the toolbar listeners.
						Configuration c = getResources().getConfiguration();
						int screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
						
						try
						{
							Field f = c.getClass().getDeclaredField("screenLayout");
							screenType = (f.getInt(c) & Configuration.SCREENLAYOUT_SIZE_MASK);
						}
						catch (Exception e)
						{}
						
						System.out.println("contains footnote or ftn url: " + url);
						
						if (url.contains("footnote"))
						{
							int substringInte = url.indexOf("footnote");
							// Example: "...chapter_2.htm#footnote12" gives 12, the text after
							// "footnote" (8 characters).
							int footnoteNumber = Integer.parseInt(url.substring(substringInte + 8));
							int spineIndexp = webView.getCurrentSpineIndex();
							String baseFootnoteString = getFootnote(spineIndexp, footnoteNumber, 0);
							// if smartphone
							if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenType == Configuration.SCREENLAYOUT_SIZE_SMALL)
							{
								Bundle bl = new Bundle();
								bl.putInt("footnotenumber", footnoteNumber);
								bl.putString("result", baseFootnoteString);
								Intent intent = new Intent(BookReader.appContext, footNoteActivity.class);
								intent.putExtras(bl);
								startActivityForResult(intent, 0);
							}
							else
							{
								// show view
								final Popover popover = new Popover(appContext, R.layout.footnote);
								
								popover.setDelegate(webView);
								popover.setContentSizeForViewInPopover(new Point(300, 270));
								
								ViewGroup vg = (ViewGroup) webView.getParent();
								Rect refreshRect = new Rect(webView.getWidth() / 2 - 150,
													webView.getHeight() / 2 - 135,
													webView.getWidth() / 2 - 150, webView.getHeight() / 2 - 135);
								popover.setwebViewContent(baseFootnoteString);
								popover.showFromRect(vg, refreshRect, 2, true);
								System.out.println("tried to return 1");
							}
						}
						else
						{
							int substringInte = url.indexOf("ftn");
							// "_ftn3" and "_ftnref3" both give 3 once "ref" is removed.
							int fn_number = Integer.parseInt(url.substring(substringInte + 3).replace("ref", ""));
							// "chapter_5.htm#_ftn3" and its back-link "chapter_5.htm#_ftnref3" give
							// note 3 in spine 5. Without "chapter_" the last spine is used.
							int spineIndexp = url.contains("chapter_") ? Integer.parseInt(url
												.substring(url.indexOf("chapter_") + 8, url.indexOf(".htm#")))
												: (spineCount - 1);
							String baseFootnoteString = getFootnote(spineIndexp, fn_number, 1);
							// if smartphone
							if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenType == Configuration.SCREENLAYOUT_SIZE_SMALL)
							{
								Bundle bl = new Bundle();
								bl.putInt("footnotenumber", fn_number);
								bl.putString("result", baseFootnoteString);
								Intent intent = new Intent(BookReader.appContext, footNoteActivity.class);
								intent.putExtras(bl);
								startActivityForResult(intent, 0);
							}
							else
							{
								// show view
								final Popover popover = new Popover(appContext, R.layout.footnote);
								
								popover.setDelegate(webView);
								popover.setContentSizeForViewInPopover(new Point(300, 270));
								
								ViewGroup vg = (ViewGroup) webView.getParent();
								Rect refreshRect = new Rect(webView.getWidth() / 2 - 150,
													webView.getHeight() / 2 - 135,
													webView.getWidth() / 2 - 150, webView.getHeight() / 2 - 135);
								popover.setwebViewContent(baseFootnoteString);
								popover.showFromRect(vg, refreshRect, 2, true);
								System.out.println("tried to return 1");
							}
						}
					}
					else
					{
						System.out.println("does not contain url");
						super.shouldOverrideUrlLoading(view, url);
						return false;
					}
					return true;
				}
			});
		
		// Parses the unzipped book, keeps its manifest, spine and content folder, and loads the
		// spine chosen above. Any failure is only logged, leaving those fields null.
		try
		{
			BookUnzipper contentParser = new BookUnzipper(unzipDir);
			contentParser.parse();
			System.out.println("contentParser.getRootFilePath();");
			
			manifest = contentParser.getManifest();
			spineList = contentParser.getSpine();
			
			System.out.println("before navigation map");
			if (!isLandscape && !isPortrait)
			{
				bookDataSource = contentParser.getBookModel();
			}
			
			System.out.println("after navigation map");
			
			contentPath = contentParser.getContentPath();
			System.out.println("bookContentsPath");
			
			loadSpineItemAtIndex(webView.getCurrentSpineIndex());
		}
		catch (Exception je)
		{
			System.out.println("problem parsing");
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Builds the dialog for a showDialog id. The Arabic variants reshape their text and align
		// it right with padding; the English ones align left. An unknown id gives null.
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		AlertDialog dialog;
		switch (id)
		{
			case DIALOG_FONT_SIZE:
			{
				System.out.println("DIALOG_FONT_SIZE");
				View view = getLayoutInflater().inflate(R.layout.font_settings, null);
				
				Button fontIncBtn = (Button) view.findViewById(R.id.font_inc_btn);
				
				Button fontDecBtn = (Button) view.findViewById(R.id.font_dec_btn);
				
				// Each button steps the font by 4 within the limits of increaseFont and
				// decreaseFont.
				fontIncBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							increaseFont();
						}
					});
				
				fontDecBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							decreaseFont();
						}
					});
				
				dialog = new AlertDialog.Builder(this).setView(view).create();
				break;
			}
			
			case DIALOG_CONNECTION_FAILED:
			{
				System.out.println("DIALOG_CONNECTION_FAILED");
				TextView tv = new TextView(this);
				tv.setText(ArabicLetters.reshape(getString(R.string.connection_failed_text)));
				
				tv.setGravity(Gravity.RIGHT);
				tv.setPadding(0, 5, 30, 0);
				
				builder.setTitle(ArabicLetters.reshape(getString(R.string.connection_failed_title)));
				builder.setView(tv);
				builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)),
									new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					});
				
				dialog = builder.create();
				break;
			}
			
			case DIALOG_ADD_REVIEW_FAILED:
			{
				System.out.println("DIALOG_ADD_REVIEW_FAILED");
				final TextView tv2 = new TextView(this);
				tv2.setText(ArabicLetters.reshape(getString(R.string.add_review_failed_text)));
				
				tv2.setGravity(Gravity.RIGHT);
				tv2.setPadding(0, 5, 30, 0);
				
				builder.setTitle(ArabicLetters.reshape(getString(R.string.add_review_failed_title)));
				builder.setView(tv2);
				builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)),
									new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					});
				
				dialog = builder.create();
				break;
			}
			
			case DIALOG_ADD_REVIEW_FAILED_ENG:
			{
				System.out.println("DIALOG_ADD_REVIEW_FAILED_ENG");
				final TextView textFailed = new TextView(this);
				textFailed.setText(getString(R.string.add_review_failed_text_eng));
				
				textFailed.setGravity(Gravity.LEFT);
				
				builder.setTitle(getString(R.string.add_review_failed_title_eng));
				builder.setView(textFailed);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					});
				
				dialog = builder.create();
				break;
			}
			
			case DIALOG_CONNECTION_FAILE_ENG:
			{
				System.out.println("DIALOG_CONNECTION_FAILE_ENG");
				final TextView textFailed1 = new TextView(this);
				textFailed1.setText(
									getString(R.string.connection_failed_text_eng));
				
				textFailed1.setGravity(Gravity.LEFT);
				
				builder.setTitle(getString(R.string.connection_failed_title_eng));
				builder.setView(textFailed1);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					});
				
				dialog = builder.create();
				break;
			}
			
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.optionsMenu = menu;
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The search key on release is not passed on and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			System.out.println("search2");
		}
		else
		{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is reported as handled without further action; the search key opens search;
		// every other key goes to the default handling.
		boolean handled = true;
		
		// the menu key is consumed
		if (keyCode != KeyEvent.KEYCODE_MENU)
		{
			if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				openSearch();
			}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Also runs for programmatic setProgress calls, which is why the callers hide the label
		// afterwards.
		showSeekValue(progress);
		System.out.println("value" + progress);
	}
	
	@Override
	protected void onResume()
	{
		// Reads the selection flags that other screens leave in the application object and loads
		// the chosen chapter. The page jump itself happens in onPageFinished. If several flags are
		// set, each starts a load, and only the last one requested reaches the web view.
		super.onResume();
		System.out.println("onResume BookReader");
		boolean tocSelection = ( (iKitabApp) getApplication()).isTocSelection();
		bookmarkPending = ( (iKitabApp) getApplication()).isBookmarkSelection();
		notePending = ( (iKitabApp) getApplication()).isNoteSelection();
		tocPending = ( (iKitabApp) getApplication()).isTocPageSelection();
		boolean searchSelected = ( (iKitabApp) getApplication()).isSearchSelection();
		if (tocSelection)
		{
			System.out.println("tocSelection");
			( (iKitabApp) getApplication()).setTocSelection(false);
			String npSrc = ( (iKitabApp) getApplication()).getCurrentSpine().getSrc();
			System.out.println("npSrc: " + npSrc);
			// A TOC source with an anchor is looked up by its file part: "text/ch3.xhtml#sec2"
			// uses "text/ch3.xhtml". An href missing from the manifest changes nothing.
			int index = npSrc.indexOf("#");
			System.out.println("index: " + index);
			if (index > -1)
			{
				String path = npSrc.substring(0, index);
				ManifestItem manifestItem = manifest.getItemByHref(path);
				if (manifestItem != null)
				{
					int spIndex = spineList.getIndexOf(manifestItem.getId());
					webView.setCurrentPage(1);
					webView.setCurrentSpineIndex(spIndex);
					loadSpineItemAtIndex(spIndex);
				}
			}
			else
			{
				ManifestItem manifestItem = manifest.getItemByHref(npSrc);
				if (manifestItem != null)
				{
					int spIndex = spineList.getIndexOf(manifestItem.getId());
					webView.setCurrentPage(1);
					webView.setCurrentSpineIndex(spIndex);
					loadSpineItemAtIndex(spIndex);
				}
			}
		}
		else if (searchSelected)
		{
			System.out.println("searchSelection");
			int spIndex = ( (iKitabApp) getApplication()).getSearchSpineIndex();
			System.out.println("index: " + spIndex);
			webView.setCurrentPage(1);
			webView.setCurrentSpineIndex(spIndex);
			loadSpineItemAtIndex(spIndex);
		}
		if (bookmarkPending)
		{
			SpineInfo bookmark = ( (iKitabApp) getApplication()).getSpineInfo();
			webView.setCurrentSpineIndex(bookmark.getSpineIndex());
			bookmarkPage = bookmark.getPageNumber();
			loadSpineItemAtIndex(webView.getCurrentSpineIndex());
		}
		if (notePending)
		{
			Note note = ( (iKitabApp) getApplication()).getNote();
			webView.setCurrentSpineIndex(note.getSpineIndex());
			notePage = note.getPageNumber();
			loadSpineItemAtIndex(webView.getCurrentSpineIndex());
		}
		if (tocPending)
		{
			PageDetails selectedTocPage = ( (iKitabApp) getApplication()).getPageDetails();
			webView.setCurrentSpineIndex(selectedTocPage.getSpineIndex());
			tocPage = selectedTocPage.getPageNumber();
			loadSpineItemAtIndex(webView.getCurrentSpineIndex());
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		int progress = seekBar.getProgress();
		System.out.println("onStartTrackingTouch value" + progress);
		// Brings the drag label above the page and shows the value under the thumb.
		pageLabel.bringToFront();
		showSeekValue(progress);
		System.out.println("value" + progress);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		pageLabel.setVisibility(View.GONE);
		// Percentage mode picks the first chapter whose cumulative length passes the chosen
		// position. Example: lengths 100, 300 and 600, progress 500: position 500 falls in chapter
		// 2 at 100 of 600, so chapterPercent is about 0.167, and a 12-page chapter gives page
		// floor(2.0) + 1 = 3. With progress 0 no chapter passes the total and nothing moves.
		if (!hasRealPages)
		{
			int progress = seekBar.getProgress();
			int value = totalLength - progress;
			System.out.println("value" + value);
			int cumLength = 0;
			int curSpineIndex = webView.getCurrentSpineIndex();
			for (int i = 0; i < chapterLengths.length; i++)
			{
				cumLength += chapterLengths[i];
				System.out.println("lengths[i]: " + chapterLengths[i]);
				if (cumLength > value)
				{
					int beforeCumLength = cumLength - chapterLengths[i];
					System.out.println("chap " + i + " & currentSpine " + curSpineIndex + " & lengths[chap] "
										+ chapterLengths[i]);
					int currentLength = value - beforeCumLength;
					System.out.println("currentLength " + currentLength);
					chapterPercent = 0;
					if (chapterLengths[i] != 0)
					{
						chapterPercent = (currentLength / (double) chapterLengths[i]);
					}
					System.out.println("percentChap " + chapterPercent);
					onPageChanged((int) chapterPercent);
					if (i == curSpineIndex)
					{
						System.out.println("same chap ");
						double pgCount = webView.getPageCount();
						// The page holding the chosen share of the chapter: floor(chapterPercent *
						// pageCount) + 1.
						int pgCount2 = (int) Math.floor( ( (iKitabApp) getApplication()).scaleFactor * pgCount) + 1;
						System.out.println("pageCount " + pgCount2);
						int pageNum = (int) Math.floor(pgCount * chapterPercent) + 1;
						System.out.println("currentPage " + pageNum);
						webView.setCurrentPage(pageNum);
						goToPage(pageNum);
					}
					else
					{
						// Another chapter is loaded and onPageFinished finishes the jump using
						// chapterPercent.
						scrollToPending = true;
						System.out.println("load chap ");
						webView.setCurrentSpineIndex(i);
						loadSpineItemAtIndex(i);
					}
					break;
				}
			}
		}
		else
		{
			int progress = seekBar.getProgress();
			System.out.println("onStopTrackingTouch value: " + progress);
			System.out.println("onStopTrackingTouch lastRealPage: " + lastRealPage);
			
			// Printed-page mode picks the first chapter whose last printed page is at or after the
			// chosen page. Example: pages 40 to 51 (12) and a chosen page of 46 give (46 - 40) /
			// 12 = 0.5, which is page 13 of 24. A page beyond every chapter moves nothing.
			int newValue = lastRealPage - progress;
			System.out.println("onStopTrackingTouch new value " + newValue);
			int theSpineIndex = webView.getCurrentSpineIndex();
			System.out.println("realpage.length: " + realPageNumbers.length);
			int myProgress = seekBar.getProgress();
			System.out.println("currentProgress: " + myProgress);
			System.out.println("bookPages.length: " + bookPages.length);
			for (int i = 0; i < bookPages.length; i++)
			{
				BookPage temp = bookPages[i];
				String realpages[] = temp.getPages();
				System.out.println("realpages[0]: " + realpages[0]);
				
				// the first chapter whose last real page is not before the chosen page
				if (Integer.parseInt(realpages[realpages.length - 1]) >= newValue)
				{
					System.out.println("realpages[realpages.length-1]: " + realpages[realpages.length - 1]);
					int test = Integer.parseInt(realpages[realpages.length - 1]);
					System.out.println("test123: " + test);
					int spineIndex = temp.getSpineIndex();
					chapterPercent = (newValue - Integer.parseInt(realpages[0]))
										/ (double) temp.getPageCount();
					if (spineIndex == theSpineIndex)
					{
						System.out.println("same chap ");
						double pgCount = webView.getPageCount();
						int pgCount2 = (int) Math.floor( ( (iKitabApp) getApplication()).scaleFactor * pgCount) + 1;
						System.out.println("pageCount " + pgCount2);
						int pageNum = (int) Math.floor(pgCount * chapterPercent) + 1;
						System.out.println("currentPage " + pageNum);
						webView.setCurrentPage(pageNum);
						goToPage(pageNum);
					}
					else
					{
						scrollToPending = true;
						System.out.println("load chap ");
						
						webView.setCurrentSpineIndex(spineIndex);
						loadSpineItemAtIndex(spineIndex);
					}
					break;
				}
			}
		}
	}
	
	public void increaseFont()
	{
		System.out.println("font");
		// Grows in steps of 4 only while the size is below 36, so 32 goes to 36 and stops; each
		// change reflows the page and asks for a new page count.
		if (fontSize.intValue() < 36)
		{
			fontSize = fontSize.intValue() + 4;
			setFontSize(fontSize.intValue());
			webView.setDonePageCalc(false);
			webView.loadUrl(
								"javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
			updatePageOffset();
		}
	}
	
	public void decreaseFont()
	{
		System.out.println("font-");
		// Shrinks in steps of 4 only while the size is above 8, so 12 goes to 8 and stops.
		if (fontSize.intValue() > 8)
		{
			fontSize = fontSize.intValue() - 4;
			setFontSize(fontSize.intValue());
			webView.setDonePageCalc(false);
			webView.loadUrl(
								"javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
			updatePageOffset();
		}
	}
	
	// starts the search activity
	protected void openSearch()
	{
		( (iKitabApp) getApplication()).setBookModel(bookDataSource);
		// spineCount is 0 until the load-all activity has been started.
		Intent intent = new Intent(appContext, SearchActivity.class);
		intent.putExtra("spine_count", spineCount);
		
		startActivityForResult(intent, 0);
	}
	
	/**
	 * @return returns a reading position object
	 */
	@Override
	public PageInfo getReadingPosition()
	{
		// curRealPage is -1 when no printed page is known.
		return new PageInfo(curRealPage, webView.getCurrentSpineIndex(),
							currentBook.getAuthor(), currentBook.getTitle());
	}
	
	@Override
	public int getBookId()
	{
		return currentBook.getId();
	}
	
	public int getBookSize()
	{
		// Returns the book's auto id, which submitReview sends with the review.
		return currentBook.getIdAutoSub();
	}
	
	@Override
	public ShelfEntry getBookContents()
	{
		// Bundles the spine, manifest and content folder into a new object on each call.
		ShelfEntry bc = new ShelfEntry(spineList, manifest, contentPath);
		return bc;
	}
	
	@Override
	public void onPageCountDone()
	{
		System.out.println("doneCalulatingPageCount");
		
		// Runs once a page count is ready: after going back a chapter it moves to the new last
		// page, and otherwise it returns to the current page so the position holds after
		// reflowing.
		webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (webView.getPreviousCh())
					{
						System.out.println("got to correct page");
						
						webView.setCurrentPage(webView.getPageCount());
						goToPage(webView.getPageCount());
						webView.setPreviousCh(false);
					}
					else
					{
						goToPage(webView.getCurrentPage());
					}
				}
			});
	}
	
	@Override
	public void onSearchPageCountDone()
	{
		System.out.println("doneCalulatingPageCountSearch");
		System.out.println("isSearchSelection: " + searchSelection);
		
		webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// go to the page of the search result
					if ( ( (iKitabApp) getApplication()).isSearchSelection())
					{
						( (iKitabApp) getApplication()).setSearchSelection(false);
						webView.getPageCount();
						System.out.println("((iKitabApp) getApplication()).resultpercent "
											+ ( (iKitabApp) getApplication()).scaleFactor);
						
						double pgCount = webView.getPageCount();
						
						int page_number_1 = (int) Math
											.floor( ( (iKitabApp) getApplication()).scaleFactor * pgCount) + 1;
						webView.setCurrentPage(page_number_1);
						System.out.println(
											"#############go to current page search: " + page_number_1);
						
						goToPage(
											webView.getCurrentPage());
					}
				}
			});
	}
	
	@Override
	public void showWebView()
	{
		System.out.println("makeWebviewVisible");
		// Visibility changes are posted to the UI thread so these can be called from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("runOnUiThread makeWebviewVisible");
				webView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void hideWebView()
	{
		System.out.println("makeWebviewInVisible");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("runOnUiThread makeWebviewInVisible");
				webView.setVisibility(View.GONE);
			}
		});
	}
}
