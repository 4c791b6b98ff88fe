/*
 * Shows the signed-in user's book shelf and keeps it in step with a server. Rows for the user are
 * read from a local database into an in-memory list that a ShelfAdapter wraps. A background sync
 * then asks the server whether syncing is allowed and fetches the book list. For each listed book
 * it creates a folder, downloads the cover and inserts any unknown book, and it finally opens the
 * library screen. Network and web-service calls run on plain threads, and their UI effects are
 * posted through libraryLayout so they run on the main thread. Sign-out and password change are
 * reached from the options menu and shown as managed dialogs keyed by the integer constants.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.BookListFetcher;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.SignOut;
import com.zalmevio.webservice.Synchronizer;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the book lists, dialogs and sync state for one signed-in user. userName, dbKey and
 * filesDir are set in onCreate and must be set before loadBooksFromDb or any sync method runs,
 * because database queries and folder paths are built from them.
 */
public class loadBooksActivity extends Activity {

	public TableLayout bookTable;
	/**
	 * books and bookIds are filled side by side, one entry per loaded row. onResume clears them
	 * before reloading; loadBooksFromDb itself adds to what is already held.
	 */
	private ArrayList<Book> books = new ArrayList<Book>();
	/**
	 * Replaced as a whole by orderBooks with the server's list; addSyncBooksToLibrary walks
	 * whatever it holds at that moment.
	 */
	private ArrayList<Book> syncedBooks = new ArrayList<Book>();
	/**
	 * Only loadBooksFromDb adds to this list, so ids of books appended by addSyncBooksToLibrary
	 * are absent until the next reload.
	 */
	private ArrayList<Integer> bookIds = new ArrayList<Integer>();
	private boolean needsRefresh = true;
	/**
	 * context and activity both refer to this activity, so anonymous listeners and runnables can
	 * reach it without a qualified this.
	 */
	private Context context;
	private Activity activity;

	private boolean libraryVisible = true;
	private PopupWindow popupWindow;
	/**
	 * Besides being the layout root, this view's post method is how worker threads get UI work run
	 * on the main thread. It is found in onCreate before any thread starts.
	 */
	private View libraryLayout;
	/**
	 * The first three are built in onCreate and dismissed in onDestroy; downloadProgressDialog is
	 * built only when DIALOG_DOWNLOAD is first created.
	 */
	private ProgressDialog openProgressDialog,signoutProgressDialog,loadingProgressDialog, downloadProgressDialog;
	/**
	 * Rebuilt over the books list in onCreate and onResume. notifyDataSetChanged is posted to it
	 * after books grows or a cover download finishes.
	 */
	private ShelfAdapter bookAdapter;
	private Bundle savedState;
	String userName;
	/**
	 * Read from the application in onCreate and passed to every BooksDao opened here.
	 */
	private String dbKey;
	/**
	 * Absolute path of the app's private files directory. Book folders live at filesDir/userName/
	 * followed by the book file name without its extension.
	 */
	String filesDir;
	private ProgressBar progressBar;
	/**
	 * Set true in onCreate before the startup sync thread starts. It is set false on the UI thread when
	 * addSyncBooksToLibrary finishes or when sign-out starts. onResume starts no new sync while it
	 * is true.
	 */
	private boolean syncing;

	/**
	 * The greedy prefix runs to the last slash that is followed by a segment, the group takes the
	 * non-slash, non-question-mark characters after it, and the rest is dropped. Example:
	 * "a/b/cover.jpg?v=2" gives "cover.jpg". A path with no slash does not match and is returned
	 * unchanged.
	 */
	public static String extractFileName(String filePath) {
		String fileName = filePath.replaceFirst(".*/([^/?]+).*", "$1");
		return fileName;
	}

	private void dismissPopup() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	private void releaseResources() {
	}

