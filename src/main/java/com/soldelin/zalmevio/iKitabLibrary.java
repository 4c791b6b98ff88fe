/*
 * Runs the library screen. It reads the signed-in user's books, archived books and stored cover
 * images from local stores into in-memory lists, then lays them out as shelf rows of cover
 * ImageViews in a TableLayout, two per row on normal screens and three on large ones, with hidden
 * rows built ahead for books that later syncs add. Books fetched page by page from the web service
 * flow through addSyncedBooks, downloadPictures and reloadLibraryContent, which rebinds each
 * cover's view id to a book id and its tag to an index into bookList. Tapping a cover either opens
 * the book information screen when the packaged file is absent, or unpacks it into BookUnZipDir on
 * a worker thread and starts the reader; a server-side download goes through DownloadTracker and
 * DownloadBookTask first. Worker threads reach the UI only by posting to libraryView, and every
 * message box is a managed dialog chosen by numeric id, mostly in paired Arabic and English ids.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalmevio.webservice.DownloadTracker;
import com.zalmevio.webservice.BookListFetcher;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.ContactUs;
import com.zalmevio.webservice.SignOut;
import com.zalmevio.webservice.SuggestBook;
import com.arabic.text.ArabicLetters;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class iKitabLibrary extends Activity {

	private Bundle savedState;
	private PopupWindow popupWindow;
	/**
	 * Books on the shelf in display order. A cover's tag holds its index here and its view id
	 * holds the book id, so removing an entry shifts every later cover's index until
	 * reloadLibraryContent rebinds the tags. bookIds must receive the same additions and removals.
	 */
	private ArrayList<Book> bookList = new ArrayList<Book>();
	/**
	 * Cover images keyed by book id, filled from PicStore at start and appended as covers are
	 * downloaded. Lookups scan it linearly by id; a book with no entry here is drawn with the
	 * nopic drawable.
	 */
	private ArrayList<CoverImage> pictureList = new ArrayList<CoverImage>();
	/**
	 * Replaced wholesale with the fetcher's result on the worker thread of
	 * loadBooksFromWebService, then merged into bookList by addSyncedBooks on that same thread.
	 */
	private ArrayList<Book> syncedBooks = new ArrayList<Book>();
	/**
	 * Book ids in the same order as bookList. addSyncedBooks checks this list so a book the server
	 * returns again is not inserted a second time.
	 */
	private ArrayList<Integer> bookIds = new ArrayList<Integer>();
	/**
	 * Picture ids kept in the same order as pictureList. The shelf builder in onCreate finds a
	 * position in this list and reads pictureList at that same position, so both lists must always
	 * be appended together.
	 */
	private ArrayList<Integer> pictureIds = new ArrayList<Integer>();
	/**
	 * Books removed from the shelf through the delete list. The shelf builder in onCreate gives
	 * any book found here no cover view.
	 */
	private ArrayList<Book> archivedBooks = new ArrayList<Book>();
	private ArrayList<Book> pendingBooks = new ArrayList<Book>();
	private ArrayList<Book> otherBooks = new ArrayList<Book>();
	private ArrayList<Integer> pendingIds = new ArrayList<Integer>();
	private ShelfAdapter bookAdapter;
	private BookCoverAdapter pictureAdapter;
	private ArchiveBookAdapter archiveAdapter;
	private SampleBookCoverAdapter otherBookAdapter;
	/**
	 * Root layout of the screen. Worker threads post Runnables to it to reach the UI thread, and
	 * the posts run in the order they were made.
	 */
	private View libraryView;
	private Button settingsButton;
	private Button syncButton;
	private Button helpButton;
	private Button myLibraryButton;
	private Button paperBooksButton;
	private Button searchButton;
	/**
	 * The three list dialogs share the library_settings layout; each is filled by its populate
	 * method, which finds listView1 inside it.
	 */
	private Dialog settingsDialog;
	private Dialog infoDialog;
	private Dialog deleteDialog;
	/**
	 * Shown while a book is being opened. onPause hides it once the next activity covers this one,
	 * and extractBook dismisses it when the archive cannot be read.
	 */
	private ProgressDialog openProgressDialog;
	private ProgressDialog downloadProgressDialog;
	/**
	 * Shown while a page of books is fetched; reloadLibraryContent or a fetch error dismisses it.
	 */
	private ProgressDialog loadingProgressDialog;
	private ProgressDialog loadingProgressDialog2;
	private ProgressBar progressBar;
	/**
	 * The cover last long-pressed. The delete list reads its view id as the book id and hides the
	 * view after archiving.
	 */
	private ImageView selectedImage;
	/** A long press on a cover offers to delete (archive) that book. */
	private View.OnLongClickListener deleteOnLongClick=new View.OnLongClickListener(){
		// Returning true consumes the long press, so the cover's click listener does not also open
		// the book.
		public boolean onLongClick(View v){
			selectedImage=(ImageView)v;
			deleteDialog.show();
			return true;
		}
	};
	/**
	 * Value of the current user's key-value pair. It names the user's folder under appDataDir and
	 * filters every store query; it stays null when no user is signed in.
	 */
	String userId;
	/**
	 * The book most recently tapped or bound. downloadBook and DownloadBookTask.afterDownload read
	 * it when they run, not when the download starts, and the shelf builder in onCreate also
	 * assigns it for every cover it creates.
	 */
	private Book selectedBook;
	/**
	 * Internal files directory. A book file "name.ext" lives at appDataDir/userId/name/name.ext,
	 * and its cover image file sits in the same folder.
	 */
	String appDataDir;
	public TableLayout bookTable;
	private ProgressDialog signoutProgressDialog;
	private Activity activity;
	private Context context;
	private String lastPosition;
	private View pagingView;
	private ScrollView shelfScrollView;
	private Button addSuggestionButton,contactUsButton;
	private boolean endReached;
	/**
	 * Turns true at the first empty slot while the shelf is built; every row completed after that
	 * point is added hidden.
	 */
	private boolean moreRowsCreated;
	private int bookCount;
	/**
	 * Guards the scroll listener so only one next-page request is started at a time;
	 * reloadLibraryContent clears it.
	 */
	private boolean loadingMore,picturesLoaded;
	/**
	 * Bottom edge in pixels of the last measured shelf content. The scroll listener requests the
	 * next page once the visible bottom of the scroll view reaches it.
	 */
	private int shelfBottom;
	private boolean syncRequested;
	private View firstLayout;
	/**
	 * Size bits of the screen layout configuration. Any value other than the large or extra-large
	 * constants selects the two-per-row shelf and 20-pixel toolbar buttons.
	 */
	private int screenLayoutSize;
	private boolean firstLoad;
	private int kCounter;
	private boolean isArabic=true;
	private boolean firstShow=true;
	/**
	 * Kept by downloadBook so its worker thread can hand the same URL and path to
	 * DownloadBookTask.
	 */
	String downloadUrl="";
	String downloadPath="";
	/**
	 * Set by reloadLibraryContent when it runs past the last book in bookList, cleared at the
	 * start of each of its passes.
	 */
	private boolean shelfFull=false;

	public static String extractFileName(String fullPath) {
		return fullPath.replaceFirst(".*/([^/?]+).*", "$1");
	}

	/**
	 * Tells whether path resolves to a location strictly inside baseDir. Both sides are
	 * canonicalised, which resolves ".." and links, and the separator appended to the base rejects
	 * the base itself and siblings sharing a prefix: with base "/files/u1", both
	 * "/files/u1/../u2/x" and "/files/u10/x" give false. An IOException while resolving also gives
	 * false, so callers skip the file operation.
	 */
	private static boolean isWithin(String baseDir, String path){
		try{
			String base=new File(baseDir).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			return target.startsWith(base+File.separator);
		}catch(IOException e){
			return false;
		}
	}

	/**
	 * Closes a stream without reporting failure; null is ignored. Used in finally blocks where the
	 * stream may never have been opened.
	 */
	private static void closeQuietly(Closeable c){
		if(c==null){
			return;
		}
		try{
			c.close();
		}catch(IOException e){
		}
	}

	/**
	 * Asks the server, on a new thread, whether the selected book may be downloaded. A reply of
	 * "unsuccessful" in any letter case shows the service error dialog (2 Arabic, 20 English); any
	 * other reply is stored as the book's download URL and DownloadBookTask is started with the
	 * source and target given here. Host and I/O failures show the connection dialog (1 or 19),
	 * SOAP and XML parse failures the service error dialog. selectedBook must be set before the
	 * call.
	 */
	private void downloadBook(String source, String target){
		downloadUrl=source;
		downloadPath=target;
		// The request is keyed by the book's idAutoSub value, not by its id.
		final DownloadTracker downloadRequest=new DownloadTracker(userId,selectedBook.getIdAutoSub());
		new Thread(new Runnable(){
			public void run(){
				try{
					downloadRequest.send();
					String response=downloadRequest.getResponse();
					if(response.equalsIgnoreCase("unsuccessful")){
						System.out.println("unsuccessful");
						libraryView.post(new Runnable(){
							public void run(){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(2);
								}else{
									showDialog(20);
								}
							}
						});
					}else{
						selectedBook.setDownloadUrl(response);
						// execute is called from this worker thread; the task's onPreExecute posts
						// its progress dialog to the UI thread, and the String[] passed here
						// becomes the params array that doInBackground casts back.
						new DownloadBookTask().execute(new String[]{downloadUrl,downloadPath});
					}
				}catch(UnknownHostException e){
					libraryView.post(new Runnable(){
						public void run(){
							if(((iKitabApp)getApplication()).isArabicUi()){
								showDialog(1);
							}else{
								showDialog(19);
							}
						}
					});
				}catch(SoapFault e){
					System.out.println("SoapFault");
					libraryView.post(new Runnable(){
						public void run(){
							if(((iKitabApp)getApplication()).isArabicUi()){
								showDialog(2);
							}else{
								showDialog(20);
							}
						}
					});
				}catch(XmlPullParserException e){
					System.out.println("XmlPullParserException");
					libraryView.post(new Runnable(){
						public void run(){
							if(((iKitabApp)getApplication()).isArabicUi()){
								showDialog(2);
							}else{
								showDialog(20);
							}
						}
					});
				}catch(IOException e){
					libraryView.post(new Runnable(){
						public void run(){
							if(((iKitabApp)getApplication()).isArabicUi()){
								showDialog(1);
							}else{
								showDialog(19);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * unZipDir is cleared first so files from a previously opened book never mix with this one.
	 * The password is applied only to encrypted archives. On a ZipException (a corrupt archive or
	 * a wrong password) the archive is deleted, so the next tap downloads it again, the opening
	 * dialog is dismissed and false tells the caller not to start the reader.
	 */
	private boolean extractBook(String packagedBook, String unZipDir, String password){
		File unZip=new File(unZipDir);
		if(unZip.exists()){
			deleteRecursively(unZip);
		}
		try{
			ZipFile zipFile=new ZipFile(packagedBook);
			if(zipFile.isEncrypted()){
				zipFile.setPassword(password);
			}
			// extractAll unpacks on the caller's thread. Every caller in this class runs
			// extractBook on a new Thread and posts the reader start only after it returns true,
			// so the archive is fully unpacked before BookReader opens.
			zipFile.extractAll(unZipDir);
		}catch(ZipException e){
			new File(packagedBook).delete();
			openProgressDialog.dismiss();
			return false;
		}
		return true;
	}

	/**
	 * Fills the settings dialog's list and maps taps by position: 0 sign-out (dialog 4 Arabic, 21
	 * English), 1 change password (5 or 22), 2 the info dialog, 3 closes. With an Arabic UI the
	 * first four labels are replaced in place, so the positions keep these actions in both
	 * languages; the trailing empty item does nothing when tapped.
	 */
	private void populateSettingsList(){
		System.out.println("populateListView");
		String[] items={"Sign out","Change Password","About Example Library","dismiss",""};
		if(((iKitabApp)getApplication()).isArabicUi()){
			items[0]="\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062e\u0631\u0648\u062c";
			items[1]="\u062a\u063a\u064a\u064a\u0631 \u0643\u0644\u0645\u0629 \u0627\u0644\u0633\u0631";
			items[2]="\u062a\u0648\u0627\u0635\u0644 \u0645\u0639\u0646\u0627";
			items[3]="\u0631\u062c\u0648\u0639";
			items[4]="";
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.setting_layout,items);
		ListView listView=(ListView)settingsDialog.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(5);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The list dialog is dismissed before any follow-up dialog is shown, so the two
				// never stack.
				settingsDialog.dismiss();
				System.out.println("the position is: "+position);
				new AlertDialog.Builder(context);
				if(position==0){
					if(((iKitabApp)getApplication()).isArabicUi()){
						showDialog(4);
					}else{
						showDialog(21);
					}
				}else if(position==1){
					if(((iKitabApp)getApplication()).isArabicUi()){
						showDialog(5);
					}else{
						showDialog(22);
					}
				}else if(position==2){
					infoDialog.show();
				}else if(position==3){
					settingsDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Fills the info dialog with fixed contact lines and a back item. Any tap dismisses the
	 * dialog; no item starts an action.
	 */
	private void populateInfoList(){
		System.out.println("populateInfoView");
		String[] items={"Example Library\nExample Council\nExample Country - Example City\n\u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641:0005550100",
				"library@mail.example","\u0631\u062c\u0648\u0639",""};
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.setting_layout,items);
		ListView listView=(ListView)infoDialog.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(5);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				infoDialog.dismiss();
				System.out.println("the position is: "+position);
				new AlertDialog.Builder(context);
				if(position!=0 && position!=1 && position==2){
					infoDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Fills the delete dialog. Position 0 archives the long-pressed book: its packaged file is
	 * deleted, it is copied to the archive store and archivedBooks, removed from the books store,
	 * bookList and bookIds, and the shelf is refilled so later covers move up one slot. Position 1
	 * only closes the dialog.
	 */
	private void populateDeleteList(){
		System.out.println("populateDeleteListView");
		String[] items={"Delete Book from Library","dismiss",""};
		if(((iKitabApp)getApplication()).isArabicUi()){
			items[0]="\u062d\u0630\u0641 \u0627\u0644\u0643\u062a\u0627\u0628";
			items[1]="\u0631\u062c\u0648\u0639";
			items[2]="";
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.setting_layout,items);
		ListView listView=(ListView)deleteDialog.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(5);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				int j=0;
				deleteDialog.dismiss();
				System.out.println("the position is: "+position);
				new AlertDialog.Builder(context);
				if(position==0){
					// A cover's view id was set to its book id when the cover was bound; hidden
					// placeholders carry fixed ids that match no book, so for them the loop finds
					// nothing and only the view is hidden.
					int imageId=selectedImage.getId();
					for(int i=0;i<bookList.size();i++){
						Book book=bookList.get(i);
						if(book.getId().intValue()==imageId){
							String libDir=appDataDir+"/"+userId;
							// The file name must contain a dot: "novel.zip" gives
							// libDir/novel/novel.zip, while a name with no dot makes substring
							// throw StringIndexOutOfBoundsException.
							String bookFile=libDir+"/"+book.getFileName().substring(0,book.getFileName().lastIndexOf("."))
									+"/"+book.getFileName();
							File libFile=new File(bookFile);
							// The file is deleted only if its canonical path lies inside the
							// user's folder, so a file name containing ".." cannot remove anything
							// outside it.
							if(libFile.exists() && isWithin(libDir,bookFile)){
								libFile.delete();
							}
							ArchiveBooksDao archivesDao=new ArchiveBooksDao(iKitabLibrary.this);
							archivesDao.open();
							archivesDao.insertBook(book);
							System.out.println("insertbook for archive ");
							// Adding the book to archivedBooks keeps the shelf builder in onCreate
							// from showing it again; the adapter notification is posted so it runs
							// after this click handler returns.
							archivedBooks.add(book);
							libraryView.post(new Runnable(){
								public void run(){
									archiveAdapter.notifyDataSetChanged();
								}
							});
							archivesDao.close();
							BooksDao booksDao=new BooksDao(iKitabLibrary.this,"");
							booksDao.open();
							// This lookup and the one after deleteBook only log whether the row
							// still exists; neither changes what happens next.
							Cursor bookCursor=booksDao.findBook(book.getId().intValue(),userId);
							if(bookCursor==null){
								System.out.println("book deleted successfully");
							}else{
								bookCursor.moveToFirst();
								int count=bookCursor.getCount();
								System.out.println("the book was not deleted from the database count "+count);
								bookCursor.close();
							}
							booksDao.deleteBook(book.getId(),userId);
							System.out.println("deletebook");
							// j starts at 0 from its declaration at the top of the handler.
							// bookIds.remove receives an Integer, so Java picks remove(Object) and
							// deletes by value rather than by position.
							for(;j<bookList.size();j++){
								if(bookList.get(j).getId().intValue()==book.getId().intValue()){
									bookList.remove(j);
									bookIds.remove(book.getId());
									break;
								}
							}
							Cursor checkCursor=booksDao.findBook(book.getId().intValue(),userId);
							if(checkCursor==null){
								System.out.println("book deleted successfully");
							}else{
								checkCursor.moveToFirst();
								int count=checkCursor.getCount();
								System.out.println("the book was not deleted from the database count "+count);
								checkCursor.close();
							}
							booksDao.close();
							libraryView.post(new Runnable(){
								public void run(){
									bookAdapter.notifyDataSetChanged();
								}
							});
							// removeAllBooks hides every visible cover and then refills the table
							// from the shortened bookList, which closes the gap this book leaves.
							removeAllBooks();
							break;
						}
					}
					// The pressed view is hidden even when no book matched its id.
					selectedImage.setVisibility(View.GONE);
					return;
				}
				if(position==1){
					deleteDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the whole screen once: picks the layout from the screen size, creates dialogs and
	 * toolbar buttons, loads books, archives and covers from local stores, requests the current
	 * page from the server when the shelf is empty, builds thirty passes of shelf rows in
	 * bookTable, posts a pass that fetches missing covers, and installs the scroll listener that
	 * loads further pages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; the platform throws if a content
		// view is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Configuration config=getResources().getConfiguration();
		screenLayoutSize=1;
		try{
			// The screenLayout field is read by reflection. If that fails, screenLayoutSize keeps
			// its preset value, which is neither large nor extra-large, so the normal layout and
			// two-per-row shelf are used.
			Field field=config.getClass().getDeclaredField("screenLayout");
			screenLayoutSize=field.getInt(config) & Configuration.SCREENLAYOUT_SIZE_MASK;
		}catch(Exception e){
			System.out.println("error screenLayout");
		}

		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			setContentView(R.layout.main_normal);
		}else{
			setContentView(R.layout.main);
		}
		firstLoad=true;
		endReached=false;
		moreRowsCreated=false;
		// With no current user the call throws inside the try; the exception is swallowed and
		// userId stays null.
		KeyValue user=((iKitabApp)getApplication()).getCurrentUser();
		try{
			userId=user.getValue();
		}catch(Exception e){
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}

		// The display width in pixels is compared with 1000 throughout the shelf code to choose
		// small or large cover sizes and layout parameters.
		Display d=getWindowManager().getDefaultDisplay();
		Point p=new Point();
		d.getSize(p);
		final int width=p.x;
		int height=p.y;

		firstLayout=findViewById(R.id.firstLayout);
		firstLayout.bringToFront();

		pagingView=findViewById(R.id.paging_view);
		pagingView.setVisibility(View.GONE);

		System.out.println("width "+width);
		System.out.println("height "+height);

		context=this;
		activity=this;
		syncRequested=false;

		libraryView=findViewById(R.id.lib_lin);
		// All four progress dialogs are non-cancelable, so the back key cannot close them. Their
		// messages start as Arabic strings passed through ArabicLetters.convert and are replaced
		// with the English strings below when the UI is not Arabic.
		openProgressDialog=new ProgressDialog(context);
		openProgressDialog.setCancelable(false);
		openProgressDialog.setMessage(ArabicLetters.convert(getString(R.string.open_in_progress)));
		signoutProgressDialog=new ProgressDialog(context);
		signoutProgressDialog.setCancelable(false);
		signoutProgressDialog.setMessage(ArabicLetters.convert(getString(R.string.signout_in_progress)));
		loadingProgressDialog=new ProgressDialog(context);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setMessage(ArabicLetters.convert(getString(R.string.loading_in_progress)));
		loadingProgressDialog2=new ProgressDialog(context);
		loadingProgressDialog2.setCancelable(false);
		loadingProgressDialog2.setMessage(ArabicLetters.convert(getString(R.string.loading_in_progress)));

		if(!((iKitabApp)getApplication()).isArabicUi()){
			openProgressDialog.setMessage(getString(R.string.open_in_progress_eng));
			signoutProgressDialog.setMessage(getString(R.string.signout_in_progress_eng));
			loadingProgressDialog.setMessage(getString(R.string.loading_in_progress_eng));
			loadingProgressDialog2.setMessage(getString(R.string.loading_in_progress_eng));
		}
		// Each dialog gets its content view before its populate method runs, because populate
		// looks up listView1 inside that view.
		settingsDialog=new Dialog(context);
		settingsDialog.setCancelable(false);
		settingsDialog.setContentView(R.layout.library_settings);
		populateSettingsList();
		deleteDialog=new Dialog(context);
		deleteDialog.setCancelable(false);
		deleteDialog.setContentView(R.layout.library_settings);
		shelfScrollView=(ScrollView)this.findViewById(R.id.scrollView1);
		populateDeleteList();
		infoDialog=new Dialog(context);
		infoDialog.setCancelable(false);
		infoDialog.setContentView(R.layout.library_settings);
		populateInfoList();
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		lastPosition=((iKitabApp)getApplication()).getLastPosition();
		appDataDir=getFilesDir().getAbsolutePath();
		String unZipDir=appDataDir+"/BookUnZipDir";

		// An unpacked book left from an earlier run is removed so BookUnZipDir starts empty.
		File lib=new File(unZipDir);
		if(lib.exists()){
			deleteRecursively(lib);
		}

		settingsButton=new Button(context);
		settingsButton=(Button)findViewById(R.id.button5);
		// On screens below large the toolbar buttons are set to 20 by 20 pixels; the same check
		// repeats for each button below.
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			settingsButton.setHeight(20);
			settingsButton.setWidth(20);
		}
		settingsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				settingsDialog.show();
			}
		});

		paperBooksButton=new Button(context);
		paperBooksButton=(Button)findViewById(R.id.paperBooks);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			paperBooksButton.setHeight(20);
			paperBooksButton.setWidth(20);
		}
		paperBooksButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,iKitabPaperLibraryPage.class);
				// Every screen is started with request code 0; onActivityResult tells results
				// apart by their extras, not by the code.
				startActivityForResult(intent,0);
			}
		});

		addSuggestionButton=new Button(context);
		addSuggestionButton=(Button)findViewById(R.id.addsugestion);
		addSuggestionButton.setVisibility(View.VISIBLE);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			addSuggestionButton.setHeight(20);
			addSuggestionButton.setWidth(20);
		}
		addSuggestionButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,addSuggestedBook.class);
				startActivityForResult(intent,0);
			}
		});
		contactUsButton=new Button(context);
		contactUsButton=(Button)findViewById(R.id.contactus);
		contactUsButton.setVisibility(View.VISIBLE);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			contactUsButton.setHeight(20);
			contactUsButton.setWidth(20);
		}
		contactUsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,contactUs.class);
				startActivityForResult(intent,0);
			}
		});

		myLibraryButton=new Button(context);
		myLibraryButton=(Button)findViewById(R.id.my_lib);
		myLibraryButton.setBackgroundResource(R.drawable.my_lib);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			myLibraryButton.setHeight(20);
			myLibraryButton.setWidth(20);
		}
		myLibraryButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,iKitabMyLibrary.class);
				startActivityForResult(intent,0);
			}
		});

		syncButton=new Button(context);
		syncButton=(Button)findViewById(R.id.button10);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			syncButton.setHeight(20);
			syncButton.setWidth(20);
		}
		// A sync reloads the stored current page rather than the next one, and does nothing when
		// offline.
		syncButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				syncRequested=true;
				if(((iKitabApp)getApplication()).isNetworkAvailable()){
					loadingProgressDialog.show();
					int ebookPage=((iKitabApp)getApplication()).getEbookPage();
					loadBooksFromWebService(ebookPage);
				}
			}
		});

		helpButton=new Button(context);
		helpButton=(Button)findViewById(R.id.button11);
		helpButton.setVisibility(View.VISIBLE);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE){
			helpButton.setHeight(20);
			helpButton.setWidth(20);
		}
		helpButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,helpActivity.class);
				startActivityForResult(intent,0);
			}
		});
		searchButton=new Button(context);
		searchButton=(Button)findViewById(R.id.search);

		// Passes the shelf's authors, titles and ids as parallel arrays indexed like bookList,
		// plus the user id, to the search screen.
		searchButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(context,searchListActivity.class);
				String[] authorArray=new String[bookList.size()];
				String[] titleArray=new String[bookList.size()];
				int[] idArray=new int[bookList.size()];
				byte[][] imgArray=new byte[bookList.size()][];
				for(int l=0;l<bookList.size();l++){
					Book currentBook=bookList.get(l);
					authorArray[l]=currentBook.getAuthor();
					titleArray[l]=currentBook.getTitle();
					idArray[l]=currentBook.getId();
				}

				intent.putExtra("authorArray",authorArray);
				intent.putExtra("titleArray",titleArray);
				intent.putExtra("idArray",idArray);
				intent.putExtra("userid",userId);
				startActivityForResult(intent,0);
			}
		});

		// Local data is loaded first so the shelf can be built without the network. When the
		// stored list is empty the fetch starts on a worker thread and the shelf below is built
		// from the empty list; fetched books reach the hidden rows later through addSyncedBooks
		// and reloadLibraryContent.
		loadBookList();
		loadArchivedBooks();
		loadPictures();

		System.out.println("bookArray.size() "+bookList.size());
		System.out.println("picArray.size() "+pictureList.size());

		if(bookList.size()==0){
			System.out.println("load books first time");
			loadBooksFromWebService(((iKitabApp)getApplication()).getEbookPage());
		}

		bookAdapter=new ShelfAdapter(this,R.layout.main,bookList);
		archiveAdapter=new ArchiveBookAdapter(this,R.layout.main,archivedBooks);
		pictureAdapter=new BookCoverAdapter(this,R.layout.main,pictureList);
		otherBookAdapter=new SampleBookCoverAdapter(this,R.layout.main,otherBooks);
		System.out.println("bookArray count: "+bookList.size());
		// The outer loop runs thirty passes; the block that creates spare rows advances i by four,
		// and filling a row stops once the table holds more than 100 children.
		bookTable=(TableLayout)findViewById(R.id.table);
		if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE){
			// two covers per shelf row
			for(int i=0;i<30;i++){
				TableRow tr=new TableRow(this);
				tr.setId(i+100);
				TableLayout.LayoutParams shelfParams=new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT,2.0f);
				// bmImg is shared by the slots of one row and is reassigned only when a cover is
				// decoded or the nopic image is chosen.
				Bitmap bmImg=null;
				for(int j=0;j<2;j++){
					System.out.println("array index "+i*2+j);
					// Slot j of row i shows book i*2+j: row 0 shows books 0 and 1, row 3 shows
					// books 6 and 7.
					if(bookList.size()>((i*2)+j)){
						Book currentBook=bookList.get((i*2)+j);
						boolean hasPic=false;
						for(int t=0;t<pictureList.size();t++){
							if(currentBook.getId().equals(pictureList.get(t).getId())){
								hasPic=true;
								break;
							}
						}
						boolean isArchived=false;
						for(int k=0;k<archivedBooks.size();k++){
							if(currentBook.getId().equals(archivedBooks.get(k).getId())){
								isArchived=true;
								break;
							}
						}
						String imgUrl=currentBook.getCoverImage();
						try{
							new URL(imgUrl);
						}catch(MalformedURLException e1){
						}
						int newTag=-1;
						boolean isConnected=((iKitabApp)getApplication()).isNetworkAvailable();
						// Cover choice per book: online with no stored cover shows the nopic image
						// and keeps the book id as the view id; a stored cover is decoded from
						// pictureList whether online or not; offline with no stored cover, or any
						// archived book, leaves newTag at -1 and the slot gets no view. An
						// archived book with a stored cover is therefore still skipped.
						if(isConnected && !hasPic && !isArchived){
							System.out.println("bmImg is no pic");
							bmImg=BitmapFactory.decodeResource(getResources(),R.drawable.nopic);
							newTag=currentBook.getId();
						}else if(!isArchived && (!isConnected || hasPic)){
							// Searches pictureIds for the book id. On a match q is that book's
							// position in pictureList too; with no match newTag falls back to -1
							// and q equals the list size, so the decode below is skipped.
							int q=0;
							while(true){
								if(q>=pictureIds.size()){
									newTag=-1;
									break;
								}
								newTag=pictureIds.get(q).intValue();
								if(newTag==currentBook.getId().intValue()){
									break;
								}
								q++;
							}
							if(q!=-1 && q<pictureList.size()){
								byte[] imgArr=pictureList.get(q).getImage();
								bmImg=BitmapFactory.decodeStream(new ByteArrayInputStream(imgArr));
							}else{
								System.out.print("picture not found");
							}
						}

						if(newTag!=-1){
							ImageView imageView=new ImageView(this);
							// The tag is the bookList index that the click handler reads back; the
							// view id is the book id that the delete list reads.
							imageView.setTag(Integer.valueOf((i*2)+j));
							imageView.setId(newTag);
							ImageView viewNew=new ImageView(this);
							viewNew.setTag(Integer.valueOf((i*3)+j));
							viewNew.setId(newTag);
							// Under 1000 pixels wide covers are capped at 40 by 100; wider screens
							// get covers between 395 by 470 and 400 by 480.
							if(width<1000){
								System.out.println("width < 1000");
								imageView.setMaxHeight(100);
								imageView.setMaxWidth(40);
							}else{
								System.out.println("width > 1000");
								imageView.setMinimumHeight(470);
								imageView.setMinimumWidth(395);
								imageView.setMaxHeight(480);
								imageView.setMaxWidth(400);
							}
							imageView.setOnLongClickListener(deleteOnLongClick);
							imageView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									// The book is looked up by the tag at click time, so the
									// handler follows whatever index reloadLibraryContent last
									// wrote to the view.
									final Book currentBook=bookList.get(Integer.parseInt(v.getTag().toString()));
									selectedBook=currentBook;
									CoverImage picObj=null;
									System.out.println("selectedBook.getId(): "+selectedBook.getId());
									boolean found=false;
									for(int z=0;z<pictureList.size();z++){
										picObj=pictureList.get(z);
										int picId=picObj.getId();
										System.out.println("picId: "+picId);
										if(picId==selectedBook.getId().intValue()){
											found=true;
											break;
										}
									}
									// The cover bitmap is attached only when a stored image
									// exists; the book is then handed to the application as the
									// model for the next screen.
									if(found)
										selectedBook.setCover(BitmapFactory.decodeByteArray(picObj.getImage(),
												0,picObj.getImage().length));
									((iKitabApp)getApplication()).setBookModel(selectedBook);
									openProgressDialog.show();
									final String libDir=appDataDir+"/"+userId;
									final String bookDir=currentBook.getFileName().substring(0,currentBook.getFileName().lastIndexOf("."));
									final String packagedBook=libDir+"/"+bookDir+"/"+currentBook.getFileName();
									// With no packaged file on disk the book information screen
									// opens, and the opening dialog shown above stays up until
									// onPause hides it. With the file present it is unpacked on a
									// worker thread and BookReader starts only if extraction
									// succeeded; on failure extractBook has already deleted the
									// archive and dismissed the dialog.
									if(!new File(packagedBook).exists()){
										new Thread(new Runnable(){
											public void run(){
												((iKitabApp)getApplication()).setBookModel(selectedBook);
												libraryView.post(new Runnable(){
													public void run(){
														Intent intent=new Intent(context,bookInfoReview.class);
														startActivityForResult(intent,0);
													}
												});
											}
										}).start();
									}else if(!new File(packagedBook).exists()){
										if(((iKitabApp)getApplication()).isNetworkAvailable()){
											String itemFormat=currentBook.getItemFormat();
											downloadBook(itemFormat,packagedBook);
											v.setAlpha(1.0f);
										}else if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}else{
										openProgressDialog.show();
										new Thread(new Runnable(){
											public void run(){
												String unZipDir=appDataDir+"/BookUnZipDir";
												if(!extractBook(packagedBook,unZipDir,currentBook.getPassword()))
													return;
												((iKitabApp)getApplication()).setBookModel(currentBook);
												new Bundle().putString("BOOKDIRPATH",libDir+"/"+bookDir);
												libraryView.post(new Runnable(){
													public void run(){
														Intent intent=new Intent(context,BookReader.class);
														startActivityForResult(intent,0);
													}
												});
											}
										}).start();
									}
								}
							});
							// The bitmap is either the nopic image or the cover decoded above.
							imageView.setImageBitmap(bmImg);
							viewNew.setBackgroundResource(R.drawable.newt);
							// selectedBook is overwritten for every cover built here, so after the
							// loop it holds the last book placed on the shelf until a cover is
							// tapped.
							Book shownBook=bookList.get(Integer.parseInt(imageView.getTag().toString()));
							selectedBook=shownBook;
							String libDir=appDataDir+"/"+userId;
							String bookFile=libDir+"/"+
									shownBook.getFileName().substring(0,shownBook.getFileName().lastIndexOf("."))
									+"/"+shownBook.getFileName();
							if(!new File(bookFile).exists()){
							}
							// On narrower screens cells get fixed 250 by 180 layout parameters
							// with weight 1; above 1000 pixels default parameters let the cover's
							// own size apply.
							TableRow.LayoutParams imgNewParams=new TableRow.LayoutParams(250,180,1.0f);
							if(width>1000){
								imgNewParams=new TableRow.LayoutParams();
							}
							imgNewParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
							TableRow.LayoutParams viewNewParams=new TableRow.LayoutParams(
									TableRow.LayoutParams.WRAP_CONTENT,
									TableRow.LayoutParams.WRAP_CONTENT);
							if(width>1000){
								viewNewParams=new TableRow.LayoutParams();
							}
							viewNewParams.gravity=Gravity.TOP|Gravity.LEFT;
							viewNew.setLayoutParams(viewNewParams);
							imgNewParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
							imageView.setLayoutParams(imgNewParams);
							tr.addView(imageView);
						}
					}else{
						// Stops filling this row once the table holds more than 100 children, each
						// shelf row and each separator counting as one.
						if(bookTable.getChildCount()>100)
							break;
						System.out.println("created more books ###########");
						if(!moreRowsCreated){
							// hidden rows that reloadLibraryContent fills later; a row already
							// holding the last books is kept on the shelf
							if(j>0)
								bookTable.addView(tr,shelfParams);
							tr=new TableRow(this);
							// Worked example with three books on a two-per-row screen: row 0 holds
							// books 0 and 1; row 1 slot 1 has no book, so row 1 with book 2 is
							// added now, four spare rows of two hidden covers and their separators
							// follow, i moves from 1 to 5, and every later row is built hidden.
							for(int z=0;z<4;z++){
								for(int l=0;l<2;l++){
									ImageView imageView=new ImageView(this);
									imageView.setTag(Integer.valueOf((i*2)+l));
									imageView.setId(999999);
									imageView.setImageBitmap(bmImg);
									if(width<1000){
										System.out.println("width < 1000");
										imageView.setMaxHeight(100);
										imageView.setMaxWidth(40);
									}else{
										System.out.println("width > 1000");
										imageView.setMinimumHeight(470);
										imageView.setMinimumWidth(395);
										imageView.setMaxHeight(480);
										imageView.setMaxWidth(400);
									}
									TableRow.LayoutParams imgParams=new TableRow.LayoutParams(250,180,1.0f);
									if(width>1000){
										imgParams=new TableRow.LayoutParams();
									}
									imgParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
									imageView.setLayoutParams(imgParams);
									imageView.setVisibility(View.GONE);
									tr.addView(imageView);
								}
								// i advances here so the outer loop does not build again the rows
								// this block already added.
								i++;
								shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
								shelfParams.setMargins(0,0,0,25);
								tr.setBackgroundResource(R.drawable.test1);
								tr.setLayoutParams(shelfParams);
								bookTable.addView(tr,shelfParams);
								TableRow separator=new TableRow(this);
								separator.setBackgroundResource(R.drawable.test4);
								shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
								shelfParams.setMargins(0,0,0,0);
								separator.setLayoutParams(shelfParams);
								bookTable.addView(separator,shelfParams);
								tr=new TableRow(this);
							}
						}
						// From here on each empty slot gets one hidden placeholder cover; its tag
						// uses j*2+i, and reloadLibraryContent writes the real index before any
						// placeholder is shown.
						moreRowsCreated=true;
						ImageView imageView=new ImageView(this);
						imageView.setTag(Integer.valueOf((j*2)+i));
						imageView.setId(9999999);
						ImageView viewNew=new ImageView(this);
						viewNew.setTag(Integer.valueOf((j*2)+i));
						viewNew.setId(9999999);
						TableRow.LayoutParams imgParams=new TableRow.LayoutParams(250,180,1.0f);
						if(width<1000){
							System.out.println("width < 1000");
							imageView.setMaxHeight(100);
							imageView.setMaxWidth(40);
						}else{
							System.out.println("width > 1000");
							imgParams=new TableRow.LayoutParams();
							imageView.setMaxHeight(480);
							imageView.setMaxWidth(400);
						}
						imageView.setImageBitmap(bmImg);
						viewNew.setBackgroundResource(R.drawable.newt);
						imgParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
						imageView.setLayoutParams(imgParams);
						imageView.setVisibility(View.GONE);
						TableRow.LayoutParams titleParams=new TableRow.LayoutParams(-100,-10,2.0f);
						if(width>1000){
							titleParams=new TableRow.LayoutParams();
						}
						titleParams.gravity=Gravity.TOP|Gravity.LEFT;
						viewNew.setLayoutParams(titleParams);
						imgParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
						tr.addView(imageView);
						System.out.println("newTag 1678");
					}
					tr.setBackgroundResource(R.drawable.test1);
				}
				shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
				shelfParams.setMargins(0,0,0,25);
				tr.setLayoutParams(shelfParams);
				// Rows completed after the first empty slot are hidden along with their
				// separators; reloadLibraryContent makes each row it reaches visible again.
				if(moreRowsCreated){
					tr.setVisibility(View.GONE);
					System.out.println("invisible row count: "+tr.getChildCount());
				}
				bookTable.addView(tr,shelfParams);
				TableRow separator=new TableRow(this);
				separator.setBackgroundResource(R.drawable.test4);
				shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
				shelfParams.setMargins(0,0,0,0);
				separator.setLayoutParams(shelfParams);
				if(moreRowsCreated){
					separator.setVisibility(View.GONE);
				}
				bookTable.addView(separator,shelfParams);
			}
			// Lets the columns stretch to fill each row and shrink to fit it, so the covers share
			// the row width.
			bookTable.setStretchAllColumns(true);
			bookTable.setShrinkAllColumns(true);
		}else{
			// three covers per shelf row
			for(int i=0;i<30;i++){
				TableRow tr=new TableRow(this);
				tr.setId(i+100);
				TableLayout.LayoutParams shelfParams=new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT,2.0f);
				Bitmap bmImg=null;
				for(int j=0;j<3;j++){
					System.out.println("array index "+i*3+j);
					// Same construction as the two-per-row shelf with three slots: slot j of row i
					// shows book i*3+j, so row 2 shows books 6, 7 and 8.
					if(bookList.size()>((i*3)+j)){
						Book currentBook=bookList.get((i*3)+j);
						boolean hasPic=false;
						for(int t=0;t<pictureList.size();t++){
							if(currentBook.getId().equals(pictureList.get(t).getId())){
								hasPic=true;
								break;
							}
						}
						boolean isArchived=false;
						for(int k=0;k<archivedBooks.size();k++){
							if(currentBook.getId().equals(archivedBooks.get(k).getId())){
								isArchived=true;
								break;
							}
						}
						String imgUrl=currentBook.getCoverImage();
						try{
							new URL(imgUrl);
						}catch(MalformedURLException e1){
						}
						int newTag=-1;
						boolean isConnected=((iKitabApp)getApplication()).isNetworkAvailable();
						if(isConnected && !hasPic && !isArchived){
							System.out.println("bmImg is no pic");
							bmImg=BitmapFactory.decodeResource(getResources(),R.drawable.nopic);
							newTag=currentBook.getId();
						}else if(!isArchived && (!isConnected || hasPic)){
							int q=0;
							while(true){
								if(q>=pictureIds.size()){
									newTag=-1;
									break;
								}
								newTag=pictureIds.get(q).intValue();
								if(newTag==currentBook.getId().intValue()){
									break;
								}
								q++;
							}
							if(q!=-1 && q<pictureList.size()){
								byte[] imgArr=pictureList.get(q).getImage();
								bmImg=BitmapFactory.decodeStream(new ByteArrayInputStream(imgArr));
							}else{
								System.out.print("picture not found");
							}
						}

						if(newTag!=-1){
							ImageView imageView=new ImageView(this);
							ImageView viewNew=new ImageView(this);
							viewNew.setTag(Integer.valueOf((i*3)+j));
							viewNew.setId(newTag);
							imageView.setTag(Integer.valueOf((i*3)+j));
							imageView.setId(newTag);

							imageView.setOnLongClickListener(deleteOnLongClick);
							imageView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									final Book currentBook=bookList.get(Integer.parseInt(v.getTag().toString()));
									selectedBook=currentBook;
									CoverImage picObj=null;
									System.out.println("selectedBook.getId(): "+selectedBook.getId());
									boolean found=false;
									for(int z=0;z<pictureList.size();z++){
										picObj=pictureList.get(z);
										int picId=picObj.getId();
										System.out.println("picId: "+picId);
										if(picId==selectedBook.getId().intValue()){
											found=true;
											break;
										}
									}
									if(found)
										selectedBook.setCover(BitmapFactory.decodeByteArray(picObj.getImage(),
												0,picObj.getImage().length));
									((iKitabApp)getApplication()).setBookModel(currentBook);
									openProgressDialog.show();
									final String libDir=appDataDir+"/"+userId;
									final String bookDir=currentBook.getFileName().substring(0,currentBook.getFileName().lastIndexOf("."));
									final String packagedBook=libDir+"/"+bookDir+"/"+currentBook.getFileName();
									if(!new File(packagedBook).exists()){
										new Thread(new Runnable(){
											public void run(){
												((iKitabApp)getApplication()).setBookModel(selectedBook);
												libraryView.post(new Runnable(){
													public void run(){
														Intent intent=new Intent(context,bookInfoReview.class);
														startActivityForResult(intent,0);
													}
												});
											}
										}).start();
									}else if(!new File(packagedBook).exists()){
										if(((iKitabApp)getApplication()).isNetworkAvailable()){
											String itemFormat=currentBook.getItemFormat();
											downloadBook(itemFormat,packagedBook);
											v.setAlpha(1.0f);
										}else if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}else{
										openProgressDialog.show();
										new Thread(new Runnable(){
											public void run(){
												String unZipDir=appDataDir+"/BookUnZipDir";
												if(!extractBook(packagedBook,unZipDir,currentBook.getPassword()))
													return;
												((iKitabApp)getApplication()).setBookModel(currentBook);
												new Bundle().putString("BOOKDIRPATH",libDir+"/"+bookDir);
												libraryView.post(new Runnable(){
													public void run(){
														Intent intent=new Intent(context,BookReader.class);
														startActivityForResult(intent,0);
													}
												});
											}
										}).start();
									}
								}
							});
							imageView.setImageBitmap(bmImg);
							viewNew.setBackgroundResource(R.drawable.newt);
							Book shownBook=bookList.get(Integer.parseInt(imageView.getTag().toString()));
							selectedBook=shownBook;
							String libDir=appDataDir+"/"+userId;
							String bookFile=libDir+"/"+
									shownBook.getFileName().substring(0,shownBook.getFileName().lastIndexOf("."))
									+"/"+shownBook.getFileName();
							if(!new File(bookFile).exists()){
							}
							System.out.println("width: "+width);
							TableRow.LayoutParams imgNewParams=new TableRow.LayoutParams(250,180,1.0f);
							if(width>1000){
								imgNewParams=new TableRow.LayoutParams();
							}
							TableRow.LayoutParams viewNewParams=new TableRow.LayoutParams(10,10,2.0f);
							if(width>1000){
								viewNewParams=new TableRow.LayoutParams();
							}
							viewNewParams.gravity=Gravity.TOP|Gravity.LEFT;
							viewNew.setLayoutParams(viewNewParams);
							imgNewParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
							imageView.setLayoutParams(imgNewParams);
							tr.addView(imageView);
						}
					}else{
						if(bookTable.getChildCount()>100)
							break;
						System.out.println("created more books ###########");
						if(!moreRowsCreated){
							// hidden rows that reloadLibraryContent fills later; a row already
							// holding the last books is kept on the shelf
							if(j>0)
								bookTable.addView(tr,shelfParams);
							// As in the two-per-row branch, four spare rows of three hidden covers
							// with separators are added and i advances past them.
							tr=new TableRow(this);
							for(int z=0;z<4;z++){
								for(int l=0;l<3;l++){
									ImageView imageView=new ImageView(this);
									imageView.setTag(Integer.valueOf((i*3)+l));
									imageView.setId(999999);
									imageView.setImageBitmap(bmImg);
									TableRow.LayoutParams imgParams=new TableRow.LayoutParams(250,180,1.0f);
									if(width>1000){
										imgParams=new TableRow.LayoutParams();
									}
									imgParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
									imageView.setLayoutParams(imgParams);
									imageView.setVisibility(View.GONE);
									tr.addView(imageView);
								}
								i++;
								shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
								shelfParams.setMargins(0,0,0,25);
								tr.setBackgroundResource(R.drawable.test1);
								tr.setLayoutParams(shelfParams);
								bookTable.addView(tr,shelfParams);
								TableRow separator=new TableRow(this);
								separator.setBackgroundResource(R.drawable.test4);
								shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
								shelfParams.setMargins(0,0,0,0);
								separator.setLayoutParams(shelfParams);
								bookTable.addView(separator,shelfParams);
								tr=new TableRow(this);
							}
						}
						moreRowsCreated=true;
						ImageView imageView=new ImageView(this);
						imageView.setTag(Integer.valueOf((j*3)+i));
						imageView.setId(9999999);
						ImageView viewNew=new ImageView(this);
						viewNew.setTag(Integer.valueOf((i*3)+j));
						viewNew.setId(9999999);
						if(width<1000){
							System.out.println("width < 1000");
							imageView.setMaxHeight(100);
						}else{
							System.out.println("width > 1000");
							imageView.setMinimumHeight(470);
							imageView.setMinimumWidth(395);
							imageView.setMaxHeight(480);
							imageView.setMaxWidth(400);
						}
						imageView.setImageBitmap(bmImg);
						viewNew.setBackgroundResource(R.drawable.newt);
						TableRow.LayoutParams imgParams=new TableRow.LayoutParams(250,180,1.0f);
						if(width>1000){
							imgParams=new TableRow.LayoutParams();
						}
						imgParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
						TableRow.LayoutParams titleParams=new TableRow.LayoutParams(10,10,2.0f);
						if(width>1000){
							titleParams=new TableRow.LayoutParams();
						}
						titleParams.gravity=Gravity.TOP|Gravity.LEFT;
						viewNew.setLayoutParams(titleParams);
						imageView.setLayoutParams(imgParams);
						imageView.setVisibility(View.GONE);
						tr.addView(imageView);
					}
					tr.setBackgroundResource(R.drawable.test1);
				}
				shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
				shelfParams.setMargins(0,0,0,25);
				tr.setLayoutParams(shelfParams);
				if(moreRowsCreated){
					tr.setVisibility(View.GONE);
					System.out.println("invisible row count: "+tr.getChildCount());
				}
				bookTable.addView(tr,shelfParams);
				TableRow separator=new TableRow(this);
				separator.setBackgroundResource(R.drawable.test4);
				shelfParams=new TableLayout.LayoutParams(shelfParams.width,shelfParams.height,shelfParams.weight);
				shelfParams.setMargins(0,0,0,0);
				separator.setLayoutParams(shelfParams);
				if(moreRowsCreated){
					separator.setVisibility(View.GONE);
				}
				bookTable.addView(separator,shelfParams);
			}
			bookTable.setStretchAllColumns(true);
			bookTable.setShrinkAllColumns(true);
		}
		int rowCount=bookList.size()/2+2;
		kCounter=0;
		// The cover pass runs only when the table has more than ten children. It is posted, so it
		// runs after onCreate returns, and walks up to bookList.size()*2 children, shelf rows and
		// separators alike, showing stored covers and downloading missing ones.
		if(bookTable.getChildCount()>10){
			libraryView.post(new Runnable(){
				public void run(){
					System.out.println("go through table view");
					for(int i=0;i<bookList.size()*2;i++){
						System.out.println("kcounter= "+kCounter);
						View rowView=bookTable.getChildAt(i);
						if(rowView==null)
							break;
						// shelfBottom ends as the bottom edge of the last child this pass reaches.
						shelfBottom=rowView.getBottom();
						if(rowView.getClass()==TableRow.class){
							for(int j=0;j<((TableRow)rowView).getChildCount();j++){
								View view=((TableRow)rowView).getChildAt(j);
								if(view.getClass()==ImageView.class){
									// The tag is the bookList index; an index equal to the list
									// size ends the whole pass.
									int bookIndex=(Integer)view.getTag();
									System.out.println("bookIndex: "+bookIndex);
									if(bookIndex==bookList.size())
										return;
									Book book=bookList.get(bookIndex);
									String imgUrl=book.getCoverImage();
									URL u=null;
									try{
										u=new URL(imgUrl);
									}catch(MalformedURLException e){
										System.out.println("MalformedURLException");
									}
									int bookId=view.getId();
									System.out.println("bookId: "+bookId);
									boolean loaded=false;
									int q=0;
									for(;q<pictureIds.size();q++){
										if(pictureIds.get(q).intValue()==book.getId().intValue()){
											loaded=true;
											break;
										}
									}
									// A missing cover is downloaded, shown, re-encoded as PNG and
									// stored in PicStore, pictureList and pictureIds together so
									// their positions stay aligned; any exception skips this cover
									// and the loop moves on.
									if(!loaded){
										try{
											HttpURLConnection huc=(HttpURLConnection)u.openConnection();
											huc.setDoInput(true);
											huc.connect();
											InputStream content=huc.getInputStream();
											ByteArrayOutputStream baos=new ByteArrayOutputStream();
											Bitmap bmImg=BitmapFactory.decodeStream(content);
											bmImg.compress(Bitmap.CompressFormat.PNG,100,baos);
											((ImageView)view).setImageBitmap(bmImg);
											byte[] imgByte=baos.toByteArray();
											CoverImage picture=new CoverImage(book.getId(),userId,imgByte);
											PicStore picDao=new PicStore(iKitabLibrary.this);
											picDao.open();
											picDao.insert(picture);
											System.out.println("insertbook for pics");
											pictureList.add(picture);
											pictureIds.add(picture.getId());
											libraryView.post(new Runnable(){
												public void run(){
													pictureAdapter.notifyDataSetChanged();
												}
											});
											picDao.close();
										}catch(Exception e){
											System.out.println("IOException");
										}
										continue;
									}
									// On a match q indexes pictureList, which is kept in the same
									// order as pictureIds.
									CoverImage picture=pictureList.get(q);
									byte[] imgByte=picture.getImage();
									System.out.println("pic id : "+picture.getId());
									Bitmap bmImg=BitmapFactory.decodeStream(new ByteArrayInputStream(imgByte));
									((ImageView)view).setImageBitmap(bmImg);
									picturesLoaded=true;
								}
							}
						}
					}
				}
			});
		}
		// load the next page of books once the shelf is scrolled to its end
		final ViewTreeObserver.OnScrollChangedListener scrollListener=new ViewTreeObserver.OnScrollChangedListener(){
			// Runs on every scroll change once registered. Worked example: an 800-pixel-high
			// scroll view scrolled to 1200 has its visible bottom at 2000; with shelfBottom at
			// 1950 and no load in progress, the stored page number is raised by one and that page
			// is requested.
			public void onScrollChanged(){
				shelfScrollView.getChildAt(shelfScrollView.getChildCount()-1);
				int linearHeight=shelfScrollView.getHeight();
				int scrollBottom=shelfScrollView.getScrollY()+linearHeight;
				int realHeightOfShelf=shelfBottom-(shelfScrollView.getHeight()+shelfScrollView.getScrollY());
				System.out.println("realHeightOfShelf "+shelfBottom+" & "+(shelfScrollView.getHeight()+shelfScrollView.getScrollY()));
				boolean isConnected=((iKitabApp)getApplication()).isNetworkAvailable();
				// loadingMore is set before the request so further scroll events do not start
				// another fetch until reloadLibraryContent clears it.
				if(shelfBottom<=scrollBottom && !loadingMore && isConnected){
					loadingMore=true;
					System.out.println("diff = 0");
					// The page number is saved in the application before the fetch; a "No records
					// found" reply steps it back.
					int page=((iKitabApp)getApplication()).getEbookPage()+1;
					((iKitabApp)getApplication()).setEbookPage(page);
					loadBooksFromWebService(page);
				}
				if(!endReached && kCounter<bookTable.getChildCount()/5
						&& firstLoad && bookTable.getChildCount()<20){
				}
			}
		};
		final ScrollView scrollView=(ScrollView)this.findViewById(R.id.scrollView1);
		scrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// The scroll listener is registered from the first touch onward, so scrolling is
				// watched only after the user has touched the shelf. Returning false leaves the
				// touch to the ScrollView, which still scrolls.
				scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
				return false;
			}
		});

		progressBar.setVisibility(View.GONE);

		System.out.println("end of create array of books "+bookList.size());
	}

	/**
	 * Reads every stored book of the user into bookList and bookIds in cursor order. Dates must be
	 * in dd/MM/yyyy form or stay null; the last page, last chapter and idautosub columns are
	 * parsed as integers, so a non-numeric value throws NumberFormatException.
	 */
	private void loadBookList(){
		BooksDao booksDao=new BooksDao(this,"");
		booksDao.open();
		Cursor bookCursor=booksDao.findBooksByUser(userId);
		bookCursor.moveToFirst();
		int count=bookCursor.getCount();
		// bookCount records how many rows were loaded.
		bookCount=count;
		System.out.println("bookCount "+count);
		for(int i=0;i<count;i++){
			Integer id=bookCursor.getInt(bookCursor.getColumnIndex("id"));
			String title=bookCursor.getString(bookCursor.getColumnIndex("title"));
			String author=bookCursor.getString(bookCursor.getColumnIndex("author"));
			String password=bookCursor.getString(bookCursor.getColumnIndex("password"));
			String fileName=bookCursor.getString(bookCursor.getColumnIndex("file_name"));
			String imageUrl=bookCursor.getString(bookCursor.getColumnIndex("cover_image"));
			String expiryDate=bookCursor.getString(bookCursor.getColumnIndex("date"));
			String fileUrl=bookCursor.getString(bookCursor.getColumnIndex("url"));
			boolean language=bookCursor.getInt(bookCursor.getColumnIndex("language"))==1;
			String itemFormat=bookCursor.getString(bookCursor.getColumnIndex("item_format"));
			String desc=bookCursor.getString(bookCursor.getColumnIndex("desc"));
			SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
			Date date1=null;
			try{
				date1=formatter.parse(expiryDate);
			}catch(ParseException e){
			}
			int lastPageAccessed=Integer.parseInt(bookCursor.getString(bookCursor.getColumnIndex("last_page_accessed")));
			int lastChapAccessed=Integer.parseInt(bookCursor.getString(bookCursor.getColumnIndex("last_chap_accessed")));
			int idAutoSub=Integer.parseInt(bookCursor.getString(bookCursor.getColumnIndex("idautosub")));
			String expiry=bookCursor.getString(bookCursor.getColumnIndex("expiry"));
			// is_resume is stored as 1 or 0.
			Boolean isResume=bookCursor.getInt(bookCursor.getColumnIndex("is_resume"))==1;
			String message="$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: "+
					lastPageAccessed+" lastChapAccessed: "+lastChapAccessed+" isresume: "+isResume;
			Book book=new Book(id,title,author,password,imageUrl,
					date1,language,itemFormat,fileUrl,
					userId,fileName,idAutoSub,expiry,desc);
			book.setLastPage(lastPageAccessed);
			book.setLastChap(lastChapAccessed);
			// A book is marked resumed when is_resume is 1, and also whenever its last page is not
			// 1 and its last chapter is not 0: page 5 of chapter 2 is resumed even with is_resume
			// 0, while page 1 of chapter 3 follows is_resume.
			if(isResume)
				book.markResumed();
			else
				book.clearResume();
			if(lastPageAccessed!=1 && lastChapAccessed!=0){
				book.markResumed();
			}
			bookList.add(book);
			bookIds.add(id);
			bookCursor.moveToNext();
		}
		bookCursor.close();
		booksDao.close();
	}

	/**
	 * Reads the user's archived books into archivedBooks with the same column parsing and resume
	 * rule as loadBookList. These books are not added to bookIds, so addSyncedBooks treats an
	 * archived id as new when the server returns it.
	 */
	private void loadArchivedBooks(){
		ArchiveBooksDao archivesDao=new ArchiveBooksDao(this);
		archivesDao.open();
		Cursor archiveCursor=archivesDao.queryByUser(userId);
		archiveCursor.moveToFirst();
		int count=archiveCursor.getCount();
		System.out.println("bookCount "+count);
		System.out.println("bookCursor "+archiveCursor.toString());

		for(int i=0;i<count;i++){
			Integer id=archiveCursor.getInt(archiveCursor.getColumnIndex("id"));
			String title=archiveCursor.getString(archiveCursor.getColumnIndex("title"));
			String author=archiveCursor.getString(archiveCursor.getColumnIndex("author"));
			String password=archiveCursor.getString(archiveCursor.getColumnIndex("password"));
			String fileName=archiveCursor.getString(archiveCursor.getColumnIndex("file_name"));
			String imageUrl=archiveCursor.getString(archiveCursor.getColumnIndex("cover_image"));
			String expiryDate=archiveCursor.getString(archiveCursor.getColumnIndex("date"));
			String fileUrl=archiveCursor.getString(archiveCursor.getColumnIndex("url"));
			boolean language=archiveCursor.getInt(archiveCursor.getColumnIndex("language"))==1;
			String itemFormat=archiveCursor.getString(archiveCursor.getColumnIndex("item_format"));
			String desc=""; // archiveBooks1 keeps no description
			SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
			Date date1=null;
			try{
				date1=formatter.parse(expiryDate);
			}catch(ParseException e){
			}
			int lastPageAccessed=Integer.parseInt(archiveCursor.getString(archiveCursor.getColumnIndex("last_page_accessed")));
			int lastChapAccessed=Integer.parseInt(archiveCursor.getString(archiveCursor.getColumnIndex("last_chap_accessed")));
			int idAutoSub=Integer.parseInt(archiveCursor.getString(archiveCursor.getColumnIndex("idautosub")));
			String expiry=archiveCursor.getString(archiveCursor.getColumnIndex("expiry"));
			Boolean isResume=archiveCursor.getInt(archiveCursor.getColumnIndex("is_resume"))==1;
			String message="$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: "+
					lastPageAccessed+" lastChapAccessed: "+lastChapAccessed+" isresume: "+isResume;
			Book book=new Book(id,title,author,password,imageUrl,
					date1,language,itemFormat,fileUrl,
					userId,fileName,idAutoSub,expiry,desc);
			book.setLastPage(lastPageAccessed);
			book.setLastChap(lastChapAccessed);
			if(isResume)
				book.markResumed();
			else
				book.clearResume();
			if(lastPageAccessed!=1 && lastChapAccessed!=0){
				book.markResumed();
			}
			archivedBooks.add(book);
			archiveCursor.moveToNext();
		}
		archiveCursor.close();
		archivesDao.close();
	}

	/**
	 * Loads the user's stored covers into pictureList and pictureIds in the same order, keeping
	 * their positions aligned for the shelf builder's lookups.
	 */
	private void loadPictures(){
		PicStore picDao=new PicStore(this);
		picDao.open();
		Cursor picCursor=picDao.queryByUser(userId);
		picCursor.moveToFirst();
		int count=picCursor.getCount();
		System.out.println("bookCount "+count);
		for(int i=0;i<count;i++){
			Integer id=picCursor.getInt(picCursor.getColumnIndex("id"));
			String user_id=picCursor.getString(picCursor.getColumnIndex("user_id"));
			byte[] imgByte=picCursor.getBlob(picCursor.getColumnIndex("pic"));
			CoverImage image=new CoverImage(id,user_id,imgByte);
			pictureList.add(image);
			pictureIds.add(id);
			picCursor.moveToNext();
		}
		picCursor.close();
		picDao.close();
	}

	/**
	 * Runs on the fetch worker thread. For each fetched book it creates the book's folder inside
	 * the user's folder, saves the cover file there, and inserts books whose id is not yet in
	 * bookIds into the store; only a successful insert, a row id other than -1, adds the book to
	 * bookList and bookIds. It then fetches cover images for the whole list, which ends by
	 * refilling the shelf. Synchronized, so overlapping fetches merge one at a time.
	 */
	public synchronized void addSyncedBooks(){
		System.out.println("addSyncBooksToLibrary");
		for(int i=0;i<syncedBooks.size();i++){
			Book syncedBook=syncedBooks.get(i);
			String packageName=syncedBook.getFileName().substring(0,
					syncedBook.getFileName().lastIndexOf("."));
			String libDir=appDataDir+"/"+userId+"/"+packageName;

			File lib=new File(libDir);
			// The folder must exist before DownloadBookTask writes the packaged file into it,
			// since FileOutputStream does not create parent folders.
			if(!lib.exists() && isWithin(appDataDir+"/"+userId,libDir)){
				lib.mkdirs();
			}
			downloadCover(syncedBook);

			if(!bookIds.contains(syncedBook.getId())){
				BooksDao booksDao=new BooksDao(this,"");
				booksDao.open();
				long rowId=booksDao.insertBook(syncedBook);
				System.out.println("iKitab Library insertbook: "+rowId);

				if(rowId!=-1L){
					bookList.add(syncedBook);
					bookIds.add(syncedBook.getId());
					libraryView.post(new Runnable(){
						public void run(){
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
				booksDao.close();
			}
		}
		isArabic=false;
		downloadPictures();
	}

	/**
	 * Fetches one page of the user's books. Its callers are on the UI thread, since it shows the
	 * loading dialog directly. Offline, it closes the dialog and shows the connection dialog (1
	 * Arabic, 19 English); online, a worker thread asks BookListFetcher for the page and hands the
	 * result to addSyncedBooks.
	 */
	public void loadBooksFromWebService(final int page_offset){
		System.out.println("performOrderBooksWebService");
		loadingProgressDialog.show();
		if(!((iKitabApp)getApplication()).isNetworkAvailable()){
			loadingProgressDialog.dismiss();
			if(((iKitabApp)getApplication()).isArabicUi()){
				showDialog(1);
			}else{
				showDialog(19);
			}
		}else{
			final BookListFetcher bookFetcher=new BookListFetcher(userId,page_offset);
			new Thread(new Runnable(){
				public void run(){
					try{
						bookFetcher.fetchBooks();
						String message=bookFetcher.getMessage();
						// A null message means books came back. "No records found" means the page
						// is past the end: the stored page number is stepped back by one, so a
						// request for page 3 that finds nothing leaves 2 stored and the next
						// scroll to the bottom asks for page 3 again.
						if(message==null){
							syncedBooks=bookFetcher.getBooks();
							addSyncedBooks();
						}else if(message.equals("No records found")){
							((iKitabApp)getApplication()).setEbookPage(
									((iKitabApp)getApplication()).getEbookPage()-1);
							loadingProgressDialog.dismiss();
						}
					}catch(UnknownHostException e){
						libraryView.post(new Runnable(){
							public void run(){
								System.out.println("UnknownHostException");
								loadingProgressDialog.dismiss();
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(1);
								}else{
									showDialog(19);
								}
							}
						});
					}catch(SoapFault e){
						libraryView.post(new Runnable(){
							public void run(){
								System.out.println("SoapFault");
								loadingProgressDialog.dismiss();
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(2);
								}else{
									showDialog(20);
								}
							}
						});
					}catch(XmlPullParserException e){
						libraryView.post(new Runnable(){
							public void run(){
								System.out.println("XmlPullParserException");
								loadingProgressDialog.dismiss();
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(2);
								}else{
									showDialog(20);
								}
							}
						});
					}catch(IOException e){
						libraryView.post(new Runnable(){
							public void run(){
								System.out.println("IOException");
								loadingProgressDialog.dismiss();
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(1);
								}else{
									showDialog(19);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Saves the book's cover file next to its packaged file: for a cover URL ending in "b12.jpg"
	 * and file "b12.zip" the path is appDataDir/userId/b12/b12.jpg. Nothing happens if the file
	 * already exists or the path would leave the user's folder; after the download the shelf
	 * adapter is notified on the UI thread.
	 */
	public void downloadCover(final Book book){
		final String coverUrl=book.getCoverImage();
		String fileName=extractFileName(book.getCoverImage());
		String filePath=book.getFileName().substring(0,book.getFileName().lastIndexOf("."));
		final String coverPath=appDataDir+"/"+userId+"/"+filePath+"/"+fileName;
		File cover=new File(coverPath);
		if(!cover.exists() && isWithin(appDataDir+"/"+userId,coverPath)){
			new Thread(new Runnable(){
				public void run(){
					FileDownloader.downloadFile(coverUrl,coverPath);
					libraryView.post(new Runnable(){
						public void run(){
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
			}).run();
		}
	}

	/**
	 * Deletes depth first: a folder's children go before the folder itself, because File.delete
	 * fails on a non-empty folder. Failures inside are ignored; the result is only whether the
	 * top-level delete succeeded, and it is false for a path that does not exist.
	 */
	public boolean deleteRecursively(File file){
		if(file.exists()){
			File[] files=file.listFiles();
			// listFiles returns null for something that is not a folder or cannot be read, and the
			// method then returns true at once.
			if(files==null){
				return true;
			}
			for(int i=0;i<files.length;i++){
				if(files[i].isDirectory()){
					deleteRecursively(files[i]);
				}else{
					files[i].delete();
				}
			}
		}
		return file.delete();
	}

	/**
	 * Posts a pass that hides every visible cover, then calls reloadLibraryContent, whose pass is
	 * posted after it. Both run on the UI thread in posting order, so all covers are hidden before
	 * the refill, and the refill, which binds images only to hidden covers, redraws each one
	 * against the current bookList.
	 */
	public void removeAllBooks(){
		System.out.println("removeAllBooks");
		libraryView.post(new Runnable(){
			public void run(){
				System.out.println("removeAllBooks go through table view");
				System.out.println("removeAllBooks tl.getChildCount(): "+bookTable.getChildCount());
				for(int i=0;i<bookTable.getChildCount();i++){
					View rowView=bookTable.getChildAt(i);
					if(rowView.getClass()==TableRow.class){
						System.out.println("removeAllBooks row count: "+((TableRow)rowView).getChildCount());
						for(int j=0;j<((TableRow)rowView).getChildCount();j++){
							View view=((TableRow)rowView).getChildAt(j);
							if(view.getClass()==ImageView.class && view.getVisibility()==View.VISIBLE){
								view.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		reloadLibraryContent();
	}

	/**
	 * Runs on the fetch worker thread after addSyncedBooks. For each book with no stored cover it
	 * downloads the image, re-encodes it as PNG and stores it in PicStore, pictureList and
	 * pictureIds together, then refills the shelf. A malformed cover URL skips that book; an
	 * IOException is logged, and the connection is disconnected in every case.
	 */
	public void downloadPictures(){
		System.out.println("downloadPictures");
		for(int i=0;i<bookList.size();i++){
			Book book=bookList.get(i);
			int picId=book.getId();
			boolean loaded=false;
			// The scan does not stop at the first match; any match marks the cover as already
			// loaded.
			for(int l=0;l<pictureList.size();l++){
				if(pictureList.get(l).getId().intValue()==picId){
					System.out.println("alreadyLoaded");
					loaded=true;
				}
			}
			if(!loaded){
				String imgUrl=book.getCoverImage();
				URL u;
				try{
					u=new URL(imgUrl);
				}catch(MalformedURLException e1){
					System.out.println("MalformedURLException");
					u=null;
					continue;
				}
				HttpURLConnection huc=null;
				try{
					huc=(HttpURLConnection)u.openConnection();
					huc.setDoInput(true);
					huc.connect();
					InputStream content=huc.getInputStream();
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					Bitmap bmImg=BitmapFactory.decodeStream(content);
					content.close();
					if(baos==null){
						System.out.println("baos null");
					}
					// PNG is lossless, so the quality argument of 100 has no effect.
					bmImg.compress(Bitmap.CompressFormat.PNG,100,baos);
					byte[] imgByte=baos.toByteArray();
					System.out.println("getting picture with book id: "+book.getId());
					CoverImage picture=new CoverImage(book.getId(),userId,imgByte);
					PicStore picDao=new PicStore(this);
					picDao.open();
					picDao.insert(picture);
					System.out.println("insertbook for pics");
					pictureList.add(picture);
					pictureIds.add(book.getId());
					libraryView.post(new Runnable(){
						public void run(){
							pictureAdapter.notifyDataSetChanged();
						}
					});
					picDao.close();
				}catch(IOException e){
					System.out.println("IOException");
				}finally{
					if(huc!=null){
						huc.disconnect();
					}
				}
			}
		}
		System.out.println("end downloadPictures");
		// The shelf refill runs even when no cover was downloaded, so newly added books appear
		// with their covers or the nopic image.
		reloadLibraryContent();
	}

	/**
	 * Posts a pass that walks bookTable and binds books in order to its cover views, then
	 * dismisses the loading dialog and clears loadingMore right away on the calling thread, before
	 * the pass has run. Rows the pass reaches are made visible; it stops at the first slot past
	 * the end of bookList and sets shelfFull.
	 */
	public void reloadLibraryContent(){
		System.out.println("reloadLibraryContent bookArray.size(): "+bookList.size());
		libraryView.post(new Runnable(){
			public void run(){
				shelfFull=false;
				Display d=getWindowManager().getDefaultDisplay();
				Point p=new Point();
				d.getSize(p);
				int width=p.x;
				int height=p.y;

				System.out.println("go through table view");
				System.out.println("tl.getChildCount(): "+bookTable.getChildCount());
				if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE
						&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE){
				}
				boolean dataFinished=false;
				int rowsFilled=0;
				// Separator rows have no children, so their column count is zero and they bind no
				// covers.
				for(int i=0;i<bookTable.getChildCount();i++){
					View rowView=bookTable.getChildAt(i);
					if(rowView.getClass()==TableRow.class){
						System.out.println("TableRow visibility: "+rowView.getVisibility());
						if(rowView.getVisibility()==View.GONE)
							rowView.setVisibility(View.VISIBLE);

						int c=0;
						System.out.println("row count: "+((TableRow)rowView).getChildCount());
						int childCount=((TableRow)rowView).getChildCount();
						// A row with more than three children uses only its first two or three, by
						// screen size; a row with three or fewer uses all of them.
						int columns=childCount>3
								? (screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE
										&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 3)
								: childCount;
						for(int j=0;j<columns;j++){
							View view=((TableRow)rowView).getChildAt(j);
							if(view.getClass()==ImageView.class && view!=null){
								System.out.println("i: "+i+" j: "+j);
								// every shelf row is followed by a separator row
								int bookIndex=(i*3/2)+j;
								// Worked example: on a large screen, shelf rows at children 0, 2
								// and 4 start at books 0, 3 and 6, from i*3/2 with integer
								// division; on smaller screens i*2/2 is just i, so the same rows
								// start at books 0, 2 and 4.
								if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE
										&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE){
									bookIndex=(i*2/2)+j;
								}
								c++;

								System.out.println("bookIndex: "+bookIndex);
								// Running past the last book ends both loops; rows after this
								// point keep their current visibility.
								if(bookIndex>=bookList.size()){
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
									dataFinished=true;
									shelfFull=true;
									break;
								}
								Book book=bookList.get(bookIndex);
								System.out.println("after setting visibility current Book id: "+book.getId());
								String imgUrl=book.getCoverImage();
								try{
									new URL(imgUrl);
								}catch(MalformedURLException e1){
									System.out.println("MalformedURLException");
								}

								// The view id and tag are rewritten on every pass, even for covers
								// already visible, so clicks and the delete list follow the
								// current bookList order.
								view.setId(book.getId());
								view.setTag(Integer.valueOf(bookIndex));
								if(screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_XLARGE
										&& screenLayoutSize!=Configuration.SCREENLAYOUT_SIZE_LARGE){
									if(width<1000){
										System.out.println("width < 1000");
										((ImageView)view).setMinimumHeight(100);
										((ImageView)view).setMinimumWidth(40);
										((ImageView)view).setMaxHeight(100);
										((ImageView)view).setMaxWidth(40);
									}else{
										System.out.println("width > 1000");
										((ImageView)view).setMinimumHeight(470);
										((ImageView)view).setMinimumWidth(395);
										((ImageView)view).setMaxHeight(480);
										((ImageView)view).setMaxWidth(400);
									}
								}
								System.out.println("imageView: "+view.toString());
								// Linear search by book id; coverIndex ends at the matching
								// position or at the list size.
								boolean found=false;
								int coverIndex=0;
								while(true){
									if(coverIndex>=pictureList.size()){
										found=false;
										break;
									}
									if(pictureList.get(coverIndex).getId().intValue()==book.getId().intValue()){
										found=true;
										System.out.println("@@@@@@@@@found pic");
										break;
									}
									coverIndex++;
								}
								Bitmap bmImg;
								if(!found){
									System.out.println("bmImg is no pic1");
									bmImg=BitmapFactory.decodeResource(getResources(),R.drawable.nopic);
									((ImageView)view).setId(book.getId());
								}else{
									CoverImage cover=pictureList.get(coverIndex);
									byte[] imgByte=cover.getImage();
									System.out.println("pic id : "+cover.getId());
									bmImg=BitmapFactory.decodeStream(new ByteArrayInputStream(imgByte));
								}
								// Only hidden covers get the bitmap and listeners here; a cover
								// that is already visible keeps its image. removeAllBooks hides
								// every cover before calling this method for that reason.
								if(view.getVisibility()==View.GONE){
									System.out.println("setvisible");
									view.setVisibility(View.VISIBLE);
									((ImageView)view).setImageBitmap(bmImg);
									view.setOnLongClickListener(deleteOnLongClick);
									// Same opening logic as the covers built in onCreate: the book
									// information screen when the packaged file is absent,
									// otherwise unpack and start BookReader.
									view.setOnClickListener(new View.OnClickListener(){
										public void onClick(View v){
											final Book currentBook=bookList.get(Integer.parseInt(v.getTag().toString()));
											selectedBook=currentBook;
											CoverImage picObj=null;
											System.out.println("selectedBook.getId(): "+selectedBook.getId());
											boolean found=false;
											for(int z=0;z<pictureList.size();z++){
												picObj=pictureList.get(z);
												int picId=picObj.getId();
												System.out.println("picId: "+picId);
												if(picId==selectedBook.getId().intValue()){
													found=true;
													break;
												}
											}
											if(found)
												selectedBook.setCover(BitmapFactory.decodeByteArray(picObj.getImage(),
														0,picObj.getImage().length));
											((iKitabApp)getApplication()).setBookModel(selectedBook);
											openProgressDialog.show();
											final String libDir=appDataDir+"/"+userId;
											final String bookDir=currentBook.getFileName().substring(0,currentBook.getFileName().lastIndexOf("."));
											final String packagedBook=libDir+"/"+bookDir+"/"+currentBook.getFileName();
											if(!new File(packagedBook).exists()){
												new Thread(new Runnable(){
													public void run(){
														((iKitabApp)getApplication()).setBookModel(selectedBook);
														libraryView.post(new Runnable(){
															public void run(){
																Intent intent=new Intent(context,bookInfoReview.class);
																startActivityForResult(intent,0);
															}
														});
													}
												}).start();
											}else{
												v.setAlpha(1.0f);
												if(!new File(packagedBook).exists()){
													String itemFormat=currentBook.getItemFormat();
													downloadBook(itemFormat,packagedBook);
												}else{
													openProgressDialog.show();
													new Thread(new Runnable(){
														public void run(){
															String unZipDir=appDataDir+"/BookUnZipDir";
															if(!extractBook(packagedBook,unZipDir,currentBook.getPassword()))
																return;
															((iKitabApp)getApplication()).setBookModel(currentBook);
															new Bundle().putString("BOOKDIRPATH",libDir+"/"+bookDir);
															libraryView.post(new Runnable(){
																public void run(){
																	Intent intent=new Intent(context,BookReader.class);
																	startActivityForResult(intent,0);
																}
															});
														}
													}).start();
												}
											}
										}
									});
								}
							}
						}
						if(dataFinished){
							System.out.println("broke from loop");
							break;
						}
						rowsFilled++;
					}
					((TableRow)rowView).setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					((TableRow)rowView).setLayoutParams(new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.MATCH_PARENT,1.0f));
				}
				// shelfBottom becomes the bottom edge of the scroll view's last child, the value
				// the scroll listener compares against.
				View view=shelfScrollView.getChildAt(shelfScrollView.getChildCount()-1);
				shelfBottom=view.getBottom();
				bookTable.setStretchAllColumns(true);
				bookTable.setShrinkAllColumns(true);
			}
		});
		loadingProgressDialog.dismiss();
		loadingMore=false;
		System.out.println("end filling Library");
	}

	/**
	 * Handles results from the screens started with code 0. Anything other than RESULT_OK is
	 * ignored, and data must be present with RESULT_OK. The first of the extras loadBook,
	 * downloadBook, isAddSuggestion, isContactUs and loadNextPage that is present decides the
	 * action, since each branch returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		CoverImage downloadPic=null;
		System.out.println("onActivityResult called with resultCode: "+resultCode+", requestCode: "+requestCode);
		if(resultCode==RESULT_OK){
			int bookid=data.getIntExtra("bookid",0);
			System.out.println("bookid: "+bookid);
			Book currentBook=new Book();
			// With no matching id, currentBook ends as the last book in the list, or an empty Book
			// when the list is empty.
			for(int i=0;i<bookList.size();i++){
				currentBook=bookList.get(i);
				if(bookid==currentBook.getId().intValue()){
					break;
				}
			}
			if(resultCode==RESULT_OK){
				System.out.println("RESULT_OK ");
				// A loadBook extra set to false ends the method with no action.
				if(data.hasExtra("loadBook")){
					if(data.getExtras().getBoolean("loadBook")){
						// The book is chosen by the bookID extra, while its stored cover is
						// matched against the bookid extra read above.
						int bookID=data.getExtras().getInt("bookID");
						for(int i=0;i<bookList.size();i++){
							currentBook=bookList.get(i);
							if(bookID==currentBook.getId().intValue()){
								break;
							}
						}
						selectedBook=currentBook;
						final String libDir=appDataDir+"/"+userId;
						final String bookDir=selectedBook.getFileName().substring(0,selectedBook.getFileName().lastIndexOf("."));
						final String packagedBook=libDir+"/"+bookDir+"/"+selectedBook.getFileName();
						CoverImage picObj=null;
						for(int z=0;z<pictureList.size();z++){
							picObj=pictureList.get(z);
							if(picObj.getId().intValue()==bookid){
								break;
							}
						}
						if(picObj!=null&&picObj.getId().intValue()==bookid)
							selectedBook.setCover(BitmapFactory.decodeByteArray(picObj.getImage(),0,picObj.getImage().length));
						((iKitabApp)getApplication()).setBookModel(selectedBook);
						// Same open path as a cover tap: no packaged file opens the book
						// information screen; otherwise the file is unpacked on a worker thread
						// and BookReader starts if extraction succeeded.
						if(!new File(packagedBook).exists()){
							new Thread(new Runnable(){
								public void run(){
									((iKitabApp)getApplication()).setBookModel(selectedBook);
									libraryView.post(new Runnable(){
										public void run(){
											Intent intent=new Intent(context,bookInfoReview.class);
											startActivityForResult(intent,0);
										}
									});
								}
							}).start();
							return;
						}
						openProgressDialog.show();
						new Thread(new Runnable(){
							public void run(){
								String unZipDir=appDataDir+"/BookUnZipDir";
								if(!extractBook(packagedBook,unZipDir,selectedBook.getPassword()))
									return;
								((iKitabApp)getApplication()).setBookModel(selectedBook);
								new Bundle().putString("BOOKDIRPATH",libDir+"/"+bookDir);
								libraryView.post(new Runnable(){
									public void run(){
										Intent intent=new Intent(context,BookReader.class);
										startActivityForResult(intent,0);
									}
								});
							}
						}).start();
						return;
					}
					return;
				}
				// Here bookID is matched against each book's idAutoSub rather than its id, and the
				// book's item format string is passed to downloadBook as the source.
				if(data.hasExtra("downloadBook")){
					int bookID=data.getExtras().getInt("bookID");
					for(int i=0;i<bookList.size();i++){
						currentBook=bookList.get(i);
						if(bookID==currentBook.getIdAutoSub().intValue()){
							break;
						}
					}
					selectedBook=currentBook;
					String libDir=appDataDir+"/"+userId;
					String bookFile=libDir+"/"+
							selectedBook.getFileName().substring(0,selectedBook.getFileName().lastIndexOf("."))
							+"/"+selectedBook.getFileName();
					for(int z=0;z<pictureList.size();z++){
						downloadPic=pictureList.get(z);
						if(downloadPic.getId().intValue()==bookid){
							break;
						}
					}
					if(downloadPic!=null&&downloadPic.getId().intValue()==bookid)
						selectedBook.setCover(BitmapFactory.decodeByteArray(downloadPic.getImage(),0,downloadPic.getImage().length));
					((iKitabApp)getApplication()).setBookModel(selectedBook);
					downloadBook(selectedBook.getItemFormat(),bookFile);
					return;
				}
				// Sends a book suggestion on a worker thread. A reply of 1 shows confirmation
				// dialog 36 only when the UI is Arabic; other numbers show nothing. Host and I/O
				// failures show the connection dialog (1 or 19), SOAP and XML failures the service
				// error dialog (2 or 20).
				if(data.hasExtra("isAddSuggestion")){
					String title=data.getStringExtra("title");
					String author=data.getStringExtra("author");
					String publisher=data.getStringExtra("publisher");
					final SuggestBook addSuggestionWebServiceInterface=
							new SuggestBook(userId,title,author,publisher);
					System.out.println("addSuggestionWebServiceInterface");
					new Thread(new Runnable(){
						public void run(){
							try{
								addSuggestionWebServiceInterface.addSuggestion();
								int responseInt=Integer.parseInt(addSuggestionWebServiceInterface.getResponse());
								System.out.println("responseInt :"+responseInt);
								if(responseInt==1){
									System.out.println("successfully");
									libraryView.post(new Runnable(){
										public void run(){
											if(((iKitabApp)getApplication()).isArabicUi()){
												showDialog(36);
											}
										}
									});
								}
							}catch(UnknownHostException e){
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}
								});
							}catch(SoapFault e){
								System.out.println("SoapFault");
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(2);
										}else{
											showDialog(20);
										}
									}
								});
							}catch(XmlPullParserException e){
								System.out.println("XmlPullParserException");
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(2);
										}else{
											showDialog(20);
										}
									}
								});
							}catch(IOException e){
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}
								});
							}
						}
					}).start();
					return;
				}
				// Sends a contact message the same way; a reply of 1 shows dialog 37, again only
				// with an Arabic UI.
				if(data.hasExtra("isContactUs")){
					String subject=data.getStringExtra("subject");
					String content=data.getStringExtra("content");
					final ContactUs contactInterface=new ContactUs(userId,subject,content);
					System.out.println("addSuggestionWebServiceInterface");
					new Thread(new Runnable(){
						public void run(){
							try{
								contactInterface.sendContactEmail();
								int responseInt=Integer.parseInt(contactInterface.getResponse());
								System.out.println("responseInt :"+responseInt);
								if(responseInt==1){
									System.out.println("successfully");
									libraryView.post(new Runnable(){
										public void run(){
											if(((iKitabApp)getApplication()).isArabicUi()){
												showDialog(37);
											}
										}
									});
								}
							}catch(UnknownHostException e){
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}
								});
							}catch(SoapFault e){
								System.out.println("SoapFault");
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(2);
										}else{
											showDialog(20);
										}
									}
								});
							}catch(XmlPullParserException e){
								System.out.println("XmlPullParserException");
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(2);
										}else{
											showDialog(20);
										}
									}
								});
							}catch(IOException e){
								libraryView.post(new Runnable(){
									public void run(){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(1);
										}else{
											showDialog(19);
										}
									}
								});
							}
						}
					}).start();
					return;
				}
				// Reopens the paper library screen.
				if(data.hasExtra("loadNextPage")){
					startActivityForResult(new Intent(context,iKitabPaperLibraryPage.class),0);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Closes any open list or second loading dialog, then brings up the home screen instead of
	 * calling super, so the back key does not finish this activity.
	 */
	@Override
	public void onBackPressed(){
		System.out.println("onBackPressed");
		if(deleteDialog.isShowing()){
			System.out.println("deleteDialog is showing");
			deleteDialog.dismiss();
		}
		if(settingsDialog.isShowing()){
			System.out.println("settingsDialog is showing");
			settingsDialog.dismiss();
		}
		if(loadingProgressDialog2.isShowing()){
			loadingProgressDialog2.dismiss();
		}
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The opening dialog is hidden rather than dismissed, so the same dialog can be shown again
	 * for the next book; this is what clears it once BookReader or the book information screen
	 * covers the library.
	 */
	@Override
	protected void onPause(){
		System.out.println("onResume executed");
		System.out.println("onPause");
		super.onPause();
		releaseResources();
		openProgressDialog.hide();
		System.out.println("onPause executed ");
		System.out.println("onPause");
	}

	/**
	 * Adds two items whose ids, 1 and 2, onOptionsItemSelected maps to the sign-out and
	 * change-password dialogs; labels follow the UI language.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		boolean result=super.onCreateOptionsMenu(menu);
		if(!((iKitabApp)getApplication()).isArabicUi()){
			menu.add(0,1,0,getString(R.string.account_eng));
			menu.add(0,2,1,getString(R.string.change_pw_eng));
		}else{
			menu.add(0,1,0,ArabicLetters.convert(getString(R.string.account)));
			menu.add(0,2,1,ArabicLetters.convert(getString(R.string.change_pw)));
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			// These menu items open the Arabic dialogs 4 and 5, or 21 and 22 with an English UI.
			case 1:
				if(((iKitabApp)getApplication()).isArabicUi())
					showDialog(4);
				else
					showDialog(21);
				return super.onOptionsItemSelected(item);
			case 2:
				if(((iKitabApp)getApplication()).isArabicUi())
					showDialog(5);
				else
					showDialog(22);
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * showDialog reuses the Dialog created the first time for an id, so its fields keep earlier
	 * input unless cleared; the Arabic change-password dialog 5 has its three fields emptied
	 * before each showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		if(id==5){
			EditText oldpw_ET=(EditText)dialog.findViewById(R.id.oldpw_ET);
			oldpw_ET.setText("");
			EditText newpw_ET=(EditText)dialog.findViewById(R.id.newpw_ET);
			newpw_ET.setText("");
			EditText newpw_ET2=(EditText)dialog.findViewById(R.id.newpw_ET2);
			newpw_ET2.setText("");
		}
	}

	/**
	 * Creates managed dialogs by id; the Activity keeps each result, so a dialog is built once and
	 * later showDialog calls reuse it. Arabic variants pass text through ArabicLetters.convert and
	 * add right padding; English variants use the _eng strings. An id not listed gets an empty
	 * alert.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		Dialog dialog=null;
		switch(id){
			case 1:{
				System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
				TextView resultText=new TextView(this);
				resultText.setText(ArabicLetters.convert(getString(R.string.conn_sync_fail)));
				resultText.setGravity(Gravity.RIGHT);
				resultText.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
				builder.setView(resultText);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 2:{
				System.out.println("DIALOG_SYNC_WS_ERROR");
				TextView resultTextWebService=new TextView(this);
				resultTextWebService.setText(ArabicLetters.convert(getString(R.string.sync_error_trylater)));
				resultTextWebService.setGravity(Gravity.RIGHT);
				resultTextWebService.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error)));
				builder.setView(resultTextWebService);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			// Arabic sign-out confirmation. It shows the user's key as the signed-in name and
			// sends the user's value, with the last location, to the SignOut service on a worker
			// thread.
			case 4:{
				TextView resultText12=new TextView(this);
				final String key=((iKitabApp)getApplication()).getCurrentUser().getValue();
				String value=((iKitabApp)getApplication()).getCurrentUser().getKey();
				resultText12.setText(ArabicLetters.convert(getString(R.string.signed_in_as))+"\n"+value);
				resultText12.setGravity(Gravity.RIGHT);
				resultText12.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.signout)));
				builder.setView(resultText12);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.Cancel_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				builder.setPositiveButton(ArabicLetters.convert(getString(R.string.signout)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								String lastLocation=((iKitabApp)getApplication()).getLastLocation();
								final SignOut signoutWebServiceInterface=new SignOut(key,lastLocation);
								signoutProgressDialog.show();
								new Thread(new Runnable(){
									public void run(){
										System.out.println("will try to sign out");
										// Host and I/O failures show the connection dialog 8 or
										// 25; SOAP and XML failures show the sign-out failure
										// dialog 6 or 23.
										try{
											signoutWebServiceInterface.signOut();
											String responseMessage=signoutWebServiceInterface.getResponse();
											System.out.println("responseMessage sign out: "+responseMessage);
											// A reply of 1 finishes this activity, clears the user
											// and returns to the login activity; any other reply,
											// numeric or not, counts as a failure.
											if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){
												libraryView.post(new Runnable(){
													public void run(){
														signoutProgressDialog.hide();
														activity.finish();
														((iKitabApp)getApplication()).clearUser();
														Intent intent=new Intent(activity,iKitab.class);
														startActivityForResult(intent,0);
													}
												});
											}else{
												libraryView.post(new Runnable(){
													public void run(){
														signoutProgressDialog.hide();
														if(((iKitabApp)getApplication()).isArabicUi()){
															showDialog(6);
														}else{
															showDialog(23);
														}
													}
												});
											}
										}catch(UnknownHostException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(8);
													}else{
														showDialog(25);
													}
												}
											});
										}catch(SoapFault e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(6);
													}else{
														showDialog(23);
													}
												}
											});
										}catch(XmlPullParserException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(6);
													}else{
														showDialog(23);
													}
												}
											});
										}catch(IOException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(8);
													}else{
														showDialog(25);
													}
												}
											});
										}
									}
								}).start();
							}
						});
				dialog=builder.create();
				break;
			}
			// Arabic change-password dialog. Checks run in order: all three fields filled (else
			// 11), new equals confirmation (else 12), new differs from old (else 14), new at least
			// six characters (else 13). Old "abc123" with new and confirmation "abc123" passes the
			// match check and stops at dialog 14; new "abc12" stops at dialog 13. English ids 28,
			// 29, 31 and 30 take the same places.
			case 5:{
				View changeView=activity.getLayoutInflater().inflate(R.layout.change_password,null);
				final EditText oldPasswordField=(EditText)changeView.findViewById(R.id.oldpw_ET);
				oldPasswordField.setHint(ArabicLetters.convert(getString(R.string.old_pw)));
				final EditText newPasswordField=(EditText)changeView.findViewById(R.id.newpw_ET);
				newPasswordField.setHint(ArabicLetters.convert(getString(R.string.new_pw)));
				final EditText confirmPasswordField=(EditText)changeView.findViewById(R.id.newpw_ET2);
				confirmPasswordField.setHint(ArabicLetters.convert(getString(R.string.new_pw2)));
				builder.setTitle(ArabicLetters.convert(getString(R.string.change_pw)));
				builder.setView(changeView);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.Cancel_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				builder.setNeutralButton(ArabicLetters.convert(getString(R.string.submit)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								String userKey=((iKitabApp)getApplication()).getCurrentUser().getKey();
								String oldPassword=oldPasswordField.getText().toString();
								String newPassword=newPasswordField.getText().toString();
								String confirmPassword=confirmPasswordField.getText().toString();
								if(!oldPassword.equalsIgnoreCase("") && !newPassword.equalsIgnoreCase("") && !confirmPassword.equalsIgnoreCase("")){
									if(!newPassword.equals(confirmPassword)){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(12);
										}else{
											showDialog(29);
										}
									}else if(newPassword.equals(oldPassword)){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(14);
										}else{
											showDialog(31);
										}
									}else if(newPassword.length()<6){
										if(((iKitabApp)getApplication()).isArabicUi()){
											showDialog(13);
										}else{
											showDialog(30);
										}
									}else{
										// The server reply decides the result: the
										// change_pw_success string in any letter case shows 15 or
										// 32, invalid_pw shows 17 or 34, anything else 16 or 33.
										// Host and I/O failures show 9 or 26, SOAP and XML
										// failures 10 or 27.
										final PasswordChanger changePasswordInterface=new PasswordChanger(userKey,oldPassword,newPassword);
										new Thread(new Runnable(){
											public void run(){
												try{
													changePasswordInterface.changePassword();
													String response=changePasswordInterface.getResponse();
													if(response.equalsIgnoreCase(getString(R.string.change_pw_success))){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(15);
																}else{
																	showDialog(32);
																}
															}
														});
													}else if(response.equalsIgnoreCase(getString(R.string.invalid_pw))){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(17);
																}else{
																	showDialog(34);
																}
															}
														});
													}else{
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(16);
																}else{
																	showDialog(33);
																}
															}
														});
													}
												}catch(UnknownHostException e){
													libraryView.post(new Runnable(){
														public void run(){
															if(((iKitabApp)getApplication()).isArabicUi()){
																showDialog(9);
															}else{
																showDialog(26);
															}
														}
													});
												}catch(SoapFault e){
													libraryView.post(new Runnable(){
														public void run(){
															if(((iKitabApp)getApplication()).isArabicUi()){
																showDialog(10);
															}else{
																showDialog(27);
															}
														}
													});
												}catch(XmlPullParserException e){
													libraryView.post(new Runnable(){
														public void run(){
															if(((iKitabApp)getApplication()).isArabicUi()){
																showDialog(10);
															}else{
																showDialog(27);
															}
														}
													});
												}catch(IOException e){
													libraryView.post(new Runnable(){
														public void run(){
															if(((iKitabApp)getApplication()).isArabicUi()){
																showDialog(9);
															}else{
																showDialog(26);
															}
														}
													});
												}
											}
										}).start();
									}
								}else if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(11);
								}else{
									showDialog(28);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			// English change-password dialog with the same checks, reply handling and dialog ids
			// as case 5; its three fields are left-aligned.
			case 22:{
				View changeView=activity.getLayoutInflater().inflate(R.layout.change_password,null);
				final EditText oldPasswordField=(EditText)changeView.findViewById(R.id.oldpw_ET);
				final EditText newPasswordField=(EditText)changeView.findViewById(R.id.newpw_ET);
				final EditText confirmPasswordField=(EditText)changeView.findViewById(R.id.newpw_ET2);
				oldPasswordField.setHint(getString(R.string.old_pw_eng));
				newPasswordField.setHint(getString(R.string.new_pw_eng));
				confirmPasswordField.setHint(getString(R.string.new_pw2_eng));
				builder.setTitle(getString(R.string.change_pw_eng));
				oldPasswordField.setGravity(Gravity.LEFT);
				newPasswordField.setGravity(Gravity.LEFT);
				confirmPasswordField.setGravity(Gravity.LEFT);
				builder.setView(changeView);
				System.out.println(" language is "+((iKitabApp)getApplication()).isArabicUi());
				if(!((iKitabApp)getApplication()).isArabicUi()){
					oldPasswordField.setHint(getString(R.string.old_pw_eng));
					newPasswordField.setHint(getString(R.string.new_pw_eng));
					confirmPasswordField.setHint(getString(R.string.new_pw2_eng));
					builder.setTitle(getString(R.string.change_pw_eng));
					builder.setView(changeView);
					builder.setNegativeButton(getString(R.string.Cancel_string_eng),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id){
								}
							});
					builder.setNeutralButton(getString(R.string.submit_eng),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id){
									String userKey=((iKitabApp)getApplication()).getCurrentUser().getKey();
									String oldPassword=oldPasswordField.getText().toString();
									String newPassword=newPasswordField.getText().toString();
									String confirmPassword=confirmPasswordField.getText().toString();
									if(!oldPassword.equalsIgnoreCase("") && !newPassword.equalsIgnoreCase("") && !confirmPassword.equalsIgnoreCase("")){
										if(!newPassword.equals(confirmPassword)){
											if(((iKitabApp)getApplication()).isArabicUi()){
												showDialog(12);
											}else{
												showDialog(29);
											}
										}else if(newPassword.equals(oldPassword)){
											if(((iKitabApp)getApplication()).isArabicUi()){
												showDialog(14);
											}else{
												showDialog(31);
											}
										}else if(newPassword.length()<6){
											if(((iKitabApp)getApplication()).isArabicUi()){
												showDialog(13);
											}else{
												showDialog(30);
											}
										}else{
											final PasswordChanger changePasswordInterface=new PasswordChanger(userKey,oldPassword,newPassword);
											new Thread(new Runnable(){
												public void run(){
													try{
														changePasswordInterface.changePassword();
														String response=changePasswordInterface.getResponse();
														if(response.equalsIgnoreCase(getString(R.string.change_pw_success))){
															libraryView.post(new Runnable(){
																public void run(){
																	if(((iKitabApp)getApplication()).isArabicUi()){
																		showDialog(15);
																	}else{
																		showDialog(32);
																	}
																}
															});
														}else if(response.equalsIgnoreCase(getString(R.string.invalid_pw))){
															libraryView.post(new Runnable(){
																public void run(){
																	if(((iKitabApp)getApplication()).isArabicUi()){
																		showDialog(17);
																	}else{
																		showDialog(34);
																	}
																}
															});
														}else{
															libraryView.post(new Runnable(){
																public void run(){
																	if(((iKitabApp)getApplication()).isArabicUi()){
																		showDialog(16);
																	}else{
																		showDialog(33);
																	}
																}
															});
														}
													}catch(UnknownHostException e){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(9);
																}else{
																	showDialog(26);
																}
															}
														});
													}catch(SoapFault e){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(10);
																}else{
																	showDialog(27);
																}
															}
														});
													}catch(XmlPullParserException e){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(10);
																}else{
																	showDialog(27);
																}
															}
														});
													}catch(IOException e){
														libraryView.post(new Runnable(){
															public void run(){
																if(((iKitabApp)getApplication()).isArabicUi()){
																	showDialog(9);
																}else{
																	showDialog(26);
																}
															}
														});
													}
												}
											}).start();
										}
									}else if(((iKitabApp)getApplication()).isArabicUi()){
										showDialog(11);
									}else{
										showDialog(28);
									}
								}
							});
					dialog=builder.create();
					break;
				}
			}
			// with an Arabic UI case 22 continues into the sign-out failure dialog
			case 6:{
				System.out.println("DIALOG_SIGNOUT_FAILED");
				TextView signoutFailText=new TextView(this);
				// The language is read when the dialog is first created, and that version is kept
				// for every later showing.
				if(!((iKitabApp)getApplication()).isArabicUi()){
					signoutFailText.setText(getString(R.string.try_later_eng));
					signoutFailText.setGravity(Gravity.RIGHT);
					builder.setTitle(getString(R.string.singout_fail_eng));
					builder.setView(signoutFailText);
					builder.setNegativeButton(getString(R.string.OK_string_eng),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id){
								}
							});
					dialog=builder.create();
				}else{
					signoutFailText.setText(ArabicLetters.convert(getString(R.string.try_later)));
					signoutFailText.setGravity(Gravity.RIGHT);
					signoutFailText.setPadding(0,5,30,0);
					builder.setTitle(ArabicLetters.convert(getString(R.string.singout_fail)));
					builder.setView(signoutFailText);
					builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id){
								}
							});
					dialog=builder.create();
				}
				break;
			}
			// The dialog is stored in the field that DownloadBookTask updates; the task shows and
			// dismisses id 7 and sets its progress from 0 to 100.
			case 7:
				downloadProgressDialog=new ProgressDialog(this);
				downloadProgressDialog.setMessage(ArabicLetters.convert(getString(R.string.download_in_progress)));
				downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadProgressDialog.setCancelable(false);
				dialog=downloadProgressDialog;
				break;
			case 8:{
				System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
				TextView resultText7=new TextView(this);
				resultText7.setText(ArabicLetters.convert(getString(R.string.check_conn)));
				resultText7.setGravity(Gravity.RIGHT);
				resultText7.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
				builder.setView(resultText7);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 9:{
				System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
				TextView resultText1=new TextView(this);
				resultText1.setText(ArabicLetters.convert(getString(R.string.check_conn)));
				resultText1.setGravity(Gravity.RIGHT);
				resultText1.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
				builder.setView(resultText1);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 10:{
				System.out.println("DIALOG_SYNC_WS_ERROR");
				TextView resultTextWebService1=new TextView(this);
				resultTextWebService1.setText(ArabicLetters.convert(getString(R.string.passwor_change_trylater)));
				resultTextWebService1.setGravity(Gravity.RIGHT);
				resultTextWebService1.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
				builder.setView(resultTextWebService1);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 11:{
				System.out.println("DIALOG_MISSING_FIELDS");
				TextView resultText2=new TextView(this);
				resultText2.setText(ArabicLetters.convert(getString(R.string.enter_all_fields)));
				resultText2.setGravity(Gravity.RIGHT);
				resultText2.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.missing_fields)));
				builder.setView(resultText2);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							// Confirming a validation error reopens the change-password dialog for
							// the UI language so the entry can be corrected; the other validation
							// dialogs below do the same.
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 12:{
				System.out.println("DIALOG_PW_MISMATCH");
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_mismatch)));
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 13:{
				System.out.println("DIALOG_PW_TOO_SHORT");
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_too_short)));
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 14:{
				System.out.println("DIALOG_PW_SAME");
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_choose_new)));
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			// Success confirmation; unlike the validation dialogs it does not reopen the form.
			case 15:{
				System.out.println("DIALOG_PW_SAME");
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_success)));
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 16:{
				System.out.println("DIALOG_PW_SAME");
				TextView resultText7=new TextView(this);
				resultText7.setText(ArabicLetters.convert(getString(R.string.passwor_change_trylater)));
				resultText7.setGravity(Gravity.RIGHT);
				resultText7.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
				builder.setView(resultText7);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 17:{
				System.out.println("DIALOG_PW_SAME");
				TextView resultText8=new TextView(this);
				resultText8.setText(ArabicLetters.convert(getString(R.string.verify_old_pw)));
				resultText8.setGravity(Gravity.RIGHT);
				resultText8.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
				builder.setView(resultText8);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 18:{
				System.out.println("DIALOG_SYNC_WS_EXPIRED");
				TextView expiredText=new TextView(this);
				expiredText.setText(ArabicLetters.convert(getString(R.string.sync_error_expired)));
				expiredText.setGravity(Gravity.RIGHT);
				expiredText.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error)));
				builder.setView(expiredText);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 19:{
				System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
				TextView resultText1eng=new TextView(this);
				resultText1eng.setText(getString(R.string.conn_sync_fail_eng));
				resultText1eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.conn_fail_eng));
				builder.setView(resultText1eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 20:{
				System.out.println("DIALOG_SYNC_WS_ERROR");
				TextView resultTextWebService1eng2=new TextView(this);
				resultTextWebService1eng2.setText(getString(R.string.sync_error_trylater_eng));
				resultTextWebService1eng2.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.sync_error_eng));
				builder.setView(resultTextWebService1eng2);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			// English sign-out confirmation. It shows the user's key and also sends the key to
			// SignOut.
			case 21:{
				TextView resultText12eng=new TextView(this);
				final String key=((iKitabApp)getApplication()).getCurrentUser().getKey();
				resultText12eng.setText(getString(R.string.signed_in_as_eng)+"\n"+key);
				resultText12eng.setGravity(Gravity.RIGHT);
				resultText12eng.setPadding(0,5,30,0);
				builder.setTitle(getString(R.string.signout_eng));
				builder.setView(resultText12eng);
				builder.setNegativeButton(getString(R.string.Cancel_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				builder.setPositiveButton(getString(R.string.signout_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								String lastLocation=((iKitabApp)getApplication()).getLastLocation();
								final SignOut signoutWebServiceInterface=new SignOut(key,lastLocation);
								signoutProgressDialog.show();
								new Thread(new Runnable(){
									public void run(){
										try{
											signoutWebServiceInterface.signOut();
											String responseMessage=signoutWebServiceInterface.getResponse();
											System.out.println("responseMessage sign out: "+responseMessage);
											// Both the signout_success and no_device replies
											// finish this activity, clear the user and start
											// iKitab; any other reply shows the sign-out failure
											// dialog.
											if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){
												libraryView.post(new Runnable(){
													public void run(){
														signoutProgressDialog.hide();
														activity.finish();
														((iKitabApp)getApplication()).clearUser();
														Intent intent=new Intent(activity,iKitab.class);
														startActivityForResult(intent,0);
													}
												});
											}else if(responseMessage.equalsIgnoreCase(getString(R.string.no_device))){
												libraryView.post(new Runnable(){
													public void run(){
														signoutProgressDialog.hide();
														activity.finish();
														((iKitabApp)getApplication()).clearUser();
														Intent intent=new Intent(activity,iKitab.class);
														startActivityForResult(intent,0);
													}
												});
											}else{
												libraryView.post(new Runnable(){
													public void run(){
														signoutProgressDialog.hide();
														if(((iKitabApp)getApplication()).isArabicUi()){
															showDialog(6);
														}else{
															showDialog(23);
														}
													}
												});
											}
										}catch(UnknownHostException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(8);
													}else{
														showDialog(25);
													}
												}
											});
										}catch(SoapFault e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(6);
													}else{
														showDialog(23);
													}
												}
											});
										}catch(XmlPullParserException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(6);
													}else{
														showDialog(23);
													}
												}
											});
										}catch(IOException e){
											libraryView.post(new Runnable(){
												public void run(){
													signoutProgressDialog.hide();
													if(((iKitabApp)getApplication()).isArabicUi()){
														showDialog(8);
													}else{
														showDialog(25);
													}
												}
											});
										}
									}
								}).start();
							}
						});
				dialog=builder.create();
				break;
			}
			case 23:{
				System.out.println("DIALOG_SIGNOUT_FAILED");
				TextView signoutFailText=new TextView(this);
				signoutFailText.setText(getString(R.string.try_later_eng));
				signoutFailText.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.singout_fail_eng));
				builder.setView(signoutFailText);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			// English-labelled twin of case 7, built the same way.
			case 24:
				downloadProgressDialog=new ProgressDialog(this);
				downloadProgressDialog.setMessage(getString(R.string.download_in_progress_eng));
				downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadProgressDialog.setCancelable(false);
				dialog=downloadProgressDialog;
				break;
			case 25:{
				System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
				TextView resultText7eng=new TextView(this);
				resultText7eng.setText(getString(R.string.check_conn_eng));
				resultText7eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.conn_fail_eng));
				builder.setView(resultText7eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 26:{
				System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
				TextView resultText1eng=new TextView(this);
				resultText1eng.setText(getString(R.string.check_conn_eng));
				resultText1eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.conn_fail_eng));
				builder.setView(resultText1eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 27:{
				System.out.println("DIALOG_SYNC_WS_ERROR");
				TextView resultTextWebService1eng=new TextView(this);
				resultTextWebService1eng.setText(getString(R.string.passwor_change_trylater_eng));
				resultTextWebService1eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.password_change_fail_eng));
				builder.setView(resultTextWebService1eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 28:{
				System.out.println("DIALOG_MISSING_FIELDS");
				TextView resultText2eng=new TextView(this);
				resultText2eng.setText(getString(R.string.enter_all_fields_eng));
				resultText2eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.missing_fields_eng));
				builder.setView(resultText2eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 29:{
				System.out.println("DIALOG_PW_MISMATCH");
				builder.setTitle(getString(R.string.password_mismatch_eng));
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 30:{
				System.out.println("DIALOG_PW_TOO_SHORT");
				builder.setTitle(getString(R.string.password_too_short_eng));
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 31:{
				System.out.println("DIALOG_PW_SAME");
				builder.setTitle(getString(R.string.password_choose_new_eng));
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 32:{
				System.out.println("DIALOG_PW_SAME");
				builder.setTitle(getString(R.string.password_change_success_eng));
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 33:{
				System.out.println("DIALOG_PW_SAME");
				TextView resultText7eng=new TextView(this);
				resultText7eng.setText(getString(R.string.passwor_change_trylater_eng));
				resultText7eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.password_change_fail_eng));
				builder.setView(resultText7eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 34:{
				System.out.println("DIALOG_PW_SAME");
				TextView resultText8eng=new TextView(this);
				resultText8eng.setText(getString(R.string.verify_old_pw_eng));
				resultText8eng.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.password_change_fail_eng));
				builder.setView(resultText8eng);
				builder.setNegativeButton(getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								if(((iKitabApp)getApplication()).isArabicUi()){
									showDialog(5);
								}else{
									showDialog(22);
								}
							}
						});
				dialog=builder.create();
				break;
			}
			case 35:{
				System.out.println("DIALOG_SYNC_WS_EXPIRED");
				TextView expiredTextEng=new TextView(this);
				expiredTextEng.setText(ArabicLetters.convert(getString(R.string.sync_error_expired_eng)));
				expiredTextEng.setGravity(Gravity.RIGHT);
				builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error_eng)));
				builder.setView(expiredTextEng);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string_eng)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 36:{
				TextView sentText=new TextView(this);
				sentText.setText(ArabicLetters.convert(getString(R.string.sent_successfully)));
				sentText.setGravity(Gravity.RIGHT);
				sentText.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.sent_successfully_title)));
				builder.setView(sentText);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			case 37:{
				TextView sentMailText=new TextView(this);
				sentMailText.setText(ArabicLetters.convert(getString(R.string.sent_mail_successfully)));
				sentMailText.setGravity(Gravity.RIGHT);
				sentMailText.setPadding(0,5,30,0);
				builder.setTitle(ArabicLetters.convert(getString(R.string.sent_successfully_title)));
				builder.setView(sentMailText);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
							}
						});
				dialog=builder.create();
				break;
			}
			// An unknown id yields an empty alert rather than null.
			default:
				dialog=builder.create();
				break;
		}
		return dialog;
	}

	/**
	 * Dismisses the popup and every progress dialog so none stays attached to the window of the
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		dismissPopup();
		releaseResources();
		openProgressDialog.dismiss();
		signoutProgressDialog.dismiss();
		loadingProgressDialog.dismiss();
		loadingProgressDialog2.dismiss();
		System.out.println("onDestroy");
	}

	private void dismissPopup(){
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}

	private void releaseResources(){
	}

	/**
	 * Drops any bundle kept by onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		savedState=null;
	}

	/**
	 * Runs after onCreate and on every return to the library: resets the reader's selection flags
	 * in the application, deletes the book the reader unpacked, reads the user again, and when
	 * online requests the stored current page again so books added on the server reach the shelf.
	 */
	@Override
	protected void onResume(){
		System.out.println("onResume");
		super.onResume();
		((iKitabApp)getApplication()).setTocSelection(false);
		((iKitabApp)getApplication()).setSearchSelection(false);
		((iKitabApp)getApplication()).setBookmarkSelection(false);

		// Deleting BookUnZipDir here means an unpacked copy exists only while a book is open; the
		// packaged archive stays in the user's folder.
		String unZipDir=appDataDir+"/BookUnZipDir";
		File lib=new File(unZipDir);
		if(lib.exists()){
			deleteRecursively(lib);
		}

		System.out.println("onResume executed");
		syncRequested=true;
		KeyValue user=((iKitabApp)getApplication()).getCurrentUser();
		try{
			userId=user.getValue();
		}catch(Exception e){
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}
		if(((iKitabApp)getApplication()).isNetworkAvailable()){
			loadingProgressDialog.show();
			loadBooksFromWebService(((iKitabApp)getApplication()).getEbookPage());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		savedState=outState;
	}

	@Override
	protected void onStop(){
		super.onStop();
		releaseResources();
		System.out.println("onStop");
	}

	/**
	 * Downloads a packaged book with a progress bar and opens it afterwards. It is raw-typed, so
	 * AsyncTask's Object hooks delegate to the String-typed methods here; the casts work because
	 * execute and publishProgress both receive a String[], which Java passes on as the varargs
	 * array itself.
	 */
	class DownloadBookTask extends AsyncTask {
		/**
		 * params[0] is the source URL and params[1] the target path. The target must lie inside
		 * the user's folder or nothing is downloaded. Progress is reported as a whole percentage;
		 * on any exception the partial file is deleted. The result is always null.
		 */
		protected String downloadFile(String... params){
			System.out.println("doInBackground");
			String target=params[1];
			if(!isWithin(appDataDir+"/"+userId,target)){
				return null;
			}
			InputStream input=null;
			OutputStream output=null;
			try{
				URL url=new URL(params[0]);
				// The first connection only supplies the content length; the body is read through
				// a second stream opened by url.openStream.
				URLConnection connection=url.openConnection();
				connection.connect();
				int contentLength=connection.getContentLength();
				input=new BufferedInputStream(url.openStream());
				output=new FileOutputStream(target);
				byte[] buffer=new byte[1024];
				long total=0L;
				while(true){
					int read=input.read(buffer);
					if(read==-1){
						break;
					}
					total+=(long)read;
					// The percentage is 100*total/contentLength in long arithmetic: 512,000 of
					// 2,048,000 bytes gives 25. A content length of 0 throws ArithmeticException,
					// which the catch below turns into a deleted partial file.
					publishProgress(new String[]{""+(int)(100L*total/contentLength)});
					output.write(buffer,0,read);
				}
				output.flush();
				output.close();
				input.close();
				return null;
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("doInBackground Exception caught "+e.toString());
				new File(target).delete();
			}finally{
				closeQuietly(input);
				closeQuietly(output);
			}
			return null;
		}

		/**
		 * Ignores the result and checks the disk instead: resets and closes the progress dialog,
		 * then unpacks and opens selectedBook if its packaged file exists; if it does not, nothing
		 * further happens.
		 */
		protected void afterDownload(String result){
			downloadProgressDialog.setProgress(0);
			dismissDialog(7);
			final String libDir=appDataDir+"/"+userId;
			final String bookDir=selectedBook.getFileName().substring(0,selectedBook.getFileName().lastIndexOf("."));
			final String bookFile=libDir+"/"+bookDir+"/"+selectedBook.getFileName();
			if(new File(bookFile).exists()){
				openProgressDialog.show();
				new Thread(new Runnable(){
					public void run(){
						String unZipDir=appDataDir+"/BookUnZipDir";
						if(!extractBook(bookFile,unZipDir,selectedBook.getPassword()))
							return;
						((iKitabApp)getApplication()).setBookModel(selectedBook);
						new Bundle().putString("BOOKDIRPATH",libDir+"/"+bookDir);
						libraryView.post(new Runnable(){
							public void run(){
								Intent intent=new Intent(context,BookReader.class);
								startActivityForResult(intent,0);
							}
						});
					}
				}).start();
			}
		}

		/**
		 * values[0] carries the whole-number percentage built in downloadFile.
		 */
		protected void updateProgress(String... values){
			downloadProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected Object doInBackground(Object[] params){
			return downloadFile((String[])params);
		}

		@Override
		protected void onPostExecute(Object result){
			afterDownload((String)result);
		}

		/**
		 * execute is called from downloadBook's worker thread, so showing the progress dialog is
		 * posted to libraryView to run on the UI thread.
		 */
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			libraryView.post(new Runnable(){
				public void run(){
					showDialog(7);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Object[] values){
			updateProgress((String[])values);
		}
	}
}
