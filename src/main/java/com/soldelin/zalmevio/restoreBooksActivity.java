/*
 * Shows the signed-in user's archived books as a grid of cover buttons, and lets the user move
 * each one back into the library; it also offers sign-out and password-change dialogs. onCreate
 * reads three per-user stores into memory: library books, archived books and cover pictures. It
 * then lays out one table row per three or four archived books, matching each book to its cover by
 * id. Tapping a button deletes the book from the archive store, inserts it into the library store
 * and moves it between the two in-memory lists. Menu dialogs run their network calls on worker
 * threads and post results back through libraryView to the UI thread, where follow-up dialog ids
 * depend on whether the app UI is Arabic.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.SignOut;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fields are filled once in onCreate and are then shared by the click listeners and dialog
 * callbacks created there and in onCreateDialog.
 */
public class restoreBooksActivity extends Activity {

	/**
	 * Books from the library store for userId, filled by loadLibraryBooks. A restore appends to
	 * this list, and bookAdapter wraps this same list, so notifyDataSetChanged reflects the
	 * append.
	 */
	private ArrayList<Book> libraryBooks = new ArrayList<Book>();
	/**
	 * Cover pictures in cursor order, index-aligned with picIdArray because loadCoverImages
	 * appends to both in the same step. A position found in picIdArray therefore selects the
	 * matching bytes here.
	 */
	private ArrayList<CoverImage> covers =new ArrayList<CoverImage>();
	private ArrayList<Book> bookList = new ArrayList<Book>();
	/**
	 * Archived books shown as buttons. A restore removes its entry, so later entries shift down,
	 * which is why the click handlers look books up by id rather than by grid position.
	 */
	private ArrayList<Book> archiveList = new ArrayList<Book>();
	private ProgressBar progressBar;

	/**
	 * Holds the Bundle last passed to onSaveInstanceState; onRestoreInstanceState sets it back to
	 * null.
	 */
	private Bundle savedState;
	/**
	 * Ids of the library books, appended in the same order as libraryBooks.
	 */
	private ArrayList<Integer> bids =new ArrayList<Integer>();
	private PopupWindow popupWindow;
	
	private Button settingsButton;
	private Button searchButton;
	private Button finishButton;
	private Context context;
	private Dialog settingsDialog;

	private View libraryView;
	private ProgressDialog signoutProgress;
	private ProgressDialog openProgress;
	private ProgressDialog loadingProgress;
	private Activity activity;

	private ProgressDialog downloadProgress;
	
	/**
	 * Set in onCreate from the application's getLastPosition value.
	 */
	private String deviceKey;

	private boolean firstRun=true;
	String userId;
	private int onserverCount;
	private boolean autoRestore=true;

	/**
	 * Book ids of the stored cover pictures, one per entry in covers at the same index.
	 */
	private ArrayList<Integer> picIdArray = new ArrayList<Integer>();

	/**
	 * Absolute path of the app's private files directory, set in onCreate and used by onCreate and
	 * onResume to locate BookUnZipDir.
	 */
	String filesDirPath;

	/**
	 * Filled by onCreate with shelf rows and separator rows, but only when the archive is not
	 * empty.
	 */
	public TableLayout bookTable;
	private ShelfAdapter bookAdapter;
	private BookCoverAdapter coverAdapter;
	
	/**
	 * Adapter over archiveList; the restore handlers notify it after a book leaves the list.
	 */
	private ArchiveBookAdapter archiveuAdapter;

	/**
	 * The null check lets onDestroy call this when no popup was ever created.
	 */
	private void dismissPopup(){
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}