	/**
	 * Both paths are canonicalised first, so ".." segments and links are resolved before
	 * comparing. The target must lie strictly under filesDir: filesDir itself fails because the
	 * base separator is added. Example: filesDir "/d/f" and target "/d/f/u/../../x" resolve to
	 * "/d/x", which gives false. An IOException during resolution also gives false.
	 */
	private boolean isInsideFilesDir(File target) {
		try {
			String basePath = new File(filesDir).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** ----------------------load books from database--------------------- */
	private void loadBooksFromDb() {

		String font, filename, cover_image, authorName;

		String date, url, item_format, title, expiry, desc;
		Integer id, language, idautosub;

		boolean langBool;

		// Reads every row for userName, appends one Book and its id per row, then closes the
		// cursor and the database once the loop ends.
		BooksDao db = new BooksDao(this, dbKey);
		db.open();

		Cursor books_cur = db.findBooksByUser(userName);

		books_cur.moveToFirst();
		// The loop is driven by getCount rather than by moveToFirst's result; with zero rows the
		// body never runs.
		int bookCount = books_cur.getCount();

		for (int i = 0; i < bookCount; i++) {
			id = books_cur.getInt(books_cur.getColumnIndex("id"));
			title = books_cur.getString(books_cur.getColumnIndex("title"));
			authorName = books_cur.getString(books_cur
					.getColumnIndex("author"));
			font = books_cur.getString(books_cur.getColumnIndex("password"));
			filename = books_cur.getString(books_cur
					.getColumnIndex("file_name"));
			cover_image = books_cur.getString(books_cur
					.getColumnIndex("cover_image"));
			date = books_cur.getString(books_cur.getColumnIndex("date"));
			url = books_cur.getString(books_cur.getColumnIndex("url"));
			language = books_cur.getInt(books_cur.getColumnIndex("language"));
			// Any language value other than 1 maps to false.
			langBool = (language == 1) ? true : false;
			item_format = books_cur.getString(books_cur
					.getColumnIndex("item_format"));
			// idautosub, last_page_accessed and last_chap_accessed are read as strings and parsed,
			// so a null or non-numeric value throws NumberFormatException out of the loop.
			idautosub = Integer.parseInt(books_cur.getString(books_cur
					.getColumnIndex("idautosub")));
			expiry = books_cur.getString(books_cur.getColumnIndex("expiry"));
			desc = books_cur.getString(books_cur.getColumnIndex("desc"));

			// Expects a two-digit day, a two-digit month and a four-digit year separated by
			// slashes. On a ParseException d stays null and the Book is built with a null date.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}


			int lastpageaccessed=Integer.parseInt(books_cur.getString(books_cur
					.getColumnIndex("last_page_accessed")));
			int lastchapaccessed=Integer.parseInt(books_cur.getString(books_cur
					.getColumnIndex("last_chap_accessed")));
			// is_resume is stored as 1 or 0.
			Boolean isresume=books_cur.getInt(books_cur.getColumnIndex("is_resume"))==1;
			String log="$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: "+lastpageaccessed+" lastChapAccessed: "+lastchapaccessed+" isresume: "+isresume;
			
			
			

			Book bk = new Book(id, title, authorName, font, cover_image, d,
					langBool, item_format, url, userName, filename, idautosub,
					expiry, desc);
			bk.setLastPage(lastpageaccessed);
			bk.setLastChap(lastchapaccessed);
			// The stored is_resume flag is applied first, and the check below can then force the
			// book back to resumed.
			if(isresume)
				bk.markResumed();
			else
				bk.clearResume();
			// A book counts as resumed whenever its page is not 1 and its chapter is not 0,
			// whatever is_resume says. Example: page 5, chapter 2 with is_resume 0 is cleared and
			// then marked again, so it ends up resumed. With page 1 and chapter 3, the is_resume
			// value stands.
			if(lastpageaccessed!=1 && lastchapaccessed!=0)
				bk.markResumed();
				
			books.add(bk);
			bookIds.add(id);
			books_cur.moveToNext();

		}
		books_cur.close();
		db.close();
	}
	
	/** perform synchronization of user account*/
	public void performSynchronization() {
		// This method is entered from worker threads, so even the offline dialog is posted to the
		// main thread instead of being shown directly.
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
			libraryLayout.post(new Runnable() {
				public void run() {
					showDialog(DIALOG_CONNECTION_FAILED_SYNC);
				}
			});
		} else {
			// The sync request identifies the device with getLastLocation's value, read on the
			// calling thread.
			String uDId = ((iKitabApp) getApplication()).getLastLocation();
			final Synchronizer synchronizer = new Synchronizer(userName, uDId);
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// synchronize blocks for the network round trip, which is why it runs on
						// this extra thread.
						synchronizer.synchronize();
						String response = synchronizer.getMessage();
						// The reply is compared to string resources without regard to case. Only
						// sync_allowed goes on to orderBooks. A reply matching none of the three
						// ends the thread with no dialog.
						if (response.equalsIgnoreCase(getString(R.string.sync_no_user)))
						{
							System.out.println("sync_no_user");
							libraryLayout.post(new Runnable() {
								public void run() {
									System.out.println("performSynchronization  sync_no_user DIALOG_SYNC_WS_ERROR");
									showDialog(DIALOG_SYNC_WS_ERROR);
								}
							});
						} 
						else if (response.equalsIgnoreCase(getString(R.string.sync_not_allowed)))
						{
							System.out.println("sync_not_allowed");
							libraryLayout.post(new Runnable() {
								public void run() {
									System.out.println("performSynchronization  sync_not_allowed DIALOG_SYNC_WS_ERROR");
									showDialog(DIALOG_SYNC_WS_ERROR);
								}
							});
						} 
						else if (response.equalsIgnoreCase(getString(R.string.sync_allowed)))
						{
							System.out.println("sync_allowed");
							// orderBooks is called on this worker thread and starts its own thread
							// to fetch the book list.
							orderBooks();
						}
						
					} catch (final UnknownHostException ex) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						ex.printStackTrace();
						
					} catch (final SoapFault soapFault) {
						System.out.println("SoapFault");
						libraryLayout.post(new Runnable() {
							public void run() {
								System.out.println("performSynchronization SoapFault DIALOG_SYNC_WS_ERROR");
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						soapFault.printStackTrace();
						
					} catch (final XmlPullParserException pullException) {
						System.out.println("XmlPullParserException");
						libraryLayout.post(new Runnable() {
							public void run() {
								System.out.println("performSynchronization XmlPullParserException DIALOG_SYNC_WS_ERROR");
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						pullException.printStackTrace();
						
					} catch (final IOException ex) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						ex.printStackTrace();
					}
				}
			});
			t.start();
		}
	}
	
	
	/** download book covers*/
	public void downloadCover(Book b)
	{
		// Builds a path of the form filesDir/userName/<book file name minus extension>/<cover file
		// name>. Example: file name "b12.epub" and a cover URL ending in "img/c.png" give
		// .../userName/b12/c.png. The book file name must contain a dot, because lastIndexOf
		// returns -1 otherwise and substring(0, -1) throws.
		final String fileUrl = b.getCoverImage();
		final String coverName = extractFileName(b.getCoverImage());
		String tempName = b.getFileName().substring(0, b.getFileName().lastIndexOf("."));
		final String bookFolder = tempName;
		
		final String finalLocation = filesDir + "/"+userName+"/"+ bookFolder+"/"+coverName;
		
		// Returns without downloading when the path resolves outside filesDir, for example when a
		// name carries ".." segments.
		if (!isInsideFilesDir(new File(finalLocation)))
			return;
		
		// An existing file is kept, so each cover path is fetched at most once.
		if (!(new File(finalLocation)).exists())
		{
		Thread t = new Thread(new Runnable() {
			public void run() {
				FileDownloader.downloadFile(fileUrl, finalLocation);
				libraryLayout.post(new Runnable() {
					public void run() {
						bookAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		// run() executes the body on the calling thread and does not start the Thread, so the
		// download and the posted refresh request happen before downloadCover returns. Its caller,
		// addSyncBooksToLibrary, runs on a worker thread.
		t.run();
		}
		
	}
	
	/** recursively deletes a directory*/
	public boolean deleteRecursive(File path) {

		// Depth first: the contents of each subdirectory are removed before the directory itself,
		// because File.delete only removes empty directories.
		if (path.exists()) {
			File[] files = path.listFiles();
			// listFiles returns null when the path is not a directory or cannot be listed. In that
			// case true is returned and the path itself is not deleted.
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// The child's result is ignored; a failure only shows up as the final
					// path.delete() returning false because the directory is not empty.
					deleteRecursive(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// For a path that does not exist this returns false.
		return (path.delete());
	}
	
	/** Performs web service to fetch list of books from server*/
	public void orderBooks() {
		System.out.println("performOrderBooksWebService");
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
			libraryLayout.post(new Runnable() {
				public void run() {
					showDialog(DIALOG_CONNECTION_FAILED_SYNC);
				}
			});
		} else {
			final BookListFetcher fetcher = new BookListFetcher(userName, 1);
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						fetcher.fetchBooks();
						// A null message counts as success. A non-null message ends the thread
						// with no dialog and without opening the library screen.
						if(fetcher.getMessage()==null)
						{
							// syncedBooks is replaced from this worker thread, and
							// addSyncBooksToLibrary then runs on the same thread, which keeps its
							// database and download work off the main thread.
							syncedBooks=fetcher.getBooks();
							addSyncBooksToLibrary();
							
						}
					} catch (final UnknownHostException ex) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						ex.printStackTrace();
					} catch (final SoapFault soapFault) {
						libraryLayout.post(new Runnable() {
							public void run() {
								System.out.println("SoapFault performOrderBooksWebService sync error");
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						soapFault.printStackTrace();
					} catch (final XmlPullParserException pullException) {
						libraryLayout.post(new Runnable() {
							public void run() {
								System.out.println("XmlPullParserException performOrderBooksWebService sync error");
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						pullException.printStackTrace();
					} catch (final IOException ex) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						ex.printStackTrace();
					}
				}
			});
			t.start();
		}
	}
	
	/* adds books from web service to the library*/
	public void addSyncBooksToLibrary() {
		System.out.println("addSyncBooksToLibrary");
		// Each synced book gets its folder and cover first, even books that are already on the
		// shelf.
		for (Book b:syncedBooks) {
			String tempName = b.getFileName().substring(0, b.getFileName().lastIndexOf("."));
			final String fileLocation = filesDir + "/"+userName+"/"+ tempName;
			File f=new File(fileLocation);
			// mkdirs creates the user folder and the book folder together when they are missing. A
			// path outside filesDir gets no folder, but the book is still processed.
			if(isInsideFilesDir(f) && !f.exists())
				f.mkdirs();
			
			//----------------------------- dwnld cover-------------
			downloadCover(b);
	
			
			// A book is skipped only when its id was loaded from the database and books also holds
			// an equal Book under Book's equals. Example: with loaded ids {3} and server ids {3,
			// 7}, book 3 is skipped when its Book compares equal, and book 7 goes on.
			if (bookIds.contains(b.getId()) && books.contains(b)) 
				continue;
			
			else 
			{
				
			BooksDao db = new BooksDao(this, dbKey);
			db.open();
			// findBook looks for a row with this id and user. A row is inserted only when none
			// exists, but the Book is appended to books in both cases.
			Cursor cs = db.findBook(b.getId(),userName);
			cs.moveToFirst();
			if(cs.getCount()==0)
			{
				System.out.println("fetchbook does not exist");
				db.insertBook(b);
			}
			else
			{
				System.out.println("fetchbook exist");
			}
			cs.close();
			System.out.println("load books activity insertbook add sync ");
			// books changes on this worker thread, while the adapter hears of it on the main
			// thread through the posted notify.
			books.add(b);
			libraryLayout.post(new Runnable() {
				public void run() {
					
					bookAdapter.notifyDataSetChanged();
				}
			});
			db.close();
			
			
		}
		}
		// Runs once per completed sync, after every synced book has been handled.
		needsRefresh = false;
		libraryLayout.post(new Runnable() {
			public void run() {
				// syncing is cleared on the main thread together with opening iKitabLibrary, so a
				// later onResume can start the next sync.
				syncing=false;
				Intent i = new Intent(context, iKitabLibrary.class);
				startActivityForResult(i, 0);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// If getCurrentUser or getValue throws, the exception is swallowed and userName stays
		// null. That null then reaches the database query and the folder paths.
		Account user = ((iKitabApp) getApplication()).getCurrentUser();
		try
		{
		userName = user.getValue();
		}
		catch (Exception e) {
			System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}
		syncing=false;
		
		context = this;
		activity=this;
		// libraryLayout has to be found before anything posts to it, including the offline branch
		// below.
		libraryLayout = findViewById(R.id.lib_lin);
		openProgressDialog = new ProgressDialog(context);
		openProgressDialog.setCancelable(false);
		openProgressDialog.setMessage(ArabicLetters
				.reshape(getString(R.string.open_in_progress)));
		
		signoutProgressDialog = new ProgressDialog(context);
		signoutProgressDialog.setCancelable(false);
		signoutProgressDialog.setMessage(ArabicLetters
				.reshape(getString(R.string.signout_in_progress)));
		
		loadingProgressDialog= new ProgressDialog(context);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setMessage(ArabicLetters
				.reshape(getString(R.string.loading_in_progress)));
		
		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
		
		dbKey = ((iKitabApp) getApplication()).getLastPosition();
		filesDir=getFilesDir().getAbsolutePath();
		
		// Folders left from unzipped books are removed on every start; onResume does the same.
		String dirToDelete=filesDir+"/BookUnZipDir";
		File fdir=new File(dirToDelete);
		if(fdir.exists())
		{
			deleteRecursive(fdir);
	
		}		
		
		
		// Books are loaded before the adapter is built over the same list object, so later changes
		// to books appear once notifyDataSetChanged runs.
		loadBooksFromDb();
		
		System.out.print("bookarray count: " + books.size());
		
		bookAdapter = new ShelfAdapter(this, R.layout.main, books);

		// When offline, the dialog is shown and the library screen still opens. The start is
		// posted, so it runs after onCreate returns.
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
			showDialog(DIALOG_CONNECTION_FAILED_SYNC);
			libraryLayout.post(new Runnable() {
				public void run() {
				Intent i = new Intent(context, iKitabLibrary.class);
				startActivityForResult(i, 0);
				}
			});
		} 
		else 
		{
			// syncing is set here on the main thread before the thread starts, so the onResume
			// that follows onCreate sees it and does not start a second sync.
			syncing=true;
			Thread t = new Thread(new Runnable() 
			{
				public void run() 
				{
					syncing=true;
					// performSynchronization starts further threads itself, so this thread only
					// makes the call.
					performSynchronization();
				}
			});
			t.start();
		}
		bookTable = (TableLayout) findViewById(R.id.table);
		
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * IDs for showDialog. The sixteen values declared here and below are all distinct, and
	 * onCreateDialog switches on them.
	 */
	final static int DIALOG_CONNECTION_FAILED_SYNC = 1;
	final static int DIALOG_SYNC_WS_ERROR = 2;
	final static int DIALOG_SIGNOUT_FAILED = 6;
	final static int DIALOG_CONNECTION_FAILED_SIGNOUT = 8;
	final static int DIALOG_CONNECTION_FAILED_PASSWORD = 9;
	final static int DIALOG_SYNC_WS_ERROR_PASSWORD = 10;
	final static int DIALOG_SIGNOUT = 4;
	final static int DIALOG_CHANGE_PASSWORD = 5;
	final static int DIALOG_DOWNLOAD = 7;

	// Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs the Activity calls this once per id, reuses the result on later
		// showDialog calls, and calls onPrepareDialog before each showing. A fresh Builder per
		// call keeps the dialogs from sharing state.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final TextView tv;
		AlertDialog alertDialog;

		switch (id) {
		case DIALOG_CONNECTION_FAILED_SYNC:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			tv = new TextView(this);
			tv.setText(ArabicLetters
					.reshape(getString(R.string.conn_sync_fail)));
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_SYNC_WS_ERROR:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			tv = new TextView(this);
			tv.setText(ArabicLetters
					.reshape(getString(R.string.sync_error_trylater)));
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.sync_error)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_SIGNOUT_FAILED:
			System.out.println("DIALOG_SIGNOUT_FAILED");
			tv = new TextView(this);
			tv.setText(ArabicLetters.reshape(getString(R.string.try_later)));
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.singout_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_CONNECTION_FAILED_SIGNOUT:
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			tv = new TextView(this);
			tv.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_SIGNOUT:
			tv = new TextView(this);
			// accKey is read when this dialog is first built, and the cached dialog keeps that
			// value for later showings.
			final String accKey = ((iKitabApp) getApplication()).getCurrentUser().getKey();
			tv.setText(ArabicLetters.reshape(getString(R.string.signed_in_as)) + "\n"
					+ accKey);
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.signout)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.Cancel_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			builder.setPositiveButton(
					ArabicLetters.reshape(getString(R.string.signout)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String dId = ((iKitabApp) getApplication())
									.getLastLocation();
							final SignOut signOut = new SignOut(accKey, dId);
							// The progress dialog is shown on the main thread before the worker
							// starts, and every outcome below hides it again.
							signoutProgressDialog.show();
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										// syncing is cleared as soon as sign-out begins on the
										// worker thread.
										syncing=false;
										signOut.signOut();
										String response = signOut.getResponse();
										// The success reply and no_device end the session the same
										// way: hide the progress dialog, finish, clear the stored
										// user and open iKitab. Any other reply shows the sign-out
										// failure dialog.
										if (response.equalsIgnoreCase(getString(R.string.signout_success)))
										{
											//clear user info
											libraryLayout.post(new Runnable() {
												public void run() {
													signoutProgressDialog.hide();
													activity.finish();
													((iKitabApp) getApplication()).clearUser();
													Intent i=new Intent(activity, iKitab.class);
													startActivityForResult(i, 0);
												}
											});
											}
										else if (response.equalsIgnoreCase(getString(R.string.no_device)))
										{
											//clear user info
											libraryLayout.post(new Runnable() {
												public void run() {
													signoutProgressDialog.hide();
													activity.finish();
													((iKitabApp) getApplication()).clearUser();
													Intent i=new Intent(activity, iKitab.class);
													startActivityForResult(i, 0);
												}
											});
										}
										else
										{
											libraryLayout.post(new Runnable() {
												public void run() {
													signoutProgressDialog.hide();
													showDialog(DIALOG_SIGNOUT_FAILED);
												}
											});
										}
									} catch (final UnknownHostException ex) {
										libraryLayout.post(new Runnable() {
											public void run() {
												signoutProgressDialog.hide();
												showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
											}
										});
										ex.printStackTrace();
									} catch (final SoapFault soapFault) {
										libraryLayout.post(new Runnable() {
											public void run() {
												signoutProgressDialog.hide();
												showDialog(DIALOG_SIGNOUT_FAILED);
											}
										});
										soapFault.printStackTrace();
									} catch (final XmlPullParserException pullException) {
										libraryLayout.post(new Runnable() {
											public void run() {
												signoutProgressDialog.hide();
												showDialog(DIALOG_SIGNOUT_FAILED);
											}
										});
										pullException.printStackTrace();
									} catch (final IOException ex) {
										libraryLayout.post(new Runnable() {
											public void run() {
												signoutProgressDialog.hide();
												showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
											}
										});
										ex.printStackTrace();
									}
								}
								
							});
							
							t.start();
						
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_CHANGE_PASSWORD:
			// The form view is inflated once together with the dialog, and onPrepareDialog blanks
			// its three fields before each showing.
			LayoutInflater factory = activity.getLayoutInflater();
			final View textEntryView = factory.inflate(
					R.layout.change_password, null);
			final EditText oldPW = (EditText) textEntryView
					.findViewById(R.id.oldpw_ET);
			oldPW.setHint(ArabicLetters
					.reshape(getString(R.string.old_pw)));
			final EditText newPW = (EditText) textEntryView
					.findViewById(R.id.newpw_ET);
			newPW.setHint(ArabicLetters
					.reshape(getString(R.string.new_pw)));
			final EditText newPW2 = (EditText) textEntryView
					.findViewById(R.id.newpw_ET2);
			newPW2.setHint(ArabicLetters
					.reshape(getString(R.string.new_pw2)));

			builder.setTitle(ArabicLetters.reshape(getString(R.string.change_pw)));
			builder.setView(textEntryView);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.Cancel_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			builder.setNeutralButton(
					ArabicLetters.reshape(getString(R.string.submit)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String accKey = ((iKitabApp) getApplication())
									.getCurrentUser().getKey();
							String oldPW_S = oldPW.getText().toString();
							String newPW_S = newPW.getText().toString();
							String newPW2_S = newPW2.getText().toString();


							// Checks run in this order and stop at the first failure: empty field,
							// new entries differ, new equals old, new shorter than six characters.
							// Example: old "abc123" with "abc12" entered twice passes the first
							// three checks and fails on length 5. Whitespace-only entries count as
							// non-empty.
							if (oldPW_S.equalsIgnoreCase("")
									|| newPW_S.equalsIgnoreCase("")
									|| newPW2_S.equalsIgnoreCase("")) {
								// Each validation dialog reopens this form from its OK button, and
								// because onPrepareDialog clears the fields, all three must be
								// typed again.
								showDialog(DIALOG_MISSING_FIELDS);
								return;
							} else if (!newPW_S.equals(newPW2_S)) {
								showDialog(DIALOG_PW_MISMATCH);
								return;
							} else if (newPW_S.equals(oldPW_S)) {
								showDialog(DIALOG_PW_SAME);
								return;
							}
							else if (newPW_S.length() < 6) {
								showDialog(DIALOG_PW_TOO_SHORT);
								return;
							}
							final PasswordChanger pwChanger = new PasswordChanger(
									accKey, oldPW_S, newPW_S);
							
							// The request runs off the main thread, and each path through it posts
							// exactly one result dialog.
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										pwChanger.changePassword();
										String response = pwChanger.getResponse();
										// Only an invalid_pw reply leads back to the form, through
										// DIALOG_PW_INVALID. Success and any other reply end at a
										// message.
										if (response.equalsIgnoreCase(getString(R.string.change_pw_success)))
										{
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_PW_CHANGE_SUCCES);
												}
											});
										} 
										else if (response.equalsIgnoreCase(getString(R.string.invalid_pw)))
										{
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_PW_INVALID);
												}
											});
										} 
										else
										{
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_PW_CHANGE_FAIL);
												}
											});
										}
									} catch (final UnknownHostException ex) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
											}
										});
										ex.printStackTrace();
									} catch (final SoapFault soapFault) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_SYNC_WS_ERROR_PASSWORD);
											}
										});
										soapFault.printStackTrace();
									} catch (final XmlPullParserException pullException) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_SYNC_WS_ERROR_PASSWORD);
											}
										});
										pullException.printStackTrace();
									} catch (final IOException ex) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
											}
										});
										ex.printStackTrace();
									}
								}
							});
							t.start();
						
						}
					});
			alertDialog = builder.create();
			break;
		case DIALOG_DOWNLOAD:
			downloadProgressDialog = new ProgressDialog(this);
			downloadProgressDialog.setMessage(ArabicLetters
					.reshape(getString(R.string.download_in_progress)));
			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgressDialog.setCancelable(false);
			// ProgressDialog extends AlertDialog, so it can be returned through the same variable.
			alertDialog=downloadProgressDialog;
			break;
		case DIALOG_MISSING_FIELDS:
			System.out.println("DIALOG_MISSING_FIELDS");
			tv = new TextView(this);

			tv.setText(ArabicLetters
					.reshape(getString(R.string.enter_all_fields)));
			tv.setGravity(0x05);

			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.missing_fields)));
			builder.setView(tv);

			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_CHANGE_PASSWORD);
						}
					});

			alertDialog = builder.create();

			break;
		case DIALOG_PW_MISMATCH:
			System.out.println("DIALOG_PW_MISMATCH");
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_CHANGE_PASSWORD);
						}
					});

			alertDialog = builder.create();
			break;
			
		case DIALOG_PW_TOO_SHORT:
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_CHANGE_PASSWORD);
						}
					});

			alertDialog = builder.create();
			break;
			
		case DIALOG_PW_SAME:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_CHANGE_PASSWORD);
						}
					});

			alertDialog = builder.create();
			break;
			
		case DIALOG_PW_CHANGE_SUCCES:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});

			alertDialog = builder.create();
			break;
			
		case DIALOG_PW_CHANGE_FAIL:
			System.out.println("DIALOG_PW_SAME");
			
			tv = new TextView(this);

			tv.setText(ArabicLetters
					.reshape(getString(R.string.passwor_change_trylater)));
			tv.setGravity(0x05);

			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});

			alertDialog = builder.create();
			break;
			
		case DIALOG_PW_INVALID:
			System.out.println("DIALOG_PW_SAME");
			
			tv = new TextView(this);

			tv.setText(ArabicLetters
					.reshape(getString(R.string.verify_old_pw)));
			tv.setGravity(0x05);

			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_CHANGE_PASSWORD);
						}
					});

			alertDialog = builder.create();
			break;
		case DIALOG_SYNC_WS_ERROR_PASSWORD:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			tv = new TextView(this);

			tv.setText(ArabicLetters
					.reshape(getString(R.string.passwor_change_trylater)));
			tv.setGravity(0x05);

			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});

			alertDialog = builder.create();
			break;
		
		case DIALOG_CONNECTION_FAILED_PASSWORD:
			System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
			tv = new TextView(this);
			tv.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
			tv.setGravity(0x05);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters
					.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			alertDialog = builder.create();
			break;
		default:
			// An unknown id gets an empty dialog rather than null.
			alertDialog = builder.create();
		}
		return alertDialog;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Runs before every showing of the cached password dialog, so values from an earlier
		// attempt never carry over.
		case DIALOG_CHANGE_PASSWORD:
			((EditText) dialog.findViewById(R.id.oldpw_ET)).setText("");
			((EditText) dialog.findViewById(R.id.newpw_ET)).setText("");
			((EditText) dialog.findViewById(R.id.newpw_ET2)).setText("");
			break;
		}
	}
	private static final int DIALOG_PW_TOO_SHORT = 13;
	private final static int DIALOG_PW_SAME = 14;
	private static final int DIALOG_PW_CHANGE_SUCCES = 15;
	private static final int DIALOG_PW_CHANGE_FAIL = 16;
	private static final int DIALOG_PW_INVALID = 17;
	private static final int DIALOG_MISSING_FIELDS = 11;
	private static final int DIALOG_PW_MISMATCH = 12;
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Item ids 1 and 2 are the ones matched in onOptionsItemSelected; the third argument sets
		// their order.
		menu.add(0, 1, 0, ArabicLetters.reshape(getString(R.string.account)));
		menu.add(0, 2, 1, ArabicLetters.reshape(getString(R.string.change_pw)));
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			showDialog(DIALOG_SIGNOUT);
			return super.onOptionsItemSelected(item);
		case 2:
			showDialog(DIALOG_CHANGE_PASSWORD);
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopup();
		releaseResources();
		// These three dialogs are created in onCreate, so they exist here and can be dismissed
		// unconditionally.
		openProgressDialog.dismiss();
		signoutProgressDialog.dismiss();
		loadingProgressDialog.dismiss();
	}

	@Override
	protected void onPause() {
		System.out.println("onResume executed load activity");
		System.out.println("onPause load activity");
		super.onPause();
		// Only the open dialog is hidden when pausing; the sign-out and loading dialogs are left
		// as they are.
		openProgressDialog.hide();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedState = null;
	}

	@Override
	protected void onResume() {
		System.out.println("onResume load activity");
		super.onResume();

		((iKitabApp) getApplication()).setTocSelection(false);
		((iKitabApp) getApplication()).setSearchSelection(false);
		((iKitabApp) getApplication()).setBookmarkSelection(false);

		// The unzip folder is removed on each resume as well as in onCreate, so no extracted book
		// is still there when this screen comes back.
		String dirToDelete = filesDir + "/BookUnZipDir";
		File fdir = new File(dirToDelete);
		if (fdir.exists()) 
			deleteRecursive(fdir);
		
		System.out.println("onResume executed load activity");
		
		System.out.println("onPause executed load activity");

		// Empties the lists and reloads rows from the database into them, then replaces the
		// adapter with one over them.
		books.clear();
		bookIds.clear();
		// At launch onResume follows onCreate, so the rows read there are cleared and read again
		// here.
		loadBooksFromDb();
		
		// Replaces the adapter built in onCreate with one over the reloaded list.
		bookAdapter = new ShelfAdapter(this, R.layout.main, books);
		
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
			showDialog(DIALOG_CONNECTION_FAILED_SYNC);
			libraryLayout.post(new Runnable() 
			{
				public void run() 
				{
				Intent i = new Intent(context, iKitabLibrary.class);
				startActivityForResult(i, 0);
				}
			});
			
		} 
		else 
		{
			// On return from iKitabLibrary after a finished sync, syncing is false, so a new sync
			// starts, and when it completes it opens iKitabLibrary again.
			if(!syncing)
			{
				System.out.println("! synching");
				Thread t = new Thread(new Runnable() 
				{
					public void run() 
					{
						performSynchronization();
					}
				});
				t.start();
			}
			else
			{
				System.out.println("synching");
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// savedState keeps the last saved Bundle, and onRestoreInstanceState sets it back to null.
		savedState = outState;
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}
}
