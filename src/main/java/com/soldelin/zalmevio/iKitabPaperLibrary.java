/*
 * Shows the user's paper-book catalogue as shelves of cover images in a scrolling table. The
 * catalogue is filled first from the local book and picture tables and then page by page from a
 * web service. onCreate reads stored books and covers into the index-aligned list pairs
 * bookList/bookIds and coverList/coverIds, builds visible slots for known books and hidden
 * placeholder slots after them, and registers a scroll listener. Reaching the bottom of the shelf
 * advances the application's page number and calls requestBooksFromServer, whose worker thread
 * leads on to addSyncedBooks, downloadCoverPictures and refillBookshelf, which reveals placeholder
 * slots for the new books. Tapping a cover attaches up to three books of the same category and
 * opens the info screen through a book stored on the application object. Account, password,
 * suggestion and contact requests also run on worker threads and report back through numbered
 * dialogs built in onCreateDialog.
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

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.BookListLoader;
import com.zalmevio.webservice.ContactUs;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.SignOut;
import com.zalmevio.webservice.SuggestBook;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class iKitabPaperLibrary extends Activity {

	/**
	 * Holds the current user's value, read in onCreate. It names the per-user folder under
	 * libraryPath, filters the picture table, is stamped on new cover records and is passed to the
	 * search, suggestion and contact requests.
	 */
	String userId;
	/**
	 * Absolute path of the app's internal files directory, set in onCreate. The per-user book
	 * folders and the temporary BookUnZipDir folder live below it.
	 */
	String libraryPath;
	private boolean syncRequested;
	/**
	 * Shelf table from the layout. onCreate adds every shelf row followed by an empty spacer row,
	 * so shelf rows and spacer rows alternate; refillBookshelf depends on that when it turns a
	 * child index into a book index.
	 */
	public  TableLayout bookTable;
	private Context context;
	private Activity activity;
	private Button myLibraryButton;
	private Button helpButton;
	private Button paperBooksButton;
	private Button backButton;
	private Button syncButton;
	private Button addSuggestionButton;
	private Button contactUsButton;
	private Button searchButton;
	/**
	 * All four progress dialogs are built non-cancelable in onCreate. loadingProgress covers a
	 * page request and is closed either by refillBookshelf or by the request's failure paths.
	 */
	private ProgressDialog openProgress;
	private ProgressDialog signOutProgress;
	private ProgressDialog loadingProgress;
	private ProgressDialog bookLoadingProgress;
	/**
	 * Slot last long-pressed, stored just before deleteDialog is shown.
	 */
	private ImageView selectedImage;

	/**
	 * settingsDialog and deleteDialog are both given the library_settings layout in onCreate, but
	 * populateSettingsList fills the list only in settingsDialog.
	 */
	private Dialog settingsDialog;
	private Dialog deleteDialog;
	private PopupWindow popupWindow;

	/**
	 * Number of rows read by the last loadBooksFromDatabase call.
	 */
	private int bookCount;
	private int kCounter;
	private ProgressBar loadingBar;

	/**
	 * Books in shelf order. bookIds holds the same ids at the same positions, because every
	 * addition appends to both lists together.
	 */
	private ArrayList<PaperBook> bookList = new ArrayList<PaperBook>();
	/**
	 * Stored cover pictures. coverIds holds their ids at matching positions, so an index found by
	 * searching coverIds is also used to read coverList. Both lists only grow by paired appends.
	 */
	private ArrayList<CoverImage> coverList= new ArrayList<CoverImage>();
	/**
	 * Books of the last page returned by the server. Each successful request replaces this list
	 * rather than merging into it, and addSyncedBooks consumes it.
	 */
	private ArrayList<PaperBook> syncedBooks = new ArrayList<PaperBook>();

	private ArrayList<Integer> bookIds= new ArrayList<Integer>();
	private ArrayList<Integer> coverIds= new ArrayList<Integer>();

	private PaperBookAdapter bookAdapter;
	private BookCoverAdapter coverAdapter;

	private ArrayList<PaperBook> loadedBooks = new ArrayList<PaperBook>();
	private boolean firstSync  = true;
	private boolean firstLoad  = true;
	String searchText = "";
	String emptyText = "";

	private boolean loadingMore; 
	/**
	 * Screen size class taken from Configuration.screenLayout masked with SCREENLAYOUT_SIZE_MASK.
	 * LARGE and XLARGE give three books per shelf; every other value gives two.
	 */
	private int screenLayout; 
	private Bundle savedState;
	/**
	 * True while a page request is in flight. The scroll listener sets it and starts a request
	 * only while it is false; refillBookshelf and the request's failure paths clear it again.
	 */
	private boolean loadingNextPage;
	private boolean picturesLoaded;
	/**
	 * Bottom edge in pixels of the scroll view's last child, re-read at many points. The scroll
	 * listener compares it with the bottom of the visible area. A value of zero, as before layout,
	 * blocks a page request.
	 */
	private int shelfHeight;

	/**
	 * Set once the first run of hidden placeholder rows has been built in onCreate. Rows added
	 * after that point are added hidden.
	 */
	private boolean extraRowsCreated;
	/**
	 * Set by refillBookshelf when a slot's computed book index runs past the end of bookList;
	 * reset at the start of each refill.
	 */
	private boolean libraryFull = false;
	private boolean initialized;
	/**
	 * Horizontal progress dialog created for dialog ids 7 and 24.
	 */
	private ProgressDialog downloadProgress;
	private String userToken;
	/**
	 * Book whose info screen is being opened. The shelf build in onCreate also assigns it for each
	 * slot it creates, so after onCreate it holds the last book given a slot.
	 */
	private PaperBook selectedBook;

	/**
	 * Root layout view. Its post method is how worker threads get UI work, dialogs and activity
	 * starts onto the main thread.
	 */
	private View libraryView;

	private ScrollView scrollView;

	public static String fileName (String fullPath) {
		return fullPath.replaceFirst(".*/([^/?]+).*", "$1");
	}

	/**
	 * populate the setting dialog list-view
	 */
	private void populateSettingsList(){
		// Fills the settings list with three labels, replaced by Arabic ones under the Arabic UI,
		// and routes taps by position: 0 opens the sign-out dialog (4 or 21), 1 the password
		// dialog (5 or 22), and 2 only closes. settingsDialog must already have its content view,
		// since the list is looked up inside it.
		System.out.println("populateListView");
		//create the data 
		String[] rowData = {"Sign out", "Change publisher", "dismiss"};
		if(((iKitabApp)getApplication()).isArabicUi() ){
			rowData[0] ="تسجيل الخروج";
			rowData[1]  ="تغيير كلمة السر";
			rowData[2] = "رجوع";
		}
		ArrayAdapter <String>dataAdapter = new ArrayAdapter<String>(this,
				R.layout.setting_layout, 
				rowData);
		ListView listItem= (ListView)settingsDialog.findViewById(R.id.listView1);

		listItem.setAdapter(dataAdapter);

		listItem.setFadingEdgeLength(5);
		//create the ListViewItemClickListener
		listItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3)
			{
				// The settings dialog is closed for every choice, before any follow-up dialog is
				// shown.
				settingsDialog.dismiss();
				System.out.println("the position is: "+position);
				new AlertDialog.Builder(context);
				if(position == 0){
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(4);
					else
						showDialog(21);
				}
				else if(position == 1){
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
				else if(position == 2){
					settingsDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Does nothing when popupWindow is null.
	 */
	private void dismissPopup(){
		if(popupWindow !=null)
			popupWindow.dismiss();

	}

	/**
	 * Linear search of coverList by book id. It compares int values, so two distinct Integer
	 * objects holding the same id still match. Each call decodes a new Bitmap from the first
	 * matching cover's bytes, or returns null when the book has no stored cover.
	 */
	private Bitmap coverBitmapFor(PaperBook book) {
		for (int c = 0; c < coverList.size(); c++) {
			CoverImage cover = coverList.get(c);
			if (cover.getId().intValue() == book.getId().intValue())
				return BitmapFactory.decodeByteArray(cover.getBytes(), 0, cover.getBytes().length);
		}
		return null;
	}

	private void releaseResources() {
	}

	/**
	 * Appends every row of the paper-book table to bookList and bookIds in cursor order, reading
	 * columns by name. The idautosub column is read as text and parsed, so a non-numeric value
	 * throws NumberFormatException. The language flag is true only when the column holds 1.
	 * Nothing is cleared first, so a second call would append the same books again.
	 */
	private void loadBooksFromDatabase(){
		//load the old content from the database first
		PaperBooksDao booksDao = new PaperBooksDao(this, "");
		booksDao.open();

		Cursor cursor=booksDao.findAll();
		// On an empty table getCount is 0, so the loop body never runs even though moveToFirst
		// found no row.
		cursor.moveToFirst();
		int bookCount = cursor.getCount();
		this.bookCount = bookCount;
		System.out.println("bookCount "+this.bookCount);
		for (int i = 0; i < bookCount; i++) {
			Integer id = cursor.getInt(cursor.getColumnIndex("id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
			String cover = cursor.getString(cursor.getColumnIndex("cover_image"));
			String year = cursor.getString(cursor.getColumnIndex("year"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			boolean language = cursor.getInt(cursor.getColumnIndex("language"))==1;
			String category = cursor.getString(cursor.getColumnIndex("category"));
			String description = cursor.getString(cursor.getColumnIndex("desc"));
			String bigPictures = cursor.getString(cursor.getColumnIndex("big_pictures"));
			String smallPictures = cursor.getString(cursor.getColumnIndex("small_pictures"));
			int stockNumber = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("idautosub"))));


			PaperBook book = new PaperBook(id, title, author, publisher, cover, year, language, category, url, userId, stockNumber, description, 1);
			book.setSmallPictures(smallPictures);
			book.setBigPictures(bigPictures);

			bookList.add(book);
			bookIds.add(id);

			cursor.moveToNext();
		}
		cursor.close();
		booksDao.close();
	}

	/**
	 * Appends the current user's stored cover pictures to coverList and coverIds in cursor order,
	 * keeping the two lists aligned by index. It must run after userId is set, because the query
	 * filters by it.
	 */
	private void loadPicturesFromDatabase(){
		PaperPicsDao picsDao = new PaperPicsDao(this);
		picsDao.open();

		Cursor mpicturesCursor = picsDao.findByUser(userId);
		mpicturesCursor.moveToFirst();
		int count  = mpicturesCursor.getCount();
		System.out.println("bookCount "+count);
		for(int i=0; i<count; i++){
			Integer pic_id =mpicturesCursor.getInt(mpicturesCursor.getColumnIndex("id"));
			String user_id = mpicturesCursor.getString(mpicturesCursor.getColumnIndex("user_id"));
			byte[] bytes = mpicturesCursor.getBlob(mpicturesCursor.getColumnIndex("pic"));
			CoverImage cover = new CoverImage(pic_id, user_id,bytes);

			coverList.add(cover);
			coverIds.add(pic_id);
			mpicturesCursor.moveToNext();

		}
		mpicturesCursor.close();
		picsDao.close();
	}

	/**
	 * Requests the current page of books from the server.
	 */
	public void requestBooksFromServer() {
		// Shows loadingProgress, then either stops at once when the network is down or starts a
		// worker thread for the application's current paper page. A null response message from the
		// loader means success, and addSyncedBooks then runs on that same worker thread. Failures
		// post back to the main thread to close the dialog and clear loadingNextPage. Exceptions
		// also show a connection dialog (1/19) or a service dialog (2/20).
		System.out.println("performOrderBooksWebService");
		loadingProgress.show();
		// before requesting any data, check internet available first
		iKitabApp app = (iKitabApp) getApplication();
		// The network check runs before any thread starts, so an offline device gets the
		// connection dialog immediately and the page number is left untouched.
		if(!app.isNetworkAvailable())
		{
			loadingProgress.dismiss();
			loadingNextPage = false;
			if(((iKitabApp)getApplication()).isArabicUi())
				showDialog(1);
			else
				showDialog(19);
			return;
		}
		// The page number lives on the application object. The scroll listener advances it before
		// calling here, while onCreate and the sync button request the page as it stands.
		int newPage = ((iKitabApp)getApplication()).getPaperPage();
		// if page 6 or more stop loading more
		if(newPage<=5){
			
		
		final BookListLoader bookLoader = new BookListLoader(newPage, 1);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					bookLoader.loadBooks();
					String responseMessage  = bookLoader.getResponseMsg();
					// A non-null response message adds no books. Only the progress dialog and the
					// loading flag are reset, and no dialog is shown.
					if (responseMessage == null)
					{
						// The whole page replaces syncedBooks before addSyncedBooks walks it.
						syncedBooks = bookLoader.getBooks();
						addSyncedBooks();
					}
					else
					{
						libraryView.post(new Runnable() {
							@Override
							public void run() {
								loadingProgress.dismiss();
								loadingNextPage = false;
							}
						});
					}
				}

				catch (UnknownHostException e) {
					// UnknownHostException is a subclass of IOException, so its catch has to
					// precede the IOException one. Both show the connection dialog, while
					// SoapFault and XmlPullParserException show the service error dialog.
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("UnknownHostException");
							loadingProgress.dismiss();
							loadingNextPage = false;
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(1);
							else
								showDialog(19);
						}
					});
				} catch (SoapFault e) {
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("SoapFault");
							loadingProgress.dismiss();
							loadingNextPage = false;
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(2);
							else
								showDialog(20);
						}
					});
				} catch (XmlPullParserException e) {
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("XmlPullParserException");
							loadingProgress.dismiss();
							loadingNextPage = false;
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(2);
							else
								showDialog(20);
						}
					});
				} catch (IOException e) {
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("IOException");
							loadingProgress.dismiss();
							loadingNextPage = false;
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(1);
							else
								showDialog(19);
						} 	   	 						            	
					});
				}
			}
		});
		thread.start();
		}
		else{
			// Past page 5 no request is made and only the progress dialog is closed.
			loadingProgress.dismiss();
		}
	}

	/**
	 * adds the books returned from the server to the library and the local database
	 */
	public void addSyncedBooks() {
		// Runs on the request's worker thread. For each book it creates a per-user folder named
		// after the cover value up to its last dot (a value ending in cover.jpg gives a folder
		// ending in cover), then fetches the cover file. Books whose id is not yet in bookIds are
		// inserted into the database, and successful inserts are posted to the main thread to
		// append to bookList and bookIds. It ends by scheduling downloadCoverPictures on a fresh
		// thread.
		System.out.println("addSyncBooksToLibrary");
		for (final PaperBook book : syncedBooks) {
			//folder name
			String folderName = book.getCoverImage().substring(0,book.getCoverImage().lastIndexOf("."));

			String folderPath = libraryPath+"/"+userId+"/"+folderName;
			File folder = new File(folderPath);
			// isInsideFolder compares canonical paths. A cover value whose .. segments lead out of
			// libraryPath/userId therefore gets no folder created.
			if(isInsideFolder(new File(libraryPath+"/"+userId), folder) && !folder.exists())
				folder.mkdirs();

			//download the file
			downloadBookFile(book);

			// A book already on the shelf is neither inserted nor added again; only its file
			// download above still runs.
			if(!bookIds.contains(book.getId())){
				PaperBooksDao booksDao = new PaperBooksDao(this , "");
				booksDao.open();
				long newBook = booksDao.insertBook(book);
				System.out.println("iKitab Library insertbook: "+newBook);
				// The code treats -1 from insertBook as a failed insert, and such a book stays out
				// of the shelf lists.
				if(newBook != -1){
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							bookList.add(book);
							bookIds.add(book.getId());
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
				booksDao.close();
			}
		}
		// The cover download and shelf refill run next on a new worker thread, after the posted
		// list updates above.
		firstSync  = false;	
		libraryView.post(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						downloadCoverPictures();
					}
				}).start();
			}
		});
	}

	/**
	 * downloads the covers of all books that have no stored picture yet, then refills the shelf
	 */
	public void downloadCoverPictures() {
		// Runs on a worker thread started from addSyncedBooks. For each book with no entry in
		// coverList, it downloads the cover URL, decodes it, re-encodes it as PNG and stores the
		// bytes in the picture table and in coverList/coverIds, posting an adapter refresh. A
		// failed download is only logged and the book stays without a cover. It then calls
		// refillBookshelf so the new books show in placeholder slots.
		System.out.println("downloadPictures");
		for (int i=0 ; i<bookList.size(); i++){
			PaperBook currentBook = bookList.get(i);
			int id = currentBook.getId();
			int alldreadyLoaded = 0;
			for(int c =0; c<coverList.size(); c++){
				if(coverList.get(c).getId()== id){
					System.out.println("alreadyLoaded");
					alldreadyLoaded = 1;
				}
			}
			if(alldreadyLoaded == 0){
				String path = currentBook.getCoverImage();
				URL url = null;

				try { 
					url = new URL(path);
				} catch (MalformedURLException e) { 
					System.out.println("MalformedURLException");

				}
				// url stays null when the cover path is not a valid URL, and that book is skipped.
				if(url == null)
					continue;
				HttpURLConnection connection = null;
				try {  
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap b = BitmapFactory.decodeStream(input);
					input.close();
					if(baos == null)
						System.out.println("baos null");
					// PNG is lossless, so the quality value 100 has no effect. The PNG bytes are
					// what the picture table and coverList keep.
					b.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray(); 
					System.out.println("getting picture with book id: "+currentBook.getId());
					CoverImage cover = new CoverImage(currentBook.getId(), userId, bytes);

					PaperPicsDao picsDao = new PaperPicsDao(this);
					picsDao.open(); 
					picsDao.insertPic(cover);
					System.out.println("insertbook for pics");
					coverList.add(cover);
					coverIds.add(currentBook.getId());
					libraryView.post(new Runnable() {
						@Override
						public void run() {coverAdapter.notifyDataSetChanged();}
					});
					picsDao.close();
				} catch (IOException e) { 
					System.out.println("IOException");
				} finally {
					// Disconnecting in finally releases the connection after a failed read as well
					// as a successful one.
					if(connection != null)
						connection.disconnect();
				} } 

		}

		System.out.println("end downloadPictures");
		// refillBookshelf only posts its table work, so the shelfHeight read on the next line
		// still reflects the table before that posted work has run.
		refillBookshelf();
		shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
		System.out.println("realHeightOfShelf7: "+shelfHeight);



	}
	/**
	 * Fill the existing library for paper books with the new downloaded items
	 */ 
	public void refillBookshelf() {
		// Posts one pass over the shelf table to the main thread. Hidden rows are revealed as the
		// pass reaches them, and the first two or three ImageView slots of each row are mapped to
		// book indexes. Slots still GONE get their cover (stored picture or the nopic drawable),
		// the book id, the index tag and the click handlers. The pass stops at the first slot
		// whose index is past bookList.
		System.out.println("reloadLibraryContent bookArray.size(): "+bookList.size());
		libraryView.post(new Runnable() {
			@Override
			public void run() {
				// Cleared on each refill so that newly arrived books can be placed. It is set
				// again once the slots outrun bookList.
				libraryFull  =  false;
				//get the width and height of the screen to know which pictures sizes will fit the best
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;

						System.out.println("go through table view");
						System.out.println("tl.getChildCount(): "+bookTable.getChildCount());
						boolean breakIt = false;

						for(int i = 0; i< (bookTable.getChildCount()); i++){

							View dr =bookTable.getChildAt(i);
							if(dr.getClass()==  TableRow.class){
								System.out.println("TableRow visibility: "+(dr.getVisibility()));
								// Rows that onCreate added hidden after the placeholders began are
								// revealed here, spacer rows included, up to the row where the
								// pass stops.
								if(dr.getVisibility() == View.GONE){
									dr.setVisibility(View.VISIBLE);
								}
								System.out.println("row count: "+((TableRow)dr).getChildCount());
								int gotNumChilds = ((TableRow)dr).getChildCount();
								// Placeholder rows can hold more slots than a shelf shows. Counts
								// above three are cut to three on large screens and to two
								// otherwise.
								if(gotNumChilds>3){
									if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
										gotNumChilds = 3;
									else
										gotNumChilds = 2;
								}
								for(int j = 0; j< gotNumChilds; j++){
									View v2 = ((TableRow)dr).getChildAt(j);
									Class<?> c = v2.getClass();
									shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();

									System.out.println("realHeightOfShelf3: "+shelfHeight);
									if (c == ImageView.class ){
										if( v2 !=null){
											System.out.println("i: "+i+ " j: "+j);
											// Book index from child index i and slot j. Because
											// shelf rows alternate with spacer rows, large screens
											// with i = 0, 2, 4 give 0+j, 3+j, 6+j through integer
											// division. On other screens i*2/2 is just i, which
											// gives 0+j, 2+j, 4+j.
											int bookIndex = i*3/2+j;
											if(screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE && screenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE){
												bookIndex = i*2/2+j;
											}
											System.out.println("bookIndex: "+bookIndex);
											if(bookIndex<bookList.size())
											{
												PaperBook curBook = bookList.get(bookIndex);
												System.out.println("after setting visibility current Book id: "+curBook.getId());
												String path = curBook.getCoverImage();
												URL url = null;

												try { 
													url = new URL(path);
												} catch (MalformedURLException e) { 
													System.out.println("MalformedURLException");
												}

												Bitmap bmImg = null;
												View loans = v2;
												((ImageView)loans).setId(curBook.getId());
												((ImageView)loans).setTag(bookIndex);
												// Size bounds apply only on two-per-shelf screens.
												// Below 1000 pixels of display width the cover is
												// held to 40 by 100, and wider displays allow about
												// 400 by 480.
												if(screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE && screenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE){
													if(width<1000){
														System.out.println("width < 1000");
														((ImageView)loans).setMinimumHeight(100);
														((ImageView)loans).setMinimumWidth(40);
														((ImageView)loans).setMaxHeight(100);
														((ImageView)loans).setMaxWidth(40);
													} 
													else{
														System.out.println("width > 1000");
														((ImageView)loans).setMinimumHeight(470);
														((ImageView)loans).setMinimumWidth(395);
														((ImageView)loans).setMaxHeight(480);
														((ImageView)loans).setMaxWidth(400);
													}

												}
												System.out.println("imageView: "+loans.toString());

												//load the image from local database;
												boolean alldreadyLoaded = false;
												// Finds the stored cover by book id; b keeps its
												// index in coverList when one is found.
												int b = 0;
												for(int y =0; y<coverList.size(); y++){
													if(coverList.get(y).getId().intValue()== curBook.getId().intValue()){
														alldreadyLoaded = true;
														b = y;
														System.out.println("@@@@@@@@@found pic");
														break;
													}
												}
												// A book without a stored cover shows the nopic
												// drawable in its slot.
												if(!alldreadyLoaded){
													System.out.println("bmImg is no pic1");
													bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.nopic);
													((ImageView)v2).setId(curBook.getId());
													((ImageView)v2).setTag(bookIndex);
												}
												else{
													CoverImage cover = coverList.get(b);
													byte[] bytes = cover.getBytes();
													System.out.println("pic id : " + cover.getId());
													bmImg = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
												}

												shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
												System.out.println("realHeightOfShelf5: "+shelfHeight);
												// Only slots that are still hidden get the image and
												// listeners. A slot revealed by an earlier pass
												// keeps what it already has.
												if(loans.getVisibility() == View.GONE){
													System.out.println("setvisible");
													loans.setVisibility(View.VISIBLE);
													((ImageView)loans).setImageBitmap(bmImg);
													// A long press remembers the slot and shows
													// deleteDialog.
													loans.setOnLongClickListener(new View.OnLongClickListener() {
														@Override
														public boolean onLongClick(View arg0) {
															selectedImage =(ImageView) arg0;
															deleteDialog.show();
															return true;
														}
													});
													// Opens the info screen for the tapped slot. The tag
													// gives the book, and up to three other books of the
													// same category, compared ignoring case, are
													// attached as related books with their covers when
													// those are stored. The book then goes to the
													// application object, and bookInfoPaper is started
													// with request code 0.
													loans.setOnClickListener(new View.OnClickListener(){
														@Override
														public void onClick(View arg0) {
															// The tag is parsed as an int and used as the index
															// into bookList. The cover is looked up by book id.
															PaperBook copied = bookList.get(Integer.parseInt(arg0.getTag().toString()));
															selectedBook = copied;
															System.out.println("arg0.getTag().toString()2: "+arg0.getTag().toString());
															Bitmap bitmap= coverBitmapFor(copied);
															selectedBook.setBitmap(bitmap);

															System.out.println("bookArray size: "+bookList.size());
															int foundSameCat = 0;
															// Books are scanned in shelf order, so the first
															// three matching ones are taken; the loop stops at
															// the third.
															for(int b=0; b<bookList.size(); b++){
																PaperBook bk = bookList.get(b);
																if(bk.getId().intValue()!=selectedBook.getId().intValue())
																{
																	//same category recommendation
																	String cat = bk.getCategory();
																	System.out.println("category: "+cat);
																	System.out.println("selectedBook.getCategory(): "+selectedBook.getCategory());
																	if( cat.equalsIgnoreCase(selectedBook.getCategory())){
																		System.out.println("found same category book");

																		//add the cover:
																		CoverImage coverCurBook = null;
																		for(int p=0; p<coverList.size(); p++){
																			CoverImage c = coverList.get(p);

																			if(c.getId().intValue()==bk.getId().intValue()){
																				coverCurBook = c;
																				break;
																			}
																		}
																		if(coverCurBook!=null){
																			byte[] bytes = coverCurBook.getBytes();
																			bk.setBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)));
																			System.out.println("coverCurBook != null");
																		}

																		selectedBook.addRelated(bk);
																		foundSameCat ++;
																		if(foundSameCat == 3){
																			break;
																		}
																	}

																}


															}
															//put custom object to global class for calling activity to retrieve it
															((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);
															// The activity start is posted back to the main
															// thread from a short worker thread, which first
															// stores the selected book on the application object
															// again.
															new Thread(new Runnable() {
																@Override
																public void run() {
																	((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);

																	libraryView.post(new Runnable() {
																		@Override
																		public void run() {Intent i = new Intent(context, bookInfoPaper.class);
																		startActivityForResult(i, 0);}
																	});

																}
															}).start();


														}});
												}
											}

											else {
												for(int k = 0; k < 9; k++){
													System.out.println("<<<<---------------------------------------------------------------------------------------->>>>");
												}
												// breakIt carries the stop out of the slot loop to
												// the row loop below, and libraryFull records it.
												breakIt = true;
												libraryFull = true;
												break;
											}
										}
									}

								}

								View lastrow = 	scrollView.getChildAt(scrollView.getChildCount() - 1);
								shelfHeight = lastrow.getBottom();
								System.out.println("realHeightOfShelf5: "+shelfHeight);
								if (breakIt)
								{
									System.out.println("broke from loop");
									break;
								}
							}
							((TableRow)dr).setGravity(Gravity.BOTTOM| Gravity.CENTER);

							((TableRow)dr).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1));


						}
						// Stretching and shrinking all columns lets the visible slots share the
						// row width after their visibility changes.
						bookTable.setStretchAllColumns(true);
						bookTable.setShrinkAllColumns(true); 

			}
		});
		// These lines run on the caller's thread right after posting, before the posted pass has
		// run. The progress dialog therefore closes and loadingNextPage clears without waiting for
		// the refill.
		shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
		System.out.println("realHeightOfShelf3: "+shelfHeight);
		loadingProgress.dismiss();
		loadingNextPage = false;
		System.out.println("end filling Library");

	}

	/**
	 * Handles results from screens started with request code 0; the request code itself is not
	 * checked. Only RESULT_OK is acted on, and the extras pick the case: loadBook reopens the info
	 * screen for the book on the application object, isAddSuggestion sends a book suggestion, and
	 * isContactUs sends a message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("onActivityResult called with resultCode: "+resultCode+", requestCode: "+ requestCode);
		if (resultCode == RESULT_OK){ 
			System.out.println("RESULT_OK ");

			// a book was chosen in another activity, show its info page
			if(data.hasExtra("loadBook")){
				boolean value = data.getExtras().getBoolean("loadBook");
				if(value){

					// The book comes from the application object, where the returning screen left
					// it.
					selectedBook = ((iKitabApp)getApplication()).getSelectedPaperBook();

					System.out.println("bookArray Size: "+bookList.size());
					int foundSameCat = 0;
					for(int i=0; i<bookList.size(); i++){
						PaperBook bk = bookList.get(i);
						if(bk.getId().intValue()!=selectedBook.getId().intValue())
						{
							String cat = bk.getCategory();
							System.out.println("category1: "+cat);
							System.out.println("selectedBook.getCategory()1: "+selectedBook.getCategory());
							if( cat.equalsIgnoreCase(selectedBook.getCategory())){

								int j  =0;
								int bookId = -1;
								// coverIds and coverList are index-aligned, so j also indexes
								// coverList. When the id is absent the loop leaves j equal to
								// coverIds.size(): ids [7, 9] and book 12 give j = 2, which fails
								// j < coverList.size() and leaves the bitmap null.
								for(j=0; j<coverIds.size(); j++){
									bookId = coverIds.get(j);
									if(bookId ==bk.getId()){
										break;	}
								}
								Bitmap bitmap = null;
								if ((j != -1) && (j<coverList.size())) {
									byte[] bytes = coverList.get(j).getBytes();
									bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
								}
								else{
									bitmap = null;
									System.out.print("picture not found");
								}
								if (bitmap != null){
									bk.setBitmap(bitmap);
								}


								// The related book is attached even without a decoded cover; it
								// then keeps whatever bitmap it already had.
								selectedBook.addRelated(bk);
								foundSameCat ++;
								if(foundSameCat == 3){
									break;
								}
							}
						}


					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);

							libraryView.post(new Runnable() {
								@Override
								public void run() {Intent i = new Intent(context, bookInfoPaper.class);
								startActivityForResult(i, 0);}
							});

						}
					}).start();


				}

			}
			//addsuggestion
			else if(data.hasExtra("isAddSuggestion")){
				String title = data.getStringExtra("title");
				String author = data.getStringExtra("author");
				String publisher = data.getStringExtra("publisher");
				// The suggestion is built on the main thread from the returned extras and sent
				// from a worker thread.
				final SuggestBook mSuggestBook = new SuggestBook(userId, title, author, publisher);
				System.out.println("addSuggestionWebServiceInterface");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try { 
							mSuggestBook.addSuggestion();
							String responseMessage  = mSuggestBook.getResponse();
							// convert the response string to int
							int responseInt = Integer.parseInt(responseMessage);
							System.out.println("responseInt :"+responseInt);
							// Only a reply that parses to 1 counts as sent. The confirmation
							// dialog 36 is shown only with the Arabic UI; the English UI gets no
							// confirmation.
							if(responseInt == 1){
								System.out.println("successfully");
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(36);
									}
								});
							}
						}

						catch (UnknownHostException e) {
							// Connection failures show 1/19 and service or parse failures 2/20,
							// the same mapping the page request uses.
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(1);
									else
										showDialog(19);
								}
							});
						}
						catch (SoapFault e) {
							System.out.println("SoapFault");
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(2);
									else
										showDialog(20);
								}
							});
						} 
						catch (XmlPullParserException e) {
							System.out.println("XmlPullParserException");
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(2);
									else
										showDialog(20);
								}
							});
						} 
						catch (IOException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(1);
									else
										showDialog(19);
								}
							});

						}

					}
				});
				thread.start();

			}
			//contact us
			else if(data.hasExtra("isContactUs")){
				String subject  = data.getStringExtra("subject");
				String content  = data.getStringExtra("content");
				// Follows the same flow as the suggestion, using ContactUs and confirmation dialog
				// 37.
				final ContactUs mContactUs = new ContactUs(userId, subject, content);
				System.out.println("addSuggestionWebServiceInterface");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try { 
							mContactUs.sendContactEmail();
							String responseMessage  = mContactUs.getResponse();
							// convert the response string to int
							int responseInt = Integer.parseInt(responseMessage);
							System.out.println("responseInt :"+responseInt);
							if(responseInt == 1){
								System.out.println("successfully");
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(37);
									}
								});
							}
						}

						catch (UnknownHostException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(1);
									else
										showDialog(19);
								}
							});
						}
						catch (SoapFault e) {
							System.out.println("SoapFault");
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(2);
									else
										showDialog(20);
								}
							});
						} 
						catch (XmlPullParserException e) {
							System.out.println("XmlPullParserException");
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(2);
									else
										showDialog(20);
								}
							});
						} 
						catch (IOException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(1);
									else
										showDialog(19);
								}
							});

						}

					}
				});
				thread.start();


			}

		}
	}

	/**
	 * Closes any open delete, settings or book-loading dialog, then brings up the home screen
	 * instead of calling super. This activity is therefore not finished by the back key.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("onBackPressed");
		if(deleteDialog.isShowing()){
			System.out.println("deleteDialog is showing");
			deleteDialog.dismiss();
		}
		if(settingsDialog.isShowing()){
			System.out.println("settingsDialog is showing");
			settingsDialog.dismiss();
		}
		if(bookLoadingProgress.isShowing()){
			bookLoadingProgress.dismiss();
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * Builds the whole library screen, and the order of steps matters. The layout is chosen from
	 * the size class, and userId is read before the database loads. settingsDialog exists before
	 * populateSettingsList runs, and both lists are loaded before the shelf table is built from
	 * them. The adapters are created after the possible first server request; that request's list
	 * updates are posted to the main thread, so they run only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Configuration cfg = getResources().getConfiguration();
		screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
		// Reads Configuration.screenLayout by reflection and keeps only the size bits; for example
		// a raw value of 0x13 masks to 3, SCREENLAYOUT_SIZE_LARGE. If reflection fails,
		// screenLayout stays SMALL, which selects the two-per-shelf layout.
		try {
			int number = (Integer)cfg.getClass().getDeclaredField("screenLayout").getInt(cfg);
			screenLayout = number & Configuration.SCREENLAYOUT_SIZE_MASK;
		} catch (Exception e) {
			System.out.println("error screenLayout");
		}


		// LARGE and XLARGE screens use the main layout; every other size uses main_normal.
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){
			setContentView(R.layout.main);
		}
		else{
			setContentView(R.layout.main_normal);

		}
		initialized  = true;
		loadingMore = false;

		extraRowsCreated  = false;
		KeyValue currentUser = ((iKitabApp)getApplication()).getCurrentUser();
		// Any exception here, such as a missing current user, leaves userId null and is only
		// logged.
		try{
			userId  = currentUser.getValue();
		}
		catch(Exception e){
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}

		// The display width in pixels decides slot sizes below; 1000 is the threshold used
		// throughout the shelf build.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		System.out.println("width "+width);
		System.out.println("height "+height);
		context = this;
		activity = this;

		syncRequested = false;
		libraryView = findViewById(R.id.lib_lin);

		openProgress = new ProgressDialog(context);
		openProgress.setCancelable(false);
		// Each message is first set to a string passed through ArabicLetters.convert, then
		// overwritten with the English string when the UI is not Arabic.
		openProgress.setMessage(ArabicLetters.convert(this.getString(R.string.open_in_progress)));
		signOutProgress = new ProgressDialog(context);
		signOutProgress.setCancelable(false);
		signOutProgress.setMessage(ArabicLetters.convert(this.getString(R.string.signout_in_progress)));

		loadingProgress = new ProgressDialog(context);
		loadingProgress.setCancelable(false);
		loadingProgress.setMessage(ArabicLetters.convert(this.getString(R.string.loading_in_progress))); 
		bookLoadingProgress = new ProgressDialog(context);
		bookLoadingProgress.setCancelable(false); 
		bookLoadingProgress.setMessage(ArabicLetters.convert(this.getString(R.string.loading_in_progress))); 
		//SET ALL THE PROGRESS DIALOGS
		if(!((iKitabApp)getApplication()).isArabicUi()){
			openProgress.setMessage(this.getString(R.string.open_in_progress_eng));
			signOutProgress.setMessage(this.getString(R.string.signout_in_progress_eng));
			loadingProgress.setMessage(this.getString(R.string.loading_in_progress_eng));
			bookLoadingProgress.setMessage(this.getString(R.string.loading_in_progress_eng));
		}
		// settingsDialog gets its content view before populateSettingsList, which looks up the
		// list inside it.
		settingsDialog = new Dialog(context);
		settingsDialog.setCancelable(false);
		settingsDialog.setContentView(R.layout.library_settings);


		scrollView  = (ScrollView)findViewById(R.id.scrollView1);
		populateSettingsList();

		deleteDialog =  new Dialog(context);
		deleteDialog.setCancelable(false);
		deleteDialog.setContentView(R.layout.library_settings);

		loadingBar = (ProgressBar)findViewById(R.id.progressBar1);
		userToken = ((iKitabApp)getApplication()).getLastPosition();

		libraryPath = getFilesDir().getAbsolutePath();

		// Any BookUnZipDir left below the files directory is removed at start-up.
		String unzipPath  =  libraryPath+"/BookUnZipDir";
		File tempFile = new File(unzipPath);
		if(tempFile.exists()){
			deleteDirectory(tempFile);
		}

		// The Button created here is replaced at once by the layout's view; the same pattern
		// repeats for each toolbar button below.
		backButton = new Button(context); 
		backButton = (Button)findViewById(R.id.button5);
		// On screens below LARGE each toolbar button is set to 20 by 20 pixels, while large
		// screens keep the layout's sizes.
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){

		}
		else{
			backButton.setHeight(20);
			backButton.setWidth(20);
		}
		// The back button opens the settings dialog rather than leaving the screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settingsDialog.show();

			}
		});
		paperBooksButton = new Button(context); 
		paperBooksButton = (Button)findViewById(R.id.paperBooks);
		paperBooksButton.setBackgroundResource(R.drawable.ebooks);

		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){
		}
		else{
			paperBooksButton.setHeight(20);
			paperBooksButton.setWidth(20);
		}
		// The paper-books button finishes this activity and returns to whatever screen is below
		// it.
		paperBooksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();


			}
		});
		//addsugetions visible
		addSuggestionButton = new Button(context); 
		addSuggestionButton = (Button)findViewById(R.id.addsugestion);
		addSuggestionButton.setVisibility(View.VISIBLE);
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){

		}
		else{
			addSuggestionButton.setHeight(20);
			addSuggestionButton.setWidth(20);
		}
		// The suggestion screen is started with request code 0, and its reply comes back to
		// onActivityResult under the isAddSuggestion extra.
		addSuggestionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, addSuggestedBook.class);  
				startActivityForResult(i, 0);


			}
		});
		//contactUsButton
		contactUsButton  = new Button(context); 
		contactUsButton = (Button)findViewById(R.id.contactus);
		contactUsButton.setVisibility(View.VISIBLE);
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){

		}
		else{
			contactUsButton.setHeight(20);
			contactUsButton.setWidth(20);
		}
		// The contact screen's reply comes back under the isContactUs extra.
		contactUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, contactUs.class);  
				startActivityForResult(i, 0);


			}
		});

		myLibraryButton = new Button(context); 
		myLibraryButton = (Button)findViewById(R.id.my_lib);
		myLibraryButton.setBackgroundResource(R.drawable.my_lib);

		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){
		}
		else{
			myLibraryButton.setHeight(20);
			myLibraryButton.setWidth(20);
		}
		// Opens the user's own library screen with request code 0.
		myLibraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, iKitabMyLibrary.class);  
				startActivityForResult(i, 0);

			}
		});
		syncButton = new Button(context); 
		syncButton  = (Button)findViewById(R.id.button10);
		if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
		}
		else{
			syncButton.setHeight(20);
			syncButton.setWidth(20);
		}
		// Sync re-requests the current page without advancing it, and only when the network is
		// available; an offline tap shows nothing.
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// reload: only when the network is available
				syncRequested = true;
				if(((iKitabApp)getApplication()).isNetworkAvailable()){
					loadingProgress.show();
					requestBooksFromServer(); 
				}

			}
		});
		helpButton  = new Button(context); 
		helpButton = (Button)findViewById(R.id.button11);
		helpButton.setVisibility(View.VISIBLE);

		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ){
		}
		else{
			helpButton.setHeight(20);
			helpButton.setWidth(20);
		}
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, helpActivity.class);  
				startActivityForResult(i, 0);

			}
		});
		searchButton = new Button(context);
		searchButton = (Button)findViewById(R.id.search);

		// Sends the search screen author, title and id arrays at matching positions in shelf
		// order, plus userId. The screen's result returns to onActivityResult.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(context, searchListActivity.class);
				String authorArray [] = new String [bookList.size()];
				String titleArray [] = new String [bookList.size()];
				int idArray []  = new int [bookList.size()];
				byte [][] ArrayOfByteArrays  = new byte [bookList.size()][];
				for(int a = 0; a<bookList.size() ; a++)
				{
					PaperBook b = bookList.get(a);
					authorArray[a]  = b.getAuthor();
					titleArray[a] = b.getTitle();
					idArray[a] = b.getId();
				}
				i.putExtra("authorArray", authorArray);
				i.putExtra("titleArray", titleArray);
				i.putExtra("idArray", idArray);
				i.putExtra("userid", userId);
				startActivityForResult(i, 0);

			}
		});

		//populate both arrays from the local database
		loadBooksFromDatabase();
		// Pictures are loaded after books; the shelf build below reads both lists.
		loadPicturesFromDatabase();
		System.out.println("bookArray.size() "+bookList.size());
		System.out.println("picArray.size() "+coverList.size());
		// An empty local library triggers the first page request at once. Its books reach the
		// shelf later through the posted list updates and the refill.
		if(bookList.size() == 0){
			System.out.println("load books first time");
			requestBooksFromServer();
		}

		// The adapters wrap the same bookList and coverList that the shelf code changes, so the
		// notifyDataSetChanged calls elsewhere refer to these lists.
		bookAdapter = 	new PaperBookAdapter(this, R.layout.main, bookList);
		coverAdapter = new BookCoverAdapter(this, R.layout.main, coverList);

		System.out.println("bookArray count: "+bookList.size());
		bookTable = (TableLayout)findViewById(R.id.table);
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE )
		{
			// large screens: three books per shelf
			for(int i = 0; i< 350; i++){
				// Shelf rows get ids from 100 upward by loop count.
				TableRow row = new TableRow(this);
				{
					row.setId(i+100);  
				}
				TableLayout.LayoutParams  param= new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 
						TableLayout.LayoutParams.WRAP_CONTENT,2); 
				Bitmap bmImg = null; 

				for(int j = 0; j< 3; j++){
					System.out.println("array index "+ i*3 + j);
					// i*3 + j is the book index for slot j of shelf i; for example, shelf 2 slot 1
					// is book 7.
					if(bookList.size()>i*3 + j){
						PaperBook book = bookList.get(i*3 + j);
						boolean  alldreadyLoaded  = false;
						for(int y =0; y<coverList.size(); y++){
							if(coverList.get(y).getId().intValue()== book.getId().intValue()){
								alldreadyLoaded = true;
								break;
							}
						}
						String path = "";
						//set the path to the cover
						path = book.getCoverImage();
						URL url = null;

						try { 
							url = new URL(path);
						} catch (MalformedURLException e) { 

						}

						int picId = -1;
						// Online, a book without a stored cover keeps its slot with the nopic
						// placeholder, and picId becomes its book id. Otherwise (offline, or the
						// cover is already stored), the cover is searched in coverIds; if none is
						// found, picId ends as -1 and the book gets no slot.
						boolean netAvail = ((iKitabApp)getApplication()).isNetworkAvailable();
						if(netAvail && !alldreadyLoaded){
							System.out.println("bmImg is no pic");
							bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.nopic);
							picId = book.getId();
						}
						else{
							int j2  =0;
							for(j2=0; j2<coverIds.size(); j2++){
								picId = coverIds.get(j2);
								if(picId==book.getId()){
									break;
								}
							}
							// When nothing matched, the loop leaves j2 equal to the list size and
							// picId holding the last id examined, so picId is reset to -1 here.
							if(j2 >= coverIds.size()){
								picId = -1;
							}
							if ((j2 != -1) && (j2<coverList.size())) {
								byte[] bytes = coverList.get(j2).getBytes();
								bmImg = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
							}
							else{
								System.out.print("picture not found");
							}
						}
						// Only books with a slot id get a view. A skipped book shifts nothing
						// else, because tags still hold i*3 + j.
						if(picId!= -1){
							ImageView loans = new ImageView(this);
							ImageView coverPic = new ImageView(this);
							coverPic.setTag(((i*3 + j)));
							coverPic.setId(picId);
							loans.setTag(((i*3 + j)));
							loans.setId(picId);

							loans.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View arg0) {
									selectedImage =(ImageView) arg0;
									deleteDialog.show();


									return true;
								}
							});
							// Same tap flow as in refillBookshelf. Only this large-screen handler
							// also shows openProgress, which onPause hides once the info screen
							// takes over.
							loans.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									// The tag holds the book index into bookList. The cover is
									// looked up by book id.
									PaperBook copied = bookList.get(Integer.parseInt(arg0.getTag().toString()));
									selectedBook = copied;
									Bitmap bitmap= coverBitmapFor(copied);

									selectedBook.setBitmap(bitmap);

									((iKitabApp)getApplication()).setSelectedPaperBook(copied);
									openProgress.show();

									String path = libraryPath+"/userId";
									String bookPath = path+"/"+copied.getCoverImage().substring(0,copied.getCoverImage().lastIndexOf("."))+"/"+copied.getCoverImage();


									System.out.println("bookArray size2: "+bookList.size());
									int foundSameCat = 0;
									for(int b=0; b<bookList.size(); b++){
										PaperBook bk = bookList.get(b);
										if(bk.getId().intValue()!=selectedBook.getId().intValue())
										{
											//same category recommendation
											String cat = bk.getCategory();
											System.out.println("category2: "+cat);
											System.out.println("selectedBook.getCategory()2: "+selectedBook.getCategory());
											if( cat.equalsIgnoreCase(selectedBook.getCategory())){
												System.out.println("found same category book");

												//add the cover:
												CoverImage coverCurBook = null;
												for(int j=0; j<coverList.size(); j++){
													CoverImage c = coverList.get(j);

													if(c.getId().intValue()==bk.getId().intValue()){
														coverCurBook = c;
														break;
													}
												}
												if(coverCurBook!=null){
													byte[] bytes = coverCurBook.getBytes();
													bk.setBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)));
													System.out.println("coverCurBook != null");
												}

												selectedBook.addRelated(bk);
												foundSameCat ++;
												if(foundSameCat == 3){
													break;
												}
											}

										}


									}

									new Thread(new Runnable() {
										@Override
										public void run() {
											((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);

											libraryView.post(new Runnable() {
												@Override
												public void run() {Intent i = new Intent(context, bookInfoPaper.class);
												startActivityForResult(i, 0);}
											});

										}
									}).start();

								}});


							loans.setImageBitmap(bmImg);
							coverPic.setBackgroundResource(R.drawable.newt);
							PaperBook bookCur = bookList.get(Integer.parseInt(loans.getTag().toString()));
							selectedBook = bookCur;
							String userPath = libraryPath+"/"+userId;
							String bookPath  = userPath+"/"+bookCur.getCoverImage().substring(0,bookCur.getCoverImage().lastIndexOf("."))+"/"+bookCur.getCoverImage();
							System.out.println("width: "+width);
							// At or below 1000 pixels of width a slot is fixed at 250 by 180 with
							// weight 1; wider displays use default TableRow params.
							TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);
							if(width>1000){
								params = new TableRow.LayoutParams();
							}
							TableRow.LayoutParams params3 = new TableRow.LayoutParams(10, 10, 2);
							if(width>1000){
								params3 = new TableRow.LayoutParams();
							}
							params3.gravity = Gravity.TOP | Gravity.LEFT;
							coverPic.setLayoutParams(params3);
							params.gravity = Gravity.BOTTOM | Gravity.CENTER;

							loans.setLayoutParams(params);
							row.addView(loans); 	

						}
					}
					else{

						// fill the remaining shelves with hidden placeholders
						if(bookTable.getChildCount() > 100){
							// Once the table holds more than 100 children, this shelf gets no more
							// placeholder slots.
							break;
						}
						System.out.println("created more books ###########");
						// Runs once. It completes the current row with hidden slots up to three,
						// adds it and three more rows of three hidden slots, each followed by a
						// spacer, and advances i once per row so later shelves keep counting. For
						// example, with 4 books shelf 1 holds book 3 and gets hidden slots tagged
						// 4 and 5, and the next rows get 6 to 8, 9 to 11 and 12 to 14.
						if(!extraRowsCreated){
							// A row that already holds books is kept, and the first placeholders
							// complete it.
							if(row.getChildCount() == 0)
								row  = new TableRow(this); 
							for(int t = 0; t<4; t++){
								for(int k = row.getChildCount(); k<3; k++){

									ImageView loans = new ImageView(this);
									loans.setTag((i*3 + k));
									loans.setId(999999);
									loans.setImageBitmap(bmImg);

									TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);
									if(width>1000){
										params = new TableRow.LayoutParams();
									}
									params.gravity = Gravity.BOTTOM | Gravity.CENTER;
									loans.setLayoutParams(params);
									loans.setVisibility(View.GONE);
									row.addView(loans);
								}
								i++;

								param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
								param.setMargins(0, 0, 0, 25);
								row.setBackgroundResource(R.drawable.test1);

								row.setLayoutParams(param);
								bookTable.addView(row,param);
								TableRow row2 = new TableRow(this);
								row2.setBackgroundResource(R.drawable.test4);
								param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
								param.setMargins(0, 0, 0, 0);
								row2.setLayoutParams(param);
								bookTable.addView(row2,param);
								row  = new TableRow(this);
							}}
						// After the first placeholder run, each remaining j adds one more hidden
						// slot to the current row.
						extraRowsCreated = true;
						ImageView loans = new ImageView(this);
						loans.setTag(j*3 + i);
						loans.setId(9999999);
						ImageView coverPic = new ImageView(this);
						coverPic.setTag((i*3 + j));
						coverPic.setId(9999999);

						// Placeholder slots get the same width-dependent size bounds as book
						// slots.
						if(width<1000){
							System.out.println("width < 1000");
							loans.setMaxHeight(100);
						}
						else{
							System.out.println("width > 1000");
							loans.setMinimumHeight(470);
							loans.setMinimumWidth(395);
							loans.setMaxHeight(480);
							loans.setMaxWidth(400);
						}
						loans.setImageBitmap(bmImg);
						coverPic.setBackgroundResource(R.drawable.newt);
						TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);
						if(width>1000){
							params = new TableRow.LayoutParams();
						}
						params.gravity = Gravity.BOTTOM | Gravity.CENTER;
						TableRow.LayoutParams tagParams = new TableRow.LayoutParams(10,10,2);
						if(width>1000){
							tagParams = new TableRow.LayoutParams();

						}
						tagParams.gravity = Gravity.TOP | Gravity.LEFT;
						coverPic.setLayoutParams(tagParams);
						loans.setLayoutParams(params);

						loans.setVisibility(View.GONE);

						row.addView(loans);
					}
					row.setBackgroundResource(R.drawable.test1);
				}
				param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
				param.setMargins(0, 0, 0, 25);
				row.setLayoutParams(param);
				// Rows added once placeholders exist are hidden together with their spacers;
				// refillBookshelf reveals them as books arrive.
				if(extraRowsCreated){
					row.setVisibility(View.GONE);
					System.out.println("invisible row count: "+row.getChildCount());
				}
				bookTable.addView(row,param);
				TableRow row2 = new TableRow(this);
				row2.setBackgroundResource(R.drawable.test4);
				param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
				param.setMargins(0, 0, 0, 0);
				row2.setLayoutParams(param);
				if(extraRowsCreated)
					row2.setVisibility(View.GONE);
				bookTable.addView(row2,param);
			}
			bookTable.setStretchAllColumns(true);
			bookTable.setShrinkAllColumns(true); 
		}
		else
		{
		// normal screens: two books per shelf
		for(int i = 0; i< 500; i++){
			// The two-per-shelf build follows the same steps as the large-screen loop, with two
			// slots per row, up to 500 iterations and a cap of 1000 children before placeholders
			// stop.
			TableRow row = new TableRow(this);
			{
				row.setId(i+100);  
			}
			TableLayout.LayoutParams  param= new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 
					TableLayout.LayoutParams.WRAP_CONTENT,2); 
			Bitmap bmImg = null; 

			for(int j = 0; j< 2; j++){
				System.out.println("array index "+ i*2 + j);
				// i*2 + j is the book index here; for example, shelf 3 slot 1 is book 7.
				if(bookList.size()>i*2 + j){
					PaperBook book = bookList.get(i*2 + j);
					boolean  alldreadyLoaded  = false;
					for(int y =0; y<coverList.size(); y++){
						if(coverList.get(y).getId().intValue()== book.getId().intValue()){
							alldreadyLoaded = true;
							break;
						}
					}
					String path = "";
					//set the path to the cover
					path = book.getCoverImage();
					URL url = null;

					try { 
						url = new URL(path);
					} catch (MalformedURLException e) { 

					}

					int picId = -1;
					boolean netAvail = ((iKitabApp)getApplication()).isNetworkAvailable();
					if(netAvail && !alldreadyLoaded){
						System.out.println("bmImg is no pic");
						bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.nopic);
						picId = book.getId();
					}
					else{
						int j2  =0;
						for(j2=0; j2<coverIds.size(); j2++){
							picId = coverIds.get(j2);
							if(picId==book.getId()){
								break;
							}
						}
						if(j2 >= coverIds.size()){
							picId = -1;
						}
						if ((j2 != -1) && (j2<coverList.size())) {
							byte[] bytes = coverList.get(j2).getBytes();
							bmImg = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
						}
						else{
							System.out.print("picture not found");
						}
					}
					if(picId!= -1){
						ImageView loans = new ImageView(this);
						loans.setTag(((i*2 + j)));
						loans.setId(picId);
						ImageView coverPic = new ImageView(this);
						coverPic.setTag(((i*3+ j)));
						coverPic.setId(picId);


						// Below 1000 pixels the cover is held to 40 by 100; otherwise it is kept
						// between about 395 by 470 and 400 by 480.
						if(width<1000){
							System.out.println("width < 1000");
							loans.setMaxHeight(100);
							loans.setMaxWidth(40);
						} 
						else{
							System.out.println("width > 1000");
							loans.setMinimumHeight(470);
							loans.setMinimumWidth(395);
							loans.setMaxHeight(480);
							loans.setMaxWidth(400);
						}



						loans.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								selectedImage =(ImageView) arg0;
								deleteDialog.show();


								return true;
							}
						});
						loans.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								PaperBook copied = bookList.get(Integer.parseInt(arg0.getTag().toString()));
								selectedBook = copied;
								System.out.println("arg0.getTag().toString()1: "+arg0.getTag().toString());
								Bitmap bitmap= coverBitmapFor(copied);

								selectedBook.setBitmap(bitmap);

								((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);

								String path = libraryPath+"/"+userId;
								String bookPath = path+"/"+copied.getCoverImage().substring(0,copied.getCoverImage().lastIndexOf("."))+"/"+copied.getCoverImage();


								System.out.println("bookArray size: "+bookList.size());
								int foundSameCat = 0;
								for(int b=0; b<bookList.size(); b++){
									PaperBook bk = bookList.get(b);
									if(bk.getId().intValue()!=selectedBook.getId().intValue())
									{
										//same category recommendation
										String cat = bk.getCategory();
										System.out.println("category: "+cat);
										System.out.println("selectedBook.getCategory(): "+selectedBook.getCategory());
										if( cat.equalsIgnoreCase(selectedBook.getCategory())){
											System.out.println("found same category book");

											//add the cover:
											CoverImage coverCurBook = null;
											for(int j=0; j<coverList.size(); j++){
												CoverImage c = coverList.get(j);

												if(c.getId().intValue()==bk.getId().intValue()){
													coverCurBook = c;
													break;
												}
											}
											if(coverCurBook!=null){
												byte[] bytes = coverCurBook.getBytes();
												bk.setBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)));
												System.out.println("coverCurBook != null");
											}

											selectedBook.addRelated(bk);
											foundSameCat ++;
											if(foundSameCat == 3){
												break;
											}
										}

									}


								}

								new Thread(new Runnable() {
									@Override
									public void run() {
										((iKitabApp)getApplication()).setSelectedPaperBook(selectedBook);

										libraryView.post(new Runnable() {
											@Override
											public void run() {Intent i = new Intent(context, bookInfoPaper.class);
											startActivityForResult(i, 0);}
										});

									}
								}).start();

							}});


						loans.setImageBitmap(bmImg);
						coverPic.setBackgroundResource(R.drawable.newt);
						PaperBook bookCur = bookList.get(Integer.parseInt(loans.getTag().toString()));
						selectedBook = bookCur;
						String userPath = libraryPath+"/"+userId;
						String bookPath  = userPath+"/"+bookCur.getCoverImage().substring(0,bookCur.getCoverImage().lastIndexOf("."))+"/"+bookCur.getCoverImage();
						TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);
						if(width>1000){
							params = new TableRow.LayoutParams();
						}
						TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 
								TableRow.LayoutParams.WRAP_CONTENT);
						if(width>1000){
							params3 = new TableRow.LayoutParams();
						}
						params3.gravity = Gravity.TOP | Gravity.LEFT;
						coverPic.setLayoutParams(params3);
						params.gravity = Gravity.BOTTOM | Gravity.CENTER;

						loans.setLayoutParams(params);
						row.addView(loans); 	

					}
				}
				else{

					// fill the remaining shelves with hidden placeholders
					if(bookTable.getChildCount() > 1000){
						break;
					}
					System.out.println("created more books ###########");
					// The same one-time placeholder run as on large screens, completing each row
					// to two slots.
					if(!extraRowsCreated){
						if(row.getChildCount() == 0)
							row  = new TableRow(this); 
						for(int t = 0; t<4; t++){
							for(int k = row.getChildCount(); k<2; k++){

								ImageView loans = new ImageView(this);
								loans.setTag((i*2 + k));
								loans.setId(999999);
								loans.setImageBitmap(bmImg);
								if(width<1000){
									System.out.println("width < 1000");
									loans.setMaxHeight(100);
									loans.setMaxWidth(40);
								}
								else{
									System.out.println("width > 1000");
									loans.setMinimumHeight(470);
									loans.setMinimumWidth(395);
									loans.setMaxHeight(480);
									loans.setMaxWidth(400);
								}


								TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);
								if(width>1000){
									params = new TableRow.LayoutParams();
								}
								params.gravity = Gravity.BOTTOM | Gravity.CENTER;
								loans.setLayoutParams(params);
								loans.setVisibility(View.GONE);
								row.addView(loans);
							}
							i++;

							param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
							param.setMargins(0, 0, 0, 25);
							row.setBackgroundResource(R.drawable.test1);

							row.setLayoutParams(param);
							bookTable.addView(row,param);
							TableRow row2 = new TableRow(this);
							row2.setBackgroundResource(R.drawable.test4);
							param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
							param.setMargins(0, 0, 0, 0);
							row2.setLayoutParams(param);
							bookTable.addView(row2,param);
							row  = new TableRow(this);
						}}
					extraRowsCreated = true;
					ImageView loans = new ImageView(this);
					loans.setTag(j*2 + i);
					loans.setId(9999999);
					ImageView coverPic = new ImageView(this);
					coverPic.setTag((j*2 + i));
					coverPic.setId(9999999);

					TableRow.LayoutParams params = new TableRow.LayoutParams(250,180,1);

					if(width<1000){
						System.out.println("width < 1000");
						loans.setMaxHeight(100);
						loans.setMaxWidth(40);
					}
					else{
						System.out.println("width > 1000");
						params = new TableRow.LayoutParams();
						loans.setMaxHeight(480);
						loans.setMaxWidth(400);
					}
					loans.setImageBitmap(bmImg);
					coverPic.setBackgroundResource(R.drawable.newt);
					params.gravity = Gravity.BOTTOM | Gravity.CENTER;
					loans.setLayoutParams(params);

					loans.setVisibility(View.GONE);
					TableRow.LayoutParams tagParams = new TableRow.LayoutParams(-100,-10,2);
					if(width>1000){
						tagParams = new TableRow.LayoutParams();

					}
					tagParams.gravity = Gravity.TOP | Gravity.LEFT;
					coverPic.setLayoutParams(tagParams);

					params.gravity = Gravity.BOTTOM | Gravity.CENTER;


					row.addView(loans);

					System.out.println("newTag 1678");
				}
				row.setBackgroundResource(R.drawable.test1);
			}
			param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
			param.setMargins(0, 0, 0, 25);
			row.setLayoutParams(param);
			if(extraRowsCreated){
				row.setVisibility(View.GONE);
				System.out.println("invisible row count: "+row.getChildCount());
			}

			bookTable.addView(row,param);
			TableRow row2 = new TableRow(this);
			row2.setBackgroundResource(R.drawable.test4);
			param = new TableLayout.LayoutParams(param.width, param.height, param.weight);
			param.setMargins(0, 0, 0, 0);
			row2.setLayoutParams(param);
			if(extraRowsCreated)
				row2.setVisibility(View.GONE);
			bookTable.addView(row2,param);
			// shelfHeight is read after each row is added. Before the first layout a view's bottom
			// is 0, which keeps the scroll listener from requesting a page.
			shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
			System.out.println("realHeightOfShelf10: "+shelfHeight);
		}
		bookTable.setStretchAllColumns(true);
		bookTable.setShrinkAllColumns(true); 
		}

		int rows = bookList.size()/2+2;


		kCounter = 0;
		// The cover pass runs only when the table has more than 10 children. It is posted, so it
		// runs after onCreate has returned.
		if(bookTable.getChildCount()>10){
			// load the covers of the shown books from the database or the server
			this.libraryView.post(new Runnable() {
				@Override
				public void run() {
					{
						System.out.println("go through table view");
						// Scans up to twice as many children as there are books, which covers the
						// shelves together with their spacer rows.
						for(int i =0; i<bookList.size()*2; i++){ 

							System.out.println("kcounter= "+kCounter);
							View dr = bookTable.getChildAt(i);
							shelfHeight = dr.getBottom();
							System.out.println("realHeightOfShelf11: "+shelfHeight);
							if(dr ==  null)
								break;

							if(dr.getClass()==  TableRow.class){
								for(int j = 0; j<((TableRow)dr).getChildCount();  j++){

									View loans2 = ((TableRow)dr).getChildAt(j);	
									if(loans2.getClass() == ImageView.class){

										// The tag is the slot's book index, and reaching a tag
										// equal to bookList.size() ends the whole pass.
										int indexOfPic = ((Integer) loans2.getTag());
										System.out.println("bookIndex: "+indexOfPic);
										if(indexOfPic == bookList.size()){
											return;
										}
										PaperBook b = bookList.get(indexOfPic);
										String path = b.getCoverImage();

										URL url = null;

										try { 
											url = new URL(path);
										} catch (MalformedURLException e) { 
											System.out.println("MalformedURLException");

										}

										int bookId = loans2.getId();
										System.out.println("bookId: "+bookId); 

										// A cover found here is read from coverList at the same
										// index j2 that matched in coverIds.
										boolean  alldreadyLoaded  = false;
										int j2  =0;
										for(j2=0; j2<coverIds.size(); j2++){
											if(coverIds.get(j2).intValue()==b.getId().intValue()){
												alldreadyLoaded = true;
												break;
											}

										}

										// Each missing cover gets its own download thread, and the
										// picture table insert is made from that thread.
										if(!alldreadyLoaded){
											final URL coverUrl = url;
											final ImageView coverView = (ImageView) loans2;
											// The download runs on a worker thread. The slot and the
											// cover lists are updated on the main thread.
											new Thread(new Runnable() {
												@Override
												public void run() {
											// A cover path that is not a valid URL leaves the slot as it is.
											if(coverUrl == null)
												return;
											try {
												HttpURLConnection connection;
												connection = (HttpURLConnection) coverUrl.openConnection();
												connection.setDoInput(true);
												connection.connect();
												InputStream input = connection.getInputStream();
												ByteArrayOutputStream baos = new ByteArrayOutputStream();
												final Bitmap imageL = BitmapFactory.decodeStream(input);
												imageL.compress(Bitmap.CompressFormat.PNG, 100, baos);
												byte[] bytes = baos.toByteArray();
												final CoverImage cover = new CoverImage(b.getId(), userId, bytes);
												PaperPicsDao picsDao = new PaperPicsDao(context);
												picsDao.open();
												picsDao.insertPic(cover);
												System.out.println("insertbook for pics");

												// The slot and both cover lists are updated together below.


												libraryView.post(new Runnable() {
													@Override
													public void run() {
														coverView.setImageBitmap(imageL);
														coverList.add(cover);
														coverIds.add(cover.getId());
														coverAdapter.notifyDataSetChanged();}
												});
												picsDao.close();
											}
											catch (IOException e) { 
												System.out.println("IOException");
											}
												}
											}).start();

										}
										else
										{
											CoverImage cover = coverList.get(j2);
											byte[] bytes = cover.getBytes();

											System.out.println("pic id : " + cover.getId());
											Bitmap bmImg = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
											((ImageView) loans2).setImageBitmap(bmImg);
											picturesLoaded = true;
										}
									}
								}
							}
						}

					} 
				}
			});
		}

		// load the next page when the bottom of the shelf is reached
		ViewTreeObserver.OnScrollChangedListener onScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				scrollView.getChildAt(scrollView.getChildCount() - 1);
				// The next page is requested when the bottom of the visible area reaches the shelf
				// bottom. For example, a 2400-pixel shelf with an 800-pixel viewport triggers at
				// scrollY 1600, since 2400 <= 1600 + 800.
				int scrolledAmount = scrollView.getScrollY() + scrollView.getHeight();
				int difference = (shelfHeight - (scrollView.getHeight() + scrollView.getScrollY()));
				System.out.println("realHeightOfShelf "+shelfHeight+" & "+ (scrollView.getHeight() + scrollView.getScrollY()));
				boolean netAvail = ((iKitabApp)getApplication()).isNetworkAvailable();

				if(shelfHeight<=scrolledAmount&&(!loadingNextPage)&&netAvail && shelfHeight !=0){
					loadingNextPage = true;
					System.out.println("diff = 0");
					// The page number is advanced before the request, so requestBooksFromServer
					// reads the new one; past page 5 it makes no request.
					int newPage = ((iKitabApp)getApplication()).getPaperPage()+1;
					((iKitabApp)getApplication()).setPaperPage(newPage);
					requestBooksFromServer();
				}
			}
		}; 
		final ScrollView sv = (ScrollView) findViewById(R.id.scrollView1); 
		sv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Removing before adding keeps a single registration of the listener no matter how
				// many touches arrive. Returning false leaves the touch to the scroll view.
				sv.getViewTreeObserver().removeOnScrollChangedListener(onScrollListener);
				sv.getViewTreeObserver().addOnScrollChangedListener(onScrollListener);   
				return false;
			}     
		});
		loadingBar.setVisibility(View.GONE);
		System.out.println("end of create array of books "+bookList.size());

	}

	/**
	 * downloads the cover file of the book into the user's folder unless it is already there.
	 * The download runs on the calling thread.
	 */
	public void downloadBookFile(PaperBook book)
	{
		// Builds the local path libraryPath/userId/<cover value up to its last dot>/<last segment
		// of the cover>. It returns without downloading when that path resolves outside the user's
		// folder, and fetches the file only when it is not there yet, then posts an adapter
		// refresh.
		final String zipFile = book.getCoverImage();
		String fileName  =  fileName(book.getCoverImage());
		String folderName = book.getCoverImage().substring(0, book.getCoverImage().lastIndexOf("."));

		final String localPathOfBookCover = libraryPath+"/"+userId+"/"+folderName+"/"+fileName;

		if(!isInsideFolder(new File(libraryPath+"/"+userId), new File(localPathOfBookCover))){
			System.out.println("cover path outside of library folder");
			return;
		}

		if(!new File(localPathOfBookCover).exists()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileDownloader.downloadFile(zipFile, localPathOfBookCover);
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
			}).run();
		}
	}

	/**
	 * checks that the target lies within the given base folder
	 */
	private boolean isInsideFolder(File base, File target) {
		// Canonical paths resolve . and .. segments and symbolic links before the comparison.
		// Appending the separator keeps a sibling with a longer name from matching: for base
		// /files/u1, /files/u1/a passes but /files/u10/a does not. The base itself also counts as
		// inside, and any IOException while resolving gives false.
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * delete file or directory and its files
	 */
	public boolean deleteDirectory(File path)	{

		// Empties subdirectories depth first, then deletes path itself and returns that result. A
		// path that does not exist skips the loop and returns whatever delete reports.
		if(path.exists()){
			File[] files = path.listFiles();
			if (files == null){
				return true;
			} 	
			for(int i=0; i<files.length; i++){
				if(files[i].isDirectory()) {
					//removes another directory inside a directory
					deleteDirectory(files[i]);} 
				else {
					files[i].delete();
				}
			}
		} 	
		return(path.delete());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds items with ids 1 and 2, labeled in the UI language; onOptionsItemSelected
		// dispatches on those ids.
		boolean result = super.onCreateOptionsMenu(menu);
		if(!((iKitabApp)getApplication()).isArabicUi()){
			menu.add(0, 1, 0, this.getString(R.string.account_eng));
			menu.add(0, 2, 1, this.getString(R.string.change_pw_eng));
		}
		else{

			menu.add(0, 1, 0, ArabicLetters.convert(this.getString(R.string.account)));
			menu.add(0, 2, 1, ArabicLetters.convert(this.getString(R.string.change_pw)));
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;


		// Handle item selection
		switch (item.getItemId()) {
		//account
		case 1:
			// The menu opens the account dialog (4 or 21) and the password dialog (5 or 22),
			// depending on the UI language.
			if(((iKitabApp)getApplication()).isArabicUi())
				showDialog(4);
			else
				showDialog(21);
			result = super.onOptionsItemSelected(item);
			break;
		//change password
		case 2:
			if(((iKitabApp)getApplication()).isArabicUi())
				showDialog(5);
			else
				showDialog(22);
			result = super.onOptionsItemSelected(item);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	@Override
	protected void onPause() {
		// openProgress is hidden rather than dismissed, so the same dialog object can be shown
		// again later.
		System.out.println("onResume executed");
		System.out.println("onPause");
		super.onPause();
		releaseResources();
		openProgress.hide();
		System.out.println("onPause executed ");
		System.out.println("onPause");
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses the dialog that onCreateDialog built once for each id, so the three
		// password fields of dialog 5 are cleared here before every showing.
		if(id == 5){
			EditText oldPW = (EditText)dialog.findViewById(R.id.oldpw_ET);
			oldPW.setText("");
			EditText newPW = (EditText)dialog.findViewById(R.id.newpw_ET);
			newPW.setText("");
			EditText newPW2  = (EditText)dialog.findViewById(R.id.newpw_ET2);
			newPW2.setText("");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a dialog the first time its id is shown, and showDialog caches it from then on.
		// Ids come in Arabic/English pairs such as 1/19, 2/20, 4/21, and 5/22 through 18/35;
		// Arabic text is passed through ArabicLetters.convert. Each call starts from a fresh
		// builder.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (id) {
		// Connection failure while loading books from the server.
		case 1: { 
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView message = new TextView(this);

			String conn_fail = ArabicLetters.convert(this.getString(R.string.conn_sync_fail));
			message.setText(conn_fail);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.conn_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Service or parse error while loading books from the server.
		case 2: { 
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView message = new TextView(this);

			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.sync_error_trylater));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.sync_error)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Sign-out confirmation for the Arabic UI. It shows the current user's key and, on
		// confirm, sends the user's value with the last location to the sign-out service from a
		// worker thread. A success reply finishes the activity, clears the user and starts iKitab.
		// Other replies and service errors show 6/23, and connection errors show 8/25.
		case 4: {
			TextView message;
			final String email = ((iKitabApp)getApplication()).getCurrentUser().getValue();
			message = new TextView(this);
			String token = ((iKitabApp)getApplication()).getCurrentUser().getKey();
			message.setText(ArabicLetters.convert(this.getString(R.string.signed_in_as))+"\n"+token);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.signout)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			builder
			.setPositiveButton(ArabicLetters.convert(this.getString(R.string.signout)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String lastLocation = ((iKitabApp)getApplication()).getLastLocation();
					final  SignOut mSignOut = new SignOut(email, lastLocation);
					signOutProgress.show();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							System.out.println("will try to sign out");
							try { 
								mSignOut.signOut();
								String responseMessage  = mSignOut.getResponse();
								System.out.println("responseMessage sign out: "+responseMessage);
								// Only the reply 1 counts as success.
								if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){
									libraryView.post(new Runnable() {
										@Override
										public void run() { 
											signOutProgress.hide();
											activity.finish();
											((iKitabApp)getApplication()).clearUser();
											Intent i = new Intent(activity, iKitab.class);
											startActivityForResult(i, 0);
										}
									});
								}
								else{
									libraryView.post(new Runnable() {
										@Override
										public void run() {
											signOutProgress.hide();
											if(((iKitabApp)getApplication()).isArabicUi())
												showDialog(6);
											else
												showDialog(23);
										}
									});
								}


							}
							catch (UnknownHostException e) {
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(8);
										else
											showDialog(25);
									}
								});
							} 
							catch (SoapFault e) {
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(6);
										else
											showDialog(23);
									}
								});
							} 
							catch (XmlPullParserException e) {
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(6);
										else
											showDialog(23);
									}
								});
							} 
							catch (IOException e) {
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(8);
										else
											showDialog(25);
									}
								});

							}

						}
					});
					thread.start();
				}
			});
			dialog = builder.create();
			break;
		}
		// Password change for the Arabic UI. Inputs are checked in order: any empty field (11/28),
		// new entries differ (12/29), new equals old (14/31), then new shorter than 6 characters
		// (13/30). For example, old abc123 with abc12 entered twice passes the first three checks
		// and fails on length 5.
		case 5: { 
			final  View changePassWord = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			final EditText oldPasswordEditTxt = (EditText)changePassWord.findViewById(R.id.oldpw_ET);
			oldPasswordEditTxt.setHint(ArabicLetters.convert(this.getString(R.string.old_pw)));
			final EditText newPasswordEditTxt1 = (EditText)changePassWord.findViewById(R.id.newpw_ET);
			newPasswordEditTxt1.setHint(ArabicLetters.convert(this.getString(R.string.new_pw)));
			final EditText newPasswordEditTxt2  = (EditText)changePassWord.findViewById(R.id.newpw_ET2);
			newPasswordEditTxt2.setHint(ArabicLetters.convert(this.getString(R.string.new_pw2)));
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.change_pw)))
			.setView(changePassWord)

			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			builder	
			.setNeutralButton(ArabicLetters.convert(this.getString(R.string.submit)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// This local userId shadows the field and holds the current user's key, which
					// is what the password service receives.
					String userId = ((iKitabApp)getApplication()).getCurrentUser().getKey();
					String oldPassword = oldPasswordEditTxt.getText().toString();
					String newPassword = newPasswordEditTxt1.getText().toString();
					String newPassword2 = newPasswordEditTxt2.getText().toString();
					if(oldPassword.equalsIgnoreCase("")||newPassword.equalsIgnoreCase("")||newPassword2.equalsIgnoreCase("")){
						if(((iKitabApp)getApplication()).isArabicUi())
							showDialog(11);
						else
							showDialog(28);
					}
					else if(!newPassword.equals(newPassword2)){
						if(((iKitabApp)getApplication()).isArabicUi())
							showDialog(12);
						else
							showDialog(29);
					}
					else if(newPassword.equals(oldPassword)){
						if(((iKitabApp)getApplication()).isArabicUi())
							showDialog(14);
						else
							showDialog(31);
					}
					else if(newPassword.length()<6){
						if(((iKitabApp)getApplication()).isArabicUi())
							showDialog(13);
						else
							showDialog(30);
					}
					else{
						final  PasswordChanger mPasswordChanger = new PasswordChanger(userId, oldPassword, newPassword);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									mPasswordChanger.changePassword();
									String responseMessage  = mPasswordChanger.getResponse();
									// The reply is compared ignoring case with string resources:
									// change_pw_success shows 15/32, invalid_pw shows 17/34, and
									// anything else shows 16/33.
									if(responseMessage.equalsIgnoreCase(getString(R.string.change_pw_success))){
										libraryView.post(new Runnable() {
											@Override
											public void run() { 
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(15);
												else
													showDialog(32);
											}
										});
									}
									else if(responseMessage.equalsIgnoreCase(getString(R.string.invalid_pw))){
										libraryView.post(new Runnable() {
											@Override
											public void run() { 
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(17);
												else
													showDialog(34);
											}
										});
									}
									else{
										libraryView.post(new Runnable() {
											@Override
											public void run() { 
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(16); 
												else
													showDialog(33);
											}
										});
									}
								}
								catch (UnknownHostException e) {
									// Connection failures show 9/26; service and parse failures
									// show 10/27.
									libraryView.post(new Runnable() {
										@Override
										public void run() {
											if(((iKitabApp)getApplication()).isArabicUi())
												showDialog(9);
											else
												showDialog(26);
										} 	   	 						            	
									});
								} 
								catch (SoapFault e) {
									libraryView.post(new Runnable() {
										@Override
										public void run() { 
											if(((iKitabApp)getApplication()).isArabicUi())
												showDialog(10);
											else
												showDialog(27);
										}
									});
								} 
								catch (XmlPullParserException e) {
									libraryView.post(new Runnable() {
										@Override
										public void run() { 
											if(((iKitabApp)getApplication()).isArabicUi())
												showDialog(10);
											else
												showDialog(27);
										}
									});
								} 
								catch (IOException e) {
									libraryView.post(new Runnable() {
										@Override
										public void run() {
											if(((iKitabApp)getApplication()).isArabicUi())
												showDialog(9);
											else
												showDialog(26);
										} 	   	 						            	
									});
								}

							}
						});
						thread.start();
					}  
				}
			});
			dialog = builder.create();
			break;
		}
		// English password dialog with left-aligned fields, the same four checks in the same order
		// and the same reply handling as dialog 5.
		case 22: { 
			final  View changePassWord = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			final EditText oldPasswordEditTxt = (EditText)changePassWord.findViewById(R.id.oldpw_ET);
			final EditText newPasswordEditTxt1 = (EditText)changePassWord.findViewById(R.id.newpw_ET);
			final EditText newPasswordEditTxt2  = (EditText)changePassWord.findViewById(R.id.newpw_ET2);
			oldPasswordEditTxt.setHint(this.getString(R.string.old_pw_eng));
			newPasswordEditTxt1.setHint(this.getString(R.string.new_pw_eng));
			newPasswordEditTxt2.setHint(this.getString(R.string.new_pw2_eng));
			final String newString = this.getString(R.string.change_pw_eng);
			builder
			.setTitle(newString);
			oldPasswordEditTxt.setGravity(Gravity.LEFT);
			newPasswordEditTxt1.setGravity(Gravity.LEFT);
			newPasswordEditTxt2.setGravity(Gravity.LEFT);
			builder
			.setView(changePassWord);
			System.out.println(" language is "+((iKitabApp)getApplication()).isArabicUi());
			if(!((iKitabApp)getApplication()).isArabicUi()){
				oldPasswordEditTxt.setHint(this.getString(R.string.old_pw_eng));
				newPasswordEditTxt1.setHint(this.getString(R.string.new_pw_eng));
				newPasswordEditTxt2.setHint(this.getString(R.string.new_pw2_eng));
				builder
				.setTitle(this.getString(R.string.change_pw_eng));
				builder
				.setView(changePassWord)

				.setNegativeButton(this.getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				builder	
				.setNeutralButton(this.getString(R.string.submit_eng), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						String userId = ((iKitabApp)getApplication()).getCurrentUser().getKey();
						String oldPassword = oldPasswordEditTxt.getText().toString();
						String newPassword = newPasswordEditTxt1.getText().toString();
						String newPassword2 = newPasswordEditTxt2.getText().toString();
						if(oldPassword.equalsIgnoreCase("")||newPassword.equalsIgnoreCase("")||newPassword2.equalsIgnoreCase("")){
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(11);
							else
								showDialog(28);
						}
						else if(!newPassword.equals(newPassword2)){
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(12);
							else
								showDialog(29);
						}
						else if(newPassword.equals(oldPassword)){
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(14);
							else
								showDialog(31);
						}
						else if(newPassword.length()<6){
							if(((iKitabApp)getApplication()).isArabicUi())
								showDialog(13);
							else
								showDialog(30);
						}
						else{
							final  PasswordChanger mPasswordChanger = new PasswordChanger(userId, oldPassword, newPassword);
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										mPasswordChanger.changePassword();
										String responseMessage  = mPasswordChanger.getResponse();
										if(responseMessage.equalsIgnoreCase(getString(R.string.change_pw_success))){
											libraryView.post(new Runnable() {
												@Override
												public void run() { 
													if(((iKitabApp)getApplication()).isArabicUi())
														showDialog(15);
													else
														showDialog(32);
												}
											});
										}
										else if(responseMessage.equalsIgnoreCase(getString(R.string.invalid_pw))){
											libraryView.post(new Runnable() {
												@Override
												public void run() { 
													if(((iKitabApp)getApplication()).isArabicUi())
														showDialog(17);
													else
														showDialog(34);
												}
											});
										}
										else{
											libraryView.post(new Runnable() {
												@Override
												public void run() { 
													if(((iKitabApp)getApplication()).isArabicUi())
														showDialog(16); 
													else
														showDialog(33);
												}
											});
										}
									}
									catch (UnknownHostException e) {
										libraryView.post(new Runnable() {
											@Override
											public void run() {
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(9);
												else
													showDialog(26);
											} 	   	 						            	
										});
									} 
									catch (SoapFault e) {
										libraryView.post(new Runnable() {
											@Override
											public void run() { 
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(10);
												else
													showDialog(27);
											}
										});
									} 
									catch (XmlPullParserException e) {
										libraryView.post(new Runnable() {
											@Override
											public void run() { 
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(10);
												else
													showDialog(27);
											}
										});
									} 
									catch (IOException e) {
										libraryView.post(new Runnable() {
											@Override
											public void run() {
												if(((iKitabApp)getApplication()).isArabicUi())
													showDialog(9);
												else
													showDialog(26);
											} 	   	 						            	
										});
									}

								}
							});
							thread.start();
						}  
					}
				});
				dialog = builder.create();
				break;
			}
		}
		// with the Arabic UI this falls through to the sign-out failure dialog
		case 6: { 
			// Sign-out failure dialog, built in the current UI language.
			System.out.println("DIALOG_SIGNOUT_FAILED");
			TextView message = new TextView(this);
			if(!((iKitabApp)getApplication()).isArabicUi()){

				message.setText(this.getString(R.string.try_later_eng));
				message.setGravity(Gravity.RIGHT);
				builder
				.setTitle(this.getString(R.string.singout_fail_eng))
				.setView(message)
				.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				dialog = builder.create();
			}
			else{
				message.setText(ArabicLetters.convert(this.getString(R.string.try_later)));
				message.setGravity(Gravity.RIGHT);
				builder
				.setTitle(ArabicLetters.convert(this.getString(R.string.singout_fail)))
				.setView(message)
				.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				dialog = builder.create();	        	
			}
			break;
		}
		// Non-cancelable horizontal download progress, kept in downloadProgress so its progress
		// can be updated from outside.
		case 7: {
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(ArabicLetters.convert(this.getString(R.string.download_in_progress)));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			dialog = downloadProgress;
			break;
		}
		// Connection failure during sign-out.
		case 8: { 
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			TextView message = new TextView(this);
			message.setText(ArabicLetters.convert(this.getString(R.string.check_conn)));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.conn_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Connection failure during a password change.
		case 9: {
			System.out.println("DIALOG_CONNECTION_FAILED_publisher");
			TextView message = new TextView(this);
			message.setText(ArabicLetters.convert(this.getString(R.string.check_conn)));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.conn_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Service or parse failure during a password change.
		case 10: { 
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView message = new TextView(this);
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.passwor_change_trylater));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_change_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Shown when a password field is empty. OK reopens the cached password dialog, whose
		// fields onPrepareDialog clears for id 5.
		case 11: { 
			System.out.println("DIALOG_MISSING_FIELDS");
			TextView message = new TextView(this);
			message.setText(ArabicLetters.convert(this.getString(R.string.enter_all_fields)));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.missing_fields)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// Dialogs 12, 13 and 14 carry only a title, and their OK button returns to the password
		// dialog.
		case 12: { 
			System.out.println("DIALOG_PW_MISMATCH");
			builder  
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_mismatch)))					
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		case 13: { 
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder  
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_too_short)))					
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		case 14: { 
			System.out.println("DIALOG_PW_SAME");
			builder  
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_choose_new)))					
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// Password changed; OK only closes.
		case 15: { 
			System.out.println("DIALOG_PW_SAME");
			builder  
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_change_success)))					
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Server gave an unexpected reply to the password change; OK only closes.
		case 16: { 
			System.out.println("DIALOG_PW_SAME");
			TextView message = new TextView(this);
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.passwor_change_trylater));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_change_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Old password rejected; OK returns to the password dialog to retry.
		case 17: { 
			System.out.println("DIALOG_PW_SAME");
			TextView message = new TextView(this);
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.verify_old_pw));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.password_change_fail)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// Arabic dialog for an expired sync.
		case 18: { 
			System.out.println("DIALOG_SYNC_WS_EXPIRED");
			TextView message = new TextView(this);					
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.sync_error_expired));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.sync_error)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English counterpart of dialog 1.
		case 19: { 
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.conn_sync_fail_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.conn_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English counterpart of dialog 2.
		case 20: { 
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.sync_error_trylater_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.sync_error_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English sign-out dialog. Unlike dialog 4, it sends the current user's key to the
		// sign-out service and treats a no_device reply like success.
		case 21: { 
			TextView message;
			final String token = ((iKitabApp)getApplication()).getCurrentUser().getKey();
			message = new TextView(this);
			message.setText(this.getString(R.string.signed_in_as_eng)+"\n"+token);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.signout_eng))
			.setView(message)

			.setNegativeButton(this.getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			builder
			.setPositiveButton(this.getString(R.string.signout_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String lastLocation = ((iKitabApp)getApplication()).getLastLocation();
					final  SignOut mSignOut = new SignOut(token, lastLocation);
					signOutProgress.show();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
							mSignOut.signOut();
							String responseMessage  = mSignOut.getResponse();
							System.out.println("responseMessage sign out: "+responseMessage);
							if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										activity.finish();
										((iKitabApp)getApplication()).clearUser();
										Intent i = new Intent(activity, iKitab.class);
										startActivityForResult(i, 0);
									}
								});
							}
							else if(responseMessage.equalsIgnoreCase(getString(R.string.no_device))){
								libraryView.post(new Runnable() {
									@Override
									public void run() { 
										signOutProgress.hide();
										activity.finish();
										((iKitabApp)getApplication()).clearUser();
										Intent i = new Intent(activity, iKitab.class);
										startActivityForResult(i, 0);
									}
								});
							}
							else{
								libraryView.post(new Runnable() {
									@Override
									public void run() {
										signOutProgress.hide();
										if(((iKitabApp)getApplication()).isArabicUi())
											showDialog(6);
										else
											showDialog(23);
									}
								});
							}

						}
						catch (UnknownHostException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									signOutProgress.hide();
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(8);
									else
										showDialog(25);
								}
							});
						} 
						catch (SoapFault e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									signOutProgress.hide();
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(6);
									else
										showDialog(23);
								}
							});
						} 
						catch (XmlPullParserException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									signOutProgress.hide();
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(6);
									else
										showDialog(23);
								}
							});
						} 
						catch (IOException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() { 
									signOutProgress.hide();
									if(((iKitabApp)getApplication()).isArabicUi())
										showDialog(8);
									else
										showDialog(25);
								}
							});

						}

					}
					});
					thread.start();
				}
			});
			dialog = builder.create();
			break;
		}
		// English sign-out failure dialog.
		case 23: { 
			System.out.println("DIALOG_SIGNOUT_FAILED");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.try_later_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.singout_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English counterpart of dialog 7.
		case 24: {
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(this.getString(R.string.download_in_progress_eng));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			dialog = downloadProgress;
			break;
		}
		// English connection failure during sign-out.
		case 25: { 
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.check_conn_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.conn_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English connection failure during a password change.
		case 26: {
			System.out.println("DIALOG_CONNECTION_FAILED_publisher");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.check_conn_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.conn_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English service or parse failure during a password change.
		case 27: { 
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView message = new TextView(this);
			String conn_fail1 = this.getString(R.string.passwor_change_trylater_eng);
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.password_change_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English empty-field dialog; OK returns to the password dialog.
		case 28: { 
			System.out.println("DIALOG_MISSING_FIELDS");
			TextView message = new TextView(this);
			message.setText(this.getString(R.string.enter_all_fields_eng));
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.missing_fields_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// English mismatch dialog; OK returns to the password dialog.
		case 29: { 
			System.out.println("DIALOG_PW_MISMATCH");
			builder  
			.setTitle(this.getString(R.string.password_mismatch_eng))					
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// English too-short dialog; OK returns to the password dialog.
		case 30: { 
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder  
			.setTitle(this.getString(R.string.password_too_short_eng))					
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// English same-as-old dialog; OK returns to the password dialog.
		case 31: { 
			System.out.println("DIALOG_PW_SAME");
			builder  
			.setTitle(this.getString(R.string.password_choose_new_eng))					
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// English password-changed dialog.
		case 32: { 
			System.out.println("DIALOG_PW_SAME");
			builder  
			.setTitle(this.getString(R.string.password_change_success_eng))					
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English unexpected-reply dialog for a password change.
		case 33: { 
			System.out.println("DIALOG_PW_SAME");
			TextView message = new TextView(this);
			String conn_fail1 = this.getString(R.string.passwor_change_trylater_eng);
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.password_change_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// English old-password-rejected dialog; OK returns to the password dialog.
		case 34: { 
			System.out.println("DIALOG_PW_SAME");
			TextView message = new TextView(this);
			String conn_fail1 = this.getString(R.string.verify_old_pw_eng);
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(this.getString(R.string.password_change_fail_eng))
			.setView(message)
			.setNegativeButton(this.getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if(((iKitabApp)getApplication()).isArabicUi())
						showDialog(5);
					else
						showDialog(22);
				}
			});
			dialog = builder.create();
			break;
		}
		// Expired-sync dialog built from the English strings.
		case 35: { 
			System.out.println("DIALOG_SYNC_WS_EXPIRED");
			TextView message = new TextView(this);					
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.sync_error_expired_eng));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.sync_error_eng)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Confirms that a book suggestion was sent; shown only with the Arabic UI.
		case 36: { 
			TextView message = new TextView(this);					
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.sent_successfully));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.sent_successfully_title)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// Confirms that a contact message was sent; shown only with the Arabic UI.
		case 37: { 
			TextView message = new TextView(this);					
			String conn_fail1 = ArabicLetters.convert(this.getString(R.string.sent_mail_successfully));
			message.setText(conn_fail1);
			message.setGravity(Gravity.RIGHT);
			builder
			.setTitle(ArabicLetters.convert(this.getString(R.string.sent_successfully_title)))
			.setView(message)
			.setNegativeButton(ArabicLetters.convert(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// An unknown id still gets an empty AlertDialog rather than null.
		default:
			dialog = builder.create();
			break;
		}


		return dialog;

	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseResources(); 
		// shelfHeight is re-read from the scroll view's last child when the screen stops.
		shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
		System.out.println("realHeightOfShelf8 : "+shelfHeight);


		System.out.println("onStop");  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every progress dialog built in onCreate is dismissed when the activity is destroyed.
		dismissPopup();
		releaseResources();
		openProgress.dismiss();
		signOutProgress.dismiss();
		loadingProgress.dismiss();
		bookLoadingProgress.dismiss();
		System.out.println("onDestroy");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The bundle kept by onSaveInstanceState is dropped once the state has been restored.
		savedState = null;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a reference to the outgoing bundle after the framework has written the view state
		// into it.
		savedState = outState;
	} 
}
