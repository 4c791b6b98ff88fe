/*
 * Shows a user's book library. Books stored in a local database are loaded through BooksDao into a
 * list that backs a ShelfAdapter. A worker thread then fetches the account's book list from a web
 * service, creates a folder and fetches a cover for each book, inserts books not yet stored, and
 * adds them to the list on the UI thread before opening sampleBooksActivity. The options menu
 * opens sign-out and change-password dialogs built in onCreateDialog; their web calls run on
 * background threads and post results back through libraryLayout. A temporary BookUnZipDir under
 * the app's files directory is deleted on create and on every resume.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.BookListFetcher;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.SignOut;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class loadBooksActivityTest extends Activity{
	/**
	 * Created in onCreate over books; each change to books is followed by notifyDataSetChanged on
	 * the UI thread, and it must exist before the sync thread starts.
	 */
	private ShelfAdapter bookAdapter;	
	public TableLayout bookTable;
	
	/**
	 * The list the adapter renders; filled from the database in onCreate and added to only inside
	 * runnables posted to the UI thread.
	 */
	private ArrayList<Book> books = new ArrayList<Book>();
	/**
	 * Replaced wholesale by the fetcher's result, then read by addSyncedBooksToLibrary on the same
	 * worker thread.
	 */
	private ArrayList<Book> syncedBooks = new ArrayList<Book>();
	/**
	 * Ids of books already loaded from the database; a synced book whose id is in this list is not
	 * inserted again.
	 */
	private ArrayList<Integer> bookIds = new ArrayList<Integer>();
	
	/**
	 * Absolute path of the app's internal files directory; the root for BookUnZipDir and for the
	 * per-account folders storageDir/accountId/<book>.
	 */
	String storageDir;
	private Context context;
	private Activity activity;
	
	/**
	 * The first three are built in onCreate and dismissed in onDestroy; downloadProgress is built
	 * only when DIALOG_DOWNLOADING_SYNCED_BOOKS is created.
	 */
	private ProgressDialog openProgress, signOutProgress, loadingProgress, downloadProgress;	
	private ProgressBar progressBar;
	
	/**
	 * The layout root, used as a handler: work done off the main thread posts runnables to it so
	 * dialogs and adapter updates run on the UI thread.
	 */
	private View libraryLayout;
	private Bundle savedState;
	
	private PopupWindow popupWindow;
	
	/**
	 * Selects the user's rows in the database and names the per-account folder under storageDir.
	 */
	String accountId;
	/**
	 * Read from the application object in onCreate and passed to every BooksDao this activity
	 * opens.
	 */
	private String databaseKey;

	public static String getFileName(String url)
	{		
		return url.replaceFirst(".*/([^/?]+).*", "$1");
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test; an IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/base/acct2" from passing as inside
			// "/base/acct", and makes the base directory itself return false.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Does nothing when no popup window has been assigned.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void cleanUp() {

	}
	
	/**
	 * Reads every row returned for accountId, turns each into a Book, and appends it to books and
	 * its id to bookIds; must run after databaseKey and accountId are set.
	 */
	private void loadBooksFromDatabase() {
		BooksDao bookDao = new BooksDao(this, databaseKey);
		bookDao.open();
		Cursor booksOfUser = bookDao.findBooksByUser(accountId);
		// The loop is driven by the count rather than by moveToNext's result; with zero rows it
		// never runs and only the close calls happen.
		booksOfUser.moveToFirst();
		int bookCount = booksOfUser.getCount();
		System.out.println("bookCount "+bookCount);
		for (int j = 0; j < bookCount; j++) {
			Integer id = booksOfUser.getInt(booksOfUser.getColumnIndex("id"));
			String title = booksOfUser.getString(booksOfUser.getColumnIndex("title"));
			String author = booksOfUser.getString(booksOfUser.getColumnIndex("author"));

			String password, encryptedPassword = booksOfUser.getString(booksOfUser.getColumnIndex("password"));
			
			System.out.println("encryptedPassword: [hidden]");
			
			// If decryption throws, the stored string is used as the password as it is, so loading
			// continues for that book.
			try {
				password = PbeDecryptor.decrypt(encryptedPassword);
			}catch (Exception e1) {
				password = encryptedPassword;
				System.out.println("password simple crypto didn't work");
				System.out.println("Exception: e1 "+e1.getMessage());
				e1.printStackTrace();
			}
			
			String fileName = booksOfUser.getString(booksOfUser.getColumnIndex("file_name"));
			String coverImage = booksOfUser.getString(booksOfUser.getColumnIndex("cover_image"));

			String dateString = booksOfUser.getString(booksOfUser.getColumnIndex("date"));
			String url = booksOfUser.getString(booksOfUser.getColumnIndex("url"));
			int language = booksOfUser.getInt(booksOfUser.getColumnIndex("language"));
			String itemFormat = booksOfUser.getString(booksOfUser.getColumnIndex("item_format"));
			int idAutoSub = booksOfUser.getInt(booksOfUser.getColumnIndex("idautosub"));
			String expiry = booksOfUser.getString(booksOfUser.getColumnIndex("expiry"));
			String desc = booksOfUser.getString(booksOfUser.getColumnIndex("desc"));


			// A language value of 1 marks the book as Arabic; every other value marks it as not
			// Arabic.
			boolean isArabic = language==1?true:false;

			// Dates are stored as day/month/year, e.g. "05/03/2012"; text that does not parse
			// leaves date null, and the Book is still built with it.
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date date = null;
			try {
				date = formatter.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Both positions are stored as text; a non-numeric value throws NumberFormatException,
			// which is not caught here.
			int lastPageAccessed = Integer.parseInt(booksOfUser.getString(booksOfUser.getColumnIndex("last_page_accessed")));
			int lastChapAccessed = Integer.parseInt(booksOfUser.getString(booksOfUser.getColumnIndex("last_chap_accessed")));
			// is_resume is stored as 1 or 0.
			Boolean resume = booksOfUser.getInt(booksOfUser.getColumnIndex("is_resume"))==1;

			String output = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$"+" lastPageAccessed: "+lastPageAccessed+" lastChapAccessed: "+lastChapAccessed+" isresume: "+resume;
			System.out.println("output "+output);			
			Book book = new Book(id, title, author, password, coverImage, date, isArabic, itemFormat, url, accountId, fileName, idAutoSub, expiry, desc);
			book.setLastPage(lastPageAccessed);
			book.setLastChap(lastChapAccessed);
			if (resume){
				book.markResumed();
			} else
				book.clearResume();
			// Position can override the stored flag: with is_resume 0, page 5 and chapter 2 the
			// book is still marked resumed, while page 1 or chapter 0 leaves the flag's choice in
			// place.
			if(lastPageAccessed!=1 && lastChapAccessed!=0)
				book.markResumed();

			// Both lists grow together, so bookIds holds exactly the ids of the database books.
			books.add(book);
			bookIds.add(id);
			booksOfUser.moveToNext();
		}	
		// Closed after the loop, but only when every row has been read without an exception.
		booksOfUser.close();
		bookDao.close();
	}

	/**
	 * Cleared by addSyncedBooksToLibrary once every synced book has been handled.
	 */
	private boolean syncPending = true;

	private boolean resumeEnabled = true;

	/**
	 * Called from a worker thread in onCreate; checks the network, then fetches the book list on a
	 * further thread and hands a result without a message to addSyncedBooksToLibrary.
	 */
	public void orderBooks() {
		System.out.println("performOrderBooksWebService");

		// Even the offline dialog is posted to libraryLayout, because this method already runs off
		// the main thread.
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
			libraryLayout.post(new Runnable() {
				public void run() {
					showDialog(DIALOG_CONNECTION_FAILED_SYNC);
				}
			});
		} else {
			final BookListFetcher fetcher = new BookListFetcher(accountId, 1);
			new Thread(new Runnable() {
				public void run() {
					try {
						fetcher.fetchBooks();

						// A non-null message means the service reported a problem; in that case
						// nothing is added and no dialog is shown.
						if (fetcher.getMessage() == null) {
							syncedBooks = fetcher.getBooks();
							addSyncedBooksToLibrary();
						}
					} catch (UnknownHostException e) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						e.printStackTrace();
					} catch (SoapFault e) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_SYNC_WS_ERROR);
							}
						});
						e.printStackTrace();
					} catch (IOException e) {
						libraryLayout.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_CONNECTION_FAILED_SYNC);
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public void downloadBook(Book book) {
		String coverImageUrl = book.getCoverImage();
		String coverImageFileName = getFileName(book.getCoverImage());

		// Requires the file name to contain a dot: "novel.epub" gives "novel", but with no dot
		// lastIndexOf returns -1 and substring throws.
		String downloadDirPath = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
		final String coverImagePath = storageDir + "/" + accountId + "/" + downloadDirPath + "/" + coverImageFileName;
		final String url = coverImageUrl;

		File coverFile = new File(coverImagePath);
		// A path that resolves outside the account folder gets no download and no redraw.
		if (!isInsideDir(new File(storageDir + "/" + accountId), coverFile)) {
			return;
		}
		if (!coverFile.exists()) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					FileDownloader.downloadFile(url, coverImagePath);
					// The redraw is posted because the adapter must be touched on the UI thread.
					libraryLayout.post(new Runnable() {
						public void run() {
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			thread.run();
		}
	}

	/**
	 * Deletes files depth-first and then the directory itself; the result reports only whether the
	 * top-level delete succeeded, since the results of child deletes and recursive calls are
	 * ignored.
	 */
	public boolean deleteRecursively(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// listFiles gives null for a plain file or a directory that cannot be listed; the
			// method then returns true without deleting anything.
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
		return (dir.delete());
	}


	/**
	 * Runs on the worker thread started by orderBooks; for each synced book it ensures the book's
	 * folder, fetches the cover, and inserts books not already in bookIds, then opens
	 * sampleBooksActivity.
	 */
	public void addSyncedBooksToLibrary() {
		System.out.println("addSyncBooksToLibrary");
		for (Book book : syncedBooks) {

			// Like downloadBook, this needs a dot in the file name or substring throws.
			String downloadDirPath = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));

			String dirPath = storageDir + "/" + accountId + "/" + downloadDirPath;
			File dir = new File(dirPath);
			// The folder is created only when it resolves inside storageDir/accountId; mkdirs also
			// creates the account folder on first use.
			if (isInsideDir(new File(storageDir + "/" + accountId), dir) && !dir.exists()) {
				dir.mkdirs();
			}

			// The cover download is attempted for every synced book, including ones already in the
			// database.
			downloadBook(book);

			// A book is inserted into the database right away, but reaches books only later
			// through the posted runnable, because the adapter's list is changed only on the UI
			// thread.
			if (!bookIds.contains(book.getId())) {
				BooksDao booksDao = new BooksDao(this, databaseKey);
				booksDao.open();
				booksDao.insertBook(book);
				System.out.println("insertbook");
				libraryLayout.post(new Runnable() {
					public void run() {
						books.add(book);
						bookAdapter.notifyDataSetChanged();
					}
				});
				booksDao.close();
			}
		}
		// Set after the loop, so it stays true if any book throws part way through.
		syncPending = false;
		// The next activity is started from the UI thread once every synced book has been
		// processed.
		libraryLayout.post(new Runnable() {
			public void run() {
				Intent resumeBookIntent = new Intent(context, sampleBooksActivity.class);
				startActivityForResult(resumeBookIntent, 0);
			}
		});
	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are set in a fixed order: views and databaseKey before the database load, and
		// storageDir, libraryLayout and bookAdapter before the sync thread starts, since that
		// thread reads all of them.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before any findViewById call, or the lookups return null.
		setContentView(R.layout.main);

		accountId = "212716";

		context = this;
		activity = this;
		libraryLayout = findViewById(R.id.lib_lin);

		openProgress = new ProgressDialog(context);
		openProgress.setCancelable(false);
		openProgress.setMessage(ArabicLetters.shape(getString(R.string.open_in_progress)));

		signOutProgress = new ProgressDialog(context);
		signOutProgress.setCancelable(false);
		signOutProgress.setMessage(ArabicLetters.shape(getString(R.string.signout_in_progress)));

		loadingProgress = new ProgressDialog(context);
		loadingProgress.setCancelable(false);
		loadingProgress.setMessage(ArabicLetters.shape(getString(R.string.loading_in_progress)));	

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// The key has to be in place before loadBooksFromDatabase opens BooksDao with it.
		databaseKey = ((iKitabApp) getApplication()).getLastPosition();

		storageDir = getFilesDir().getAbsolutePath();
		String unzipDir = storageDir + "/BookUnZipDir";
		File dir = new File(unzipDir);
		// Leftovers from an earlier session are removed before the library is shown; onResume
		// repeats this.
		if (dir.exists()) {

			deleteRecursively(dir);
		}
		
		// Runs on the UI thread, so the first adapter contents come only from the database.
		loadBooksFromDatabase();
		bookAdapter = new ShelfAdapter(this, R.layout.main, books);

		// The fetch runs off the main thread; orderBooks itself starts another thread for the
		// network call.
		new Thread(new Runnable() {
			public void run() {
				orderBooks();
			}
		}).start();

		bookTable = (TableLayout) findViewById(R.id.table);
		
		// Ten passes each add two empty rows, one with id i+100 and a 25-pixel bottom margin and
		// one with no id or margin, so the table ends up with 20 rows and no cells.
		for (int i = 0; i < 10; i++) {
			TableRow tableRow = new TableRow(this);
			tableRow.setId(i+100);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 2.0f);
			for (int j = 0; j < 3; j++) {
				System.out.println("array index "+i * 3 + j);
				tableRow.setBackgroundResource(R.drawable.test4);
			}
		    params.setMargins(0, 0, 0, 25);
			tableRow.setLayoutParams(params);
			bookTable.addView(tableRow, params);
			
			TableRow tableRow2 = new TableRow(this);
			tableRow2.setBackgroundResource(R.drawable.test1);
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 2.0f);
		    params2.setMargins(0, 0, 0, 0);
		    tableRow2.setLayoutParams(params2);
		    
			bookTable.addView(tableRow2, params2);
		}
		// Nothing in this class hides the bar again after making it visible.
		progressBar.setVisibility(View.VISIBLE);	
	}

	/**
	 * Each id selects one case in onCreateDialog; a managed dialog is built once per id by
	 * showDialog and reused on later calls.
	 */
	private final static int DIALOG_CONNECTION_FAILED_SYNC = 1;
	private final static int DIALOG_SYNC_WS_ERROR = 2;
	private final static int DIALOG_SIGN_OUT = 4;
	private final static int DIALOG_CHANGE_PASSWORD = 5;
	private final static int DIALOG_SIGNOUT_FAILED = 6;
	private final static int DIALOG_DOWNLOADING_SYNCED_BOOKS = 7;
	private final static int DIALOG_CONNECTION_FAILED_SIGNOUT = 8;
	private final static int DIALOG_CONNECTION_FAILED_PASSWORD = 9;
	private final static int DIALOG_PASSWORD_WS_ERROR = 10;
	private final static int DIALOG_MISSING_FIELDS = 11;
	private final static int DIALOG_PW_MISMATCH = 12;
	private final static int DIALOG_PW_TOO_SHORT = 13;
	private final static int DIALOG_PW_SAME = 14;
	private final static int DIALOG_PW_SUCCESS = 15;
	private final static int DIALOG_PW_FAIL = 16;
	private final static int DIALOG_VERIFY_PW = 17;

	/**
	 * Builds the dialog for an id on its first showDialog call; the error and notice dialogs only
	 * inform, while several password notices chain back into DIALOG_CHANGE_PASSWORD from their OK
	 * button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (id) {
		// A horizontal bar with no cancel, so only code can close it.
		case DIALOG_DOWNLOADING_SYNCED_BOOKS:
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(ArabicLetters.shape(getString(R.string.download_in_progress)));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			dialog = downloadProgress;
			break;
		// The message TextView is right-aligned, like those of the other notices here, and its OK
		// button does nothing beyond closing the dialog.
		case DIALOG_CONNECTION_FAILED_SYNC:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView connFailSyncMsg = new TextView(this);
			connFailSyncMsg.setText(ArabicLetters.shape(getString(R.string.conn_sync_fail)));
			connFailSyncMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(connFailSyncMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_CONNECTION_FAILED_PASSWORD:
			System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
			TextView connFailPasswordMsg = new TextView(this);
			connFailPasswordMsg.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			connFailPasswordMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(connFailPasswordMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_CONNECTION_FAILED_SIGNOUT:
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			TextView connFailSignOutMsg = new TextView(this);
			connFailSignOutMsg.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			connFailSignOutMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(connFailSignOutMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_SYNC_WS_ERROR:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView syncFailMsg = new TextView(this);
			syncFailMsg.setText(ArabicLetters.shape(getString(R.string.sync_error_trylater)));
			syncFailMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.sync_error)));
			builder.setView(syncFailMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_PASSWORD_WS_ERROR:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView passwordFailMsg = new TextView(this);
			passwordFailMsg.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			passwordFailMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(passwordFailMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_PW_FAIL:
			System.out.println("DIALOG_PW_SAME");
			TextView pwChangeFailMsg = new TextView(this);
			pwChangeFailMsg.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			pwChangeFailMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(pwChangeFailMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		// The service rejected the old password; OK reopens the change-password form, whose fields
		// onPrepareDialog clears again.
		case DIALOG_VERIFY_PW:
			System.out.println("DIALOG_PW_SAME");
			TextView verifyPwMsg = new TextView(this);
			verifyPwMsg.setText(ArabicLetters.shape(getString(R.string.verify_old_pw)));
			verifyPwMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(verifyPwMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_CHANGE_PASSWORD);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_SUCCESS:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		// This notice and the short-password, mismatch and missing-field notices all send the user
		// back to the change-password form from OK.
		case DIALOG_PW_SAME:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_CHANGE_PASSWORD);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_TOO_SHORT:
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_CHANGE_PASSWORD);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_MISMATCH:
			System.out.println("DIALOG_PW_MISMATCH");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_CHANGE_PASSWORD);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_SIGNOUT_FAILED:
			System.out.println("DIALOG_SIGNOUT_FAILED");
			TextView connFailMsg = new TextView(this);
			connFailMsg.setText(ArabicLetters.shape(getString(R.string.try_later)));
			connFailMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.singout_fail)));
			builder.setView(connFailMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_MISSING_FIELDS:
			System.out.println("DIALOG_MISSING_FIELDS");
			TextView missingFieldsMsg = new TextView(this);
			missingFieldsMsg.setText(ArabicLetters.shape(getString(R.string.enter_all_fields)));
			missingFieldsMsg.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.missing_fields)));
			builder.setView(missingFieldsMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_CHANGE_PASSWORD);
				}
			});

			dialog = builder.create();
			break;
		// Shows the signed-in email with Cancel and Sign out; the email is read when the dialog is
		// first built, since the dialog is then reused.
		case DIALOG_SIGN_OUT:
			TextView signedInMsg = new TextView(this);
			String signedInAs = ((iKitabApp) getApplication()).getCurrentUser().getEmail();
			signedInMsg.setText(ArabicLetters.shape(getString(R.string.signed_in_as)) + "\n" + signedInAs);
			builder.setTitle(ArabicLetters.shape(getString(R.string.signout)));
			signedInMsg.setGravity(Gravity.RIGHT);
			builder.setView(signedInMsg);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			final String email = signedInAs;

			builder.setPositiveButton(ArabicLetters.shape(getString(R.string.signout)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String deviceId = ((iKitabApp) getApplication()).getLastLocation();
					// Takes the email captured above and a device id from the application object.
					final SignOut signOut = new SignOut(email, deviceId);

					// Shown before the thread starts; every branch below hides it on the UI
					// thread.
					signOutProgress.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								signOut.signOut();
								final String response = signOut.getResponse();

								// The response is compared case-insensitively with string
								// resources; success and the no-device reply both end the session
								// the same way.
								if (response.equalsIgnoreCase(getString(R.string.signout_success))) {
									libraryLayout.post(new Runnable() {
										public void run() {
											signOutProgress.hide();
											// Finishes this activity, clears the stored user, and
											// opens iKitab; all of this runs on the UI thread
											// through the post.
											activity.finish();
											((iKitabApp) getApplication()).clearUser();
											Intent iKitabIntent = new Intent(activity, iKitab.class);
											startActivityForResult(iKitabIntent, 0);
										}
									});
								} else if (response.equalsIgnoreCase(getString(R.string.no_device))) {
									libraryLayout.post(new Runnable() {
										public void run() {
											signOutProgress.hide();
											activity.finish();
											((iKitabApp) getApplication()).clearUser();
											Intent iKitabIntent = new Intent(activity, iKitab.class);
											startActivityForResult(iKitabIntent, 0);
										}
									});
								} else {
									libraryLayout.post(new Runnable() {
										public void run() {
											signOutProgress.hide();
											showDialog(DIALOG_SIGNOUT_FAILED);
										}
									});
								}
							} catch (UnknownHostException e) {
								libraryLayout.post(new Runnable() {
									public void run() {
										signOutProgress.hide();
										showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
									}
								});
								e.printStackTrace();
							} catch (SoapFault e) {
								libraryLayout.post(new Runnable() {
									public void run() {
										signOutProgress.hide();
										showDialog(DIALOG_SIGNOUT_FAILED);
									}
								});
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								libraryLayout.post(new Runnable() {
									public void run() {
										signOutProgress.hide();
										showDialog(DIALOG_SIGNOUT_FAILED);
									}
								});
								e.printStackTrace();
							} catch (IOException e) {
								libraryLayout.post(new Runnable() {
									public void run() {
										signOutProgress.hide();
										showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
									}
								});
								e.printStackTrace();
							}
						}
					}).start();
				}
			});

			dialog = builder.create();
			break;
		// This dialog submits a password change request to the web service
		case DIALOG_CHANGE_PASSWORD:
			// The form is inflated once, and onPrepareDialog clears its three fields before each
			// later showing.
			View v = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			final EditText oldPassword = (EditText) v.findViewById(R.id.oldpw_ET);
			oldPassword.setHint(ArabicLetters.shape(getString(R.string.old_pw)));
			final EditText newPassword = (EditText) v.findViewById(R.id.newpw_ET);
			newPassword.setHint(ArabicLetters.shape(getString(R.string.new_pw)));
			final EditText newPassword2 = (EditText) v.findViewById(R.id.newpw_ET2);
			newPassword2.setHint(ArabicLetters.shape(getString(R.string.new_pw2)));
			builder.setTitle(ArabicLetters.shape(getString(R.string.change_pw)));
			builder.setView(v);

			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// Validation runs on the UI thread; only input that passes every check reaches the web
			// service on a worker thread.
			builder.setNeutralButton(ArabicLetters.shape(getString(R.string.submit)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String username = ((iKitabApp) getApplication()).getCurrentUser().getEmail();
					String oldPw = oldPassword.getText().toString();
					String newPw = newPassword.getText().toString();
					String newPw2 = newPassword2.getText().toString();

					// All three fields must be non-empty, otherwise the missing-fields notice
					// appears.
					if (!oldPw.equalsIgnoreCase("") && !newPw.equalsIgnoreCase("") && !newPw2.equalsIgnoreCase("")) {
						// Checks run in order: confirmation match, then difference from the old
						// password, then length; for example old "x" with new and confirm both
						// "abc12" fails only the length check.
						if (!(newPw.equals(newPw2))) {
							showDialog(DIALOG_PW_MISMATCH);
						} else if (newPw.equals(oldPw)) {
							showDialog(DIALOG_PW_SAME);
						} else if (newPw.length() < 6) {
							showDialog(DIALOG_PW_TOO_SHORT);
						} else {
							final PasswordChanger changePassword = new PasswordChanger(username, oldPw, newPw);

							new Thread(new Runnable() {
								public void run() {
									try {
										changePassword.changePassword();
										final String response = changePassword.getResponse();
										// Success and an invalid old password have their own
										// notices; any other response shows the general failure.
										if (response.equalsIgnoreCase(getString(R.string.change_pw_success))) {
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_PW_SUCCESS);
												}
											});
										} else if (response.equalsIgnoreCase(getString(R.string.invalid_pw))) {
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_VERIFY_PW);
												}
											});
										} else {
											libraryLayout.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_PW_FAIL);
												}
											});
										}
									} catch (UnknownHostException e) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
											}
										});
										e.printStackTrace();
									} catch (SoapFault e) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_PASSWORD_WS_ERROR);
											}
										});
										e.printStackTrace();
									} catch (XmlPullParserException e) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_PASSWORD_WS_ERROR);
											}
										});
										e.printStackTrace();
									} catch (IOException e) {
										libraryLayout.post(new Runnable() {
											public void run() {
												showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
											}
										});
										e.printStackTrace();
									}
								}
							}).start();
						}
					} else {
						showDialog(DIALOG_MISSING_FIELDS);
					}
				}
			});
			dialog = builder.create();
			break;

		// An unknown id gets an empty alert dialog rather than null.
		default:
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// The item ids 1 and 2 are the values onOptionsItemSelected switches on, and the third
		// argument puts the account item first.
		menu.add(0, 1, 0, ArabicLetters.shape(getString(R.string.account)));
		menu.add(0, 2, 1, ArabicLetters.shape(getString(R.string.change_pw)));
		return result;
	}

	/**
	 * Dismisses the popup and the three progress dialogs built in onCreate, so none stays attached
	 * to the finished window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopup();
		cleanUp();
		openProgress.dismiss();
		signOutProgress.dismiss();
		loadingProgress.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 opens sign-out and item 2 opens the password form; every branch still returns the
		// superclass result.
		switch (item.getItemId()) {
		case 1:
			showDialog(DIALOG_SIGN_OUT);
			return super.onOptionsItemSelected(item);
		case 2:
			showDialog(DIALOG_CHANGE_PASSWORD);
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Hides the open-in-progress dialog whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		System.out.println("onResume executed");
		System.out.println("onPause");
		super.onPause();
		cleanUp();
		openProgress.hide();
		System.out.println("onPause executed ");

	}

	/**
	 * Called before every showing of a managed dialog; clearing here means a reopened password
	 * form never shows what was typed before.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CHANGE_PASSWORD:
			((EditText) dialog.findViewById(R.id.oldpw_ET)).setText("");
			((EditText) dialog.findViewById(R.id.newpw_ET)).setText("");
			((EditText) dialog.findViewById(R.id.newpw_ET2)).setText("");
			break;
		}
	}

	/**
	 * The restored bundle is not read here, and the stored reference is cleared.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedState = null;
	}

	/**
	 * Resets the application's TOC, search and bookmark selection flags and deletes BookUnZipDir
	 * each time the library returns to the foreground.
	 */
	@Override
	protected void onResume() {
		System.out.println("onResume");
		super.onResume();
		((iKitabApp) getApplication()).setTocSelection(false);
		((iKitabApp) getApplication()).setSearchSelection(false);
		((iKitabApp) getApplication()).setBookmarkSelection(false);
		// storageDir was set in onCreate, which always runs before the first onResume.
		String unzipDir = storageDir + "/BookUnZipDir";
		File dir = new File(unzipDir);
		if (dir.exists()) {
			deleteRecursively(dir);
		}
		System.out.println("onResume executed");
	}

	/**
	 * Keeps a reference to the outgoing bundle; nothing else is written into it here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedState = outState;
	}

	/**
	 * Runs the same cleanUp call as onPause and onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cleanUp();
	}

}
