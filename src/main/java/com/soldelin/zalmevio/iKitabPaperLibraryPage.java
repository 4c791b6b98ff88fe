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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalmevio.webservice.BookListLoader;
import com.zalmevio.webservice.ContactUs;
import com.zalmevio.webservice.PasswordChanger;
import com.zalmevio.webservice.SignOut;
import com.zalmevio.webservice.SuggestBook;
import com.arabic.text.ArabicLetters;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class iKitabPaperLibraryPage extends Activity {
	/**
	 * Both context and activity are set to this activity in onCreate, so anonymous listeners and
	 * the dialog handlers can build intents and dialogs without qualifying this.
	 */
	private Context context;
	private Activity activity;
	/**
	 * settingsDialog, deleteDialog and aboutDialog are all created in onCreate from the same
	 * library_settings layout; the settings and about lists get their rows from populateListView
	 * and populateInfoView.
	 */
	private Dialog settingsDialog;
	private Dialog deleteDialog;
	private Button myLibraryButton;
	private Button settingsButton;
	private Button paperBooksButton;
	private Button addSuggestionButton;
	private Button contactUsButton;
	/**
	 * Set in onCreate from the current user's value. It names the per-user folder under the files
	 * directory, selects the user's rows in the cover table and goes into each PaperBook and each
	 * web request.
	 */
	String userId;
	private ProgressDialog openProgress;
	private ProgressDialog signOutProgress;
	private ProgressDialog loadingProgress;
	private ProgressDialog refreshProgress;
	private boolean syncRequested;
	private ProgressDialog downloadProgress;
	/**
	 * Screen size class taken from the configuration's screenLayout bits. Large and xlarge select
	 * the three-column shelf and the main layout; every other value, including the small default
	 * kept when reflection fails, selects two columns and main_normal.
	 */
	private int layoutMode;
	private View libraryView;
	/**
	 * The cover view last long pressed, stored just before deleteDialog is shown.
	 */
	private ImageView longPressedImage;
	/**
	 * Books on the shelf in display order. A cover view's tag is an index into this list, so
	 * entries must only be appended, never reordered, while views hold tags.
	 */
	private ArrayList<PaperBook> bookList = new ArrayList<PaperBook>();
	/**
	 * Stored covers. pictureBookIds holds the book id of each entry at the same index, because
	 * every shown path adds to both lists together; lookups find an index in one list and read the
	 * other.
	 */
	private ArrayList<CoverImage> pictureList = new ArrayList<CoverImage>();
	/**
	 * The last page of books returned by BookListLoader; written on the loader's worker thread and
	 * read by addSyncBooksToLibrary on that same thread.
	 */
	private ArrayList<PaperBook> fetchedBooks = new ArrayList<PaperBook>();
	private Bundle savedState;
	private ProgressBar progressBar;
	private Dialog aboutDialog;
	public TableLayout tl;
	/**
	 * Ids of the books in bookList, in the same order; addSyncBooksToLibrary checks it to avoid
	 * storing a book twice.
	 */
	private ArrayList<Integer> bookIds = new ArrayList<Integer>();
	private ArrayList<Integer> pictureBookIds = new ArrayList<Integer>();
	private ArrayList<PaperBook> pendingBooks = new ArrayList<PaperBook>();
	private int bookCount;
	private BookCoverAdapter pictureAdapter;
	private View firstLayoutView;
	private View pagingView;
	private boolean pagingEnabled;
	/**
	 * False until onCreate adds its first block of placeholder rows. Once true, every later row
	 * and shelf built in onCreate is added hidden (GONE) and waits for reloadLibraryContent.
	 */
	private boolean rowsBuilt;
	String basePath;
	/**
	 * True while a scroll-triggered load is running, so further scroll events do not start
	 * another. Each end of the loading chain resets it: offline, server message, error handlers,
	 * the last big page and reloadLibraryContent.
	 */
	private boolean loadingMore;
	private int pageCounter;
	private boolean screenReady;
	private ScrollView scrollView;
	/**
	 * Bottom of the scroll view's last child, in pixels. The scroll listener compares it with the
	 * bottom of the visible area; 0 means the views were not yet measured and no load is started.
	 */
	private int shelfHeight;
	/**
	 * Set to true by reloadLibraryContent when it reaches a cover slot past the end of bookList,
	 * and cleared at the start of each pass.
	 */
	private boolean reloadingShelf = false;
	private boolean processedQuery = true;
	private Button searchButton;
	private boolean firstLoad = true;
	private boolean picturesLoaded;
	private PopupWindow popupWindow;
	private Button syncButton;
	private Button helpButton;
	String placeholderText = "";
	String placeholderText2 = "";
	/**
	 * Read from the application's last position when the activity is created.
	 */
	private String sessionToken;
	private PaperBookAdapter bookAdapter;
	/**
	 * The book handed to bookInfoPaper through the application object; its related list and cover
	 * are filled just before that activity starts.
	 */
	private PaperBook selectedBook;

	public static String fileNameFromUrl(String url) {
		return url.replaceFirst(".*/([^/?]+).*", "$1");
	}

	/**
	 * Fills the about dialog's list with four rows: contact lines, a mail address, a back label
	 * and an empty row.
	 */
	private void populateInfoView() {
		System.out.println("populateInfoView");
		String content[] = new String[4];
		String info = "Example Center\nExample Organization\nExample Street - Example City\nرقم الهاتف:0000000000";
		String email = "contact@mail.example";
		String ar = "رجوع";
		String en = "";

		content[0] = info;
		content[1] = email;
		content[2] = ar;
		content[3] = en;

		// Each array entry becomes one row drawn with setting_layout; the list reads the array
		// directly, so the order of content is the order on screen.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.setting_layout, content);
		ListView listView = (ListView) aboutDialog.findViewById(R.id.listView1);
		listView.setAdapter(arrayAdapter);
		listView.setFadingEdgeLength(5);
		listView.setOnItemClickListener(new OnItemClickListener() {

			// Any row tap closes the dialog before the switch runs, so every case, back included,
			// ends with the dialog closed.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				aboutDialog.dismiss();

				System.out.println("the position is: " + position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				switch (position) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					aboutDialog.dismiss();
					break;
				case 3:
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Fills the settings list with five rows. In the Arabic interface they are sign out, change
	 * password, contact, back and an empty row; in English the contact row is left empty.
	 */
	private void populateListView() {
		System.out.println("populateListView");

		String arg[] = new String[5];
		String ar1 = "Sign out";
		String ar2 = "Change password";
		String ar3 = "";
		String ar4 = "dismiss";
		String ar5 = "";

		// isArabicUi picks the labels once here; the list is not rebuilt if the interface language
		// changes while the activity lives.
		boolean iskuwaitlanguage = ((iKitabApp) getApplication())
				.isArabicUi();

		if (iskuwaitlanguage) {
			ar1 = "تسجيل الخروج";
			ar2 = "تغيير كلمة السر";
			ar3 = "تواصل معنا";
			ar4 = "رجوع";
			ar5 = "";
		}

		arg[0] = ar1;
		arg[1] = ar2;
		arg[2] = ar3;
		arg[3] = ar4;
		arg[4] = ar5;

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.setting_layout, arg);
		ListView listView = (ListView) settingsDialog
				.findViewById(R.id.listView1);
		listView.setAdapter(arrayAdapter);
		listView.setFadingEdgeLength(5);
		listView.setOnItemClickListener(new OnItemClickListener() {

			// The dialog is closed first, so any dialog opened below appears on its own. Row 0
			// opens the account dialog, row 1 the password dialog, row 2 the about dialog and row
			// 3 only closes.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				settingsDialog.dismiss();
				System.out.println("the position is: " + position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				switch (position) {
				// When isArabicUi is true, id 4, the Arabic account dialog, is shown; otherwise id
				// 21, its English form.
				case 0:
					boolean isEnglish = ((iKitabApp) getApplication())
							.isArabicUi();

					if (isEnglish) {
						showDialog(4);
					} else {
						showDialog(21);
					}

					break;
				// Same choice for changing the password: id 5 for the Arabic interface, 22 for
				// English.
				case 1:
					boolean iskuwaitlanguage1 = ((iKitabApp) getApplication())
							.isArabicUi();

					if (iskuwaitlanguage1) {
						showDialog(5);
					} else {
						showDialog(22);
					}
					break;
				case 2:
					aboutDialog.show();
					break;
				case 3:
					settingsDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Builds the whole shelf synchronously: layout by screen size, big-page buttons, progress
	 * dialogs and settings dialogs, toolbar buttons, books and covers from the databases, then the
	 * table rows, a posted pass that fills covers, and the scroll listener that loads more.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Configuration config = getResources().getConfiguration();

		// Default used when reading screenLayout fails, so the activity falls back to the
		// two-column phone layout.
		layoutMode = Configuration.SCREENLAYOUT_SIZE_SMALL;
		try {
			// screen size class read by reflection
			Field displaySize = config.getClass()
					.getDeclaredField("screenLayout");
			// SCREENLAYOUT_SIZE_MASK keeps only the size bits; a size value of LARGE or XLARGE
			// then matches the constants compared below.
			layoutMode = (Integer) displaySize.getInt(config)
					& Configuration.SCREENLAYOUT_SIZE_MASK;

		} catch (Exception ex) {
			System.out.println("error screenLayout");
		}

		if (layoutMode == Configuration.SCREENLAYOUT_SIZE_LARGE || layoutMode == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main_normal);
		}

		firstLayoutView = findViewById(R.id.firstLayout);
		firstLayoutView.bringToFront();
		pagingView = findViewById(R.id.paging_view);

		// With a single big page there is nothing to switch to, so the page button bar is hidden.
		if (((iKitabApp) getApplication()).getTotalBigPage() == 1) {
			pagingView.setVisibility(View.GONE);
		}

		LinearLayout asd = (LinearLayout) pagingView
				.findViewById(R.id.paging_view);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.gravity = Gravity.CENTER_HORIZONTAL;

		// One button is created per big page, labelled and tagged 1 to numberOfPages.
		int numberOfPages = ((iKitabApp) getApplication()).getTotalBigPage();
		// the number of buttons depends on the number of big pages
		System.out.println("numberOfPages: " + numberOfPages);

		for (int i = 1; i <= numberOfPages; i++) {
			Button btn = new Button(this);
			btn.setTag(i);
			btn.setLayoutParams(btnLp);
			btn.getLayoutParams().width = 60;
			btn.setText("" + i);
			btn.setBackgroundResource(R.drawable.circle_page);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag set when the button was made is the page number. Tapping button 3
					// stores 3 as the current big page, returns RESULT_OK with loadNextPage set to
					// true and finishes this activity.
					int clickedButton = Integer.parseInt(v.getTag()
							.toString());

					((iKitabApp) getApplication())
							.setCurrentBigPage(clickedButton);

					int temp = ((iKitabApp) getApplication())
							.getCurrentBigPage();
					System.out.println("temp: " + temp);
					System.out.println("set next page: " + clickedButton);

					Intent intent = new Intent();
					intent.putExtra("loadNextPage", true);
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
			});
			asd.addView(btn);
		}
		screenReady = true;

		pagingEnabled = false;
		rowsBuilt = false;
		// getCurrentUser returns a key/value pair; the value is taken as the user id. Any
		// exception here leaves userId null for the rest of the activity.
		KeyValue keyValue = ((iKitabApp) getApplication()).getCurrentUser();

		try {
			userId = keyValue.getValue();
		} catch (Exception ex) {
			System.out
					.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

		}

		// The display width decides cover sizes below: under 1000 pixels covers are capped at 40
		// by 100, otherwise they are sized around 400 by 480.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		System.out.println("width " + width);
		System.out.println("height " + height);

		context = this;
		activity = this;
		syncRequested = false;
		libraryView = findViewById(R.id.lib_lin);
		// The four progress dialogs are created once and are not cancelable, so the back key
		// cannot close them; each is shown and dismissed by the code that starts and ends its
		// work.
		openProgress = new ProgressDialog(context);
		openProgress.setCancelable(false);
		openProgress.setMessage(ArabicLetters.convert(getString(R.string.open_in_progress)));

		signOutProgress = new ProgressDialog(context);
		signOutProgress.setCancelable(false);
		signOutProgress.setMessage(ArabicLetters.convert(getString(R.string.signout_in_progress)));

		loadingProgress = new ProgressDialog(context);
		loadingProgress.setCancelable(false);
		loadingProgress.setMessage(ArabicLetters.convert(getString(R.string.loading_in_progress)));

		refreshProgress = new ProgressDialog(context);
		refreshProgress.setCancelable(false);
		refreshProgress.setMessage(ArabicLetters.convert(getString(R.string.loading_in_progress)));

		// English messages replace the converted Arabic ones when the interface is not Arabic; the
		// dialogs themselves are the same objects.
		if (!((iKitabApp) getApplication()).isArabicUi()) {
			openProgress.setMessage(getString(R.string.open_in_progress_eng));
			signOutProgress
					.setMessage(getString(R.string.signout_in_progress_eng));
			loadingProgress
					.setMessage(getString(R.string.loading_in_progress_eng));
			refreshProgress
					.setMessage(getString(R.string.loading_in_progress_eng));

		}

		// Not cancelable, so only a list row or onBackPressed closes it.
		settingsDialog = new Dialog(context);
		settingsDialog.setCancelable(false);
		settingsDialog.setContentView(R.layout.library_settings);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		// populateListView reads settingsDialog, so it must run after the dialog's content view is
		// set.
		populateListView();
		deleteDialog = new Dialog(context);
		deleteDialog.setCancelable(false);
		deleteDialog.setContentView(R.layout.library_settings);

		aboutDialog = new Dialog(context);
		aboutDialog.setCancelable(false);
		aboutDialog.setContentView(R.layout.library_settings);

		// Same order rule as above: aboutDialog needs its layout before populateInfoView looks up
		// its list.
		populateInfoView();
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		sessionToken = ((iKitabApp) getApplication()).getLastPosition();
		// Files live under the app's private files directory; per-user book folders are
		// basePath/userId/... as built in downloadBookFile.
		basePath = getFilesDir().getAbsolutePath();
		// The BookUnZipDir folder is removed on every creation of this activity, so nothing
		// extracted into it survives to the next visit.
		String deleteBasePath = basePath + "/BookUnZipDir";
		File deleteBaseDir = new File(deleteBasePath);
		if (deleteBaseDir.exists()) {
			deleteRecursively(deleteBaseDir);
		}

		settingsButton = new Button(context);
		settingsButton = (Button) findViewById(R.id.button5);

		// On screens smaller than large the toolbar buttons are forced to 20 by 20 pixels; large
		// screens keep the sizes from the layout.
		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			settingsButton.setHeight(20);
			settingsButton.setWidth(20);
		}
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.show();
			}
		});
		paperBooksButton = new Button(context);
		paperBooksButton = (Button) findViewById(R.id.paperBooks);
		paperBooksButton.setBackgroundResource(R.drawable.ebooks);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			paperBooksButton.setHeight(20);
			paperBooksButton.setWidth(20);
		}
		// Finishes without setting a result.
		paperBooksButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addSuggestionButton = new Button(context);
		addSuggestionButton = (Button) findViewById(R.id.addsugestion);
		addSuggestionButton.setVisibility(View.VISIBLE);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// 16 pixels square on small and normal screens, slightly smaller than the other
			// toolbar buttons.
			addSuggestionButton.setHeight(1 + 15);
			addSuggestionButton.setWidth(1 + 15);
		}
		addSuggestionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// addSuggestedBook returns its data through onActivityResult; an isAddSuggestion
				// extra there sends title, author and publisher to SuggestBook.
				Intent intent = new Intent(context, addSuggestedBook.class);
				startActivityForResult(intent, 0);
			}
		});

		contactUsButton = new Button(context);
		contactUsButton = (Button) findViewById(R.id.contactus);
		contactUsButton.setVisibility(View.VISIBLE);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			contactUsButton.setHeight(20);
			contactUsButton.setWidth(20);
		}
		contactUsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// contactUs returns subject and content; onActivityResult recognises them by the
				// isContactUs extra and sends them with ContactUs.
				Intent intent = new Intent(context, contactUs.class);
				startActivityForResult(intent, 0);
			}
		});

		myLibraryButton = new Button(context);
		myLibraryButton = (Button) findViewById(R.id.my_lib);
		myLibraryButton.setBackgroundResource(R.drawable.my_lib);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			myLibraryButton.setHeight(20);
			myLibraryButton.setWidth(20);
		}
		myLibraryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, iKitabMyLibrary.class);
				startActivityForResult(intent, 0);
			}
		});

		syncButton = new Button(context);
		syncButton = (Button) findViewById(R.id.button10);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			syncButton.setHeight(20);
			syncButton.setWidth(20);
		}
		syncButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, the tap only sets the flag; online it shows the loading dialog and
				// starts the same load the scroll listener uses, for the current paper page.
				syncRequested = true;
				if (((iKitabApp) getApplication()).isNetworkAvailable()) {
					loadingProgress.show();
					loadBookPage();
				}
			}
		});
		helpButton = new Button(context);
		helpButton = (Button) findViewById(R.id.button11);
		helpButton.setVisibility(View.VISIBLE);

		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			helpButton.setHeight(20);
			helpButton.setWidth(20);
		}
		helpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, helpActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		searchButton = new Button(context);
		searchButton = (Button) findViewById(R.id.search);

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search activity gets three parallel arrays, where index i of each describes
				// bookList.get(i), plus the user id.
				Intent intent = new Intent(context,
						searchPaperListActivity.class);
				String[] authorArray = new String[bookList.size()];
				String[] titleArray = new String[bookList.size()];
				int[] idArray = new int[bookList.size()];
				byte[][] pictureArray = new byte[bookList.size()][];
				for (int i = 0; i < bookList.size(); i++) {
					PaperBook currentBook = bookList.get(i);

					authorArray[i] = currentBook.getAuthor();

					titleArray[i] = currentBook.getTitle();

					idArray[i] = currentBook.getId();
				}
				intent.putExtra("authorArray", authorArray);
				intent.putExtra("titleArray", titleArray);
				intent.putExtra("idArray", idArray);
				intent.putExtra("userid", userId);
				startActivityForResult(intent, 0);
			}
		});

		// Books must be loaded before the table is built, because the row loops below read
		// bookList; covers come next and fill pictureList and pictureBookIds.
		loadBooksFromDb();

		loadPicturesFromDb();

		System.out.println("bookArray.size() " + bookList.size());
		System.out.println("picArray.size() " + pictureList.size());

		// Nothing is stored for this big page yet, so a first page is requested. The request runs
		// on a worker thread, so the rows built below start as placeholders and are filled later
		// by reloadLibraryContent.
		if (bookList.size() == 0) {
			System.out
					.println("load books first time");

			loadBookPage();
		}
		// Both adapters wrap the lists themselves; later code calls notifyDataSetChanged on them
		// after changing bookList or pictureList.
		bookAdapter = new PaperBookAdapter(this, R.layout.main, bookList);
		pictureAdapter = new BookCoverAdapter(this, R.layout.main, pictureList);
		System.out.println("bookArray count: " + bookList.size());
		tl = (TableLayout) findViewById(R.id.table);

		// Small and normal screens: up to 500 rows of two cover slots. The large branch below uses
		// up to 350 rows of three.
		if (layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE && layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE) {

			int i;
			// i is the row number, and the placeholder block also advances it once per row it
			// adds, so rows it creates use up row numbers.
			for (i = 0; i < 500; i++) {

				TableRow rowOfBooks = new TableRow(this);
				TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 2);
				rowOfBooks.setId(100 + i);
				Bitmap bmImg = null;
				for (int j = 0; j < 2; j++) {

					System.out.println("array index " + i * 2 + j);
					// Slot j of row i holds book i*2+j; row 4, slot 1 is book 9.
					if (bookList.size() > i * 2 + j) { // don't create empty

						PaperBook currentBook = bookList.get(i * 2 + j);

						// check if this book has a picture
						int hasPicture = 0;

						// hasPicture tells whether any stored cover belongs to this book.
						for (int k = 0; k < pictureList.size(); k++) {
							CoverImage image = pictureList.get(k);
							if (image.getBookId().intValue() == currentBook
									.getId().intValue()) {
								hasPicture = 1;
								break;
							}
						}

						String myUrl = currentBook.getCoverImage();
						URL newurl;
						try {
							newurl = new URL(myUrl);
						} catch (MalformedURLException e) {

						}
						int currentBookId = -1;
						boolean online = ((iKitabApp) getApplication())
								.isNetworkAvailable();

						// Online with no stored cover: the book is shown with the nopic image and
						// gets a view. Offline, or with a stored cover, the cover is looked up in
						// pictureBookIds instead.
						if (online && hasPicture == 0) {
							System.out.println("bmImg is no pic");
							bmImg = BitmapFactory.decodeResource(
									getResources(), R.drawable.nopic);
							currentBookId = currentBook.getId();
						} else if (online == false || hasPicture != 0) {
							// get the bitmap from the pictures list
							int k;
							// Stops at the first id equal to the book's id. With no match k ends
							// equal to the list size and currentBookId is reset to -1, so no view
							// is made for this book.
							for (k = 0; k < pictureBookIds.size(); k++) {
								currentBookId = pictureBookIds.get(k);
								if (currentBookId == currentBook.getId()) {
									break;
								}
							}
							if (k >= pictureBookIds.size()) {
								currentBookId = -1;
							}
							// Because pictureList and pictureBookIds grow together, index k found
							// in the id list is the same cover in pictureList; with no match k
							// equals the size and nothing is decoded.
							if (k != -1 && k < pictureList.size()) {
								CoverImage coverImage = pictureList.get(k);
								byte[] bytes = coverImage.getPicture();
								ByteArrayInputStream imageStream = new ByteArrayInputStream(
										bytes);
								Bitmap theImage = BitmapFactory
										.decodeStream(imageStream);
								bmImg = theImage;

							} else {
								System.out.print("picture not found");
							}
						}

						// Only books with an id get a view, so offline a book without a stored
						// cover leaves its slot empty and the row has fewer children.
						if (currentBookId != -1) { // currentBook found

							ImageView imageView = new ImageView(this);
							// Tag is the book's index in bookList, read back by the click handler;
							// the view id is the book id.
							imageView.setTag(i * 2 + j);
							imageView.setId(currentBookId);

							ImageView imageViewFrame = new ImageView(this);
							imageViewFrame.setTag(i * 3 + j);
							imageViewFrame.setId(currentBookId);

							if (width < 1000) {
								System.out.println("width < 1000");
								imageView.setMaxHeight(100);
								imageView.setMaxWidth(40);
							} else {
								System.out.println("width > 1000");
								imageView.setMinimumHeight(470);
								imageView.setMinimumWidth(395);
								imageView.setMaxHeight(480);
								imageView.setMaxWidth(400);

							}

							// Returning true consumes the long press, so the click listener does
							// not also fire.
							imageView
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											longPressedImage = (ImageView) v;
											deleteDialog.show();
											return true;
										}
									});
							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the tapped book: the tag gives its index, coverOf
									// supplies its cover, and up to three other books with the
									// same category, compared ignoring case and taken in bookList
									// order, are added as related, each with its stored cover when
									// one exists.
									PaperBook currentBook = bookList
											.get(Integer.parseInt(v.getTag()
													.toString()));
									selectedBook = currentBook;
									System.out.println("arg0.getTag().toString()1: "
											+ v.getTag().toString());
									selectedBook.setBitmap(coverOf(selectedBook));
									((iKitabApp) getApplication())
											.setSelectedPaperBook(selectedBook);
									String userDirPath = basePath + "/"
											+ userId;
									String bookDirPath = userDirPath
											+ "/"
											+ currentBook
													.getCoverImage()
													.substring(
															0,
															currentBook
																	.getCoverImage()
																	.lastIndexOf(
																			"."))
											+ "/"
											+ currentBook
													.getCoverImage();
									System.out.println("bookArray size: "
											+ bookList.size());
									int counter = 0;

									for (int i = 0; i < bookList.size(); i++) {
										PaperBook currentBook1 = bookList
												.get(i);
										if (currentBook1.getId().intValue() != selectedBook
												.getId().intValue()) {
											String category = currentBook1
													.getCategory();
											System.out
													.println("category: "
															+ category);
											System.out
													.println("selectedBook.getCategory(): "
															+ selectedBook
																	.getCategory());

											if (category
													.equalsIgnoreCase(selectedBook
															.getCategory())) {
												System.out
														.println("found same category book");
												Bitmap coverCurBook = null;
												for (int j = 0; j < pictureList
														.size(); j++) {

													CoverImage coverImage = pictureList
															.get(j);
													if (coverImage.getBookId().intValue() == currentBook1
															.getId().intValue()) {
														byte[] bytes = coverImage
																.getPicture();
														ByteArrayInputStream imageStream = new ByteArrayInputStream(
																bytes);
														coverCurBook = BitmapFactory
																.decodeStream(imageStream);
														currentBook1
																.setBitmap(coverCurBook);
														System.out
																.println("coverCurBook != null");
														break;
													}
												}
												selectedBook
														.addRelated(currentBook1);
												counter++;
												// Stops after the third related book, so at most
												// three are added per tap.
												if (counter == 3) {
													break;
												}

											}
										}
									}
									// The worker thread only stores the selected book on the
									// application object; starting bookInfoPaper is posted back to
									// the UI thread through libraryView.
									new Thread(new Runnable() {
										@Override
										public void run() {
											((iKitabApp) getApplication())
													.setSelectedPaperBook(selectedBook);

											libraryView
													.post(new Runnable() {
														@Override
														public void run() {
															Intent intent = new Intent(
																	context,
																	bookInfoPaper.class);
															startActivityForResult(
																	intent, 0);

														}
													});
										}
									}).start();
								}
							});
							imageView.setImageBitmap(bmImg);

							imageViewFrame
									.setBackgroundResource(R.drawable.newt);

							// During building, selectedBook ends up as the last book given a view.
							PaperBook currentBook3 = bookList
									.get(Integer.parseInt(imageView.getTag()
											.toString()));
							selectedBook = currentBook3;

							String userDirPath = basePath + "/" + userId;
							String bookDirPath = userDirPath
									+ "/"
									+ currentBook3
											.getCoverImage()
											.substring(
													0,
													currentBook3
															.getCoverImage()
															.lastIndexOf("."))
									+ "/" + currentBook3.getCoverImage();

							// 250 by 180 pixels with weight 1 on narrower screens; from 1000
							// pixels wide, default row parameters let the image's own size limits
							// apply.
							TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
									250, 180, 1);
							if (width > 1000) {
								imageParams = new TableRow.LayoutParams();
							}

							imageParams.gravity = Gravity.CENTER_HORIZONTAL
									| Gravity.BOTTOM;

							TableRow.LayoutParams imageFrameParams = new TableRow.LayoutParams(
									TableRow.LayoutParams.WRAP_CONTENT,
									TableRow.LayoutParams.WRAP_CONTENT);
							if (width > 1000) {
								imageFrameParams = new TableRow.LayoutParams();
							}

							imageFrameParams.gravity = Gravity.LEFT
									| Gravity.TOP;
							imageViewFrame.setLayoutParams(imageFrameParams);

							imageParams.gravity = Gravity.CENTER
									| Gravity.BOTTOM;

							imageView.setLayoutParams(imageParams);
							rowOfBooks.addView(imageView);
						}
					} else {
						// Stops filling this row once the table holds more than 1000 children,
						// limiting how many views one creation adds.
						if (tl.getChildCount() > 1000) {
							break;
						}
						System.out
								.println("created more books ###########");

						// Runs once: the current row is padded to two hidden placeholders, then
						// four rows and their shelves are added. With three books, row 1 holds
						// book 2 and gets one placeholder; rows 2 to 4 get two each. These four
						// rows stay visible with hidden covers, while rows built after rowsBuilt
						// becomes true are hidden whole.
						if (!this.rowsBuilt) {
							if (rowOfBooks.getChildCount() == 0) {
								rowOfBooks = new TableRow(this);
							}

							for (int l = 0; l < 4; l++) {
								// k starts at the row's current child count, so a row already
								// holding a cover is only topped up to two slots.
								for (int k = rowOfBooks.getChildCount(); k < 2; k++) {
									ImageView imageView = new ImageView(this);
									imageView.setTag(i * 2 + k);
									imageView.setId(999999);
									imageView.setImageBitmap(bmImg);

									if (width < 1000) {
										System.out
												.println("width < 1000");
										imageView.setMaxHeight(100);
										imageView.setMaxWidth(40);

									} else {
										System.out
												.println("width > 1000");
										imageView.setMinimumHeight(470);
										imageView.setMinimumWidth(395);
										imageView.setMaxHeight(480);
										imageView.setMaxWidth(400);
									}

									TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
											250, 180, 1);
									if (width > 1000) {
										imageParams = new TableRow.LayoutParams();
									}

									imageParams.gravity = Gravity.CENTER_HORIZONTAL
											| Gravity.BOTTOM;

									imageView.setLayoutParams(imageParams);

									imageView.setVisibility(View.GONE);

									rowOfBooks.addView(imageView);

								}
								// Each placeholder row uses up a row number, keeping later row ids
								// and tags from overlapping these.
								i++;
								// A fresh parameter object for every added row: the shelf below
								// gets different margins, and one shared object would change both.
								tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
								tableRowParams.setMargins(0, 0, 0, 25);
								rowOfBooks
										.setBackgroundResource(R.drawable.test1);

								rowOfBooks.setLayoutParams(tableRowParams);
								tl.addView(rowOfBooks, tableRowParams);

								TableRow shelf = new TableRow(this);
								shelf.setBackgroundResource(R.drawable.test4);
								tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
								tableRowParams.setMargins(0, 0, 0, 0);
								shelf.setLayoutParams(tableRowParams);
								tl.addView(shelf, tableRowParams);

								rowOfBooks = new TableRow(this);

							}

						}
						this.rowsBuilt = true;

						// A hidden placeholder slot; reloadLibraryContent replaces its tag and id
						// with a book's index and id before making it visible.
						ImageView imageView = new ImageView(this);
						imageView.setTag(j * 2 + i);
						imageView.setId(9999999);
						ImageView imageViewFrame = new ImageView(this);
						imageViewFrame.setTag(j * 2 + i);
						imageViewFrame.setId(9999999);

						TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
								250, 180, 1);
						if (width < 1000) {
							System.out.println("width < 1000");
							imageView.setMaxHeight(100);
							imageView.setMaxWidth(40);

						} else {
							System.out.println("width > 1000");
							imageParams = new TableRow.LayoutParams();
							imageView.setMaxHeight(480);
							imageView.setMaxWidth(400);
						}

						imageView.setImageBitmap(bmImg);

						imageViewFrame
								.setBackgroundResource(R.drawable.newt);

						imageParams.gravity = Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM;
						imageView.setLayoutParams(imageParams);
						imageView.setVisibility(View.GONE);

						TableRow.LayoutParams imageFrameParams1 = new TableRow.LayoutParams(
								-100, -10, 2);
						if (width > 1000) {
							imageFrameParams1 = new TableRow.LayoutParams();
						}

						imageFrameParams1.gravity = Gravity.LEFT
								| Gravity.TOP;
						imageViewFrame.setLayoutParams(imageFrameParams1);

						imageParams.gravity = Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM;

						rowOfBooks.addView(imageView);

						System.out.println("newTag 1678");
					}

					rowOfBooks.setBackgroundResource(R.drawable.test1);

				}
				// Book rows get 25 pixels of bottom margin; the shelf row that follows gets none.
				tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
				tableRowParams.setMargins(0, 0, 0, 25);

				rowOfBooks.setLayoutParams(tableRowParams);
				// Rows added after the placeholder block are hidden entirely, together with their
				// shelf, until reloadLibraryContent shows them.
				if (this.rowsBuilt == true) {
					rowOfBooks.setVisibility(View.GONE);

					System.out.println("invisible row count: "
							+ rowOfBooks.getChildCount());
				}

				tl.addView(rowOfBooks, tableRowParams);
				TableRow shelf = new TableRow(this);
				shelf.setBackgroundResource(R.drawable.test4);
				tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
				tableRowParams.setMargins(0, 0, 0, 0);
				shelf.setLayoutParams(tableRowParams);
				if (this.rowsBuilt == true) {
					shelf.setVisibility(View.GONE);
				}

				tl.addView(shelf, tableRowParams);

				// Before the first layout pass a view's bottom is still 0, so this value is 0 in
				// onCreate and the scroll listener will not trigger a load on it.
				shelfHeight = this.scrollView
						.getChildAt(scrollView.getChildCount() - 1).getBottom();

				System.out.println("realHeightOfShelf10: " + shelfHeight);

			}
			// Stretching and shrinking all columns spreads each row's slots evenly across the
			// table's width.
			tl.setStretchAllColumns(true);
			tl.setShrinkAllColumns(true);

		} else {

			int i;
			// Large and xlarge screens: up to 350 rows of three cover slots, using book index
			// i*3+j.
			for (i = 0; i < 350; i++) {
				TableRow rowOfBooks = new TableRow(this);
				TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 2);
				rowOfBooks.setId(100 + i);
				Bitmap bmImg = null;
				for (int j = 0; j < 3; j++) {

					System.out.println("array index " + i * 3 + j);
					// Slot j of row i holds book i*3+j; row 2, slot 1 is book 7.
					if (bookList.size() > i * 3 + j) { // don't create empty

						PaperBook currentBook = bookList.get(i * 3 + j);

						// check if this book has a picture
						int hasPicture = 0;

						for (int k = 0; k < pictureList.size(); k++) {
							CoverImage image = pictureList.get(k);
							if (image.getBookId().intValue() == currentBook
									.getId().intValue()) {
								hasPicture = 1;
								break;
							}
						}

						String myUrl = currentBook.getCoverImage();
						URL newurl;
						try {
							newurl = new URL(myUrl);
						} catch (MalformedURLException e) {

						}
						int currentBookId = -1;
						boolean online = ((iKitabApp) getApplication())
								.isNetworkAvailable();

						if (online && hasPicture == 0) {
							System.out.println("bmImg is no pic");
							bmImg = BitmapFactory.decodeResource(
									getResources(), R.drawable.nopic);
							currentBookId = currentBook.getId();
						} else if (online == false || hasPicture != 0) {
							// get the bitmap from the pictures list
							int k;
							// Same lookup as in the two-column branch: the first matching index in
							// pictureBookIds is the index of that cover in pictureList, and no
							// match leaves currentBookId at -1.
							for (k = 0; k < pictureBookIds.size(); k++) {
								currentBookId = pictureBookIds.get(k);
								if (currentBookId == currentBook.getId()) {
									break;
								}
							}
							if (k >= pictureBookIds.size()) {
								currentBookId = -1;
							}
							if (k != -1 && k < pictureList.size()) {
								CoverImage coverImage = pictureList.get(k);
								byte[] bytes = coverImage.getPicture();
								ByteArrayInputStream imageStream = new ByteArrayInputStream(
										bytes);
								Bitmap theImage = BitmapFactory
										.decodeStream(imageStream);
								bmImg = theImage;
							} else {
								System.out.print("picture not found");
							}
						}

						if (currentBookId != -1) { // currentBook found
							ImageView imageView = new ImageView(this);
							ImageView imageViewFrame = new ImageView(this);

							imageViewFrame.setTag(i * 3 + j);
							imageViewFrame.setId(currentBookId);

							imageView.setTag(i * 3 + j);
							imageView.setId(currentBookId);

							imageView
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {

											longPressedImage = (ImageView) v;
											deleteDialog.show();
											return true;
										}
									});

							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Same flow as the two-column click handler, but the open
									// progress dialog is shown first; onPause hides it once
									// bookInfoPaper covers this activity.
									PaperBook currentBook = bookList
											.get(Integer.parseInt(v.getTag()
													.toString()));
									selectedBook = currentBook;
									selectedBook.setBitmap(coverOf(selectedBook));
									((iKitabApp) getApplication())
											.setSelectedPaperBook(currentBook);
									openProgress.show();
									String userDirPath = basePath + "/userId";
									String bookDirPath = userDirPath
											+ "/"
											+ currentBook
													.getCoverImage()
													.substring(
															0,
															currentBook
																	.getCoverImage()
																	.lastIndexOf(
																			"."))
											+ "/"
											+ currentBook
													.getCoverImage();

									System.out.println("bookArray size2: "
											+ bookList.size());
									int counter = 0;

									for (int i = 0; i < bookList.size(); i++) {
										PaperBook currentBook1 = bookList
												.get(i);
										if (currentBook1.getId().intValue() != selectedBook
												.getId().intValue()) {
											String category = currentBook1
													.getCategory();
											System.out
													.println("category2: "
															+ category);
											System.out
													.println("selectedBook.getCategory()2: "
															+ selectedBook
																	.getCategory());

											if (category
													.equalsIgnoreCase(selectedBook
															.getCategory())) {
												System.out
														.println("found same category book");
												Bitmap coverCurBook = null;
												for (int j = 0; j < pictureList
														.size(); j++) {

													CoverImage coverImage = pictureList
															.get(j);
													if (coverImage.getBookId().intValue() == currentBook1
															.getId().intValue()) {
														byte[] bytes = coverImage
																.getPicture();
														ByteArrayInputStream imageStream = new ByteArrayInputStream(
																bytes);
														coverCurBook = BitmapFactory
																.decodeStream(imageStream);
														currentBook1
																.setBitmap(coverCurBook);
														System.out
																.println("coverCurBook != null");
														break;
													}
												}
												selectedBook
														.addRelated(currentBook1);
												counter++;
												if (counter == 3) {
													break;
												}

											}
										}
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											((iKitabApp) getApplication())
													.setSelectedPaperBook(selectedBook);
											libraryView
													.post(new Runnable() {
														@Override
														public void run() {
															Intent intent = new Intent(
																	context,
																	bookInfoPaper.class);
															startActivityForResult(
																	intent, 0);
														}
													});
										}
									}).start();
								}
							});
							imageView.setImageBitmap(bmImg);

							imageViewFrame
									.setBackgroundResource(R.drawable.newt);

							PaperBook currentBook3 = bookList
									.get(Integer.parseInt(imageView.getTag()
											.toString()));
							selectedBook = currentBook3;

							String userDirPath = basePath + "/" + userId;
							String bookDirPath = userDirPath
									+ "/"
									+ currentBook3
											.getCoverImage()
											.substring(
													0,
													currentBook3
															.getCoverImage()
															.lastIndexOf("."))
									+ "/" + currentBook3.getCoverImage();

							System.out.println("width: " + width);
							TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
									250, 180, 1);
							if (width > 1000) {
								imageParams = new TableRow.LayoutParams();
							}

							TableRow.LayoutParams imageFrameParams = new TableRow.LayoutParams(
									10, 10, 2);
							if (width > 1000) {
								imageFrameParams = new TableRow.LayoutParams();
							}

							imageFrameParams.gravity = Gravity.LEFT
									| Gravity.TOP;
							imageViewFrame.setLayoutParams(imageFrameParams);

							imageParams.gravity = Gravity.CENTER_HORIZONTAL
									| Gravity.BOTTOM;

							imageView.setLayoutParams(imageParams);

							rowOfBooks.addView(imageView);
						}
					} else {
						// In this layout the row stops filling once the table exceeds 100
						// children.
						if (tl.getChildCount() > 100) {
							break;
						}
						System.out
								.println("created more books ###########");

						// The placeholder block here always starts from a new row and builds four
						// rows of three hidden slots, each followed by a shelf, advancing i once
						// per row.
						if (!this.rowsBuilt) {
							rowOfBooks = new TableRow(this);

							for (int l = 0; l < 4; l++) {
								for (int k = 0; k < 3; k++) {
									ImageView imageView = new ImageView(this);
									imageView.setTag(i * 3 + k);
									imageView.setId(999999);
									imageView.setImageBitmap(bmImg);

									TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
											250, 180, 1);
									if (width > 1000) {
										imageParams = new TableRow.LayoutParams();
									}

									imageParams.gravity = Gravity.CENTER_HORIZONTAL
											| Gravity.BOTTOM;

									imageView.setLayoutParams(imageParams);
									imageView.setVisibility(View.GONE);

									rowOfBooks.addView(imageView);
								}
								i++;
								tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
								tableRowParams.setMargins(0, 0, 0, 25);
								rowOfBooks
										.setBackgroundResource(R.drawable.test1);

								rowOfBooks.setLayoutParams(tableRowParams);
								tl.addView(rowOfBooks, tableRowParams);

								TableRow shelf = new TableRow(this);
								shelf.setBackgroundResource(R.drawable.test4);
								tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
								tableRowParams.setMargins(0, 0, 0, 0);
								shelf.setLayoutParams(tableRowParams);
								tl.addView(shelf, tableRowParams);

								rowOfBooks = new TableRow(this);

							}

						}
						this.rowsBuilt = true;

						ImageView imageView = new ImageView(this);
						ImageView imageViewFrame = new ImageView(this);
						imageView.setTag(j * 3 + i);
						imageView.setId(9999999);
						imageViewFrame.setTag(i * 3 + j);
						imageViewFrame.setId(9999999);

						if (width < 1000) {
							System.out.println("width < 1000");
							imageView.setMaxHeight(100);

						} else {
							System.out.println("width > 1000");
							imageView.setMinimumHeight(470);
							imageView.setMinimumWidth(395);
							imageView.setMaxHeight(480);
							imageView.setMaxWidth(400);
						}

						imageView.setImageBitmap(bmImg);

						imageViewFrame
								.setBackgroundResource(R.drawable.newt);

						TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
								250, 180, 1);
						if (width > 1000) {
							imageParams = new TableRow.LayoutParams();
						}

						imageParams.gravity = Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM;

						TableRow.LayoutParams imageFrameParams = new TableRow.LayoutParams(
								10, 10, 2);
						if (width > 1000) {
							imageFrameParams = new TableRow.LayoutParams();
						}

						imageFrameParams.gravity = Gravity.LEFT
								| Gravity.TOP;
						imageViewFrame.setLayoutParams(imageFrameParams);

						imageView.setLayoutParams(imageParams);
						imageView.setVisibility(View.GONE);
						rowOfBooks.addView(imageView);
					}

					rowOfBooks.setBackgroundResource(R.drawable.test1);

				}
				tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
				tableRowParams.setMargins(0, 0, 0, 25);

				rowOfBooks.setLayoutParams(tableRowParams);
				// As in the two-column branch, every row and shelf added after the placeholder
				// block starts hidden.
				if (this.rowsBuilt == true) {
					rowOfBooks.setVisibility(View.GONE);

					System.out.println("invisible row count: "
							+ rowOfBooks.getChildCount());
				}

				tl.addView(rowOfBooks, tableRowParams);
				TableRow shelf = new TableRow(this);
				shelf.setBackgroundResource(R.drawable.test4);
				tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
				tableRowParams.setMargins(0, 0, 0, 0);
				shelf.setLayoutParams(tableRowParams);
				if (this.rowsBuilt == true) {
					shelf.setVisibility(View.GONE);
				}

				tl.addView(shelf, tableRowParams);

			}
			tl.setStretchAllColumns(true);
			tl.setShrinkAllColumns(true);

		}

		final int pageNumber = (bookList.size() / 2) + 2;
		pageCounter = 0;

		// The table holds more than 10 children after either loop, so this pass is posted to run
		// on the UI thread after onCreate returns.
		if (tl.getChildCount() > 10) {

			// fill the shelves with covers, downloading the missing ones
			libraryView.post(new Runnable() {

				@Override
				public void run() {
					System.out.println("go through table view");
					// Rows and shelves alternate, so walking 2 × n children covers n rows, enough
					// to reach every row that can hold one of the n books.
					for (int kcounter1 = 0; kcounter1 < bookList.size() * 2; kcounter1++) {
						System.out.println("kcounter= " + pageCounter);

						View row1 = tl.getChildAt(kcounter1);
						shelfHeight = row1.getBottom();
						System.out.println("realHeightOfShelf11: "
								+ shelfHeight);
						if (row1 == null) {
							break;
						}

						// Exact class checks: shelf rows are TableRows too but have no children,
						// and only plain ImageView children are cover slots.
						if (row1.getClass() == TableRow.class) {

							for (int jcounter = 0; jcounter < ((TableRow) row1)
									.getChildCount(); jcounter++) {

								View imageView = ((TableRow) row1)
										.getChildAt(jcounter);

								if (imageView.getClass() == ImageView.class) {

									int bookIndex = (Integer) imageView
											.getTag();
									System.out.println("bookIndex: "
											+ bookIndex);

									// A slot whose tag equals the book count ends the whole pass,
									// not only this row.
									if (bookIndex != bookList.size()) {

										PaperBook currentBook = bookList
												.get(bookIndex);
										String myUrl = currentBook
												.getCoverImage();
										URL newurl = null;
										try {
											newurl = new URL(myUrl);
										} catch (MalformedURLException e) {
											System.out
													.println("MalformedURLException");

										}
										int bookId = imageView.getId();
										System.out.println("bookId: "
												+ bookId);

										// if there is no picture for this book,
										// download
										int hasPicture = 0;
										int kcounter = 0;
										// kcounter becomes the index of the book's id in
										// pictureBookIds, which is also the index of its cover in
										// pictureList.
										for (kcounter = 0; kcounter < pictureBookIds
												.size(); kcounter++) {
											int currentPicBookId = pictureBookIds
													.get(kcounter).intValue();
											if (currentPicBookId == (currentBook
													.getId()).intValue()) {
												hasPicture = 1;
												break;
											}
										}

										// Each missing cover is fetched on its own thread,
										// decoded, re-encoded as PNG and inserted into the cover
										// table for this user. Setting the view's image and
										// appending to pictureList and pictureBookIds is posted to
										// the UI thread, keeping the two lists aligned. A null URL
										// or a failed decode lands in the catch-all and leaves the
										// view unchanged.
										if (hasPicture == 0) {
											// download this picture on a worker thread, then
											// set its image view src
											final URL coverUrl = newurl;
											new Thread(new Runnable() {
												@Override
												public void run() {
											try {
												HttpURLConnection connection = (HttpURLConnection) coverUrl
														.openConnection();
												connection.setDoInput(true);
												connection.connect();
												InputStream input = connection
														.getInputStream();
												ByteArrayOutputStream baos = new ByteArrayOutputStream();
												Bitmap myBitmap = BitmapFactory
														.decodeStream(input);

												// PNG is lossless, so the quality argument of 100
												// has no effect on the stored bytes.
												myBitmap.compress(
														Bitmap.CompressFormat.PNG,
														100, baos);
												byte[] byteArray = baos
														.toByteArray();
												CoverImage coverImage = new CoverImage(
														currentBook.getId(),
														userId, byteArray);
												PaperPicsDao picsDao = new PaperPicsDao(
														iKitabPaperLibraryPage.this);
												picsDao.open();
												picsDao.insertPic(coverImage);
												System.out
														.println("insertbook for pics");
												libraryView
														.post(new Runnable() {
															@Override
															public void run() {
																((ImageView) imageView)
																		.setImageBitmap(myBitmap);
																pictureList.add(coverImage);
																pictureBookIds.add(coverImage
																		.getBookId());
																pictureAdapter
																		.notifyDataSetChanged();

															}
														});
												picsDao.close();

											} catch (IOException e) {
												System.out
														.println("IOException");
											} catch (Exception ex) {
												System.out.println("e exception");
												ex.printStackTrace();
											}
												}
											}).start();
										} else {
											// The cover is already stored: it is decoded from
											// pictureList at the index found above and set
											// directly.
											CoverImage coverImage = pictureList
													.get(kcounter);
											byte[] bytes = coverImage.getPicture();
											System.out.println("pic id : "
													+ coverImage.getBookId());
											ByteArrayInputStream imageStream = new ByteArrayInputStream(
													bytes);
											Bitmap theImage = BitmapFactory
													.decodeStream(imageStream);

											((ImageView) imageView)
													.setImageBitmap(theImage);
											picturesLoaded = true;
										}
									} else {

										return;
									}
								}
							}
						}
					}
				}
			});
		}

		// load the next page once the bottom of the shelves is reached
		ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {

			// Fires on every scroll change once registered. The visible bottom is the scroll
			// view's height plus its scroll offset; with shelfHeight 3200, height 800 and offset
			// 2400 the bottom is reached and a load may start, while offset 2399 does nothing.
			@Override
			public void onScrollChanged() {
				View lastChild = scrollView.getChildAt(scrollView
						.getChildCount() - 1);

				int h = scrollView.getHeight();
				int scrollViewMeasuredHeight = h + scrollView.getScrollY();
				int diff = (shelfHeight - (scrollView.getHeight() + scrollView
						.getScrollY()));
				System.out
						.println("realHeightOfShelf "
								+ shelfHeight
								+ " & "
								+ (scrollView.getHeight() + scrollView
										.getScrollY()));
				boolean isOnline = ((iKitabApp) getApplication())
						.isNetworkAvailable();
				if ((shelfHeight <= scrollViewMeasuredHeight)) {

					// A load starts only when none is running, the device is online and
					// shelfHeight has been measured.
					if (!loadingMore == true && isOnline
							&& shelfHeight != 0) {
						loadingMore = true;
						System.out.println("diff = 0");

						// The paper page is raised before loading, so loadBookPage requests the
						// next page; on a multiple of 5 it moves to the next big page instead.
						int temp = ((iKitabApp) getApplication())
								.getPaperPage();
						temp++;
						((iKitabApp) getApplication()).setPaperPage(temp);

						System.out.println("paperPage: " + temp);

						loadBookPage();
					}
				}

				if (pagingEnabled == false
						&& (pageCounter < tl.getChildCount() / 5)
						&& screenReady && tl.getChildCount() < 20) {

				}
			}
		};

		final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
		// The scroll listener is attached on the first touch. Removing it before adding it again
		// keeps exactly one registration however many touches arrive.
		scroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scroll.getViewTreeObserver().removeOnScrollChangedListener(
						listener);
				scroll.getViewTreeObserver().addOnScrollChangedListener(
						listener);
				// Returning false leaves the touch to the scroll view, so scrolling works as
				// usual.
				return false;
			}
		});

		progressBar.setVisibility(View.GONE);

		System.out.println("end of create array of books " + bookList.size());
	}

	/**
	 * Has no body; onPause, onStop and onDestroy call it.
	 */
	private void releaseResources() {

	}

	/**
	 * Adds two items with ids 1 and 2, which onOptionsItemSelected maps to the account and
	 * password dialogs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		if (!((iKitabApp) getApplication())
				.isArabicUi()) {
			menu.add(0, 1, 0, getString(R.string.account_eng));
			menu.add(0, 2, 1, getString(R.string.change_pw_eng));
		} else {
			menu.add(0, 1, 0, ArabicLetters.convert(getString(R.string.account)));
			menu.add(0, 2, 1, ArabicLetters.convert(getString(R.string.change_pw)));

		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Ids 1 and 2 are the items added in onCreateOptionsMenu; they open dialogs 4 and 5, or
		// 21 and 22 with an English UI.
		switch (item.getItemId()) {
		case 1: // Account
			if (((iKitabApp) getApplication()).isArabicUi())
				showDialog(4);
			else
				showDialog(21);
			result = super.onOptionsItemSelected(item);
			break;

		case 2: // Change Password
			if (((iKitabApp) getApplication()).isArabicUi())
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

	/**
	 * Called by showDialog the first time an id is used; the managed dialog API keeps the dialog
	 * for that id and reuses it afterwards, calling onPrepareDialog before each showing. Text
	 * built here, such as the signed-in user, is therefore fixed at first use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// One builder per call; each case sets only the parts its dialog needs, and the default
		// case returns an empty dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = null;
		switch (id) {
		case 1: // CONNECTION ERROR SYNC WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView conn_fail_view = new TextView(this);
			conn_fail_view
					.setText(ArabicLetters.convert(getString(R.string.conn_sync_fail)));
			conn_fail_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
			builder.setView(conn_fail_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new final_sync_connection_failed_ok());
			dialog = builder.create();
			break;

		case 2: // ERROR SYNC WEB SERVICE
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView sync_error_view = new TextView(this);
			sync_error_view
					.setText(ArabicLetters.convert(getString(R.string.sync_error_trylater)));
			sync_error_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error)));
			builder.setView(sync_error_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new sync_ws_error_ok());
			dialog = builder.create();
			break;

		case 4: // Account
			TextView account_view = new TextView(this);
			// The user value is what sign-out sends, while the key is what the dialog displays;
			// this local userId hides the field of the same name.
			String mLogin = ((iKitabApp) getApplication())
					.getCurrentUser().getValue();
			String userId = ((iKitabApp) getApplication())
					.getCurrentUser().getKey();
			account_view.setText(ArabicLetters.convert(getString(R.string.signed_in_as)) + "\n"
					+ userId);

			account_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.signout)));
			builder.setView(account_view);

			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.Cancel_string)),
					new account_dialog_cancel());

			// sign_out_clicked with true accepts only the signout_success response as a completed
			// sign-out.
			builder.setPositiveButton(ArabicLetters.convert(getString(R.string.signout)),
					new sign_out_clicked(mLogin, true));

			dialog = builder.create();
			break;

		// The Arabic password dialog; submit is the neutral button, and false makes submit_clicked
		// send the account key rather than userId.
		case 5: // Change Password
			LayoutInflater inflater = activity.getLayoutInflater();
			View layoutpassword = inflater.inflate(R.layout.change_password,
					null);

			final EditText oldpw_ET = (EditText) layoutpassword
					.findViewById(R.id.oldpw_ET);
			oldpw_ET.setHint(ArabicLetters.convert(getString(R.string.old_pw)));
			final EditText newpw_ET = (EditText) layoutpassword
					.findViewById(R.id.newpw_ET);
			newpw_ET.setHint(ArabicLetters.convert(getString(R.string.new_pw)));
			final EditText newpw_ET2 = (EditText) layoutpassword
					.findViewById(R.id.newpw_ET2);
			newpw_ET2.setHint(ArabicLetters.convert(getString(R.string.new_pw2)));

			builder.setTitle(ArabicLetters.convert(getString(R.string.change_pw)));
			builder.setView(layoutpassword);

			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.Cancel_string)),
					new cancel_clicked());

			builder.setNeutralButton(ArabicLetters.convert(getString(R.string.submit)),
					new submit_clicked(newpw_ET, oldpw_ET, newpw_ET2, false));

			dialog = builder.create();
			break;

		// The English password dialog; hints and title are set, then set again below when the
		// interface is English, and submit_clicked is told to send userId.
		case 22: // Change Password
			LayoutInflater inflater2 = activity.getLayoutInflater();
			View layoutpassword2 = inflater2.inflate(
					R.layout.change_password, null);

			final EditText oldpw_ET2 = (EditText) layoutpassword2
					.findViewById(R.id.oldpw_ET);
			final EditText newpw_ET3 = (EditText) layoutpassword2
					.findViewById(R.id.newpw_ET);
			final EditText newpw_ET22 = (EditText) layoutpassword2
					.findViewById(R.id.newpw_ET2);

			oldpw_ET2.setHint(getString(R.string.old_pw_eng));
			newpw_ET3.setHint(getString(R.string.new_pw_eng));
			newpw_ET22.setHint(getString(R.string.new_pw2_eng));

			builder.setTitle(getString(R.string.change_pw_eng));
			oldpw_ET2.setGravity(Gravity.LEFT);
			newpw_ET3.setGravity(Gravity.LEFT);
			newpw_ET22.setGravity(Gravity.LEFT);
			builder.setView(layoutpassword2);

			System.out.println(" language is "
					+  ((iKitabApp) getApplication())
							.isArabicUi());
			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (!iskuwaitlanguage) {
				oldpw_ET2.setHint(getString(R.string.old_pw_eng));

				newpw_ET3.setHint(getString(R.string.new_pw_eng));

				newpw_ET22.setHint(getString(R.string.new_pw2_eng));

				builder.setTitle(getString(R.string.change_pw_eng));

				builder.setView(layoutpassword2);

				builder.setNegativeButton(
						getString(R.string.Cancel_string_eng),
						new cancel_clicked());

				builder.setNeutralButton(
						getString(R.string.submit_eng),
						new submit_clicked(newpw_ET3, oldpw_ET2,
								newpw_ET22, true));
				dialog = builder.create();
				break;
			}
			// with the Arabic UI this falls through to the sign out failure dialog

		case 6: // SIGN OUT FAILED
			// The language is checked here again because this case is also reached from case 22
			// when the interface is Arabic.
			System.out.println("DIALOG_SIGNOUT_FAILED");
			TextView try_later = new TextView(this);

			boolean iskuwaitlanguage0 = ((iKitabApp) getApplication())
					.isArabicUi();

			if (!iskuwaitlanguage0) {
				try_later.setText(getString(R.string.try_later_eng));

				try_later.setGravity(Gravity.RIGHT);
				builder.setTitle(getString(R.string.singout_fail_eng));
				builder.setView(try_later);
				builder.setNegativeButton(
						getString(R.string.OK_string_eng),
						new sync_signout_failed_ok());
				dialog = builder.create();
			} else {
				try_later.setText(ArabicLetters.convert(getString(R.string.try_later)));

				try_later.setGravity(Gravity.RIGHT);
				builder.setTitle(ArabicLetters.convert(getString(R.string.singout_fail)));
				builder.setView(try_later);
				builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
						new sync_signout_failed_ok());
				dialog = builder.create();
			}

			break;

		// A horizontal progress dialog kept in downloadProgress so its progress can be set from
		// elsewhere; not cancelable.
		case 7: // DOWNLOAD
			downloadProgress = new ProgressDialog(this);
			downloadProgress.setMessage(ArabicLetters.convert(getString(R.string.download_in_progress)));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			dialog = downloadProgress;
			break;

		case 8: // CONNECTION ERROR SIGN OUT WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			TextView couldnt_signout_view = new TextView(this);
			couldnt_signout_view
					.setText(ArabicLetters.convert(getString(R.string.check_conn)));
			couldnt_signout_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
			builder.setView(couldnt_signout_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new signout_connection_failed_ok());
			dialog = builder.create();
			break;

		case 9: // CONNECTION WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_publisher");
			TextView pub_conn_fail_view = new TextView(this);
			pub_conn_fail_view
					.setText(ArabicLetters.convert(getString(R.string.check_conn)));
			pub_conn_fail_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.conn_fail)));
			builder.setView(pub_conn_fail_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new publisher_connection_failed_ok());
			dialog = builder.create();
			break;

		case 10: // ERROR CHANGE PASSWORD WEB SERVICE
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView pw_change_failed_view = new TextView(this);
			pw_change_failed_view.setText(ArabicLetters.convert(getString(R.string.passwor_change_trylater)));
			pw_change_failed_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
			builder.setView(pw_change_failed_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new pw_ws_error_ok());
			dialog = builder.create();
			break;

		case 11: // MISSING FIELDS FOR CHANGING PASSWORD
			System.out.println("DIALOG_MISSING_FIELDS");
			TextView missing_fields_view = new TextView(this);
			missing_fields_view.setText(ArabicLetters.convert(getString(R.string.enter_all_fields)));
			missing_fields_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.missing_fields)));
			builder.setView(missing_fields_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new missing_fields_ok());
			dialog = builder.create();
			break;

		// Password mismatch, too short and same as old have only a title and an OK button; their
		// OK handlers reopen the password dialog.
		case 12: // PASSWORD MISMATCH
			System.out.println("DIALOG_PW_MISMATCH");
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new mismatch_ok());
			dialog = builder.create();
			break;

		case 13: // PASSWORD TOO SHORT
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new short_ok());
			dialog = builder.create();
			break;

		case 14: // PASSWORD SAME AS OLD
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new change_pw_ok());
			dialog = builder.create();
			break;

		case 15: // PASSWORD CHANGE SUCCESS
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new pw_change_success_ok());
			dialog = builder.create();
			break;

		case 16: // PASSWORD CHANGE FAILED FOR UNKNOWN REASON
			System.out.println("DIALOG_PW_SAME");
			TextView pw_change_failed_view2 = new TextView(this);
			pw_change_failed_view2.setText(ArabicLetters.convert(getString(R.string.passwor_change_trylater)));
			pw_change_failed_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
			builder.setView(pw_change_failed_view2);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new pw_change_failed_ok());
			dialog = builder.create();
			break;

		case 17: // OLD PASSWORD INVALID
			System.out.println("DIALOG_PW_SAME");
			TextView pw_change_failed_view3 = new TextView(this);
			pw_change_failed_view3.setText(ArabicLetters.convert(getString(R.string.verify_old_pw)));
			pw_change_failed_view3.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.password_change_fail)));
			builder.setView(pw_change_failed_view3);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new verify_old_pw_ok());
			dialog = builder.create();
			break;

		case 18: // SESSION EXPIRED
			System.out.println("DIALOG_SYNC_WS_EXPIRED");
			TextView expired_fail_view = new TextView(this);
			expired_fail_view.setText(ArabicLetters.convert(getString(R.string.sync_error_expired)));
			expired_fail_view.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error)));
			builder.setView(expired_fail_view);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new expired_ok());
			dialog = builder.create();
			break;

		case 19: // CONNECTION ERROR SYNC WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView conn_fail_view2 = new TextView(this);
			conn_fail_view2.setText(getString(R.string.conn_sync_fail_eng));
			conn_fail_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(conn_fail_view2);
			builder.setNegativeButton(
					getString(R.string.OK_string_eng),
					new final_sync_connection_failed_ok());
			dialog = builder.create();
			break;

		case 20: // ERROR SYNC WEB SERVICE
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView sync_error_view2 = new TextView(this);
			sync_error_view2.setText(getString(R.string.sync_error_trylater_eng));
			sync_error_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.sync_error_eng));
			builder.setView(sync_error_view2);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new sync_ws_error_ok());
			dialog = builder.create();
			break;

		// The English account dialog shows and sends the account key; false lets sign_out_clicked
		// also accept the no_device response as success.
		case 21: // Account
			TextView account_view2 = new TextView(this);
			String userId2 = ((iKitabApp) getApplication())
					.getCurrentUser().getKey();
			account_view2.setText(getString(R.string.signed_in_as_eng)
					+ "\n" + userId2);

			account_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.signout_eng));
			builder.setView(account_view2);

			builder.setNegativeButton(getString(R.string.Cancel_string_eng),
					new account_dialog_cancel());

			builder.setPositiveButton(getString(R.string.signout_eng),
					new sign_out_clicked(userId2, false));

			dialog = builder.create();
			break;

		case 23: // SIGN OUT FAILED
			System.out.println("DIALOG_SIGNOUT_FAILED");
			TextView try_later2 = new TextView(this);
			try_later2.setText(getString(R.string.try_later_eng));

			try_later2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(try_later2);
			builder.setNegativeButton(
					getString(R.string.OK_string_eng),
					new sync_signout_failed_ok());
			dialog = builder.create();
			break;

		case 24: // DOWNLOAD
			downloadProgress = new ProgressDialog(this);
			downloadProgress
					.setMessage(getString(R.string.download_in_progress_eng));
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setCancelable(false);
			dialog = downloadProgress;
			break;

		case 25: // CONNECTION ERROR SIGN OUT WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
			TextView couldnt_signout_view2 = new TextView(this);
			couldnt_signout_view2
					.setText(getString(R.string.check_conn_eng));
			couldnt_signout_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(couldnt_signout_view2);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new signout_connection_failed_ok());
			dialog = builder.create();
			break;

		case 26: // CONNECTION WEB SERVICE
			System.out.println("DIALOG_CONNECTION_FAILED_publisher");
			TextView pub_conn_fail_view2 = new TextView(this);
			pub_conn_fail_view2.setText(getString(R.string.check_conn_eng));
			pub_conn_fail_view2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(pub_conn_fail_view2);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new publisher_connection_failed_ok());
			dialog = builder.create();
			break;

		case 27: // ERROR CHANGE PASSWORD WEB SERVICE
			System.out.println("DIALOG_SYNC_WS_ERROR");
			TextView pw_change_failed_view22 = new TextView(this);
			pw_change_failed_view22
					.setText(getString(R.string.passwor_change_trylater_eng));
			pw_change_failed_view22.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(pw_change_failed_view22);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new pw_ws_error_ok());
			dialog = builder.create();
			break;

		case 28: // MISSING FIELDS FOR CHANGING PASSWORD
			System.out.println("DIALOG_MISSING_FIELDS");
			TextView missing_fields_view_2 = new TextView(this);
			missing_fields_view_2
					.setText(getString(R.string.enter_all_fields_eng));
			missing_fields_view_2.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.missing_fields_eng));
			builder.setView(missing_fields_view_2);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new missing_fields_ok());
			dialog = builder.create();

			break;

		case 29: // PASSWORD MISMATCH
			System.out.println("DIALOG_PW_MISMATCH");
			builder.setTitle(getString(R.string.password_mismatch_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new mismatch_ok());
			dialog = builder.create();
			break;

		case 30: // PASSWORD TOO SHORT
			System.out.println("DIALOG_PW_TOO_SHORT");
			builder.setTitle(getString(R.string.password_too_short_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new short_ok());
			dialog = builder.create();
			break;

		case 31: // PASSWORD SAME AS OLD
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(getString(R.string.password_choose_new_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new change_pw_ok());
			dialog = builder.create();
			break;

		case 32: // PASSWORD CHANGE SUCCESS
			System.out.println("DIALOG_PW_SAME");
			builder.setTitle(getString(R.string.password_change_success_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new pw_change_success_ok());
			dialog = builder.create();
			break;

		case 33: // PASSWORD CHANGE FAILED FOR UNKNOWN REASON
			System.out.println("DIALOG_PW_SAME");
			TextView pw_change_failed_view23 = new TextView(this);
			pw_change_failed_view23
					.setText(getString(R.string.passwor_change_trylater_eng));
			pw_change_failed_view23.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(pw_change_failed_view23);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new pw_change_failed_ok());
			dialog = builder.create();
			break;

		case 34: // OLD PASSWORD INVALID
			System.out.println("DIALOG_PW_SAME");
			TextView pw_change_failed_view32 = new TextView(this);
			pw_change_failed_view32
					.setText(getString(R.string.verify_old_pw_eng));
			pw_change_failed_view32.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(pw_change_failed_view32);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new verify_old_pw_ok());
			dialog = builder.create();
			break;

		case 35: // SESSION EXPIRED
			System.out.println("DIALOG_SYNC_WS_EXPIRED");
			TextView expired_fail_view3 = new TextView(this);
			expired_fail_view3
					.setText(ArabicLetters.convert(getString(R.string.sync_error_expired_eng)));
			expired_fail_view3.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.sync_error_eng)));
			builder.setView(expired_fail_view3);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string_eng)),
					new expired_ok());
			dialog = builder.create();
			break;

		// Ids 36 and 37 confirm a sent suggestion and a sent contact message; onActivityResult
		// shows them only when the interface is Arabic.
		case 36: // Message Sent successfully
			TextView sync_error_view4 = new TextView(this);
			sync_error_view4
					.setText(ArabicLetters.convert(getString(R.string.sent_successfully)));
			sync_error_view4.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.sent_successfully_title)));
			builder.setView(sync_error_view4);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new sync_ws_error_ok());
			dialog = builder.create();

			break;

		case 37: // Message Sent successfully
			TextView sync_error_view5 = new TextView(this);
			sync_error_view5.setText(ArabicLetters.convert(getString(R.string.sent_mail_successfully)));
			sync_error_view5.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.convert(getString(R.string.sent_successfully_title)));
			builder.setView(sync_error_view5);
			builder.setNegativeButton(ArabicLetters.convert(getString(R.string.OK_string)),
					new sync_ws_error_ok());
			dialog = builder.create();

			break;

		default:
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every showing of a managed dialog. Only id 5 is reset: its three fields are
	 * cleared each time, including when an error's OK handler reopens it after a failed check.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 4:
			break;

		case 5: // change password
			EditText oldpw = (EditText) dialog.findViewById(R.id.oldpw_ET);
			oldpw.setText("");
			EditText newpw = (EditText) dialog.findViewById(R.id.newpw_ET);
			newpw.setText("");
			EditText newpw2 = (EditText) dialog.findViewById(R.id.newpw_ET2);
			newpw2.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * The shelf height is measured again from the current layout, so the scroll listener compares
	 * against real pixels when the activity comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		releaseResources();

		shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1)
				.getBottom();

		System.out.println("realHeightOfShelf8 : " + shelfHeight);
		System.out.println("onStop");

	}

	/**
	 * The base handler is not called, so this activity is not finished. Open dialogs are closed
	 * and the home screen is started, which puts the whole task in the background.
	 */
	@Override
	public void onBackPressed() {
		// here push activity into background
		System.out.println("onBackPressed");
		if (deleteDialog.isShowing()) {
			System.out.println("deleteDialog is showing");
			deleteDialog.dismiss();
		}

		if (settingsDialog.isShowing()) {
			System.out.println("settingsDialog is showing");
			settingsDialog.dismiss();
		}

		if (refreshProgress.isShowing()) {
			refreshProgress.dismiss();
		}
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	/**
	 * Reads the current big page's books from PaperBooksDao and appends them to bookList and
	 * bookIds in cursor order; userId must already be set because it goes into each PaperBook.
	 */
	private void loadBooksFromDb() {
		PaperBooksDao myBooksDao = new PaperBooksDao(this, "");
		myBooksDao.open();
		int bigPages = ((iKitabApp) getApplication())
				.getCurrentBigPage();

		System.out.println("currentBigPage: " + bigPages);

		Cursor c = myBooksDao.findByBigPage(bigPages);
		// The loop is driven by the row count, so an empty cursor reads nothing even though
		// moveToFirst fails.
		c.moveToFirst();
		bookCount = c.getCount();
		System.out.println("bookCount " + bookCount);
		for (int z = 0; z < bookCount; z++) {
			Integer id = c.getInt(c.getColumnIndex("id"));
			String title = c.getString(c.getColumnIndex("title"));
			String author = c.getString(c.getColumnIndex("author"));
			String publisher = c.getString(c.getColumnIndex("publisher"));
			String coverImage = c.getString(c.getColumnIndex("cover_image"));
			String year = c.getString(c.getColumnIndex("year"));
			String url = c.getString(c.getColumnIndex("url"));
			// The stored language flag is an int; only 1 maps to true, any other value to false.
			int languageInt = c.getInt(c.getColumnIndex("language"));
			boolean language = false;
			if (languageInt == 1) {
				language = true;
			}

			String category = c.getString(c.getColumnIndex("category"));
			String desc = c.getString(c.getColumnIndex("desc"));

			int bgPage = c.getInt(c.getColumnIndex("big_page"));
			String bigPic = c.getString(c.getColumnIndex("big_pictures"));
			String smallPic = c.getString(c.getColumnIndex("small_pictures"));

			// The idautosub column is read as text and parsed; a null or non-numeric value throws
			// NumberFormatException here.
			int autoId = Integer.parseInt(c.getString(c
					.getColumnIndex("idautosub")));

			PaperBook currentBook = new PaperBook(id, title, author, publisher,
					coverImage, year, language, category, url, userId, autoId,
					desc, bgPage);
			currentBook.setSmallPictures(smallPic);
			currentBook.setBigPictures(bigPic);

			bookList.add(currentBook);
			bookIds.add(id);
			c.moveToNext();
		}
		c.close();
		myBooksDao.close();
	}

	/**
	 * Loads the user's stored covers. The id column is the book id the cover belongs to; both
	 * lists are appended in the same order, which sets up the index match the lookups depend on.
	 */
	private void loadPicturesFromDb() {
		PaperPicsDao picsDao = new PaperPicsDao(this);
		picsDao.open();
		Cursor c = picsDao.findByUser(userId);
		c.moveToFirst();
		int bookCount = c.getCount();
		System.out.println("bookCount " + bookCount);
		for (int z = 0; z < bookCount; z++) {
			Integer id = c.getInt(c.getColumnIndex("id"));
			String title = c.getString(c.getColumnIndex("user_id"));
			byte[] pic = c.getBlob(c.getColumnIndex("pic"));
			CoverImage currentPic = new CoverImage(id, title, pic);

			pictureList.add(currentPic);
			pictureBookIds.add(id);
			c.moveToNext();
		}
		c.close();
		picsDao.close();
	}

	/**
	 * The stored cover of this book, found by its id, or the nopic picture when none is stored.
	 */
	private Bitmap coverOf(PaperBook book) {
		// Linear search; the first stored cover whose book id matches is decoded from the whole
		// byte array.
		for (int i = 0; i < pictureList.size(); i++) {
			if (pictureList.get(i).getBookId().intValue() == book.getId().intValue()) {
				byte[] bytes = pictureList.get(i).getPicture();
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return BitmapFactory.decodeResource(getResources(), R.drawable.nopic);
	}

	public void loadBookPage() {

		System.out.println("performOrderBooksWebService");

		// Shown on every call. It is dismissed when offline, by the error handlers, on a server
		// message, when no big page is left, or at the end of reloadLibraryContent.
		loadingProgress.show();

		// Offline: the dialog shown just above is closed again, loadingMore is released so
		// scrolling can retry, and the connection error dialog 1 or 19 appears.
		if (!((iKitabApp) getApplication()).isNetworkAvailable()) {

			loadingProgress.dismiss();
			loadingMore = false;
			if (((iKitabApp) getApplication()).isArabicUi()) {

				showDialog(1);
			} else {

				showDialog(19);
			}
		} else {

			int pageInt = ((iKitabApp) getApplication()).getPaperPage();
			final int bigPageInt = ((iKitabApp) getApplication())
					.getCurrentBigPage();
			System.out.println("page: " + pageInt);
			System.out.println("bigPage: " + bigPageInt);

			final BookListLoader loader;

			// Pages divisible by 5 and above 2 change the big page instead of fetching. From paper
			// page 10 on big page 2, the paper page becomes 11 and the current and total big page
			// 3, and the activity finishes with loadNextPage.
			if ((pageInt % 5 == 0) && pageInt > 2) {

				System.out.println("page is modulo 5");

				int temp = bigPageInt;
				temp++;
				int temp2 = pageInt;
				temp2++;
				((iKitabApp) getApplication()).setPaperPage(temp2);

				// When the next big page would be 40, nothing is loaded: the paper page has still
				// advanced, the dialog closes and loading is released.
				if (temp != 40) { // present next page
					((iKitabApp) getApplication())
							.setCurrentBigPage(temp);
					((iKitabApp) getApplication()).setTotalBigPage(temp);

					// The page button bar is made visible before finishing.
					pagingView.setVisibility(View.VISIBLE);

					Intent intent = new Intent();
					intent.putExtra("loadNextPage", true);
					setResult(Activity.RESULT_OK, intent);
					finish();

				} else {
					loadingProgress.dismiss();
					loadingMore = false;
				}
			} else {
				// Any other page is fetched by BookListLoader for the current paper page and big
				// page on a new thread.
				loader = new BookListLoader(pageInt, bigPageInt);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							loader.loadBooks();
							// A null response message means the page came back; the books are
							// stored and added on this same worker thread. A non-null message only
							// closes the dialog and releases loading.
							if (loader.getResponseMsg() == null) {
								fetchedBooks = loader.getBooks();
								addSyncBooksToLibrary();
							} else {
								libraryView.post(new Runnable() {
									@Override
									public void run() {
										loadingProgress.dismiss();
										loadingMore = false;
									}
								});
							}

						} catch (UnknownHostException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() {
									System.out.println("UnknownHostException");

									loadingProgress.dismiss();
									loadingMore = false;
									if (((iKitabApp) getApplication())
											.isArabicUi()) {

										showDialog(1);
									} else {
										showDialog(19);
									}

								}
							});
						} catch (SoapFault e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() {
									System.out.println("SoapFault");

									loadingProgress.dismiss();
									loadingMore = false;
									if (((iKitabApp) getApplication())
											.isArabicUi()) {

										showDialog(2);
									} else {
										showDialog(20);
									}

								}
							});
						} catch (XmlPullParserException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() {
									System.out
											.println("XmlPullParserException");
									loadingProgress.dismiss();
									loadingMore = false;
									if (((iKitabApp) getApplication())
											.isArabicUi()) {

										showDialog(2);
									} else {
										showDialog(20);
									}

								}
							});
						} catch (IOException e) {
							libraryView.post(new Runnable() {
								@Override
								public void run() {
									System.out.println("IOException");

									loadingProgress.dismiss();
									loadingMore = false;
									if (((iKitabApp) getApplication())
											.isArabicUi()) {

										showDialog(1);
									} else {
										showDialog(19);
									}

								}
							});
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Derives a local path from the cover path: the folder is everything before the last dot and
	 * the file name is the last URL segment. For "a/b/c.png" the path is
	 * basePath/userId/a/b/c/c.png. A cover path without a dot makes substring throw.
	 */
	public void downloadBookFile(PaperBook currentBook) {
		final String url = currentBook.getCoverImage();
		String filename = fileNameFromUrl(currentBook.getCoverImage());
		String folderName = currentBook.getCoverImage().substring(
				0,
				currentBook.getCoverImage().lastIndexOf("."));
		
		final String localPath = basePath + "/" + userId + "/" + folderName
				+ "/" + filename;

		File file = new File(localPath);
		// Only a file that is not yet on disk is fetched.
		if (!file.exists()) {

			// run() rather than start() executes the download on the calling thread, so the method
			// returns only after FileDownloader finishes; the adapter refresh is posted to the UI
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					FileDownloader.downloadFile(url, localPath);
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
	 * Depth first: subfolders are emptied through recursion and each removes itself with its own
	 * final delete, then files are deleted, then the folder itself. For a path that is not a
	 * directory listFiles gives null and true is returned without deleting it; a missing path
	 * returns false.
	 */
	public boolean deleteRecursively(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();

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
		return (file.delete());
	}

	/**
	 * Runs on the loader's worker thread. For each fetched book it creates the book folder,
	 * downloads the file synchronously and, for ids not yet in bookIds, inserts the book; the
	 * appends to bookList and bookIds are posted so the lists only change on the UI thread.
	 */
	public void addSyncBooksToLibrary() {
		System.out.println("addSyncBooksToLibrary");
		for (int i = 0; i < fetchedBooks.size(); i++) {
			final PaperBook currentBook = fetchedBooks.get(i);

			String folderName = currentBook.getCoverImage().substring(
					0,
					currentBook.getCoverImage().lastIndexOf("."));
			String filePath = basePath + "/" + userId + "/" + folderName;
			File folder = new File(filePath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			downloadBookFile(currentBook);

			// The check reads bookIds before the posted appends run, so it only sees books that
			// were present when this batch began.
			if (!bookIds.contains(currentBook.getId())) {

				PaperBooksDao myBooksDao = new PaperBooksDao(this, "");
				myBooksDao.open();

				final long id = myBooksDao.insertBook(currentBook);
				System.out.println("iKitab Library insertbook: " + id);
				// insertBook returns -1 when the row could not be inserted; such a book is not
				// added to the shelf.
				if (id != (-1)) {
					libraryView.post(new Runnable() {
						@Override
						public void run() {
							bookList.add(currentBook);
							bookIds.add(currentBook.getId());
							bookAdapter.notifyDataSetChanged();
						}
					});
				}
				myBooksDao.close();

			}

		}
		firstLoad = false;
		// downloadPictures starts after the books posted above are in bookList
		libraryView.post(new Runnable() {
			@Override
			public void run() {
				// downloadPictures does network I/O, so it is moved off the UI thread again after
				// the posted book appends.
				new Thread(new Runnable() {
					@Override
					public void run() {
						downloadPictures();
					}
				}).start();
			}
		});

	}

	/**
	 * Runs on a worker thread. Each book in bookList without a stored cover gets its cover
	 * fetched, re-encoded as PNG, inserted for this user and appended to pictureList and
	 * pictureBookIds; when all books are done, reloadLibraryContent binds the shelf.
	 */
	public void downloadPictures() {
		System.out.println("downloadPictures");
		for (int i = 0; i < bookList.size(); i++) {
			PaperBook currentBook = bookList.get(i);
			int bookId = currentBook.getId();
			boolean alreadyLoaded = false;
			for (int j = 0; j < pictureList.size(); j++) {
				CoverImage pic = pictureList.get(j);

				// getBookId is compared with an int, so the Integer is unboxed and the ids compare
				// by value; the loop keeps scanning after a match without changing the result.
				if (pic.getBookId() == bookId) {
					System.out.println("alreadyLoaded");
					alreadyLoaded = true;
				}
			}

			if (!alreadyLoaded) {
				String myUrl = currentBook.getCoverImage();
				URL newurl = null;
				try {
					newurl = new URL(myUrl);
				} catch (MalformedURLException e) {
					System.out.println("MalformedURLException");

				}
				// newurl stays null when the cover path is not a valid URL, and that book is skipped.
				if (newurl == null)
					continue;

				try {
					HttpURLConnection connection = (HttpURLConnection) newurl
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap bookCover = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					if (baos == null) {
						System.out.println("baos null");
					}
					// PNG ignores the quality value, so the stored bytes are the lossless image.
					bookCover.compress(Bitmap.CompressFormat.PNG, 100, baos);

					byte[] byteArray = baos.toByteArray();
					System.out.println("getting picture with book id: "
							+ currentBook.getId());
					CoverImage cover = new CoverImage(currentBook.getId(),
							userId, byteArray);
					PaperPicsDao picsDao = new PaperPicsDao(
							iKitabPaperLibraryPage.this);
					picsDao.open();
					picsDao.insertPic(cover);

					System.out.println("insertbook for pics");
					pictureList.add(cover);

					pictureBookIds.add(currentBook.getId());

					libraryView.post(new Runnable() {
						@Override
						public void run() {
							pictureAdapter.notifyDataSetChanged();
						}
					});
					picsDao.close();

				} catch (IOException e) {
					System.out.println("IOException");
				}
			}
		}
		System.out.println("end downloadPictures");
		// reloadLibraryContent only posts its pass; the height read below is taken before that
		// pass runs.
		reloadLibraryContent();

		this.shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1)
				.getBottom();

		System.out.println("realHeightOfShelf7: " + shelfHeight);
	}

	/**
	 * Posts a pass over the table to the UI thread that reveals hidden rows and binds each slot to
	 * the book at its position. The height read, dialog dismissal and loadingMore reset at the end
	 * run on the caller's thread, before the posted pass.
	 */
	public void reloadLibraryContent() {
		System.out.println("reloadLibraryContent bookArray.size(): "
				+ bookList.size());
		libraryView.post(new Runnable() {
			@Override
			public void run() {
				reloadingShelf = false;

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int screenHeight = size.y;

				int bookIndex;
				boolean breakFromLoop = false;

				System.out.println("go through table view");
				System.out.println("tl.getChildCount(): " + tl.getChildCount());
				for (int i = 0; i < tl.getChildCount(); i++) {

					View row = tl.getChildAt(i);

					if (row.getClass() == TableRow.class) {
						System.out.println("TableRow visibility: "
								+ row.getVisibility());
						// Every table row, shelves included, is made visible up to the point where
						// the pass stops.
						if (row.getVisibility() == View.GONE) {
							row.setVisibility(View.VISIBLE);
						}

						int visibleChildCount = 0;
						System.out.println("row count: "
								+ ((TableRow) row).getChildCount());

						int numOfChildren = ((TableRow) row).getChildCount();
						// Rows with more than three children are cut to the layout's column count,
						// 3 on large screens and 2 otherwise; smaller rows use all their children.
						int limit = 0;
						if (numOfChildren > 3) {
							if (layoutMode == Configuration.SCREENLAYOUT_SIZE_XLARGE || layoutMode == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								limit = 3;

							} else {
								
								limit = 2;

							}
						} else {
							limit = numOfChildren;
						}

						for (int j = 0; j < limit; j++) {

							View image = ((TableRow) row).getChildAt(j);

							Class cls = image.getClass();
							// child is the last view of the scroll view
							View child = scrollView
									.getChildAt(scrollView.getChildCount() - 1);

							shelfHeight = child.getBottom();
							System.out.println("realHeightOfShelf3: "
									+ shelfHeight);
							if (cls == ImageView.class) {
								if (image != null) {

									System.out.println("i: " + i + " j: " + j);

									// Book rows sit at even child indexes because each is followed
									// by a shelf, so i/2 is the row number. On large screens child
									// 4 is row 2 and slots 0–2 hold books 6, 7 and 8; otherwise
									// i*2/2+j gives books 4 and 5.
									bookIndex = i * 3 / 2 + j; // map from table
																// index into
																// book index
									if (layoutMode == Configuration.SCREENLAYOUT_SIZE_XLARGE || layoutMode == Configuration.SCREENLAYOUT_SIZE_LARGE) {
										bookIndex = i * 3 / 2 + j;
									} else {
										bookIndex = i * 2 / 2 + j;
									}

									visibleChildCount++;
									System.out.println("bookIndex: " + bookIndex);
									// A slot with a book is retagged with the book's index and
									// given the book's id, so its click handler opens the right
									// entry.
									if (bookIndex < bookList.size()) {

										PaperBook currentBook = bookList
												.get(bookIndex);
										System.out
												.println("after setting visibility current Book id: "
														+ currentBook.getId());
										String myUrl = currentBook
												.getCoverImage();
										URL newurl = null;
										try {
											newurl = new URL(myUrl);
										} catch (MalformedURLException e) {
											System.out
													.println("MalformedURLException");

										}
										final int bookId = currentBook.getId();
										image.setId(bookId); // assign new id to
																// it

										image.setTag(bookIndex);

										// Sizes are reset only in the two-column layout, using the
										// same width threshold of 1000 pixels as onCreate.
										if (layoutMode != Configuration.SCREENLAYOUT_SIZE_XLARGE
												&& layoutMode != Configuration.SCREENLAYOUT_SIZE_LARGE) {
											if (width < 1000) {

												System.out
														.println("width < 1000");

												((ImageView) image)
														.setMinimumHeight(100);
												((ImageView) image)
														.setMinimumWidth(40);

												((ImageView) image)
														.setMaxHeight(100);
												((ImageView) image)
														.setMaxWidth(40);
											} else {
												System.out
														.println("width > 1000");
												((ImageView) image)
														.setMinimumHeight(470);
												((ImageView) image)
														.setMinimumWidth(395);
												((ImageView) image)
														.setMaxHeight(480);
												((ImageView) image)
														.setMaxWidth(400);

											}

										}

										System.out.println("imageView: "
												+ image.toString());
										// look for a stored cover of this book
										int hasPicForThis = 0;
										int k = 0;
										for (k = 0; k < pictureList.size(); k++) {
											CoverImage coverImage = pictureList
													.get(k);
											if (coverImage.getBookId().intValue() == currentBook
													.getId().intValue()) {
												hasPicForThis = 1;
												System.out
														.println("@@@@@@@@@found pic");
												break;
											}
										}
										Bitmap currentImage;
										// A book without a stored cover shows nopic.
										if (hasPicForThis == 0) {

											System.out
													.println("bmImg is no pic1");
											currentImage = BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.nopic);
											((ImageView) image)
													.setId(currentBook.getId());

										} else {
											CoverImage coverImage = pictureList
													.get(k);
											byte[] bytes = coverImage.getPicture();
											System.out.println("pic id : "
													+ coverImage.getBookId());
											ByteArrayInputStream imageStream = new ByteArrayInputStream(
													bytes);
											Bitmap theImage = BitmapFactory
													.decodeStream(imageStream);
											currentImage = theImage;

										}

										child = scrollView.getChildAt(scrollView
												.getChildCount() - 1);

										shelfHeight = child.getBottom();
										System.out
												.println("realHeightOfShelf5: "
														+ shelfHeight);

										// Only hidden slots get the image and listeners, so a slot
										// that is already visible keeps the image it had.
										if (image.getVisibility() == View.GONE) {
											System.out.println("setvisible");
											image.setVisibility(View.VISIBLE);

											((ImageView) image)
													.setImageBitmap(currentImage);
											image.setOnLongClickListener(new OnLongClickListener() {

												@Override
												public boolean onLongClick(View v) {
													longPressedImage = (ImageView) v;
													deleteDialog.show();
													return true;
												}
											});

											image.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {

													// Same handler as in onCreate: book from the tag,
													// cover from coverOf, up to three same-category
													// related books, then bookInfoPaper started from the
													// UI thread.
													PaperBook currentBook = bookList
															.get(Integer.parseInt(v
																	.getTag()
																	.toString()));
													selectedBook = currentBook;
													System.out
															.println("arg0.getTag().toString()2: "
																	+ v.getTag()
																			.toString());
													selectedBook.setBitmap(coverOf(selectedBook));

													System.out
															.println("bookArray size: "
																	+ bookList
																			.size());
													int counter = 0;

													for (int i = 0; i < bookList
															.size(); i++) {
														PaperBook currentBook1 = bookList
																.get(i);
														if (currentBook1.getId().intValue() != selectedBook
																.getId().intValue()) {
															String category = currentBook1
																	.getCategory();
															System.out
																	.println("category: "
																			+ category);
															System.out
																	.println("selectedBook.getCategory(): "
																			+ selectedBook
																					.getCategory());

															if (category
																	.equalsIgnoreCase(selectedBook
																			.getCategory())) {
																System.out
																		.println("found same category book");
																Bitmap coverCurBook = null;
																for (int j = 0; j < pictureList
																		.size(); j++) {

																	CoverImage coverImage = pictureList
																			.get(j);
																	if (coverImage
																			.getBookId().intValue() == currentBook1
																			.getId().intValue()) {
																		byte[] bytes = coverImage
																				.getPicture();
																		ByteArrayInputStream imageStream = new ByteArrayInputStream(
																				bytes);
																		coverCurBook = BitmapFactory
																				.decodeStream(imageStream);
																		currentBook1
																				.setBitmap(coverCurBook);
																		System.out
																				.println("coverCurBook != null");
																		break;
																	}
																}

																selectedBook
																		.addRelated(currentBook1);

																counter++;
																if (counter == 3) {
																	break;
																}
															}
														}
													}
													((iKitabApp) getApplication())
															.setSelectedPaperBook(selectedBook);
													new Thread(new Runnable() {
														@Override
														public void run() {
															((iKitabApp) getApplication())
																	.setSelectedPaperBook(selectedBook);

															libraryView
																	.post(new Runnable() {
																		@Override
																		public void run() {
																			Intent intent = new Intent(
																					context,
																					bookInfoPaper.class);
																			startActivityForResult(
																					intent,
																					0);
																		}
																	});
														}
													}).start();

												}

											});
										}

									} else {

										// The slot's position is past the end of bookList: the
										// inner loop stops, and breakFromLoop stops the row loop
										// after the height is updated, leaving later rows
										// untouched.
										breakFromLoop = true;
										reloadingShelf = true;
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										System.out
												.println("<<<<---------------------------------------------------------------------------------------->>>>");
										break;
									}

								}
							}
						}
						View child = scrollView.getChildAt(scrollView
								.getChildCount() - 1);

						shelfHeight = child.getBottom();
						System.out.println("realHeightOfShelf5: " + shelfHeight);
						if (breakFromLoop == true) {
							System.out.println("broke from loop");
							break;
						}
					}

					// Every child reached, shelves included, is bottom-centred and given
					// fill-parent parameters with weight 1.
					if (layoutMode == Configuration.SCREENLAYOUT_SIZE_XLARGE || layoutMode == Configuration.SCREENLAYOUT_SIZE_LARGE) {
						((TableRow) row).setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM);
						((TableRow) row)
								.setLayoutParams(new TableLayout.LayoutParams(
										TableLayout.LayoutParams.FILL_PARENT,
										TableLayout.LayoutParams.FILL_PARENT, 1f));
					} else {
						((TableRow) row).setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM);
						((TableRow) row)
								.setLayoutParams(new TableLayout.LayoutParams(
										TableLayout.LayoutParams.FILL_PARENT,
										TableLayout.LayoutParams.FILL_PARENT, 1f));
					}

				}
				tl.setStretchAllColumns(true);
				tl.setShrinkAllColumns(true);
			}
		});

		this.shelfHeight = scrollView.getChildAt(scrollView.getChildCount() - 1)
				.getBottom();
		System.out.println("realHeightOfShelf3: " + shelfHeight);

		loadingProgress.dismiss();

		loadingMore = false;
		System.out.println("end filling Library");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult called with resultCode: "
				+ resultCode + ", requestCode: " + requestCode);

		// Only RESULT_OK results are handled. The extra named loadBook reopens bookInfoPaper,
		// isAddSuggestion sends a book suggestion and isContactUs sends a contact message; all
		// network work runs on new threads.
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				System.out.println("RESULT_OK ");
				if (data.hasExtra("loadBook")) {
					if (data.getExtras().getBoolean("loadBook")) {
						// The book to reopen is the one bookInfoPaper left on the application
						// object; up to three books of the same category are added as related
						// again before it is opened.
						selectedBook = ((iKitabApp) getApplication())
								.getSelectedPaperBook();
						System.out.println("bookArray Size: "
								+ bookList.size());

						int counter = 0;

						for (int i = 0; i < bookList.size(); i++) {
							PaperBook currentBook1 = bookList.get(i);

							if (currentBook1.getId().intValue() != selectedBook.getId().intValue()) {
								String category = currentBook1.getCategory();
								System.out.println("category1: " + category);
								System.out.println("selectedBook.getCategory()1: "
										+ selectedBook.getCategory());

								if (category.equalsIgnoreCase(selectedBook
										.getCategory())) {

									Bitmap coverCurBook = null;
									int currentBookId = -1;

									int l;
									// l ends at the first match in pictureBookIds or at its size;
									// since pictureList has the same length, no match means no
									// cover is read.
									for (l = 0; l < pictureBookIds.size(); l++) {
										currentBookId = pictureBookIds.get(l);
										if (currentBookId == currentBook1
												.getId()) {

											break;
										}
									}
									if (l != -1 && l < pictureList.size()) {
										CoverImage coverImage = pictureList
												.get(l);
										byte[] bytes = coverImage.getPicture();

										ByteArrayInputStream imageStream = new ByteArrayInputStream(
												bytes);

										coverCurBook = BitmapFactory
												.decodeStream(imageStream);
									} else {
										System.out
												.print("picture not found");
									}

									if (coverCurBook != null) {
										currentBook1.setBitmap(coverCurBook);

									}
									selectedBook.addRelated(currentBook1);
									counter++;
									if (counter == 3) {
										break;
									}
								}
							}
						}

						new Thread(new Runnable() {
							@Override
							public void run() {
								((iKitabApp) getApplication())
										.setSelectedPaperBook(selectedBook);

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(context,
												bookInfoPaper.class);
										startActivityForResult(intent, 0);

									}
								});
							}
						}).start();

						return;

					}

				} else if (data.hasExtra("isAddSuggestion")) {
					String title = data.getStringExtra("title");
					String author = data.getStringExtra("author");
					String publisher = data.getStringExtra("publisher");

					final SuggestBook addSuggestion = new SuggestBook(userId,
							title, author, publisher);
					System.out.println("addSuggestionWebServiceInterface");

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								addSuggestion.addSuggestion();

								// The response is parsed as a number; 1 counts as success, which
								// shows dialog 36 only in the Arabic interface, and any other
								// number shows nothing.
								int responseInt = Integer
										.parseInt(addSuggestion.getResponse());
								System.out.println("responseInt :"
										+ responseInt);

								if (responseInt == 1) {
									System.out.println("successfully");
									libraryView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp) getApplication())
													.isArabicUi()) {
												showDialog(36);
											}

										}
									});
								}

							} catch (UnknownHostException e) {

								// Connection failures show dialog 1 or 19, SOAP and parse errors
								// dialog 2 or 20, the same mapping loadBookPage uses.
								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(1);

										} else {

											showDialog(19);
										}

									}
								});

							} catch (SoapFault e) {
								System.out.println("SoapFault");

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(2);

										} else {
											showDialog(20);
										}

									}
								});
							} catch (XmlPullParserException e) {
								System.out.println("XmlPullParserException");

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(2);

										} else {
											showDialog(20);
										}

									}
								});
							} catch (IOException e) {

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(1);

										} else {
											showDialog(19);
										}

									}
								});
							}
						}
					}).start();

				} else if (data.hasExtra("isContactUs")) {

					String subject = data.getStringExtra("subject");
					String content = data.getStringExtra("content");

					final ContactUs contactus = new ContactUs(
							userId, subject, content);
					System.out.println("addSuggestionWebServiceInterface");

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								contactus.sendContactEmail();

								// Same handling as the suggestion above, with dialog 37 confirming
								// the sent message.
								int responseInt = Integer.parseInt(contactus
										.getResponse());
								System.out.println("responseInt :"
										+ responseInt);

								if (responseInt == 1) {
									System.out.println("successfully");
									libraryView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp) getApplication())
													.isArabicUi()) {
												showDialog(37);
											}

										}
									});
								}

							} catch (UnknownHostException e) {

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(1);

										} else {

											showDialog(19);
										}

									}
								});

							} catch (SoapFault e) {
								System.out.println("SoapFault");

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(2);

										} else {
											showDialog(20);
										}

									}
								});
							} catch (XmlPullParserException e) {
								System.out.println("XmlPullParserException");

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(2);

										} else {
											showDialog(20);
										}

									}
								});
							} catch (IOException e) {

								libraryView.post(new Runnable() {
									@Override
									public void run() {
										if (((iKitabApp) getApplication())
												.isArabicUi()) {
											showDialog(1);

										} else {
											showDialog(19);
										}

									}
								});
							}
						}
					}).start();

				}

			}
		}

	}

	/**
	 * Checks the three password fields in order: any empty field (11/28), new fields that differ
	 * (12/29), new equal to old (14/31), new shorter than 6 characters (13/30). Old "abc123" with
	 * new "abc12" twice passes the first three checks and fails on length, 5 < 6.
	 */
	private class submit_clicked implements DialogInterface.OnClickListener {

		EditText newpw_ET2;
		EditText oldpw_ET;
		EditText newpw_ET;
		// true: the request is made for userId instead of the account key
		boolean useUserId;

		public submit_clicked(EditText n1, EditText o, EditText n2,
				boolean useUserId) {

			oldpw_ET = o;
			newpw_ET = n1;
			newpw_ET2 = n2;
			this.useUserId = useUserId;
		}

		public void onClick(DialogInterface dialog, int whichButton) {
			// The account key, sent as the identity when useUserId is false.
			final String macAddress = ((iKitabApp) getApplication())
					.getCurrentUser().getKey();
			final String oldpw = oldpw_ET.getText().toString();
			final String newpw = newpw_ET.getText().toString();
			final String newpw2 = newpw_ET2.getText().toString();

			// equalsIgnoreCase("") is true only for an empty string, so a field holding only
			// spaces counts as filled.
			if (oldpw.equalsIgnoreCase("") || newpw.equalsIgnoreCase("")
					|| newpw2.equalsIgnoreCase("")) {

				boolean iskuwaitlanguage = ((iKitabApp) getApplication())
						.isArabicUi();

				if (iskuwaitlanguage) {
					showDialog(11);
				} else {
					showDialog(28);
				}

			} else {

				if (!newpw.equals(newpw2)) {

					boolean iskuwaitlanguage0 = ((iKitabApp) getApplication())
							.isArabicUi();

					if (iskuwaitlanguage0) {

						showDialog(12);
					} else {
						showDialog(29);
					}

				} else {

					if (newpw.equals(oldpw)) {

						boolean iskuwaitlanguage4 = ((iKitabApp) getApplication())
								.isArabicUi();

						if (iskuwaitlanguage4) {
							showDialog(14);
						} else {
							showDialog(31);
						}

					} else {

						if (newpw.length() < 6) {

							boolean iskuwaitlanguage3 = ((iKitabApp) getApplication())
									.isArabicUi();

							if (iskuwaitlanguage3) {
								showDialog(13);
							} else {
								showDialog(30);
							}

						} else {
							// userId is sent when the dialog was built with useUserId true (the
							// English dialog), otherwise the account key.
							final PasswordChanger pwChanger = new PasswordChanger(
									useUserId ? userId : macAddress, oldpw, newpw);

							new Thread(new Runnable() {
								@Override
								public void run() {
									try {

										pwChanger.changePassword();

										String response = pwChanger
												.getResponse();

										// The response is matched ignoring case against the
										// change_pw_success and invalid_pw strings; success shows
										// 15 or 32, invalid old password 17 or 34, anything else
										// 16 or 33.
										if (response
												.equalsIgnoreCase(getString(R.string.change_pw_success))) {
											// Successfully changed
											// password
											libraryView.post(new Runnable() {
												@Override
												public void run() {

													boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
															.isArabicUi();

													if (iskuwaitlanguage2) {

														showDialog(15);
													} else {
														showDialog(32);
													}
												}
											});

										} else if (response
												.equalsIgnoreCase(getString(R.string.invalid_pw))) {

											libraryView.post(new Runnable() {
												@Override
												public void run() {

													if (((iKitabApp) getApplication())
															.isArabicUi()) {

														showDialog(17);
													} else {
														showDialog(34);
													}
												}
											});

										} else {
											// Failed to change password
											libraryView.post(new Runnable() {
												@Override
												public void run() {

													if (((iKitabApp) getApplication())
															.isArabicUi()) {

														showDialog(16);
													} else {
														showDialog(33);
													}

												}
											});

										}

									} catch (UnknownHostException e) {

										libraryView.post(new Runnable() {

											@Override
											public void run() {

												boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
														.isArabicUi();

												if (iskuwaitlanguage2) {

													showDialog(9);
												} else {
													showDialog(26);
												}

											}
										});

									} catch (SoapFault e) {

										libraryView.post(new Runnable() {
											@Override
											public void run() {

												boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
														.isArabicUi();

												if (iskuwaitlanguage2) {

													showDialog(10);
												} else {
													showDialog(27);
												}

											}
										});
									} catch (XmlPullParserException e) {

										libraryView.post(new Runnable() {
											@Override
											public void run() {

												boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
														.isArabicUi();

												if (iskuwaitlanguage2) {

													showDialog(10);
												} else {
													showDialog(27);
												}

											}
										});
									} catch (IOException e) {

										libraryView.post(new Runnable() {
											@Override
											public void run() {

												boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
														.isArabicUi();

												if (iskuwaitlanguage2) {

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
			}
		}

	}

	/**
	 * Nothing to do: AlertDialog closes itself when one of its buttons is pressed.
	 */
	private class cancel_clicked implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int whichButton) {
		}

	}

	private class account_dialog_cancel implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	private class sync_ws_error_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class final_sync_connection_failed_ok implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	/**
	 * OK here reopens the change password dialog (5 or 22). mismatch_ok, short_ok, change_pw_ok
	 * and verify_old_pw_ok do the same; the other OK handlers only close the dialog.
	 */
	private class missing_fields_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (iskuwaitlanguage) {
				showDialog(5);
			} else {
				showDialog(22);
			}
		}
	}

	private class sync_signout_failed_ok implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class signout_connection_failed_ok implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class publisher_connection_failed_ok implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class pw_ws_error_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class pw_change_failed_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class pw_change_success_ok implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class expired_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	private class change_pw_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (iskuwaitlanguage) {
				showDialog(5);
			} else {
				showDialog(22);
			}
		}
	}

	private class short_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (iskuwaitlanguage) {
				showDialog(5);
			} else {
				showDialog(22);
			}
		}
	}

	private class mismatch_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (iskuwaitlanguage) {
				showDialog(5);
			} else {
				showDialog(22);
			}
		}
	}

	private class verify_old_pw_ok implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

			boolean iskuwaitlanguage = ((iKitabApp) getApplication())
					.isArabicUi();

			if (iskuwaitlanguage) {
				showDialog(5);
			} else {
				showDialog(22);
			}
		}
	}

	/**
	 * Sends a sign-out request for login with the last location. On success the activity finishes,
	 * the stored user is cleared and iKitab starts; on failure the progress dialog is hidden and
	 * an error dialog appears.
	 */
	private class sign_out_clicked implements DialogInterface.OnClickListener {
		String login;
		// true: a response of 1 means signed out; false: the response is
		// compared with the status strings
		boolean numericResponse;

		public sign_out_clicked(String log, boolean numericResponse) {
			login = log;
			this.numericResponse = numericResponse;
		}

		public void onClick(DialogInterface dialog, int whichButton) {

			// The application's last location is sent alongside the login.
			final String lastMac = ((iKitabApp) getApplication())
					.getLastLocation();

			final SignOut signOut = new SignOut(login, lastMac);

			// Shown before the thread starts and hidden on every outcome posted below.
			signOutProgress.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (numericResponse) {
						System.out.println("will try to sign out");
					}
					try {

						signOut.signOut();
						String response = signOut.getResponse();
						System.out.println("responseMessage sign out: "
								+ response);

						// In this branch the response must equal signout_success ignoring case;
						// any other text, no_device included, is treated as failure and shows
						// dialog 6 or 23.
						if (numericResponse) {
							if (response.equalsIgnoreCase(getString(R.string.signout_success))) {
								libraryView.post(new Runnable() {
									@Override
									public void run() {
										signOutProgress.hide();
										activity.finish();
										((iKitabApp) getApplication())
												.clearUser();
										Intent intent = new Intent(activity,
												iKitab.class);
										startActivityForResult(intent, 0);
									}
								});
							} else {
								libraryView.post(new Runnable() {

									@Override
									public void run() {
										signOutProgress.hide();

										boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
												.isArabicUi();

										if (iskuwaitlanguage2) {

											showDialog(6);
										} else {
											showDialog(23);
										}
									}
								});
							}
						} else if (response.equalsIgnoreCase(getString(R.string.signout_success))) {
							libraryView.post(new Runnable() {
								@Override
								public void run() {
									signOutProgress.hide();
									activity.finish();
									((iKitabApp) getApplication())
											.clearUser();
									Intent intent = new Intent(activity,
											iKitab.class);
									startActivityForResult(intent, 0);
								}
							});

						} else if (response.equalsIgnoreCase(getString(R.string.no_device))) {
							// success but no device deleted

							libraryView.post(new Runnable() {
								@Override
								public void run() {
									signOutProgress.hide();
									activity.finish();
									((iKitabApp) getApplication())
											.clearUser();
									Intent intent = new Intent(activity,
											iKitab.class);
									startActivityForResult(intent, 0);
								}
							});
						} else {
							// failed

							libraryView.post(new Runnable() {

								@Override
								public void run() {
									signOutProgress.hide();

									boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
											.isArabicUi();

									if (iskuwaitlanguage2) {

										showDialog(6);
									} else {
										showDialog(23);
									}
								}
							});
						}

					} catch (UnknownHostException e) {

						libraryView.post(new Runnable() {
							@Override
							public void run() {
								signOutProgress.hide();

								boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
										.isArabicUi();

								if (iskuwaitlanguage2) {

									showDialog(8);
								} else {
									showDialog(25);
								}
							}
						});

					} catch (SoapFault e) {
						libraryView.post(new Runnable() {
							@Override
							public void run() {
								signOutProgress.hide();

								boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
										.isArabicUi();

								if (iskuwaitlanguage2) {

									showDialog(6);
								} else {
									showDialog(23);
								}
							}
						});
					} catch (XmlPullParserException e) {
						libraryView.post(new Runnable() {
							@Override
							public void run() {
								signOutProgress.hide();

								boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
										.isArabicUi();

								if (iskuwaitlanguage2) {

									showDialog(6);
								} else {
									showDialog(23);
								}
							}
						});
					} catch (IOException e) {
						libraryView.post(new Runnable() {
							@Override
							public void run() {
								signOutProgress.hide();

								boolean iskuwaitlanguage2 = ((iKitabApp) getApplication())
										.isArabicUi();

								if (iskuwaitlanguage2) {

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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a reference to the outgoing bundle; onRestoreInstanceState clears it again.
		savedState = outState;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedState = null;
	}

	@Override
	protected void onPause() {
		System.out.println("onResume executed");
		System.out.println("onPause");
		super.onPause();
		releaseResources();
		// Hides the open progress dialog shown when a cover is tapped in the three-column layout,
		// once bookInfoPaper has taken the screen.
		openProgress.hide();
		System.out.println("onPause executed ");

		System.out.println("onPause");
	}

	@Override
	protected void onDestroy() {
		// All progress dialogs are dismissed here because a dialog still showing when its activity
		// is destroyed leaks its window, which Android reports as an error.
		super.onDestroy();
		dismissPopup();
		releaseResources();
		openProgress.dismiss();
		signOutProgress.dismiss();
		loadingProgress.dismiss();
		refreshProgress.dismiss();
		System.out.println("onDestroy");
	}
}