	/**
	 * Restoring drops the saved Bundle reference, so savedState is non-null only between a save
	 * and the next restore.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		savedState = null;
	}

	private void clearState(){
	}		

	/**
	 * Keeps a reference to the outgoing Bundle after the framework has written its own state into
	 * it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedState = outState;
	}	

	/**
	 * Reads every library row for userId into Book objects, appending to libraryBooks and bids in
	 * cursor order. It must run before onCreate builds the adapters that wrap these lists. Both
	 * the cursor and the store are closed once all rows are read.
	 */
	private void loadLibraryBooks(){ 
		
		BooksDao bdb = new BooksDao(restoreBooksActivity.this,"");
		bdb.open();		
		Cursor c = bdb.findBooksByUser(userId);
		// moveToFirst puts the cursor on row 0. With zero rows the loop body never runs, so no
		// column is read from an empty cursor.
		c.moveToFirst();
		int bookCount = c.getCount();
		System.out.println("bookCount "+bookCount);

		//import books from database one by one
		for (int i=0; i<bookCount; i++){
			//get the book from the database
			Integer id = c.getInt(c.getColumnIndex("id"));
			String title = c.getString(c.getColumnIndex("title"));
			String author = c.getString(c.getColumnIndex("author"));
			String password = c.getString(c.getColumnIndex("password"));
			String file_name = c.getString(c.getColumnIndex("file_name"));
			String covers_image = c.getString(c.getColumnIndex("cover_image"));
			String oldDate = c.getString(c.getColumnIndex("date"));
			String url = c.getString(c.getColumnIndex("url"));
			Integer langInt = c.getInt(c.getColumnIndex("language"));
			Boolean language=false;
			// Language is stored as an integer: only 1 maps to true, and any other value such as 0
			// or 2 maps to false.
			if ( langInt==1){
				language = true;
			}
			String item_format = c.getString(c.getColumnIndex("item_format"));
			// Stored dates must be day/month/year with slashes. Any other form makes parse throw
			// ParseException, which is only printed, so the book is built with a null date.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = null;
			try {
				date = dateFormat.parse(oldDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Integer.parseInt throws NumberFormatException if a page, chapter or idautosub column
			// holds null or non-integer text, and that exception is not caught here.
			int lastPageAccessed = Integer.parseInt(c.getString(c.getColumnIndex("last_page_accessed")));
			int lastChapAccessed = Integer.parseInt(c.getString(c.getColumnIndex("last_chap_accessed")));
			int idautosub = Integer.parseInt(c.getString(c.getColumnIndex("idautosub")));
			String expiry = c.getString(c.getColumnIndex("expiry"));
			String desc = c.getString(c.getColumnIndex("desc"));

			// is_resume is stored as 1 or 0.
			Boolean isResume = c.getInt(c.getColumnIndex("is_resume"))==1;

			System.out.println("output "+"$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: "+ lastPageAccessed+" lastChapAccessed: "+ lastChapAccessed+" isresume: "+isResume);

			// formulate Book object using data from DB
			Book b = new Book(id, title, author, password, covers_image, date, language, item_format, url, userId, file_name, idautosub,expiry,desc);
			
			b.setLastPage(lastPageAccessed);
			b.setLastChap(lastChapAccessed);			
			if (isResume==true){
				b.markResumed();
			} else {
				b.clearResume();
			}
			// Overrides an is_resume of 0: any book whose page is not 1 and whose chapter is not 0
			// is marked resumed. Example: page 12, chapter 3 gives resumed even when is_resume is
			// 0; page 1, chapter 3 keeps what is_resume said.
			if (lastPageAccessed!=1&&lastChapAccessed!=0){
				b.markResumed();
			}
			
			//add the book to library
			libraryBooks.add(b);
			bids.add(id);
			c.moveToNext();
		}

		c.close();
		bdb.close();
	}
	
	/**
	 * Same row-to-Book conversion as loadLibraryBooks, but reads the archive store for userId into
	 * archiveList and passes an empty description. It must run before the grid is built, because
	 * the grid's row count and buttons come from archiveList.
	 */
	private void loadArchivedBooks(){ 
		
		ArchiveBooksDao adb = new ArchiveBooksDao(this);
		adb.open();		
		Cursor c = adb.queryByUser(userId);
		
		c.moveToFirst();
		int bookCount = c.getCount();
		System.out.println("bookCount "+bookCount);

		//import books from database one by one
		for (int i=0; i<bookCount; i++){
			//get the book from the database
				Integer id = c.getInt(c.getColumnIndex("id"));
				String title = c.getString(c.getColumnIndex("title"));
				String author = c.getString(c.getColumnIndex("author"));
				String password = c.getString(c.getColumnIndex("password"));
				String file_name = c.getString(c.getColumnIndex("file_name"));
				String covers_image = c.getString(c.getColumnIndex("cover_image"));
				String oldDate = c.getString(c.getColumnIndex("date"));
				String url = c.getString(c.getColumnIndex("url"));
				Integer langInt = c.getInt(c.getColumnIndex("language"));
				Boolean language=false;
				if ( langInt==1){
					language = true;
				}
				String item_format = c.getString(c.getColumnIndex("item_format"));
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date date = null;
				try {
					date = dateFormat.parse(oldDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				int lastPageAccessed = Integer.parseInt(c.getString(c.getColumnIndex("last_page_accessed")));
				int lastChapAccessed = Integer.parseInt(c.getString(c.getColumnIndex("last_chap_accessed")));
				int idautosub = Integer.parseInt(c.getString(c.getColumnIndex("idautosub")));
				String expiry = c.getString(c.getColumnIndex("expiry"));
				String desc = ""; // archiveBooks1 keeps no description

				Boolean isResume = c.getInt(c.getColumnIndex("is_resume"))==1;

			System.out.println("output "+"$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: "+ lastPageAccessed+" lastChapAccessed: "+ lastChapAccessed+" isresume: "+isResume);

			// formulate Book object using data from DB
				Book b = new Book(id, title, author, password, covers_image, date, language, item_format, url, userId, file_name, idautosub,expiry,desc);
				
				b.setLastPage(lastPageAccessed);
				b.setLastChap(lastChapAccessed);			
				if (isResume==true){
					b.markResumed();
				} else {
					b.clearResume();
				}
				// Same page and chapter override as in loadLibraryBooks.
				if (lastPageAccessed!=1&&lastChapAccessed!=0){
					b.markResumed();
				}
					
				//add the book to the archive list
				archiveList .add(b);
				c.moveToNext();
		}

		c.close();
		adb.close();
		
	}
	
	/**
	 * Reads every stored cover for userId, appending the bytes to covers and the id to picIdArray
	 * at the same index. The grid code in onCreate relies on that alignment to go from a found id
	 * position to its picture.
	 */
	private void loadCoverImages(){ 
		
		PicStore pdb = new PicStore(this);
		pdb.open();		
		Cursor c = pdb.queryByUser(userId);

		c.moveToFirst();
		int bookCount = c.getCount();
		System.out.println("bookCount "+bookCount);

		//import cover images from database one by one
		for (int i=0; i<bookCount; i++){
			//get the cover image from the database
			Integer id = c.getInt(c.getColumnIndex("id"));
			// This local userId shadows the field only inside the loop; the value read from the
			// row is what goes into the CoverImage.
			String userId = c.getString(c.getColumnIndex("user_id"));
			byte[] coverImage = c.getBlob(c.getColumnIndex("pic"));
			CoverImage cover = new CoverImage(id, userId, coverImage);
			covers.add(cover);
			picIdArray.add(id);
			c.moveToNext();
		}

		c.close();
		pdb.close();
	}
	
	/**
	 * Deletes a directory tree depth-first, removing children before their parent because
	 * File.delete fails on a non-empty directory. The return value reflects only the delete of
	 * file itself: failures on children are ignored, and a path that does not exist returns false
	 * from the final delete.
	 */
	public boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            
            // listFiles returns null when the path is not a directory or cannot be listed; the
            // method then returns true without deleting the path.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return file.delete();
    }

	/**
	 * Builds the whole screen in one pass on the UI thread. It resolves the user, prepares
	 * dialogs, removes leftover unzipped files, loads the three stores, builds the adapters, then
	 * lays out the archive grid. userId must be set before the loads, and the loads must finish
	 * before the grid, which reads archiveList, picIdArray and covers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//        sets layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// If there is no current user or getUserId throws, the exception is caught and printed, so
		// userId stays null and the loads below query with null.
		Account acc =  ((iKitabApp)getApplication()).getCurrentUser();
		try {
			userId = acc.getUserId();	
		} catch (Exception e) {
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		} 	        

		context = this;
		activity = this;
		
		 // The screen width in pixels picks the button size further down: under 1000 gives a
		 // 150x200 minimum, anything wider gives 270x350.
		 Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int width = size.x;
		    int height = size.y;

		// libraryView is also the view whose post method listeners and worker threads use to run
		// code on the UI thread.
		libraryView = findViewById(R.id.lib_lin);

		//open book progress dialog
		openProgress = new ProgressDialog(context);
		openProgress.setCancelable(false);
		openProgress.setMessage(ArabicLetters.shape(getString(R.string.open_in_progress)));
		//signout progress dialog
		signoutProgress= new ProgressDialog(context);
		signoutProgress.setCancelable(false);
		signoutProgress.setMessage(ArabicLetters.shape(getString(R.string.signout_in_progress)));		
		//loading progress dialog
		loadingProgress= new ProgressDialog(context);
		loadingProgress.setCancelable(false);
		loadingProgress.setMessage(ArabicLetters.shape(getString(R.string.loading_in_progress)));	

		//setting dialog
		settingsDialog = new Dialog(context);
		settingsDialog.setCancelable(false);
		settingsDialog.setContentView(R.layout.library_settings);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		deviceKey = ((iKitabApp)getApplication()).getLastPosition();

		filesDirPath = getFilesDir().getAbsolutePath();
		System.out.println("filesDir: "+ filesDirPath);
		
		//delete unzip directory
		String bookUnZipDirPath = filesDirPath + "/BookUnZipDir";
		File bookUnZipDir = new File(bookUnZipDirPath);  

		// Any BookUnZipDir left under the files directory is removed at start; onResume repeats
		// this each time the screen returns.
		if(bookUnZipDir.exists()) {
			deleteRecursively(bookUnZipDir);
		}
		
		// The new Button is replaced at once by the layout's button. Each of the three layout
		// buttons gets a listener and is then hidden with GONE.
		settingsButton = new Button(context);
		settingsButton =(Button)findViewById(R.id.button5);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				settingsDialog.show();
			}
		});
		settingsButton.setVisibility(View.GONE);
		
		searchButton = new Button(context);
		searchButton =(Button)findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				settingsDialog.show();
			}
		});
		searchButton.setVisibility(View.GONE);
		
		finishButton = new Button(context);
		finishButton =(Button)findViewById(R.id.button10);
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				activity.finish(); 
			}
		});
		finishButton.setVisibility(View.GONE);

		// These loads run synchronously, before any adapter or view is built from their lists.
		loadLibraryBooks();
		loadArchivedBooks();
		loadCoverImages();
		archiveuAdapter = new ArchiveBookAdapter(this, R.layout.main, archiveList);
		bookAdapter = new ShelfAdapter(this, R.layout.main, libraryBooks);
		coverAdapter = new BookCoverAdapter(this,R.layout.main,covers);
		Configuration config = getResources().getConfiguration();
		  // If the reflective read below fails, screenSize stays 1, which masks to
		  // SCREENLAYOUT_SIZE_SMALL, so the three-column branch is taken.
		  int screenSize = 1;
		  try {
		      screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
		  } catch (Exception ex) {
		   }
		  		  
		  // Masking keeps only the size bits of screenLayout. Small and normal screens take the
		  // three-column layout; large and xlarge take the four-column layout in the else branch.
		  int screenType = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
		 System.out.println("screenType: "+screenType);
		  if (screenType != Configuration.SCREENLAYOUT_SIZE_XLARGE && screenType != Configuration.SCREENLAYOUT_SIZE_LARGE){
			  // With no archived books, nothing is added to the table.
			  if (archiveList.size()!=0){
		  bookTable = (TableLayout) findViewById(R.id.table);
		  		    // The row count is the book count divided by three plus two, with a floor of
		  		    // eight. Example: 10 books give 10/3+2 = 5, raised to 8. 25 books give 8+2 =
		  		    // 10 rows, and the trailing rows hold no buttons.
		  		    int numRows = (archiveList.size()/3)+2;  
		  		    if(numRows < 8){
		  		    	numRows = 8;
		  		    }
		  		    for (int i = 0; i < numRows; i++) {
		  		        TableRow tableRow = new TableRow(this);
		  		        // Shelf rows get ids from 100 upward, one per loop pass; the separator
		  		        // rows added after them get no id.
		  		        tableRow.setId(100+i);
		  		        TableLayout.LayoutParams tabParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 2);
		  		        String path;
		  		        URL url = null;
		  		        // bmpImg is reset for every button, so a book with no stored cover shows a
		  		        // null bitmap.
		  		        Bitmap bmpImg = null;
		  		        int picStartOffset;
		  		        // Cell j of row i shows archive entry i*3+j; for example, row 2 cell 1 is
		  		        // entry 7. Cells past the end of archiveList add no button.
		  		        for (int j = 0; j < 3; j++) {
		  		        	// String concatenation prints i*3 followed by j as text, so row 2 cell
		  		        	// 1 logs 61, not 7.
		  		        	System.out.println("array index "+i*3+j);
		  		        	final Book curBook;
		  		        	
		  		        	if((archiveList.size() > ((i*3)+j))){
		  		        		Button bookButton = new Button(this);
		  		        		curBook = archiveList.get((i*3)+j);
		  		        		bmpImg = null;
		  		        		path=curBook.getCoverImage();
		  		        		// The button id is the book id, which the click handler uses to
		  		        		// find the book again.
		  		        		int buttonId = curBook.getId();
		  		        		try {
		  		        			
		  		        			// A malformed cover path only prints the exception; the cover
		  		        			// bitmap comes from the picture store below, not from this
		  		        			// URL.
		  		        			url = new URL(path);

		  		        		} catch (MalformedURLException e) {
		  		        			e.printStackTrace();
		  		        		}
		  		        		  

		  		        		System.out.println("________________________picIdArray: "+picIdArray.size());
		  		        		// Linear search for the book's id among the stored cover ids. When
		  		        		// nothing matches, the loop ends with picStartOffset equal to
		  		        		// picIdArray.size().
		  		        		for (picStartOffset = 0; picStartOffset < picIdArray.size(); picStartOffset++) {
		  		        			int picId = picIdArray.get(picStartOffset);
		  		        			System.out.println("picId: "+picId +" curBook.getId(): "+curBook.getId());

		  		        			if (picId == curBook.getId()) {
		  		        				System.out.println("found cover picture from database");
		  		        				break;
		  		        			}
		  		        		}

		  		        		// Without a stored cover, bmpImg stays null, so the button gets a
		  		        		// BitmapDrawable that holds no bitmap.
		  		        		if (picStartOffset == -1 || picStartOffset == picIdArray.size()) {
		  		        			System.out.print("picture not found");				
		  		        		} else {
		  		        			System.out.println("_________________________picArray: "+covers.size());

		  		        			byte[] coverImage;
									// This is the same index as in picIdArray, because both lists
									// are filled together.
									coverImage = covers.get(picStartOffset).getBytes();
		  		        			// decodeStream returns null for bytes it cannot decode, which
		  		        			// gives the same empty background as a missing cover.
		  		        			bmpImg = BitmapFactory.decodeStream(new ByteArrayInputStream(coverImage));

		  		        		}
								// The tag is stored, but the click handler finds the book through
								// the view id.
								bookButton.setTag((i*4)+j);
								bookButton.setId(buttonId);
								System.out.println("picturebookid: "+buttonId);
		  		        		BitmapDrawable draw = new BitmapDrawable(bmpImg);
									if(width<1000){
										bookButton.setMinimumHeight(200); 
										bookButton.setMinimumWidth(150);
									}else{
		  		        			bookButton.setMinimumHeight(350); 
									bookButton.setMinimumWidth(270);
									}

		  		        	// Restores a book. It finds the archive entry whose id matches the
		  		        	// tapped button, deletes it from the archive store and inserts it into
		  		        	// the library store. It then moves the book from archiveList to
		  		        	// libraryBooks and posts adapter refreshes to the UI thread.
		  		        	bookButton.setOnClickListener(new View.OnClickListener() 
		  		        	{
		  		        		@Override
		  		        		public void onClick(View v) {
									int objectId = v.getId();
									System.out.println("currentId: "+objectId);
									// Only non-negative ids are looked up; the buttons carry book
									// ids from the store.
									if(objectId>=0){
		  		        				
										int size = archiveList.size();

										// Searches by id, not by grid position, because earlier
										// restores have already shifted later entries in
										// archiveList.
										for (int i=0; i<size; i++){
		  		        					Book tempBook = archiveList.get(i);
		  		        					if (tempBook.getId()==objectId){
												// move the book from the archive back to the library
												ArchiveBooksDao abdb = new ArchiveBooksDao(restoreBooksActivity.this);
												abdb.open();
												abdb.deleteBook(tempBook.getId(), userId);
												System.out.println("insertbook");

												
												libraryView.post(new Runnable() {
													public void run() {
														archiveuAdapter.notifyDataSetChanged();
													}
												});
												abdb.close();
								
												BooksDao bdb = new BooksDao(restoreBooksActivity.this,"");
												bdb.open();
												// The library insert uses the same Book object that
												// was read from the archive row, so all its fields,
												// including resume state, carry over.
												bdb.insertBook(tempBook);
												System.out.println("deletebook");

												// Removes the same book from the in-memory archive
												// by id. The outer loop breaks right after, so the
												// shortened list is not walked again.
												for (int j=0; j<archiveList.size(); j++){
													if (archiveList.get(j).getId()==tempBook.getId()){
														archiveList.remove(j);
														break;
													}
												}
												libraryBooks.add(tempBook);
												libraryView.post(new Runnable() {
													public void run() {
														bookAdapter.notifyDataSetChanged();
													}
												});
												bdb.close();	
												
		  		        						break;
		  		        					}
		  		        				}
										
		  		        				// Alpha 0 hides the button but keeps its cell and its
		  		        				// listener. A second tap finds no matching book in
		  		        				// archiveList and only sets alpha again.
		  		        				v.setAlpha(0);
									}
		  		        		}
		  		        	} 
		  		        	);

		  		        		
		  		        		bookButton.setBackground(draw);
									bookButton.setText("add");

		  		        		TableRow.LayoutParams params = new TableRow.LayoutParams();
		  		        		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		  		        		bookButton.setLayoutParams(params);

		  		        		tableRow.addView(bookButton);

		  		        	}
		  		        	// The shelf background is set on the row after each cell pass,
		  		        	// including passes that add no button.
		  		        	tableRow.setBackgroundResource(R.drawable.test4);

		  		        }
		  		        // Each shelf row gets a 25-pixel bottom margin and is followed by a
		  		        // separator row with no margin, so the table holds two rows per loop pass.
		  		        tabParams.setMargins(0, 0, 0, 25);
		  		        tableRow.setLayoutParams(tabParams);
		  		        bookTable.addView(tableRow, tabParams);

		  		        TableRow tableRow1 = new TableRow(this);
		  		        tableRow1.setBackgroundResource(R.drawable.test1);
		  		        // Fresh LayoutParams copy width, height and weight, so the separator's
		  		        // zero margin does not alter the params already handed to addView for the
		  		        // shelf row.
		  		        tabParams = new TableLayout.LayoutParams(tabParams.width, tabParams.height, tabParams.weight);
		  		        tabParams.setMargins(0, 0, 0, 0);
		  		        tableRow1.setLayoutParams(tabParams);
		  		        bookTable.addView(tableRow1, tabParams);


		  		    }
		  		    // Stretching all columns spreads the cells across the full table width.
		  		    bookTable.setStretchAllColumns(true);
			  }
		  } else {
			  // Same grid for large and xlarge screens, with four books per row. Example: 10 books
			  // give 10/4+2 = 4 rows, raised to the floor of 8.
			  if (archiveList.size()!=0){
		  bookTable = (TableLayout) findViewById(R.id.table);
		  		    int numRows = (archiveList.size()/4)+2;  
		  		    if(numRows < 8){
		  		    	numRows = 8;
		  		    }
		  		    for (int i = 0; i < numRows; i++) {
		  		        TableRow tableRow = new TableRow(this);
		  		        tableRow.setId(100+i);
		  		        TableLayout.LayoutParams tabParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 2);
		  		        String path;
		  		        URL url = null;
		  		        Bitmap bmpImg = null;
		  		        int picStartOffset;
		  		        for (int j = 0; j < 4; j++) {
		  		        	// As in the three-column grid, this logs i*4 followed by j as text
		  		        	// rather than their sum.
		  		        	System.out.println("array index "+i*4+j);
		  		        	final Book curBook;
		  		        	
		  		        	if((archiveList.size() > ((i*4)+j))){
		  		        		Button bookButton = new Button(this);
		  		        		curBook = archiveList.get((i*4)+j);
		  		        		bmpImg = null;
		  		        		path=curBook.getCoverImage();
		  		        		try {
		  		        			
		  		        			url = new URL(path);

		  		        		} catch (MalformedURLException e) {
		  		        			e.printStackTrace();
		  		        		}
		  		        		  

		  		        		System.out.println("________________________picIdArray: "+picIdArray.size());
		  		        		// the button id is the book id, whether or not a cover picture is stored
		  		        		int buttonId = curBook.getId();
		  		        		for (picStartOffset = 0; picStartOffset < picIdArray.size(); picStartOffset++) {
		  		        			int picId = picIdArray.get(picStartOffset);
		  		        			System.out.println("picId: "+picId +" curBook.getId(): "+curBook.getId());

		  		        			if (picId == curBook.getId()) {
		  		        				System.out.println("found cover picture from database");
		  		        				// picId equals the book id at this point, so buttonId
		  		        				// keeps the same value.
		  		        				buttonId = picId;
		  		        				break;
		  		        			}
		  		        		}

		  		        		if (picStartOffset == -1 || picStartOffset == picIdArray.size()) {
		  		        			System.out.print("picture not found");				
		  		        		} else {
		  		        			System.out.println("_________________________picArray: "+covers.size());

		  		        			byte[] coverImage;
									coverImage = covers.get(picStartOffset).getBytes();
		  		        			bmpImg = BitmapFactory.decodeStream(new ByteArrayInputStream(coverImage));

		  		        		}
		  		        		
		  		        		// The tag here matches this grid's entry index i*4+j.
		  		        		bookButton.setTag((i*4)+j);
		  		        		bookButton.setId(buttonId);
		  		        		
		  		        		BitmapDrawable draw = new BitmapDrawable(bmpImg);
									if(width<1000){
										bookButton.setMinimumHeight(200); 
										bookButton.setMinimumWidth(150);
									}else{
		  		        			bookButton.setMinimumHeight(350); 
									bookButton.setMinimumWidth(270);
									}

		  		        	// Four-column restore handler. It does the same store and list moves
		  		        	// as the three-column one, but hides the tapped button with GONE, so
		  		        	// the button no longer takes space in its row.
		  		        	bookButton.setOnClickListener(new View.OnClickListener() 
		  		        	{
		  		        		@Override
		  		        		public void onClick(View v) {
		  		        			// The cast holds because this listener is attached only to the
		  		        			// Button created above.
		  		        			Button b = (Button) v;
									int objectId = b.getId();
									System.out.println("currentId: "+objectId);
		  		        			int size = archiveList.size();

		  		        			for (int i=0; i<size; i++){
		  		        				Book tempBook = archiveList.get(i);
		  		        				if (tempBook.getId()==objectId){
		  		        					ArchiveBooksDao abdb = new ArchiveBooksDao(restoreBooksActivity.this);
											abdb.open();
											abdb.deleteBook(objectId, userId);
											System.out.println("deletebook from archive");
											// back into the library, as the three-column handler restores it
											BooksDao bdb = new BooksDao(restoreBooksActivity.this,"");
											bdb.open();
											bdb.insertBook(tempBook);
											bdb.close();
											libraryBooks.add(tempBook);
											libraryView.post(new Runnable() {
												public void run() {
													bookAdapter.notifyDataSetChanged();
												}
											});
											
											for (int j=0; j<archiveList.size(); j++){
												if (archiveList.get(j).getId()==tempBook.getId()){
													archiveList.remove(j);
			  		        						break;
												}
											}
											libraryView.post(new Runnable() {
												public void run() {
													archiveuAdapter.notifyDataSetChanged();
												}
											});
	  		        						
	  		        						abdb.close();
	  		        						break;
	  		        					}
	  		        				}
	  		        				// This runs whether or not a matching book was found, so the
	  		        				// tapped button is always hidden.
	  		        				b.setVisibility(View.GONE);
	  		        			}
	  		        		} 
	  		        	);

		  		        		bookButton.setBackground(draw);
			  		        		bookButton.setText("استرجاع");

		  		        		TableRow.LayoutParams params = new TableRow.LayoutParams();
		  		        		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		  		        		bookButton.setLayoutParams(params);

		  		        		tableRow.addView(bookButton);

		  		        	}
		  		        	tableRow.setBackgroundResource(R.drawable.test4);

		  		        }

		  		        /* Add row to TableLayout. */
		  		        tabParams.setMargins(0, 0, 0, 25);

		  		        tableRow.setLayoutParams(tabParams);
		  		        bookTable.addView(tableRow, tabParams);

		  		        TableRow tableRow1 = new TableRow(this);
		  		        tableRow1.setBackgroundResource(R.drawable.test1);
		  		        tabParams = new TableLayout.LayoutParams(tabParams.width, tabParams.height, tabParams.weight);
		  		        tabParams.setMargins(0, 0, 0, 0);
		  		        tableRow1.setLayoutParams(tabParams);
		  		        bookTable.addView(tableRow1, tabParams);


		  		    }
		  		    bookTable.setStretchAllColumns(true);
			  }
		  }
		// The spinner is hidden only after the loads and grid building above have finished.
		progressBar.setVisibility(View.GONE);

