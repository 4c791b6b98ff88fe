/*
 * Loads this shelf's book records from a local database, shows their covers in a table three per
 * row, and opens a book when its cover is tapped. A tap on a book with no local archive starts
 * DownloadTask, which saves the file and then continues into the same open path from
 * onDownloadComplete. When the archive exists, it is extracted on a worker thread into
 * filesPath/BookUnZipDir, and the start of BookReader is posted back to the UI thread. The tap
 * handler and the task share selectedBook and filesPath, so selectedBook must be set before
 * downloadBook runs. Dialogs are managed ones, created by id in onCreateDialog.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.arabic.text.ArabicLetters;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class sampleBooksActivity extends Activity  {
	/**
	 * Holds the shelf in cursor order. Each cover's tag is its index in this list, so the list
	 * must not be reordered once onCreate has built the table.
	 */
	ArrayList<Book> books = new ArrayList<Book>();
	private ArrayList<Book> pendingBooks = new ArrayList<Book>();
	/**
	 * Gets each loaded book's id, in the same order as books.
	 */
	private ArrayList<Integer> bookIds = new ArrayList<Integer>();
	private int counter = 0;
	private String accountKey;

	View libraryLayout;
	public TableLayout bookTable;
	private ShelfAdapter adapter;
	String libraryDir;
	private Bundle savedState;
	private ProgressDialog signoutProgress;
	ProgressDialog openProgress;
	private boolean enabled = true;
	Context context;
	private Activity activity;
	private ProgressBar progressBar;

	private ProgressDialog downloadProgress;
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// The same value is passed to findBooksByUser as the query key and used as the folder name
		// under filesPath where downloaded archives are kept.
		libraryDir = "212716";
		context = this;
		activity = this;
		libraryLayout = findViewById(R.id.lib_lin);
		
		openProgress = new ProgressDialog(context);
		openProgress.setCancelable(false);
		openProgress.setMessage(ArabicLetters.shape(getString(R.string.open_in_progress)));

		signoutProgress = new ProgressDialog(context);
		signoutProgress.setCancelable(false);
		signoutProgress.setMessage(ArabicLetters.shape(getString(R.string.signout_in_progress)));
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// Must be read before loadBooks, which hands it to BooksDao.
		accountKey = ((iKitabApp) this.getApplication()).getLastPosition();
		filesPath = this.getFilesDir().getAbsolutePath();
		System.out.println("filesDir absolute path "+filesPath);
		String rootDir = filesPath + "/" + "BookUnZipDir";

		// Removes any extraction left from an earlier session, so the folder exists only while a
		// book is being opened.
		File rootDirFile = new File(rootDir);
		if (rootDirFile.exists()) {
			deleteRecursively(rootDirFile);
		}

		// Fills books synchronously. The adapter and the table below depend on it being complete.
		loadBooks();
		adapter = new ShelfAdapter(this, R.layout.main, books);
		this.getResources().getConfiguration();
		int screenType = 1;

		System.out.println("screenType: " + screenType);

		if(books.size()!=0){
			bookTable = (TableLayout)findViewById(R.id.table);
			// Each pass makes one pair of rows. For example, 7 books give 7/3+2 = 4, raised to the
			// minimum of 8, so 8 pairs (16 rows). 30 books give 12 pairs. Pairs past the last book
			// stay empty but still draw the shelf backgrounds.
			int bookrows = (books.size() / 3) + 2;
			if (bookrows < 8) {
				bookrows = 8;
			}
			// Each pass adds two rows: a cover row with a 25 px bottom margin, then a plain row
			// with the test1 background, which gets layout params of its own so that the cover row
			// keeps its margin.
			for (int i = 0; i < bookrows; i++) {
				final TableRow row = new TableRow(this);
				row.setId(i + 100);
				TableLayout.LayoutParams lpr4 = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT,2.0f );	

				Bitmap myMiniView = null;
				for (int j = 0; j < 3; j++) {
					/////Rows Settings
					System.out.println("array index " + i * 3 + j);
					// The slot index is i*3+j. For example, row 2, column 1 maps to book 7. Slots
					// past the end of books get no ImageView.
					if (books.size() > i * 3 + j) {
						String imageUrl = books.get((i * 3) +j).getCoverImage();
						URL myFileUrl =null;
						myMiniView = null;
						// A malformed URL leaves myFileUrl null. It is then rethrown as
						// MalformedURLException, an IOException, so the single catch below handles
						// both bad URLs and network errors, leaving the cover bitmap null.
						try {
							myFileUrl= new URL(imageUrl);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						try {
							if (myFileUrl == null)
								throw new MalformedURLException(imageUrl);
							// Each cover is fetched and decoded right here, one after another, so
							// onCreate returns only after every cover request has finished or
							// failed.
							HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							// BitmapFactory.decodeStream returns null for data it cannot decode.
							// setImageBitmap then shows an empty cell that can still be tapped.
							myMiniView = BitmapFactory.decodeStream(is);


						} catch (IOException e) {
							e.printStackTrace();
						}

						ImageView im = new ImageView(this);
						// The index is stored as an Integer tag. onClick turns it back into a list
						// position with toString and parseInt.
						im.setTag((i * 3) +j);
						im.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Book b = books.get(Integer.parseInt(v.getTag().toString()));
								// Recorded so that DownloadTask.onDownloadComplete can find the
								// same book after the download finishes.
								selectedBook = b;
								final String destination = filesPath + "/" +libraryDir;
								// Drops only the last extension; for example, "novel.v2.zip"
								// becomes "novel.v2". The file name must contain a dot, because
								// lastIndexOf returns -1 otherwise and substring then throws.
								final String folderName = b.getFileName().substring(0, b.getFileName().lastIndexOf("."));
								final String unzippedDir = destination + "/" +folderName;
								// Each archive lives in a folder of its own, such as
								// filesPath/libraryDir/novel.v2/novel.v2.zip. Existence of this
								// exact file decides between downloading and opening.
								final String zippedFilePath = unzippedDir +"/"+ b.getFileName();
								final File file = new File(zippedFilePath);
								if(!file.exists()){
									// The book's item format value is what gets passed as the
									// download URL.
									String bookDownloadURL = b.getItemFormat();
									
									downloadBook(bookDownloadURL, zippedFilePath);
								}
								else {
									//Need to unzip
									openProgress.show();

									// Extraction runs off the UI thread. Starting the activity is
									// posted to libraryLayout so that it runs on the UI thread.
									new Thread(new Runnable() {
										public void run() {
											String unZipDir = filesPath + "/" + "BookUnZipDir";
											// On failure, unzipBook has already deleted the
											// archive and dismissed the progress dialog, so the
											// next tap downloads the book again.
											if (!unzipBook(zippedFilePath, unZipDir, b.getPassword()))
												return;
											((iKitabApp) getApplication()).setBookModel(b);
											Bundle bundle2 = new Bundle();
											bundle2.putString("BOOKDIRPATH",unzippedDir );
											libraryLayout.post(new Runnable() {
												public void run() {
													Intent sampleIntent = new Intent(context, BookReader.class);	
													startActivityForResult(sampleIntent, 0);

												}
											});
										}
									}).start();
								}
							}
						});
						im.setImageBitmap(myMiniView);
						// Covers sit at the bottom centre of their cells, so covers of different
						// heights line up on the same shelf edge.
						final TableRow.LayoutParams layoutparams = new TableRow.LayoutParams();
						layoutparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						im.setLayoutParams(layoutparams);	
						row.addView(im);
					}

					row.setBackgroundResource(R.drawable.test4);	
				}
				lpr4.setMargins(0, 0, 0, 25);

				row.setLayoutParams(lpr4);
				bookTable.addView(row, lpr4);
				final TableRow row2 = new TableRow(this);
				row2.setBackgroundResource(R.drawable.test1);
				lpr4 = new TableLayout.LayoutParams(lpr4.width, lpr4.height, lpr4.weight);
				lpr4.setMargins(0, 0, 0, 0);
				row2.setLayoutParams(lpr4);
				bookTable.addView(row2, lpr4);
			}

			// Stretching every column spreads the three covers across the full table width.
			bookTable.setStretchAllColumns(true);	
		}
		// Hidden only after the whole table, including every cover fetch, is built.
		progressBar.setVisibility(View.GONE);
		System.out.println("array of books " + books.size());
	}

	public static String getFileName(String absPath) {
		// Keeps the last path segment up to any query string. For example, "/a/b/book.zip?x=1"
		// gives "book.zip". A string with no slash does not match, so it is returned unchanged.
		return absPath.replaceFirst(".*/([^/?]+).*", "$1");
	}

	String filesPath;
	Book selectedBook;

	private void dismissPopup() {
		// popupWindow is null unless it has been assigned, so the check keeps onDestroy from
		// throwing.
		if(popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Download the specified url to the specified file path
	 */
	final void downloadBook(String remoteUrl, String filePath) {
		// A new task is made for each call, because an AsyncTask instance can be executed only
		// once.
		DownloadTask downTask = new DownloadTask();
		// Element 0 is the source URL and element 1 is the local target path. download reads them
		// by these positions.
		downTask.execute(new String[]{remoteUrl, filePath});
	}
	/**
	 * Async task to download a file from a url and write it to a local file
	 */
	class DownloadTask extends AsyncTask {
		/**
		 * This is called on the background thread and will write the contents
		 * of the download to the local file
		 */
		protected String download(String... aurl) {

			System.out.println("doInBackground");
			// FileOutputStream does not create parent directories, so the book's folder is made
			// first.
			String filePath = aurl[1];
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {
				URL url = new URL(aurl[0]);
				

				URLConnection connection = url.openConnection();
				connection.connect();
			 // getting file length
		     int lenghtOfFile = connection.getContentLength();

				// Input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream());
				new File(filePath).getParentFile().mkdirs();
				output = new FileOutputStream(filePath);

				byte data[] = new byte[1024];

				long bytesDownloaded = 0;
				// The percent is bytesDownloaded*100/lenghtOfFile, done in long arithmetic. For
				// example, 512000 of 2048000 bytes gives 25. With int arithmetic, the product
				// would overflow past about 21 million bytes.
				while ((count = input.read(data)) != -1) {
					bytesDownloaded += count;

		            // publishing the progress....
		            // After this onProgressUpdate will be called
		            publishProgress(new String[]{""+(int)((bytesDownloaded * 100) / lenghtOfFile)});
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("doInBackground Exception caught");
				// Any failure removes the partial file, so the existence check in onClick and
				// onDownloadComplete treats the book as not downloaded.
				File toBeDeleted = new File(filePath);
				toBeDeleted.delete();
			} finally {
				// Closes the streams on the failure path too. Errors from closing are ignored.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e) {
				}
			}
			// Every path returns null. onDownloadComplete decides success by checking whether the
			// file exists, not by this result.
			return null;
		}
		protected void updateProgress(String... progress) {
			// Runs on the UI thread with the percent text sent by publishProgress.
			downloadProgress.setProgress(Integer.parseInt(progress[0]));
		}
		/**
		 * This is called when the download is complete
		 */
		protected void onDownloadComplete(String result) {
			// Reset because the managed dialog is cached and reused, so the next download starts
			// from 0.
			downloadProgress.setProgress(0);
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			String destination = filesPath + "/" +libraryDir;
			// Recomputes the same paths as the cover tap handler from selectedBook. The two
			// computations must stay identical, or a finished download will not be found.
			String folderName = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
			final String unzippedDir = destination + "/" +folderName;
			final String zippedFilePath = unzippedDir +"/"+ selectedBook.getFileName();
			final File file = new File(zippedFilePath);
			// After a failed download the file has been deleted, so only the progress dialog
			// closes and no book opens.
			if(file.exists()){
				openProgress.show();

				new Thread(new Runnable() {
					public void run() {
						String unZipDir = filesPath + "/" + "BookUnZipDir";
						if (!unzipBook(zippedFilePath, unZipDir, selectedBook.getPassword()))
							return;
						((iKitabApp) getApplication()).setBookModel(selectedBook);
						Bundle bundle2 = new Bundle();
						bundle2.putString("BOOKDIRPATH",unzippedDir );
						libraryLayout.post(new Runnable() {
							public void run() {
								Intent sampleIntent = new Intent(context, BookReader.class);	
								startActivityForResult(sampleIntent, 0);

							}
						});
					}
				}).start();

			}

		}
		@Override
		protected Object doInBackground(Object... params) {
			// downloadBook passes a String[] as the varargs array itself, so this cast succeeds at
			// run time.
			return download((String[])params);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog call builds downloadProgress in onCreateDialog, so the field is
			// set before any progress update arrives.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		@Override
		protected void onPostExecute(Object result) {
			onDownloadComplete((String)result);
		}
		@Override
		protected void onProgressUpdate(Object[] progress) {
			// publishProgress receives a String[], so the cast matches what download sends.
			updateProgress((String[])progress);
		}
	}

	/**
	 * Returns true only when extractAll finishes. Callers must not open the reader on false. Runs
	 * on worker threads.
	 */
	final boolean unzipBook(String zippedBookPath, String unZippedBookPath, String password){
		File rootDir = new File(unZippedBookPath);
		// Clearing the target first stops files from a previously opened book mixing with this
		// one.
		if (rootDir.exists()) {
			deleteRecursively(rootDir);
		}
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(zippedBookPath);
			// The password is only set for encrypted archives. On a ZipException the archive is
			// deleted, so the next tap downloads it again, and callers do not start the reader.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			zipFile.extractAll(unZippedBookPath);

		} catch (ZipException e) {
			e.printStackTrace();
			new File(zippedBookPath).delete();
			openProgress.dismiss();
			return false;
		}
		return true;
	}
	private void cancelTasks(){
	}
	private void loadBooks() {
		BooksDao dao = new BooksDao(this, accountKey);
		dao.open();
		int noOfBooks = 0;
		// The cursor is read by column name. moveToFirst comes before getCount, and each pass ends
		// with moveToNext, so exactly getCount rows are read.
		Cursor cursor = dao.findBooksByUser(libraryDir);
		cursor.moveToFirst();
		noOfBooks = cursor.getCount();

		for (int i = 0; i < noOfBooks; i++) {
			Integer id = cursor.getInt(cursor.getColumnIndex("id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			try {
				// The stored password is decrypted here. If decryption throws, the stored value is
				// kept unchanged and passed on to Book.
				password = PbeDecryptor.decrypt(password);
			} catch (Exception e) {
				//password simple crypto didn't work
				System.out.println("password simple crypto didn't work");
				System.out.println("Exception: e1 " + e.getMessage());
				e.printStackTrace();
			}
			String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			String coverImage = cursor.getString(cursor.getColumnIndex("cover_image"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String bundleUrl = cursor.getString(cursor.getColumnIndex("url"));
			// A language value of 1 sets the right-to-left flag. Any other value clears it.
			boolean isRight2left = cursor.getInt(cursor.getColumnIndex("language"))==1;
			String itemFormat = cursor.getString(cursor.getColumnIndex("item_format"));
			int autoSub = cursor.getInt(cursor.getColumnIndex("idautosub"));
			String expiry = cursor.getString(cursor.getColumnIndex("expiry"));
			String description = cursor.getString(cursor.getColumnIndex("desc"));

			// The date column must be in dd/MM/yyyy form. On a ParseException, parsedDate stays
			// null and the book is still added.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date parsedDate = null;
			try {
				parsedDate = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Book b = new Book(id, title, author, password, coverImage, parsedDate, isRight2left, itemFormat, bundleUrl, libraryDir, fileName, autoSub, expiry,description);
			books.add(b);
			bookIds.add(id);
			cursor.moveToNext();
		}
		// Both are closed only after every row has been turned into a Book.
		cursor.close();
		dao.close();
	}

	/**
	 * Deletes depth first, with children before their parent. If listFiles returns null, as it
	 * does for a plain file, the method returns true without deleting that path.
	 */
	public boolean deleteRecursively(File directory) {

		if (directory.exists()) {
			File[] files = directory.listFiles();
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
		// The result reports only whether the top folder itself was deleted. Failed deletes of
		// children are not reported separately.
		return (directory.delete());
	}
	@Override
	public void onBackPressed()  {
		// Finishes this screen and starts iKitab, so Back leads there rather than to an earlier
		// screen on the stack.
		this.activity.finish();
		Intent sampleIntent = new Intent(this, iKitab.class);
		startActivityForResult(sampleIntent, 0);
	}
	/**
	 * Dialog ids must stay distinct, because onCreateDialog switches on them.
	 * DIALOG_DOWNLOAD_PROGRESS is used by DownloadTask.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 7;
	private static final int DIALOG_SIGNOUT = 4;
	private static final int CHANGE_PW = 5;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Called once per id; the Activity then caches and reuses that dialog. Each case sets its
		// own title, message view and an OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView tv;
		switch (id) {
		case DIALOG_CONNECTION_FAILED_SIGNOUT:
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			// Right gravity matches the Arabic text produced by ArabicLetters.shape.
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
			break;
		case DIALOG_CONNECTION_FAILED_SYNC:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.conn_sync_fail)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			dialog = builder.create();
			break;

		case DIALOG_CONNECTION_FAILED_PASSWORD:
			System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.check_conn)));
			tv.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicLetters.shape(getString(R.string.conn_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
			break;
		case DIALOG_SIGNOUT:
			// Posted so the finish, the call to clearUser and the start of iKitab run after the
			// current dialog call returns.
			libraryLayout.post(new Runnable() {
				public void run() {
					activity.finish();
					((iKitabApp)getApplication()).clearUser();
					Intent sampleIntent = new Intent(activity, iKitab.class);
					startActivityForResult(sampleIntent, 0);
				}
			});
			// falls through to the sign-out failed dialog
		case DIALOG_SIGNOUT_FAILED:
			System.out.println("DIALOG_SIGNOUT_FAILED");

			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.try_later)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.singout_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();

			break;
		case DIALOG_SYNC_WS_ERROR:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.sync_error_trylater)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.sync_error)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_CHANGE_WS_ERROR:
			System.out.println("DIALOG_SYNC_WS_ERROR");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;

		case DIALOG_MISSING_FIELDS:
			System.out.println("DIALOG_MISSING_FIELDS");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.enter_all_fields)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.missing_fields)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK reopens the CHANGE_PW dialog id. The same is done by the other password
					// error cases.
					showDialog(CHANGE_PW);
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_INCORRECT_CURRENT_PASSWORD:
			System.out.println("DIALOG_PW_SAME");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.verify_old_pw)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(CHANGE_PW);
				}
			});
			dialog = builder.create();
			break;

		case DIALOG_PW_MISMATCH:
			System.out.println("DIALOG_PW_MISMATCH");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(CHANGE_PW);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_TOO_SHORT:
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(CHANGE_PW);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_SAME:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(CHANGE_PW);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_PW_CHANGE_SUCCESS:
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;

		case DIALOG_PW_CHANGE_FAILED:
			System.out.println("DIALOG_PW_SAME");
			tv = new TextView(this);
			tv.setText(ArabicLetters.shape(getString(R.string.passwor_change_trylater)));
			tv.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.shape(getString(R.string.password_change_fail)));
			builder.setView(tv);
			builder.setNegativeButton(ArabicLetters.shape(getString(R.string.OK_string)), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_DOWNLOAD_PROGRESS:
			// Kept in a field so that DownloadTask can update it. The horizontal style shows the 0
			// to 100 percent values from updateProgress.
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(ArabicLetters.shape(getString(R.string.download_in_progress)));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);

			dialog = downloadProgress;
			break;
		default:
			// An unknown id gets a blank alert dialog instead of null.
			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Clears the three password fields each time the cached CHANGE_PW dialog is shown again.
		case CHANGE_PW:
			((EditText)dialog.findViewById(R.id.oldpw_ET)).setText("");
			((EditText)dialog.findViewById(R.id.newpw_ET)).setText("");
			((EditText)dialog.findViewById(R.id.newpw_ET2)).setText("");

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Menu item id 1 is handled in onOptionsItemSelected.
		menu.add(0, 1, 0, ArabicLetters.shape(getString(R.string.back)));
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case 1:
			// The sign-out itself runs inside onCreateDialog's DIALOG_SIGNOUT case, which runs
			// only the first time this id is shown.
			showDialog(DIALOG_SIGNOUT);

			result = super.onOptionsItemSelected(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialogs this activity owns, so no window outlives it.
		dismissPopup();
		cancelTasks();
		openProgress.dismiss();
		signoutProgress.dismiss();
	}
	@Override
	protected void onPause() {
		System.out.println("onResume executed");
		System.out.println("onPause");
		super.onPause();
		cancelTasks();
		// hide, not dismiss, keeps the dialog for the next open while it stops showing behind
		// BookReader.
		openProgress.hide();
		System.out.println("onPause executed ");
	}
	@Override
	protected void onResume() {
		System.out.println("onResume");
		super.onResume();
		((iKitabApp)this.getApplication()).setTocSelection(false);
		((iKitabApp)this.getApplication()).setSearchSelection(false);
		((iKitabApp)this.getApplication()).setBookmarkSelection(false);
		// Removes the extraction from the last opened book when the user returns from the reader.
		String rootDir = filesPath + "/" + "BookUnZipDir";

		File rootDirFile = new File(rootDir);
		if (rootDirFile.exists()) {
			deleteRecursively(rootDirFile);
		}

		System.out.println("onResume executed");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedState = null;
	}
	private static final int DIALOG_CONNECTION_FAILED_SIGNOUT = 8;
	private static final int DIALOG_CONNECTION_FAILED_PASSWORD = 9;
	private static final int DIALOG_CONNECTION_FAILED_SYNC = 1;
	private static final int DIALOG_SIGNOUT_FAILED = 6;
	private static final int DIALOG_SYNC_WS_ERROR = 2;
	private static final int DIALOG_PW_CHANGE_WS_ERROR = 10;
	private static final int DIALOG_MISSING_FIELDS = 11;
	private static final int DIALOG_PW_MISMATCH = 12;
	private static final int DIALOG_PW_TOO_SHORT = 13;
	private static final int DIALOG_PW_SAME = 14;
	private static final int DIALOG_PW_CHANGE_SUCCESS = 15;
	private static final int DIALOG_PW_CHANGE_FAILED = 16;
	private static final int DIALOG_INCORRECT_CURRENT_PASSWORD = 17;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedState = outState;
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTasks();

	}
}
