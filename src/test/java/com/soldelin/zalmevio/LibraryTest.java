/*
 * Drives the library screens under Robolectric while a ServerRule serves a library whose lists
 * each test reads and edits. It covers shelf paging and offline start, sync, details and reviews,
 * booking, download and opening, search, archiving and restoring, account settings and the side
 * screens. The screens work on their own threads, so each test polls with waitFor or calls settle
 * before it asserts. It then checks the app's SQLite tables, its files and the latest dialog.
 * Started activities are taken from the shadow, built by hand with their intent, and their results
 * handed back through receiveResult.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Library;

/** The e-book library screen with user 7 signed in (Arabic UI, as iKitab sets it) and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test method; tests add
	 * bookings, reviews, books or devices through server.library() and read back what the screens
	 * sent.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Static so the static helpers can reach it; signIn sets it again before every test.
	 */
	static iKitabApp app;

	@Before
	public void signIn() {
		// Runs before each test, so every test starts signed in as user 7, except where a test
		// changes the UI language itself.
		signedIn();
	}

	static void signedIn() {
		app = (iKitabApp) RuntimeEnvironment.getApplication();
		// "7" is the user id the assertions filter on, as in user_id='7', and it names the user's
		// folder under the files dir, as in 7/book104.
		app.setCurrentUser(new Account("reader@mail.example", "7"));
		app.setArabicUi(true);
	}

	/** bounded polling, idling the main looper between polls */
	/** waits until no other thread runs app code (the screens' worker threads), then runs what they posted */
	static void settle() throws InterruptedException {
		// The test thread is left out because its own stack always holds frames of this package.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.soldelin.zalmevio."))));
		// The idle comes after the wait so that callbacks posted by the finished workers run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rows(SQLiteOpenHelper helper, String sql) {
		// The cursor is closed before the finally block runs, and the finally block then closes
		// the helper, so every call needs its own new helper.
		try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
			return c.getCount();
		} finally {
			helper.close();
		}
	}

	static int books(String where) {
		// The where text is pasted into the SQL as it is; callers pass only fixed predicates.
		return rows(new BooksDbHelper(app), "select * from Books2 where " + where);
	}

	static boolean showsPicture(ImageView view) {
		// A placeholder of another drawable type, or a BitmapDrawable with a null bitmap, does not
		// count as a picture.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** the visible covers on the shelf table */
	static int covers(Activity screen) {
		int n = 0;
		for (ImageView v : coverViews(screen)) {
			n += showsPicture(v) ? 1 : 0;
		}
		return n;
	}

	static ImageView cover(Activity screen, int bookId) {
		for (ImageView v : coverViews(screen)) {
			// Cover views carry the book id as their view id, so book 2 (idautosub 102) is the
			// view with id 2; a hidden or missing cover gives null.
			if (v.getId() == bookId) {
				return v;
			}
		}
		return null;
	}

	private static java.util.List<ImageView> coverViews(Activity screen) {
		java.util.List<ImageView> views = new java.util.ArrayList<>();
		TableLayout table = screen.findViewById(R.id.table);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// The row check sits in the loop condition, so a row that is not a visible TableRow
			// contributes nothing.
			for (int j = 0; row instanceof TableRow && row.getVisibility() == View.VISIBLE && j < ((TableRow) row).getChildCount(); j++) {
				View v = ((TableRow) row).getChildAt(j);
				// Only visible image views count, so covers hidden on an unfilled row are skipped.
				if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) {
					views.add((ImageView) v);
				}
			}
		}
		return views;
	}

	/** the latest alert's title */
	static String title() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog this gives an empty string; a dialog with a null title gives the text
		// "null".
		return dialog == null ? "" : "" + shadowOf(dialog).getTitle();
	}

	/** the latest alert's title and text */
	static String shown() {
		// A dialog must exist here; without a TextView as its content the result is just the title
		// and a newline.
		View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return title() + "\n" + (view instanceof TextView ? ((TextView) view).getText() : "");
	}

	static String arabic(int res) {
		// The assertions compare dialog titles against the reshaped resource text, not the raw
		// string.
		return ArabicLetters.reshape(app.getString(res));
	}

	/** the library with the first page of books on its shelf and its fetches done */
	static iKitabLibrary shelf() throws InterruptedException {
		// setup takes the activity through create, start and resume.
		iKitabLibrary lib = Robolectric.buildActivity(iKitabLibrary.class).setup().get();
		// Four covers is the size of the first page the server returns.
		waitFor(() -> covers(lib) == 4);
		// The wait only sees the covers; settle also lets the remaining worker threads, such as
		// those storing rows, finish.
		settle();
		return lib;
	}

	static void pickSetting(int position) {
		// listView1 is the list in the settings dialog opened by a long click on a cover or by
		// button5.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(position);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a later call sees only activities started
		// after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** taps a cover not yet downloaded: the book's details open */
	static bookInfoReview details(iKitabLibrary lib, int bookId) throws InterruptedException {
		cover(lib, bookId).performClick();
		// The details screen is started from a worker thread's result, so the test polls for it
		// rather than reading it at once.
		waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
		return next(lib, bookInfoReview.class);
	}

	static void offline() {
		// A null active network is what the screens see as being offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void shelfShowsPagesAndStoredBooksOffline() throws Exception {
		iKitabLibrary lib = shelf();
		// Every book on the first page is stored in Books2 and has its own stored cover in Pics.
		assertEquals(4, books("user_id='7'"));
		assertEquals(4, rows(new PicDbHelper(app), "select distinct id from Pics where user_id='7'"));
		scrollDown(lib);
		// Scrolling to the bottom asks for page 2, which adds one book, idautosub 105, for five
		// covers.
		waitFor(() -> covers(lib) == 5);
		settle();
		// The app's page counter now points at the page just loaded.
		assertEquals(2, app.getEbookPage());
		assertEquals(1, books("idautosub=105"));
		lib.finish();

		offline();
		// A fresh instance offline must build its shelf from Books2 and Pics alone; idling the
		// main looper is enough here, without polling.
		iKitabLibrary stored = Robolectric.buildActivity(iKitabLibrary.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, covers(stored));
	}

	/** the listener is attached on the first touch; the host draws no frames, so the test dispatches the scroll change the next frame would */
	static void scrollDown(iKitabLibrary lib) {
		ScrollView scroll = lib.findViewById(R.id.scrollView1);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// ScrollView clamps the position, so 10000 just means the bottom.
		scroll.scrollTo(0, 10000);
		// dispatchOnScrollChanged is not public, so it is called by reflection.
		ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
	}

	@Test
	public void syncAfterTheLastPageBringsABookAddedLater() throws Exception {
		iKitabLibrary lib = shelf();
		scrollDown(lib);
		waitFor(() -> covers(lib) == 5);
		settle();
		// Page 3 returns no records, and the screen lowers its page counter again, which the next
		// line waits for.
		scrollDown(lib); // page 3: no records
		waitFor(() -> app.getEbookPage() < 3);
		Library.EBook added = new Library.EBook();
		// The new book follows the sample's pattern: id 6 pairs with idautosub 106.
		added.id = 6;
		added.idAutoSub = 106;
		added.title = "The New Sample";
		added.author = "Eva Writer";
		added.rdate = "01/12/2026";
		added.folder = "sample";
		added.password = added.descp = "";
		added.copies = 1;
		server.library().ebooks.add(added);
		// button10 runs the sync, which should fetch the book added after the last page and show
		// it as the sixth cover.
		lib.findViewById(R.id.button10).performClick();
		waitFor(() -> books("idautosub=106") == 1 && covers(lib) == 6);
	}

	@Test
	public void detailsShowTheBookAndItsReviews() throws Exception {
		Map<String, String> review = new HashMap<>(Map.of("bookidautosub", "102", "reviewdescp", "Opens with the right word",
				"displayname", "bert", "rating", "4", "email", "bert@mail.example"));
		server.library().reviews.add(review);
		bookInfoReview info = details(shelf(), 2);
		assertEquals("العنوان: The Locked Sample", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("الكاتب: Bert Writer", ((TextView) info.findViewById(R.id.author)).getText().toString());
		assertEquals("نبذة: The same book, zipped with a password.", ((TextView) info.findViewById(R.id.desc)).getText().toString());
		// The details screen shows the cover stored while the shelf loaded.
		assertTrue(showsPicture(info.findViewById(R.id.cover)));
		ListView list = info.findViewById(R.id.list);
		// Reviews arrive after the screen is built, so the test waits for the adapter to fill.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Opens with the right word", ((TextView) row.findViewById(R.id.content_review)).getText().toString());
		assertEquals("bert", ((TextView) row.findViewById(R.id.display_name_review)).getText().toString());
	}

	@Test
	public void bookedBookIsDownloadedUnpackedAndOpened() throws Exception {
		server.library().bookings.removeIf(b -> b.idAutoSub() == 104); // its one copy is back
		iKitabLibrary lib = shelf();
		bookInfoReview info = details(lib, 4);
		TextView button = info.findViewById(R.id.action_button);
		button.performClick();
		// The new button label shows the booking went through and that the next click downloads.
		waitFor(() -> button.getText().toString().contains("تحميل"));
		assertEquals(arabic(R.string.successfully_booked_title), title());
		// The server now holds exactly one active booking of 104 for user 7.
		assertEquals(1, server.library().activeBookings(7).stream().filter(b -> b.idAutoSub() == 104).count());

		button.performClick();
		// The second click closes the details screen with a result rather than downloading there.
		assertTrue(info.isFinishing());
		// Robolectric does not deliver results by itself, so the details result is passed to the
		// library, which then downloads, unpacks and starts the reader.
		shadowOf(lib).receiveResult(new Intent(lib, bookInfoReview.class), Activity.RESULT_OK, shadowOf(info).getResultIntent());
		waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
		assertEquals(BookReader.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
		// Downloads are kept as filesDir/<user id>/book<idautosub>/book<idautosub>.zip.
		assertTrue(new File(app.getFilesDir(), "7/book104/book104.zip").exists());
		// the zip is locked with "sealed-pass", sent as it is to an ordinary account: the chapters come out only with it
		assertTrue(new File(app.getFilesDir(), "BookUnZipDir/META-INF/container.xml").exists());
		// The server logs the download with the book's idautosub.
		assertEquals("104", server.library().downloads.get(0).get("bookidautosub"));
		// The reading session holds the opened book's title and cover.
		assertEquals("The Sealed Sample", app.getReadingSession().getTitle());
		assertNotNull(app.getReadingSession().getCover());
	}

	@Test
	public void bookingReplies() throws Exception {
		// 101 is booked by user 7 already; 104's only copy is out for 5 more days
		assertBookingReply(101, R.string.ALREADY_BOOKED_BOOK_title, null);
		// The dialog must carry the number of days until the copy is due back.
		assertBookingReply(104, R.string.BOOKED_BOOK_title, "5");
		// two more bookings bring user 7 to the limit of three
		server.library().bookings.add(new Library.Booking(7, 102, java.time.LocalDate.now().plusDays(3)));
		server.library().bookings.add(new Library.Booking(7, 103, java.time.LocalDate.now().plusDays(3)));
		// A fourth booking is refused once the user holds three.
		assertBookingReply(105, R.string.BOOKING_LIMIT_REACHED_title, null);
		// The refused booking of 105 was not added on the server.
		assertEquals(3, server.library().activeBookings(7).size());
	}

	private void assertBookingReply(int idAutoSub, int dialogTitle, String days) throws Exception {
		// The book id is idautosub minus 100, so 104 becomes book 4 with file book104.zip, owned
		// by user "7".
		app.setBookModel(new Book(idAutoSub - 100, "t", "a", "", "", null, false, "epub", "", "7", "book" + idAutoSub + ".zip", idAutoSub, "", "d"));
		// The details screen reads the book set as the app's book model while it is being set up.
		bookInfoReview info = Robolectric.buildActivity(bookInfoReview.class).setup().get();
		// The previous dialog is kept so the wait below passes only once a new reply dialog
		// appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		info.findViewById(R.id.action_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertTrue(shown().startsWith(arabic(dialogTitle) + "\n"));
		assertTrue(days == null || shown().contains(days));
		// the button still books: nothing to download
		assertEquals(" حجز  ", ((TextView) info.findViewById(R.id.action_button)).getText().toString());
		// Settling before returning keeps one call's worker threads from running into the next
		// call.
		settle();
	}

	@Test
	public void downloadedBookOpensOffline() throws Exception {
		// Loading the shelf once stores the books and covers, so the offline shelf below has them.
		shelf().finish();
		try (InputStream in = new URL("http://www.ebookservice.example/books/book102.zip").openStream()) {
			// Files.copy fails if the folder 7/book102 is missing or the file already exists, so
			// this also checks the shelf made the folder and held no zip.
			Files.copy(in, new File(app.getFilesDir(), "7/book102/book102.zip").toPath());
		}
		offline();
		iKitabLibrary lib = Robolectric.buildActivity(iKitabLibrary.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		cover(lib, 2).performClick();
		waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
		assertEquals(BookReader.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(app.getFilesDir(), "BookUnZipDir/META-INF/container.xml").exists());
		// The session's id is the book id, 2 here, not the idautosub.
		assertEquals(Integer.valueOf(2), app.getReadingSession().getId());

		// a corrupt archive starts no reader and is deleted, so the next tap downloads it again
		File zip = new File(app.getFilesDir(), "7/book102/book102.zip");
		// Three bytes are not a readable zip, which the next tap has to reject.
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		cover(lib, 2).performClick();
		waitFor(() -> !zip.exists());
		settle();
		// The reader start from the first tap was already consumed above, so null means the
		// corrupt archive started nothing.
		assertNull(shadowOf(lib).getNextStartedActivity());
	}

	@Test
	public void searchByTitleOrAuthorOpensThatBooksDetails() throws Exception {
		iKitabLibrary lib = shelf();
		lib.findViewById(R.id.search).performClick();
		// The request is peeked, not consumed, so the same intent can be handed back with the
		// result below.
		Intent request = shadowOf(lib).peekNextStartedActivity();
		searchListActivity search = next(lib, searchListActivity.class);
		ListView hits = search.findViewById(R.id.listview);
		// The search list starts with the four books of the first page.
		assertEquals(4, hits.getAdapter().getCount());
		((EditText) search.findViewById(R.id.search)).setText("Locked");
		assertEquals("The Locked Sample", ((Book) hits.getAdapter().getItem(0)).getTitle());
		((EditText) search.findViewById(R.id.search)).setText("Cora");
		// "Cora" matches by author, and only one book.
		assertEquals(1, hits.getAdapter().getCount());
		View row = hits.getAdapter().getView(0, null, hits);
		row.performClick();
		// Tapping a row closes the search with the chosen book as its result.
		assertTrue(search.isFinishing());
		// the tapped row can be bound again
		assertEquals("The Sealed Sample", ((TextView) hits.getAdapter().getView(0, row, hits).findViewById(R.id.title)).getText().toString());

		// The returned book is opened in its details screen, as a tapped cover would be.
		shadowOf(lib).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitFor(() -> shadowOf(lib).peekNextStartedActivity() != null);
		bookInfoReview info = next(lib, bookInfoReview.class);
		assertEquals("العنوان: The Sealed Sample", ((TextView) info.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void archivedBookIsRestored() throws Exception {
		iKitabLibrary lib = shelf();
		cover(lib, 1).performLongClick();
		// Setting 0 of the cover's menu archives the book, moving its row from Books2 to
		// archiveBooks1.
		pickSetting(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cover(lib, 1));
		assertEquals(0, books("id=1"));
		assertEquals(1, rows(new ArchiveBooksDbHelper(app), "select * from archiveBooks1 where id=1"));

		restoreBooksActivity restore = Robolectric.buildActivity(restoreBooksActivity.class).setup().get();
		// On the restore screen, views also carry the book id as their id.
		restore.findViewById(1).performClick();
		assertEquals(0, rows(new ArchiveBooksDbHelper(app), "select * from archiveBooks1"));
		// back in Books2 with its download address where the library reads it
		assertEquals(1, books("id=1 and url='http://www.ebookservice.example/books/book101.zip' and item_format='epub'"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void archivedBooksAreRestoredOnALargeScreen() throws Exception {
		iKitabLibrary lib = shelf();
		for (int id = 1; id <= 2; id++) {
			cover(lib, id).performLongClick();
			pickSetting(0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		restoreBooksActivity restore = Robolectric.buildActivity(restoreBooksActivity.class).setup().get();
		restore.findViewById(1).performClick();
		restore.findViewById(2).performClick();
		assertEquals(0, rows(new ArchiveBooksDbHelper(app), "select * from archiveBooks1"));
		// In LIKE, '_' matches one character, so the pattern covers book101 and book102.
		assertEquals(2, books("id in (1, 2) and url like 'http://www.ebookservice.example/books/book10_.zip' and item_format='epub'"));
	}

	/** archives the first two books and deletes the second one's stored cover */
	private static restoreBooksActivity archivedWithoutTheSecondCover() throws Exception {
		iKitabLibrary lib = shelf();
		for (int id = 1; id <= 2; id++) {
			cover(lib, id).performLongClick();
			pickSetting(0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		PicDbHelper pics = new PicDbHelper(app);
		// The cover is removed after archiving but before the restore screen is built, so that
		// screen finds no picture for book 2.
		pics.getWritableDatabase().delete("Pics", "id=2", null);
		pics.close();
		return Robolectric.buildActivity(restoreBooksActivity.class).setup().get();
	}

	@Test
	public void aBookWithoutAStoredCoverShowsNoOtherCover() throws Exception {
		restoreBooksActivity restore = archivedWithoutTheSecondCover();
		assertNotNull(((BitmapDrawable) restore.findViewById(1).getBackground()).getBitmap());
		// Book 2 gets an empty bitmap rather than another book's cover.
		assertNull(((BitmapDrawable) restore.findViewById(2).getBackground()).getBitmap());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aBookWithoutAStoredCoverShowsNoOtherCoverAndIsRestoredOnALargeScreen() throws Exception {
		restoreBooksActivity restore = archivedWithoutTheSecondCover();
		assertNull(((BitmapDrawable) restore.findViewById(2).getBackground()).getBitmap());
		restore.findViewById(2).performClick();
		// Restoring still works without a stored cover.
		assertEquals(1, books("id=2"));
	}

	@Test
	public void signOutReplies() throws Exception {
		Library.Student student = server.library().student("7");
		// This is the device id that the sign-out request sends.
		app.setLastLocation("device-1");
		// the device is not signed in: the server answers 0, which the Arabic screen reports as a failure
		iKitabLibrary lib = shelf();
		lib.findViewById(R.id.button5).performClick();
		pickSetting(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> title().equals(arabic(R.string.singout_fail)));
		// After the failed sign-out the user stays signed in.
		assertNotNull(app.getCurrentUser());

		// Once the server knows the device, the sign-out succeeds.
		student.devices.add("device-1");
		lib.findViewById(R.id.button5).performClick();
		pickSetting(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(lib::isFinishing);
		assertNull(app.getCurrentUser());
		// The stored user is cleared as well, not just the one in memory.
		assertNull(app.loadUser());
		// The server drops the device from the student's list.
		assertTrue(student.devices.isEmpty());
		// After signing out, the app returns to its start screen.
		assertEquals(iKitab.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePassword() throws Exception {
		// the English dialog: the host runs onPrepareDialog before the dialog's onCreate, where the
		// Arabic dialog's field lookups find nothing yet (Android creates the dialog first)
		app.setArabicUi(false);
		iKitabLibrary lib = shelf();
		// Each row holds the old password, the new one, its repeat and the text the reply must
		// contain; only the last row changes the password.
		String[][] tries = { { "", "abcdef", "abcdef", "Missing Fields" }, { "secret7", "abcdef", "abcdeg", "Passwords do not match." },
				{ "secret7", "abc12", "abc12", "Password must be at least 6 characters." },
				{ "wrong7", "abcdef", "abcdef", "The current password is incorrect." }, { "secret7", "abcdef", "abcdef", "Your password has been changed." } };
		for (String[] t : tries) {
			lib.findViewById(R.id.button5).performClick();
			pickSetting(1);
			AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) form.findViewById(R.id.oldpw_ET)).setText(t[0]);
			((EditText) form.findViewById(R.id.newpw_ET)).setText(t[1]);
			((EditText) form.findViewById(R.id.newpw_ET2)).setText(t[2]);
			// The neutral button submits the form.
			form.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
			assertTrue(shown().contains(t[3]));
			// The identity check picks the last row, after which the server holds "abcdef"; every
			// earlier try leaves "secret7".
			assertEquals(t == tries[4] ? "abcdef" : "secret7", server.library().student("7").password);
		}
	}

	@Test
	public void suggestionAndMessageReachTheLibrary() throws Exception {
		iKitabLibrary lib = shelf();
		lib.findViewById(R.id.addsugestion).performClick();
		// Peeked so the same request can carry the form's result back to the library.
		Intent request = shadowOf(lib).peekNextStartedActivity();
		addSuggestedBook form = next(lib, addSuggestedBook.class);
		((EditText) form.findViewById(R.id.titleET)).setText("New Title");
		((EditText) form.findViewById(R.id.authorET)).setText("New Author");
		((EditText) form.findViewById(R.id.publisherET)).setText("New Press");
		form.findViewById(R.id.submit).performClick();
		// The library sends the suggestion only when it receives the form's result, then shows a
		// confirmation dialog.
		shadowOf(lib).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> title().equals(arabic(R.string.sent_successfully_title)));
		assertEquals("New Title", server.library().suggestions.get(0).get("title"));
		// The suggestion is sent with the signed-in user's id.
		assertEquals("7", server.library().suggestions.get(0).get("userid"));

		lib.findViewById(R.id.contactus).performClick();
		request = shadowOf(lib).peekNextStartedActivity();
		contactUs mail = next(lib, contactUs.class);
		((EditText) mail.findViewById(R.id.subjectET)).setText("Hello");
		((EditText) mail.findViewById(R.id.contentET)).setText("A word");
		mail.findViewById(R.id.submit).performClick();
		shadowOf(lib).receiveResult(request, Activity.RESULT_OK, shadowOf(mail).getResultIntent());
		// No dialog is checked here, so the test waits for the server to record the message.
		waitFor(() -> server.library().contacts.size() == 1);
		assertEquals("Hello", server.library().contacts.get(0).get("subject"));
	}

	@Test
	public void helpScreen() throws Exception {
		iKitabLibrary lib = shelf();
		lib.findViewById(R.id.button11).performClick();
		helpActivity help = next(lib, helpActivity.class);
		// The help screen shows its image as the view's background.
		assertNotNull(help.findViewById(R.id.image).getBackground());
		// The help screen stays open after it starts.
		assertFalse(help.isFinishing());
	}
}
