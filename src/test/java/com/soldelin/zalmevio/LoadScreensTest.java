/*
 * Drives the book-loading screens under Robolectric against the server from ServerRule, with each
 * test starting as user 7 on device "dev1". A test builds loadBooksActivity or
 * loadBooksActivityTest and waits with waitForStart for the next screen to be launched. It then
 * checks the rows BooksDao finds and the cover and zip files under the app's files directory.
 * Managed dialogs go through the FrameworkDialogs shadow, so the screens' onCreateDialog and
 * onPrepareDialog run in framework order. The menu helpers click an options-menu item and read the
 * newest AlertDialog, which the password and sign-out tests then fill or confirm.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.SignInTest.assertDialogTitle;
import static com.soldelin.zalmevio.Waiting.waitFor;
import static com.soldelin.zalmevio.SignInTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** The load screens (signed-in user, fixed test account), the sample shelf and the account menus. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadScreensTest.FrameworkDialogs.class)
public class LoadScreensTest {

	/**
	 * Robolectric's own showDialog calls onPrepareDialog before the dialog is created (its views
	 * are not there yet); these screens' onPrepareDialog clears the password fields, so managed
	 * dialogs run here as the framework runs them.
	 */
	@Implements(Activity.class)
	public static class FrameworkDialogs extends ShadowActivity {
		/**
		 * The Activity this shadow is attached to; the reflector calls below run its real code
		 * rather than the shadow's.
		 */
		@RealObject
		private Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct reflector call reaches Activity.showDialog itself, so a dialog is
			// created before it is prepared, instead of the shadow's order.
			return Reflector.reflector(ManagedDialogs.class, real).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			// Dismissal goes to the framework too, so it uses the same managed-dialog state that
			// showDialog filled.
			Reflector.reflector(ManagedDialogs.class, real).dismissDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}

	/**
	 * A new server for each test; tests change its library (devices, passwords) before building a
	 * screen.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The Robolectric application; the setters in signedIn change the state that the screens read
	 * when they are set up.
	 */
	private final iKitabApp app = (iKitabApp) RuntimeEnvironment.getApplication();

	/** signed in as user 7 on device "dev1", as iKitab leaves the application after sign-in */
	@Before
	public void signedIn() {
		app.setCurrentUser(new Account("reader@mail.example", "7"));
		app.setLastLocation("dev1");
		// This value is read back by getLastPosition and passed to BooksDao in storedBooks.
		app.setLastPosition("yRh9n3HbWu5Oi");
		// The server checks that user 7 syncs from a registered device, so dev1 is added here; the
		// sync-error test clears this list to get a refusal.
		server.library().student("7").devices.add("dev1");
	}

	/**
	 * Counts the rows BooksDao returns for a user id with a fresh DAO, closing the cursor and then
	 * the DAO before returning the count.
	 */
	private int storedBooks(String user) {
		BooksDao dao = new BooksDao(app, app.getLastPosition()).open();
		Cursor c = dao.findBooksByUser(user);
		int count = c.getCount();
		c.close();
		dao.close();
		return count;
	}

	@Test
	public void loadBooksSynchronisesStoresTheBooksWithCoversAndOpensTheLibrary() throws Exception {
		// setup() runs create, start and resume; the sync finishes later, so waitForStart blocks
		// until the library screen has been started.
		loadBooksActivity screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		waitForStart(screen, iKitabLibrary.class);
		// The server library gives user 7 four books, and each one is stored for that user along
		// with its cover png.
		assertEquals(4, storedBooks("7"));
		assertTrue(new File(app.getFilesDir(), "7/book101/book101.png").length() > 0);
		assertTrue(new File(app.getFilesDir(), "7/book104/book104.png").length() > 0);
	}

	@Test
	public void loadBooksShowsTheSyncErrorForAUserTheServerDoesNotAllowAndTheConnectionDialogOffline() throws Exception {
		// With no registered device the server refuses user 7: a sync-error dialog appears,
		// nothing is stored and no screen is started.
		server.library().student("7").devices.clear();
		loadBooksActivity screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		assertDialogTitle(R.string.sync_error);
		assertEquals(0, storedBooks("7"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		// Second refusal: a user id the server does not know gets the same sync-error dialog.
		app.setCurrentUser(new Account("nobody@mail.example", "99"));
		Robolectric.buildActivity(loadBooksActivity.class).setup();
		assertDialogTitle(R.string.sync_error);
		ShadowDialog.getLatestDialog().dismiss();

		// A null active network makes the screen offline; it shows the connection-failure dialog
		// and still moves on to the library.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		assertDialogTitle(R.string.conn_fail);
		waitForStart(screen, iKitabLibrary.class);
	}

	/**
	 * The test-account loader starts sampleBooksActivity itself, but Robolectric only records that
	 * start, so the shelf is built here as a new instance.
	 */
	private sampleBooksActivity sampleShelf() throws Exception {
		loadBooksActivityTest loader = Robolectric.buildActivity(loadBooksActivityTest.class).setup().get();
		waitForStart(loader, sampleBooksActivity.class);
		return Robolectric.buildActivity(sampleBooksActivity.class).setup().get();
	}

	@Test
	public void testAccountShelfIsLoadedAndTheSampleShelfOpens() throws Exception {
		sampleBooksActivity shelf = sampleShelf();
		// loadBooksActivityTest stores its books under user id 212716, not under the signed-in
		// user 7.
		assertEquals(4, storedBooks("212716"));
		assertTrue(new File(app.getFilesDir(), "212716/book102/book102.png").length() > 0);
		assertEquals(4, shelf.books.size());
		// Shelf rows have view ids from 100 with three covers per row, so four books put three
		// covers in row 100 and one in row 101.
		assertEquals(3, ((TableRow) shelf.findViewById(100)).getChildCount());

		// a stored cover address that is no URL: that book shows no cover, not the one before it
		ContentValues noCover = new ContentValues();
		noCover.put("cover_image", "");
		SQLiteDatabase db = app.openOrCreateDatabase("Books2.db", 0, null);
		// Changes the stored row of the second shelf book directly in Books2, so the next shelf
		// built reads the empty cover address.
		db.update("Books2", noCover, "id=?", new String[] { "" + shelf.books.get(1).getId() });
		db.close();
		// The new shelf reads Books2 again: the first cover keeps a bitmap, and the second has a
		// BitmapDrawable whose bitmap is null.
		TableRow row = Robolectric.buildActivity(sampleBooksActivity.class).setup().get().findViewById(100);
		assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
		assertNull(((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap());
	}

	/** taps the cover of the shelf's n-th book and waits for the reader to be started with it */
	private Book open(sampleBooksActivity shelf, int n) throws Exception {
		((TableRow) shelf.findViewById(100 + n / 3)).getChildAt(n % 3).performClick();
		// The click above uses row 100 + n / 3 and child n % 3; for n = 3 that is row 101, child
		// 0, the first cover of the second row.
		waitForStart(shelf, BookReader.class);
		return shelf.books.get(n);
	}

	@Test
	public void sampleCoverDownloadsUnpacksWithItsPasswordAndOpensTheReaderThenOpensWithoutDownloading() throws Exception {
		sampleBooksActivity shelf = sampleShelf();
		// the test account gets each zip password PBE-encrypted; book 104's is "sealed-pass"
		Book book = open(shelf, 3);
		// Downloads go under the test account's folder, with the zip named after the book.
		File zip = new File(app.getFilesDir(), "212716/book104/book104.zip");
		// All books unpack into this one directory, so each open replaces what the last one
		// unpacked.
		File unpacked = new File(app.getFilesDir(), "BookUnZipDir");
		assertTrue(zip.length() > 0);
		assertTrue(new File(unpacked, "META-INF/container.xml").exists());
		// The app's reading session holds the same Book object that the shelf's list holds, not a
		// copy.
		assertSame(book, app.getReadingSession());

		// Setting the time to 1000 lets the second open prove that the zip was not downloaded
		// again, because lastModified is still 1000 afterwards.
		zip.setLastModified(1000);
		// Removing container.xml shows that each open unpacks again, even though it does not
		// download again.
		new File(unpacked, "META-INF/container.xml").delete();
		open(shelf, 3);
		assertEquals(1000, zip.lastModified());
		assertTrue(new File(unpacked, "META-INF/container.xml").exists());

		// book 102, zipped with another password
		open(shelf, 1);
		assertTrue(new File(unpacked, "META-INF/container.xml").exists());
		// BookReader can be built from the current session and shows its window.
		assertTrue(Robolectric.buildActivity(BookReader.class).setup().get().getWindow().getDecorView().isShown());

		// a corrupt archive starts no reader and is deleted, so the next tap downloads it again
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		while (shadowOf(shelf).getNextStartedActivity() != null);
		((TableRow) shelf.findViewById(101)).getChildAt(0).performClick();
		// The loop above emptied the queue of started intents before the tap, so the null check
		// below only sees this tap.
		waitFor(() -> !zip.exists());
		LibraryTest.settle();
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// The corrupt file is gone, so this tap downloads the book again; a length over 3 bytes
		// shows that it is not the written junk.
		open(shelf, 3);
		assertTrue(zip.length() > 3);
	}

	/**
	 * Clicks an options-menu item by id and returns the newest AlertDialog; in these tests item 1
	 * is sign-out and item 2 is change password.
	 */
	private AlertDialog menuDialog(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void signOutFromTheAccountMenuClearsTheUserAndOpensTheSignInScreen() throws Exception {
		// Saves the user first, so the null from loadUser after sign-out shows that the saved user
		// was cleared.
		app.saveUser();
		loadBooksActivity screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		waitForStart(screen, iKitabLibrary.class);
		menuDialog(screen, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(screen, iKitab.class);
		assertTrue(screen.isFinishing());
		assertNull(app.loadUser());
		// Sign-out also unregisters dev1 on the server.
		assertTrue(server.library().student("7").devices.isEmpty());
	}

	/**
	 * Fills the old password and the two new-password fields; the neutral button submits the form.
	 */
	private void changePassword(Activity screen, String old, String new1, String new2) {
		AlertDialog dialog = menuDialog(screen, 2);
		((EditText) dialog.findViewById(R.id.oldpw_ET)).setText(old);
		((EditText) dialog.findViewById(R.id.newpw_ET)).setText(new1);
		((EditText) dialog.findViewById(R.id.newpw_ET2)).setText(new2);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	@Test
	public void changePasswordFromTheMenuChangesItOnTheServer() throws Exception {
		loadBooksActivity screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		waitForStart(screen, iKitabLibrary.class);
		// secret7 is user 7's password on the server at the start of the test.
		changePassword(screen, "secret7", "newsecret", "newsecret");
		assertDialogTitle(R.string.password_change_success);
		assertEquals("newsecret", server.library().student("7").password);
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		loadBooksActivity screen = Robolectric.buildActivity(loadBooksActivity.class).setup().get();
		waitForStart(screen, iKitabLibrary.class);
		// The checks are met in this order: empty field, mismatched new passwords, new equal to
		// old, too short, and finally the server rejecting the old password.
		changePassword(screen, "", "newsecret", "newsecret");
		assertDialogTitle(R.string.missing_fields);
		changePassword(screen, "secret7", "newsecret", "other");
		assertDialogTitle(R.string.password_mismatch);
		changePassword(screen, "secret7", "secret7", "secret7");
		assertDialogTitle(R.string.password_choose_new);
		changePassword(screen, "secret7", "short", "short");
		assertDialogTitle(R.string.password_too_short);
		changePassword(screen, "wrong7", "newsecret", "newsecret");
		assertDialogTitle(R.string.password_change_fail);
		// The failure dialog's body is the verify_old_pw text after ArabicLetters.reshape, read
		// from the dialog's view.
		assertEquals(ArabicLetters.reshape(app.getString(R.string.verify_old_pw)),
				((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// None of the rejected attempts changed the password on the server.
		assertEquals("secret7", server.library().student("7").password);
	}
}
