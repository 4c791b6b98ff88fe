/*
 * Tests the paper-book catalogue for user 7 against the server from ServerRule: the shelves page,
 * book details, full-size contents pictures, search, the forms, and the settings dialog. Each test
 * first opens the page and waits until four covers are shown and four are stored in paperPics.db.
 * Robolectric only records a started activity, so the tests read it with started(), build it from
 * its intent, and pass its result back to the caller with receiveResult. State is checked through
 * the app's SQLite databases with count and rows, and through the lists on the server's library.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.Waiting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaperLibraryTest {

	/**
	 * A new server for each test; tests change its paper books or students before opening the
	 * page.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private iKitabApp app;

	@Before
	public void signIn() {
		// The page reads this account as the current user; the server expects it to be user 7.
		app = (iKitabApp) RuntimeEnvironment.getApplication();
		app.setCurrentUser(new Account("reader@mail.example", "7"));
	}

	/**
	 * Polls until a start-for-result is recorded, then takes it out of the queue; the one-slot
	 * array holds the value because a lambda cannot assign a local.
	 */
	private static IntentForResult started(Activity from) throws InterruptedException {
		IntentForResult[] next = new IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		return next[0];
	}

	private int rows(String db, String table) {
		return count(db, "SELECT * FROM " + table);
	}

	/**
	 * Books with a stored cover. The library's first pass over the shelves (UI thread) and its
	 * loader thread may both fetch a missing cover under Robolectric, which lets the UI thread
	 * reach the network, so a cover can be stored twice.
	 */
	private int storedCovers() {
		// DISTINCT id counts each book once, so two stored rows for book 3 still count as 1.
		return count("paperPics.db", "SELECT DISTINCT id FROM paperPics");
	}

	/**
	 * Opens the named database, counts the rows the query returns, and closes the cursor and the
	 * database.
	 */
	private int count(String db, String query) {
		SQLiteDatabase database = app.openOrCreateDatabase(db, 0, null);
		Cursor c = database.rawQuery(query, null);
		int n = c.getCount();
		c.close();
		database.close();
		return n;
	}

	/** the shown covers of the shelves */
	private static List<ImageView> covers(Activity page) {
		List<ImageView> covers = new ArrayList<ImageView>();
		TableLayout table = page.findViewById(R.id.table);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Rows that are not visible are skipped as a whole; every visible row is cast to
			// TableRow and every child to ImageView.
			for (int j = 0; row.getVisibility() == View.VISIBLE && j < ((TableRow) row).getChildCount(); j++) {
				View v = ((TableRow) row).getChildAt(j);
				if (v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null) {
					// Covers are collected row by row, left to right, so index 4 is the fifth book
					// shown.
					covers.add((ImageView) v);
				}
			}
		}
		return covers;
	}

	private iKitabPaperLibraryPage openLibrary() throws InterruptedException {
		iKitabPaperLibraryPage page = Robolectric.buildActivity(iKitabPaperLibraryPage.class).setup().get();
		// Waits for both counts because the shelves can show covers before the loader thread has
		// stored all of them.
		waitFor(() -> covers(page).size() == 4 && storedCovers() == 4);
		return page;
	}

	/**
	 * Touches the shelves (which adds the library's scroll listener) and scrolls them to the end.
	 * Robolectric draws no frame, so the tree observer's scroll callback is sent as a frame would.
	 */
	private static void scrollToBottom(Activity page) throws Exception {
		ScrollView scroll = page.findViewById(R.id.scrollView1);
		// A down event at the origin is the first touch, which adds the library's scroll listener.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Scrolling by the child's full height reaches the end of the shelves.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// dispatchOnScrollChanged is not public on ViewTreeObserver, so it is reached through
		// reflection.
		Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		dispatch.setAccessible(true);
		dispatch.invoke(scroll.getViewTreeObserver());
	}

	@Test
	public void shelvesFromServerWithMorePagesOnScrollAndSync() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		assertEquals(4, rows("paperBooks2.db", "paperBooks2"));
		// Cover view ids equal book ids: the first cover is book 1 and the fourth is book 4.
		assertEquals(1, covers(page).get(0).getId());
		assertEquals(4, covers(page).get(3).getId());

		// Reaching the end loads page 2, which adds book 5, its row and its cover.
		scrollToBottom(page);
		waitFor(() -> covers(page).size() == 5);
		assertEquals(2, app.getPaperPage());
		assertEquals(5, covers(page).get(4).getId());
		assertEquals(5, rows("paperBooks2.db", "paperBooks2"));
		assertEquals(5, storedCovers());

		// button10 syncs the shelves behind a loading dialog; the counts stay at 5, so the sync
		// adds no duplicate rows.
		page.findViewById(R.id.button10).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		assertEquals(5, rows("paperBooks2.db", "paperBooks2"));
		assertEquals(5, covers(page).size());
	}

	@Test
	public void coverOpensDetailsWithContentsAndRelatedBooks() throws Exception {
		// Gives the book at index 2 the category that book 1 shows, so it appears among book 1's
		// related books and pic1 picks id 3.
		server.library().paperBooks.get(2).category = "Geography";
		iKitabPaperLibraryPage page = openLibrary();
		covers(page).get(0).performClick();
		IntentForResult details = started(page);
		assertEquals(bookInfoPaper.class.getName(), details.intent.getComponent().getClassName());
		bookInfoPaper info = Robolectric.buildActivity(bookInfoPaper.class, details.intent).setup().get();
		assertEquals("العنوان: Paper Atlas", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("الكاتب: Dana Maps", ((TextView) info.findViewById(R.id.author)).getText().toString());
		assertEquals("السنة: 2012", ((TextView) info.findViewById(R.id.year)).getText().toString());
		assertEquals("الفئة: Geography", ((TextView) info.findViewById(R.id.category)).getText().toString());
		assertNotNull(((ImageView) info.findViewById(R.id.cover)).getDrawable());
		// Book 1 has three contents pictures stored in tocPics; toc4 is shown and toc3 is hidden.
		assertEquals(View.VISIBLE, info.findViewById(R.id.toc4).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.toc3).getVisibility());
		assertEquals(3, rows("tocPics1.db", "tocPics"));

		// Opening the details a second time stores no more contents pictures: the count is still
		// 3.
		Robolectric.buildActivity(bookInfoPaper.class, details.intent).setup();
		assertEquals(3, rows("tocPics1.db", "tocPics"));

		assertNotNull(((ImageView) info.findViewById(R.id.pic1)).getDrawable());
		info.findViewById(R.id.pic1).performClick();
		// Tapping a related book finishes the details with that book selected in the app.
		assertTrue(info.isFinishing());
		assertEquals(3, app.getSelectedPaperBook().getId().intValue());
		// Handing the result back makes the page start the details again, now for Paper Poems,
		// whose first related book is book 1.
		shadowOf(page).receiveResult(details.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		IntentForResult again = started(page);
		assertEquals(bookInfoPaper.class.getName(), again.intent.getComponent().getClassName());
		assertEquals("Paper Poems", app.getSelectedPaperBook().getTitle());
		assertEquals(1, app.getSelectedPaperBook().getRelated(0).getId().intValue());
	}

	/**
	 * Sends down, move and up at y 200 over 40 ms; for example 250 to 50 is a 200-pixel swipe to
	 * the left.
	 */
	private static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void contentsPictureFullSizeAndSwipeToNeighbour() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		covers(page).get(0).performClick();
		IntentForResult details = started(page);
		bookInfoPaper info = Robolectric.buildActivity(bookInfoPaper.class, details.intent).setup().get();
		info.findViewById(R.id.toc6).performClick();
		IntentForResult first = started(info);
		tocPicActivity viewer = Robolectric.buildActivity(tocPicActivity.class, first.intent).setup().get();
		ImageView picture = viewer.findViewById(R.id.imageView1);
		// toc6 opens the first contents picture at full size, 300 pixels wide, and stores it as
		// one bigtocPics row.
		assertEquals(300, picture.getDrawable().getIntrinsicWidth());
		assertEquals(1, rows("tocPics1.db", "bigtocPics"));

		// On the first picture this direction only shows a toast and the viewer stays open.
		swipe(picture, 250, 50);
		assertEquals("الصفحة الاولى", ShadowToast.getTextOfLatestToast());
		swipe(picture, 50, 250);
		// The opposite swipe finishes the viewer; the result makes the details open index 1 and
		// store a second full-size picture.
		assertTrue(viewer.isFinishing());
		shadowOf(info).receiveResult(first.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		IntentForResult second = started(info);
		assertEquals(1, second.intent.getIntExtra("index", -1));
		assertEquals(2, rows("tocPics1.db", "bigtocPics"));

		viewer = Robolectric.buildActivity(tocPicActivity.class, second.intent).setup().get();
		// From index 1 this swipe goes back to index 0, which is already stored, so bigtocPics
		// keeps 2 rows.
		swipe(viewer.findViewById(R.id.imageView1), 250, 50);
		shadowOf(info).receiveResult(second.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(0, started(info).intent.getIntExtra("index", -1));
		assertEquals(2, rows("tocPics1.db", "bigtocPics"));

		// offline, the third picture (not stored) opens nothing, from its thumbnail or by paging
		StandInServer.stop();
		info.findViewById(R.id.toc4).performClick();
		// Runs the main looper's queued work from the toc4 click before checking that nothing was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		// This result asks the details to page to index 1's neighbour while offline; no viewer
		// starts and no picture is stored.
		shadowOf(info).receiveResult(second.intent, Activity.RESULT_OK, new Intent().putExtra("goLeft", true).putExtra("index", 1));
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		assertEquals(2, rows("tocPics1.db", "bigtocPics"));
	}

	@Test
	public void searchFiltersAndPickOpensDetails() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		page.findViewById(R.id.search).performClick();
		IntentForResult search = started(page);
		// The controller is kept so that the search screen can be destroyed after its pick.
		ActivityController<searchPaperListActivity> controller = Robolectric.buildActivity(searchPaperListActivity.class, search.intent).setup();
		searchPaperListActivity list = controller.get();
		((EditText) list.findViewById(R.id.search)).setText("Poe");
		ListView results = list.findViewById(R.id.listview);
		// populateItems lays out the list's rows, so getChildAt(0) below returns a view that can
		// be clicked.
		shadowOf(results).populateItems();
		// Only one title matches the typed text.
		assertEquals(1, results.getCount());
		results.getChildAt(0).performClick();
		assertTrue(list.isFinishing());
		// The search screen is destroyed before the checks: the app keeps the selected book and
		// its bitmap after that.
		controller.pause().stop().destroy();
		assertEquals("Paper Poems", app.getSelectedPaperBook().getTitle());
		assertNotNull(app.getSelectedPaperBook().getBitmap());
		shadowOf(page).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(bookInfoPaper.class.getName(), started(page).intent.getComponent().getClassName());
	}

	/** starts the form the button opens, fills its fields, submits and hands the result back */
	private <T extends Activity> void sendForm(Activity page, int button, Class<T> form, int[] fields, String... texts)
			throws InterruptedException {
		// texts are matched to fields by index, so fewer texts than fields makes the loop throw.
		page.findViewById(button).performClick();
		IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(form.getName(), opened.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(form, opened.intent).setup().get();
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i])).setText(texts[i]);
		}
		screen.findViewById(R.id.submit).performClick();
		// The form's result goes back to the page, which sends it to the server; the test then
		// waits for the server's lists to grow.
		shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	@Test
	public void suggestContactHelpAndLibraryButtons() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		sendForm(page, R.id.addsugestion, addSuggestedBook.class,
				new int[] { R.id.titleET, R.id.authorET, R.id.publisherET }, "Maps", "Ann", "Globe");
		waitFor(() -> server.library().suggestions.size() == 1);
		// The suggestion reaches the server with the signed-in user's id "7" and the typed title.
		assertEquals("7", server.library().suggestions.get(0).get("userid"));
		assertEquals("Maps", server.library().suggestions.get(0).get("title"));
		sendForm(page, R.id.contactus, contactUs.class, new int[] { R.id.subjectET, R.id.contentET }, "Hi", "Thanks");
		waitFor(() -> server.library().contacts.size() == 1);
		assertEquals("Thanks", server.library().contacts.get(0).get("content"));

		// button11 starts the help screen; my_lib starts iKitabMyLibrary, and paperBooks finishes
		// this page.
		page.findViewById(R.id.button11).performClick();
		Intent help = shadowOf(page).getNextStartedActivity();
		assertNotNull(Robolectric.buildActivity(helpActivity.class, help).setup().get().findViewById(R.id.image));
		page.findViewById(R.id.my_lib).performClick();
		assertEquals(iKitabMyLibrary.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.paperBooks).performClick();
		assertTrue(page.isFinishing());
	}

	/** opens the settings dialog and returns its list */
	private static ListView settings(Activity page) {
		// button5 opens the settings dialog, and its list is listView1.
		page.findViewById(R.id.button5).performClick();
		return ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
	}

	/** fills the change password dialog from the settings and submits; returns the title of the reply dialog */
	private static String changePassword(Activity page, String old, String pw, String pw2) throws InterruptedException {
		// Item 1 is change password. After submitting, the helper waits until a newer dialog
		// replaces the form and returns that dialog's title.
		shadowOf(settings(page)).performItemClick(1);
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.oldpw_ET)).setText(old);
		((EditText) password.findViewById(R.id.newpw_ET)).setText(pw);
		((EditText) password.findViewById(R.id.newpw_ET2)).setText(pw2);
		password.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != password);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void aboutChangePasswordAndSignOut() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		// Item 2 opens the about dialog. Its second line is the contact address, and tapping its
		// third line closes the dialog.
		shadowOf(settings(page)).performItemClick(2);
		Dialog about = ShadowDialog.getLatestDialog();
		ListView lines = about.findViewById(R.id.listView1);
		assertEquals("contact@mail.example", lines.getAdapter().getItem(1));
		shadowOf(lines).performItemClick(2);
		assertFalse(about.isShowing());

		ListView settings = settings(page);
		assertEquals("Change password", settings.getAdapter().getItem(1));
		assertEquals(app.getString(R.string.password_change_success_eng), changePassword(page, "secret7", "better7", "better7"));
		assertEquals("better7", server.library().student("7").password);

		// Registers the device both in the app and on the server, so sign-out has a device to
		// remove.
		app.setLastLocation("device-1");
		server.library().student("7").devices.add("device-1");
		// Item 0 is sign-out; confirming it unregisters the device, clears the current user,
		// finishes the page and starts iKitab.
		shadowOf(settings(page)).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(page::isFinishing);
		assertTrue(server.library().student("7").devices.isEmpty());
		assertNull(app.getCurrentUser());
		assertEquals(iKitab.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyPageThenRolloverToNextBigPageAndPageButtons() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		// Starting from page 2, the scroll loads page 3, which adds no book, so 4 covers remain.
		app.setPaperPage(2);
		scrollToBottom(page);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		assertEquals(3, app.getPaperPage());
		assertEquals(4, covers(page).size());
		// a page with no books leaves paging open
		scrollToBottom(page);
		waitFor(() -> !loading.isShowing());
		// The empty page left paging on, so a second scroll still moved the counter to page 4.
		assertEquals(4, app.getPaperPage());

		// From page 5, button10 moves to page 6 and to big page 2 of 2, then finishes the page
		// with loadNextPage set.
		app.setPaperPage(5);
		page.findViewById(R.id.button10).performClick();
		assertTrue(page.isFinishing());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("loadNextPage", false));
		assertEquals(6, app.getPaperPage());
		assertEquals(2, app.getCurrentBigPage());
		assertEquals(2, app.getTotalBigPage());

		// The next page built shows two paging buttons; the first one goes back to big page 1 and
		// finishes with the same loadNextPage result.
		iKitabPaperLibraryPage next = Robolectric.buildActivity(iKitabPaperLibraryPage.class).setup().get();
		ViewGroup buttons = next.findViewById(R.id.paging_view);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(2, buttons.getChildCount());
		buttons.getChildAt(0).performClick();
		assertEquals(1, app.getCurrentBigPage());
		assertTrue(next.isFinishing());
		assertTrue(shadowOf(next).getResultIntent().getBooleanExtra("loadNextPage", false));
	}

	@Test
	public void storedShelvesReopenAndBookWithoutContentsPicturesOrYear() throws Exception {
		// Book 5, at index 4, gets an empty year, so the year line of its details stays empty.
		server.library().paperBooks.get(4).year = "";
		iKitabPaperLibraryPage page = openLibrary();
		scrollToBottom(page);
		waitFor(() -> covers(page).size() == 5);
		covers(page).get(4).performClick();
		bookInfoPaper info = Robolectric.buildActivity(bookInfoPaper.class, started(page).intent).setup().get();
		assertEquals("العنوان: Paper Without Pictures", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("", ((TextView) info.findViewById(R.id.year)).getText().toString());
		// Book 5 has no contents pictures: toc6 is hidden, loadMoreBookslabel is shown and tocPics
		// has no rows.
		assertEquals(View.GONE, info.findViewById(R.id.toc6).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.loadMoreBookslabel).getVisibility());
		assertEquals(0, rows("tocPics1.db", "tocPics"));

		// A page built again shows the five covers, book 5 in the same place as before.
		iKitabPaperLibraryPage reopened = Robolectric.buildActivity(iKitabPaperLibraryPage.class).setup().get();
		// the fifth book shares a shelf with no second book
		assertEquals(5, covers(reopened).size());
		assertEquals(5, covers(reopened).get(4).getId());
		ImageView stored = covers(reopened).get(3);
		stored.performClick();
		// A tap selects the book whose id equals the cover's view id, here Paper Stories, and
		// starts its details.
		assertEquals(stored.getId(), app.getSelectedPaperBook().getId().intValue());
		assertEquals("Paper Stories", app.getSelectedPaperBook().getTitle());
		assertEquals(bookInfoPaper.class.getName(), started(reopened).intent.getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksInOrderAndWrongOldPassword() throws Exception {
		iKitabPaperLibraryPage page = openLibrary();
		// An empty field is reported before the mismatch, and new equal to old ("abc") before too
		// short; only the last case reaches the server, which rejects the wrong old password.
		assertEquals(app.getString(R.string.missing_fields_eng), changePassword(page, "secret7", "", "abc"));
		assertEquals(app.getString(R.string.password_mismatch_eng), changePassword(page, "secret7", "abc", "abd"));
		assertEquals(app.getString(R.string.password_choose_new_eng), changePassword(page, "abc", "abc", "abc"));
		assertEquals(app.getString(R.string.password_too_short_eng), changePassword(page, "secret7", "abc", "abc"));
		assertEquals(app.getString(R.string.password_change_fail_eng), changePassword(page, "wrong", "better7", "better7"));
		assertEquals(app.getString(R.string.verify_old_pw_eng),
				((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString());
		assertEquals("secret7", server.library().student("7").password);
	}
}