		System.out.println("array of books "+libraryBooks.size());
	}

	/**
	 * Builds the dialog for a showDialog id. Ids 4 through 17 use shaped Arabic text, and ids 21
	 * through 34 are their English counterparts, 17 apart (5 and 22 for the password form, 6 and
	 * 23 for sign-out failure). Ids 1, 2, 18, 19, 20 and 35 are sync messages. Android creates
	 * each id once and reuses it, so onPrepareDialog has to refresh content that must change
	 * between showings.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// One builder per call; each case sets its own title, view and buttons before create.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog alertDialog;

		TextView dialogTV;
		String email; 

		switch (id) { 


		// Sync connection-failure message; its OK button only closes the dialog.
		case 1:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.conn_sync_fail)));

			dialogTV.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));

			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 18:
			System.out.println("DIALOG_SYNC_WS_EXPIRED");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.sync_error_expired)));

			dialogTV.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.sync_error)));

			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 2:
			System.out.println("DIALOG_SYNC_WS_ERROR");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.sync_error_trylater)));

			dialogTV.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.sync_error)));

			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		// Arabic sign-out confirmation showing the current user's email; the positive button sends
		// the sign-out request.
		case 4:   
			dialogTV = new TextView(this);
			// getCurrentUser must return a user here, or getEmail throws a NullPointerException
			// while the dialog is being built.
			email = ((iKitabApp)getApplication()).getCurrentUser().getEmail();
			dialogTV.setText(ArabicLetters.shape(getString(R.string.signed_in_as))+"\n"+email);

			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.signout)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			builder.setPositiveButton(ArabicLetters.shape(getString(R.string.signout)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					// The device id passed to SignOut comes from the application's getLastLocation
					// value.
					String deviceId = ((iKitabApp)getApplication()).getLastLocation();
					final SignOut signout = new SignOut(userId, deviceId);
					// The progress dialog is shown before the thread starts and is hidden inside
					// every posted outcome below.
					signoutProgress.show();

					// The request runs off the UI thread. Each outcome is posted to libraryView,
					// so hiding dialogs, showDialog and finish all run on the UI thread.
					new Thread (new Runnable() {
						public void run() {
							try {

								signout.signOut();
								String responseMessage = signout.getResponse();
								System.out.println("responseMessage sign out: "+responseMessage);
								// The reply is compared without regard to case against string
								// resources. Both the success reply and the no-device reply end
								// the session.
								if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){

									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											// finish, clearUser and the start of the iKitab
											// activity run in one posted Runnable, so the next
											// screen starts with no current user.
											activity.finish(); 
											((iKitabApp)getApplication()).clearUser();

											Intent intent = new Intent(activity, iKitab.class);
											startActivityForResult(intent, 0);
										}
									});
								} else if (responseMessage.equalsIgnoreCase(getString(R.string.no_device))) {
									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											activity.finish(); 
											((iKitabApp)getApplication()).clearUser();

											Intent intent = new Intent(activity, iKitab.class);
											startActivityForResult(intent, 0);
										}
									});

								} else {
									// Any other reply shows the sign-out failure dialog for the
									// current UI language.
									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											if(((iKitabApp) getApplication()).isArabicUi()){
												showDialog(6);
											} else {
												showDialog(23);
											}
										}
									});								
								} 

							} catch (UnknownHostException e) {
								// A failed host lookup shows connection-failure dialog 8 or 25, as
								// general I/O errors do further down.
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(8);
										} else {
											showDialog(25);
										}
									}
								});								
							} catch (org.ksoap2.SoapFault e) {
								// SOAP faults, and malformed XML replies in the next clause, are
								// treated like a failure reply.
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(6);
										} else {
											showDialog(23);
										}
									}
								});						
							} catch (org.xmlpull.v1.XmlPullParserException e) {
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(6);
										} else {
											showDialog(23);
										}
									}
								});							
							} catch (IOException e) {
								// Reached for I/O failures other than host lookup;
								// UnknownHostException is a subclass of IOException, so its more
								// specific clause above has to come first.
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(8);
										} else {
											showDialog(25);
										}
									}
								});						
							}
						}
					}).start();
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		// Arabic change-password form; the submit button validates the entries before any request
		// is sent.
		case 5:

			// Inflated once per dialog id. Because the dialog is reused, onPrepareDialog empties
			// these fields for id 5 before each showing.
			View layout = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			final EditText oldPwEdit = (EditText) layout.findViewById(R.id.oldpw_ET);
			oldPwEdit.setHint(ArabicLetters.shape(getString(R.string.old_pw)));
			final EditText newPwEdit = (EditText) layout.findViewById(R.id.newpw_ET);
			newPwEdit.setHint(ArabicLetters.shape(getString(R.string.new_pw)));
			final EditText newPwEdit2 = (EditText) layout.findViewById(R.id.newpw_ET2);
			newPwEdit2.setHint(ArabicLetters.shape(getString(R.string.new_pw2)));
			
			builder.setTitle(ArabicLetters.shape(getString(R.string.change_pw)));
			builder.setView(layout);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.setNeutralButton(ArabicLetters.shape(getString(R.string.submit)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					final String email = ((iKitabApp)getApplication()).getCurrentUser().getEmail();

					final String oldPassword = oldPwEdit.getText().toString();
					final String newPassword = newPwEdit.getText().toString();
					final String newPassword2 = newPwEdit2.getText().toString();
					
					// Checks run in order and stop at the first failure: a blank field, then the
					// two new entries differ, then new equals old, then new is shorter than 6
					// characters. Example: old abc123 and new abc12 typed twice passes the first
					// three checks and fails on length, showing 13 or 30.
					if(oldPassword.equalsIgnoreCase("")||newPassword.equalsIgnoreCase("")||newPassword2.equalsIgnoreCase("")){
						if(((iKitabApp) getApplication()).isArabicUi()){
							showDialog(11);
						} else {
							showDialog(28);
						}
					} else {
						// These comparisons are case-sensitive, so Secret1 and secret1 count as
						// different.
						if (!newPassword.equals(newPassword2)){
							if(((iKitabApp) getApplication()).isArabicUi()){
								showDialog(12);
							} else {
								showDialog(29);
							}
						} else if (newPassword.equals(oldPassword)) {
							if(((iKitabApp) getApplication()).isArabicUi()){
								showDialog(14);
							} else {
								showDialog(31);
							}
						} else if (newPassword.length()<6) {
							if(((iKitabApp) getApplication()).isArabicUi()){
								showDialog(13);
							} else {
								showDialog(30);
							}
						} else {

							// Only reached when all checks pass; the signed-in user's email
							// identifies the account.
							final PasswordChanger pc = new PasswordChanger(email, oldPassword, newPassword);

							// The change request runs on a worker thread and posts exactly one
							// result dialog: success, wrong old password, or general failure.
							new Thread (new Runnable() {
								public void run() {
									try {
										pc.changePassword();
										String responseMessage = pc.getResponse();
										if(responseMessage.equalsIgnoreCase(getString(R.string.change_pw_success))){
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(15);
													} else {
														showDialog(32);
													}
												}
											});
										} else if (responseMessage.equalsIgnoreCase(getString(R.string.invalid_pw))) { 
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(17);
													} else {
														showDialog(34);
													}
												}
											});
										} else {
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(16);
													} else {
														showDialog(33);
													}
												}
											});											
										}
									} catch (UnknownHostException e) {
										// Host lookup and other I/O failures show connection
										// dialog 9 or 26, while SOAP faults and XML parse errors
										// show 10 or 27.
										libraryView.post(new Runnable() 
										{
											public void run() {
												if(((iKitabApp) getApplication()).isArabicUi()){
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});										
									} catch (org.ksoap2.SoapFault e) {
										libraryView.post(new Runnable() 
										{
											public void run() {
												if(((iKitabApp) getApplication()).isArabicUi()){
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});										
									} catch (org.xmlpull.v1.XmlPullParserException e) {
										libraryView.post(new Runnable() 
										{
											public void run() {
												if(((iKitabApp) getApplication()).isArabicUi()){
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});										
									} catch (IOException e) {
										libraryView.post(new Runnable() 
										{
											public void run() {
												if(((iKitabApp) getApplication()).isArabicUi()){
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});										
									}
								}
							}).start();
						}
					}	
				}
			});   

			alertDialog = builder.create();
			return alertDialog;

		// English change-password form; the hints and title are set here and again inside the
		// English branch below.
		case 22:

			View layout2 = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			final EditText oldPwEdit2 = (EditText) layout2.findViewById(R.id.oldpw_ET);
			final EditText newPwEdit3 = (EditText) layout2.findViewById(R.id.newpw_ET);
			final EditText newPwEdit4 = (EditText) layout2.findViewById(R.id.newpw_ET2);

			oldPwEdit2.setHint(getString(R.string.old_pw_eng));
			newPwEdit3.setHint(getString(R.string.new_pw_eng));
			newPwEdit4.setHint(getString(R.string.new_pw2_eng));
			builder.setTitle(getString(R.string.change_pw_eng));
			oldPwEdit2.setGravity(Gravity.LEFT);
			newPwEdit3.setGravity(Gravity.LEFT);
			newPwEdit4.setGravity(Gravity.LEFT);
			builder.setView(layout2);
			
			
			System.out.println(" language is "+ ((iKitabApp) getApplication()).isArabicUi());
			// Only the English UI builds and returns a dialog from here. With the Arabic UI, the
			// builder already holds this layout and title when control reaches the next case.
			if(((iKitabApp) getApplication()).isArabicUi()==false){

			
				oldPwEdit2.setHint(getString(R.string.old_pw_eng));
				newPwEdit3.setHint(getString(R.string.new_pw_eng));
				newPwEdit4.setHint(getString(R.string.new_pw2_eng));
				builder.setTitle(getString(R.string.change_pw_eng));
				builder.setView(layout2);

				builder.setNegativeButton(getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				builder.setNeutralButton(getString(R.string.submit_eng), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						final String email = ((iKitabApp)getApplication()).getCurrentUser().getEmail();

						final String oldPassword = oldPwEdit2.getText().toString();
						final String newPassword = newPwEdit3.getText().toString();
						final String newPassword2 = newPwEdit4.getText().toString();
						// Same validation order and result ids as the Arabic form, with each
						// follow-up id chosen by the current UI language.
						if(oldPassword.equalsIgnoreCase("")||newPassword.equalsIgnoreCase("")||newPassword2.equalsIgnoreCase("")){
							if(((iKitabApp) getApplication()).isArabicUi()){
								showDialog(11);
							} else {
								showDialog(28);
							}
						} else {
							if (!newPassword.equals(newPassword2)){
								if(((iKitabApp) getApplication()).isArabicUi()){
									showDialog(12);
								} else {
									showDialog(29);
								}
							} else if (newPassword.equals(oldPassword)) {
								if(((iKitabApp) getApplication()).isArabicUi()){
									showDialog(14);
								} else {
									showDialog(31);
								}
							} else if (newPassword.length()<6) {
								if(((iKitabApp) getApplication()).isArabicUi()){
									showDialog(13);
								} else {
									showDialog(30);
								}
							} else {

								final PasswordChanger pc = new PasswordChanger(email, oldPassword, newPassword);

								new Thread (new Runnable() {
									public void run() {
										try {
											pc.changePassword();
											String responseMessage = pc.getResponse();
											if(responseMessage.equalsIgnoreCase(getString(R.string.change_pw_success))){
												libraryView.post(new Runnable() 
												{
													public void run() {
														if(((iKitabApp) getApplication()).isArabicUi()){
															showDialog(15);
														} else {
															showDialog(32);
														}
													}
												});
											} else if (responseMessage.equalsIgnoreCase(getString(R.string.invalid_pw))) { 
												libraryView.post(new Runnable() 
												{
													public void run() {
														if(((iKitabApp) getApplication()).isArabicUi()){
															showDialog(17);
														} else {
															showDialog(34);
														}
													}
												});
											} else {
												libraryView.post(new Runnable() 
												{
													public void run() {
														if(((iKitabApp) getApplication()).isArabicUi()){
															showDialog(16);
														} else {
															showDialog(33);
														}
													}
												});											
											}
										} catch (UnknownHostException e) {
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(9);
													} else {
														showDialog(26);
													}
												}
											});										
										} catch (org.ksoap2.SoapFault e) {
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(10);
													} else {
														showDialog(27);
													}
												}
											});										
										} catch (org.xmlpull.v1.XmlPullParserException e) {
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(10);
													} else {
														showDialog(27);
													}
												}
											});										
										} catch (IOException e) {
											libraryView.post(new Runnable() 
											{
												public void run() {
													if(((iKitabApp) getApplication()).isArabicUi()){
														showDialog(9);
													} else {
														showDialog(26);
													}
												}
											});										
										}
									}
								}).start();
							}
						}	
					}
				});   
				alertDialog = builder.create();
				return alertDialog;
			} 
			// with the Arabic UI this case continues into the sign-out failure dialog

		case 6:
			// Sign-out failure dialog, with its language chosen when the dialog is first created.
			// Since managed dialogs are cached by id, a later language change does not rebuild it.
			// When reached from case 22, the title and view set there are replaced here.
			System.out.println("DIALOG_SIGNOUT_FAILED");

			dialogTV = new TextView(this);	
			if(!((iKitabApp) getApplication()).isArabicUi()){
				dialogTV.setText(getString(R.string.try_later_eng));
				dialogTV.setGravity(Gravity.LEFT);
				builder.setTitle(getString(R.string.singout_fail_eng));
				builder.setView(dialogTV);
				builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});
			} else {
				dialogTV.setText(ArabicLetters.shape(getString(R.string.try_later)));
				dialogTV.setGravity(Gravity.RIGHT);
				builder.setTitle(ArabicLetters.shape(getString(R.string.singout_fail)));
				builder.setView(dialogTV);
				builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});
			}

			alertDialog = builder.create();
			return alertDialog;

		// Horizontal, non-cancelable download progress dialog, also kept in the downloadProgress
		// field.
		case 7:
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(ArabicLetters.shape(getString(R.string.download_in_progress)));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			return downloadProgress; 

		case 8:
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 9:
			System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");

			dialogTV = new TextView(this);
			dialogTV.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 10:
			System.out.println("DIALOG_SYNC_WS_ERROR");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;			

		case 11:
			// OK on this dialog and the other validation-error dialogs (12, 13, 14, 17 and their
			// English ids) reopens the change-password form in the current UI language.
			System.out.println("DIALOG_MISSING_FIELDS");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.enter_all_fields)));
			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.missing_fields)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Reopening reuses the cached form; onPrepareDialog empties its fields only
					// for id 5.
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 12:
			System.out.println("DIALOG_PW_MISMATCH");

			builder.setTitle(ArabicLetters.shape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;   

		case 13:
			System.out.println("DIALOG_PW_TOO_SHORT");

			builder.setTitle(ArabicLetters.shape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 14:
			System.out.println("DIALOG_PW_SAME");

			builder.setTitle(ArabicLetters.shape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;   
		case 15:
			System.out.println("DIALOG_PW_SAME");

			// The success and general-failure dialogs only close. Only the wrong-old-password
			// dialog, 17, sends the user back to the form.
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;  
		case 16:
			System.out.println("DIALOG_PW_SAME");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			dialogTV.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;  	
		case 17:
			System.out.println("DIALOG_PW_SAME");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.verify_old_pw)));
			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog; 
		case 20:
			System.out.println("DIALOG_SYNC_WS_ERROR");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.sync_error_trylater_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.sync_error_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;
		case 19:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.conn_sync_fail_eng));

			dialogTV.setGravity(Gravity.LEFT);

			builder.setTitle(getString(R.string.conn_fail_eng));

			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;
		case 35:
			System.out.println("DIALOG_SYNC_WS_EXPIRED");

			dialogTV = new TextView(this);		
			dialogTV.setText(ArabicLetters.shape(getString(R.string.sync_error_expired_eng)));

			dialogTV.setGravity(Gravity.LEFT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.sync_error_eng)));

			builder.setView(dialogTV);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;
		case 23:
			System.out.println("DIALOG_SIGNOUT_FAILED");

			dialogTV = new TextView(this);	

			dialogTV.setText(getString(R.string.try_later_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();

			return alertDialog;

		// English sign-out confirmation. The request and outcome handling match case 4, with
		// follow-up ids chosen by UI language.
		case 21:   
			dialogTV = new TextView(this);
			email = ((iKitabApp)getApplication()).getCurrentUser().getEmail();
			dialogTV.setText(getString(R.string.signed_in_as_eng)+"\n"+email);

			dialogTV.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.signout_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			builder.setPositiveButton(getString(R.string.signout_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					String deviceId = ((iKitabApp)getApplication()).getLastLocation();
					final SignOut signout = new SignOut(userId, deviceId);
					signoutProgress.show();

					new Thread (new Runnable() {
						public void run() {
							try {

								signout.signOut();
								String responseMessage = signout.getResponse();
								System.out.println("responseMessage sign out: "+responseMessage);
								if(responseMessage.equalsIgnoreCase(getString(R.string.signout_success))){

									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											activity.finish(); 
											((iKitabApp)getApplication()).clearUser();

											Intent intent = new Intent(activity, iKitab.class);
											startActivityForResult(intent, 0);
										}
									});
								} else if (responseMessage.equalsIgnoreCase(getString(R.string.no_device))) {
									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											activity.finish(); 
											((iKitabApp)getApplication()).clearUser();

											Intent intent = new Intent(activity, iKitab.class);
											startActivityForResult(intent, 0);
										}
									});

								} else {
									libraryView.post(new Runnable() 
									{
										public void run() {
											signoutProgress.hide();
											if(((iKitabApp) getApplication()).isArabicUi()){
												showDialog(6);
											} else {
												showDialog(23);
											}
										}
									});								
								} 

							} catch (UnknownHostException e) {
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(8);
										} else {
											showDialog(25);
										}
									}
								});								
							} catch (org.ksoap2.SoapFault e) {
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(6);
										} else {
											showDialog(23);
										}
									}
								});						
							} catch (org.xmlpull.v1.XmlPullParserException e) {
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(6);
										} else {
											showDialog(23);
										}
									}
								});							
							} catch (IOException e) {
								libraryView.post(new Runnable() 
								{
									public void run() {
										signoutProgress.hide();
										if(((iKitabApp) getApplication()).isArabicUi()){
											showDialog(8);
										} else {
											showDialog(25);
										}
									}
								});						
							}
						}
					}).start();
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		// English version of the horizontal download progress dialog, stored in the same
		// downloadProgress field.
		case 24:
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(getString(R.string.download_in_progress_eng));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			return downloadProgress;

		case 25:
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.check_conn_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 26:
			System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");

			dialogTV = new TextView(this);
			dialogTV.setText(getString(R.string.check_conn_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 27:
			System.out.println("DIALOG_SYNC_WS_ERROR");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.passwor_change_trylater_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;			

		case 28:
			System.out.println("DIALOG_MISSING_FIELDS");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.enter_all_fields_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.missing_fields_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 29:
			System.out.println("DIALOG_PW_MISMATCH");

			builder.setTitle(getString(R.string.password_mismatch_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;   

		case 30:
			System.out.println("DIALOG_PW_TOO_SHORT");

			builder.setTitle(getString(R.string.password_too_short_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 31:
			System.out.println("DIALOG_PW_SAME");

			builder.setTitle(getString(R.string.password_choose_new_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog;   
		case 32:
			System.out.println("DIALOG_PW_SAME");

			builder.setTitle(getString(R.string.password_change_success_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;  
		case 33:
			System.out.println("DIALOG_PW_SAME");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.passwor_change_trylater_eng));
			dialogTV.setGravity(Gravity.LEFT);

			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog = builder.create();
			return alertDialog;  	
		case 34:
			System.out.println("DIALOG_PW_SAME");

			dialogTV = new TextView(this);		
			dialogTV.setText(getString(R.string.verify_old_pw_eng));
			dialogTV.setGravity(Gravity.LEFT);
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(dialogTV);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(((iKitabApp) getApplication()).isArabicUi()){
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			alertDialog = builder.create();
			return alertDialog; 

		// Unknown ids get an empty AlertDialog rather than null.
		default: 
			alertDialog = builder.create();
			return alertDialog;
		}    
	}

	/**
	 * Adds the account item (id 1) and the change-password item (id 2), both labelled with shaped
	 * Arabic strings whatever the UI language.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Create and add new menu items.
		menu.add(0, 1, 0, ArabicLetters.shape(getString(R.string.account)));
		menu.add(0, 2, 1, ArabicLetters.shape(getString(R.string.change_pw)));

		return result;
	}

	/**
	 * Dismisses the three progress dialogs created in onCreate so they do not stay attached to a
	 * destroyed window. It relies on onCreate having set those fields.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopup();
		clearState();
		openProgress.dismiss();
		signoutProgress.dismiss();
		loadingProgress.dismiss();
		System.out.println("onDestroy");

	}

	/**
	 * Item 1 opens sign-out confirmation 4 and item 2 opens change-password form 5, both Arabic-UI
	 * ids. The superclass result is returned in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case 1:
			showDialog(4);
			result = super.onOptionsItemSelected(item);
			break;

		case 2:
			showDialog(5);
			result = super.onOptionsItemSelected(item);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Hides rather than dismisses the open-book progress dialog; the dismiss happens in onDestroy.
	 */
	@Override
	protected void onPause() {
		System.out.println("onResume executed");

		System.out.println("onPause");

		super.onPause();
		clearState();
		openProgress.hide();
		
			System.out.println("onPause executed ");
		System.out.println("onPause");
	}

	/**
	 * Runs before every showing of a managed dialog. For id 5 it empties the three password fields
	 * so entries from the last attempt do not reappear; other ids are left as they are.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		if (id==5){
			// findViewById on the dialog finds the fields inflated from the change_password layout
			// that onCreateDialog set as the dialog's view.
			final EditText oldPwEdit = (EditText) dialog.findViewById(R.id.oldpw_ET);
			oldPwEdit.setText("");
			final EditText newPwEdit = (EditText) dialog.findViewById(R.id.newpw_ET);
			newPwEdit.setText("");
			final EditText newPwEdit2 = (EditText) dialog.findViewById(R.id.newpw_ET2);
			newPwEdit2.setText("");

		} 
	}
	@Override
	protected void onResume() {
		System.out.println("onResume");

		// The app's contents, search and bookmark selection flags are reset whenever this screen comes
		// back to the front.
		super.onResume();
		
		((iKitabApp) getApplication()).setTocSelection(false);
		((iKitabApp) getApplication()).setSearchSelection(false);
		((iKitabApp) getApplication()).setBookmarkSelection(false);
		
		//delete unzip directory
		String bookUnZipDirPath = filesDirPath + "/BookUnZipDir";
		// Removes unzipped book files each time the screen returns, as onCreate does at start.
		// filesDirPath was set in onCreate, which runs before the first onResume.
		File bookUnZipDir = new File(bookUnZipDirPath);  

		if(bookUnZipDir.exists()) {
			deleteRecursively(bookUnZipDir);
		}

		System.out.println("onResume executed");
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearState();
		System.out.println("onStop");
	}


}
