/*
 * Tests the My Library screen for user 7, which opens from the library shelf's my_lib button
 * through the LibraryTest helpers. Booked books on the server are synced into the myBooks2 table
 * and their covers are shown. A cover opens BookReader from a downloaded zip, and a corrupt zip is
 * deleted and downloaded again. Deleting a book, or ending its booking on the server, removes its
 * row and its file. Each test edits the server library's bookings before reopening the screen,
 * then waits with waitFor or settle before it reads the database.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.LibraryTest.cover;
import static com.soldelin.zalmevio.LibraryTest.next;
import static com.soldelin.zalmevio.LibraryTest.pickSetting;
import static com.soldelin.zalmevio.LibraryTest.rows;
import static com.soldelin.zalmevio.LibraryTest.settle;
import static com.soldelin.zalmevio.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Library;

/** My library (booked books) reached from the library screen, with user 7 and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

	/**
	 * A new server for each test; bookings added or removed on its library decide what the next
	 * sync returns.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void bookedBookIsSyncedOpenedAndDeleted() throws Exception {
		LibraryTest.signedIn();
		iKitabLibrary lib = LibraryTest.shelf();
		lib.findViewById(R.id.my_lib).performClick();
		// next returns the My Library screen that the click started.
		iKitabMyLibrary my = next(lib, iKitabMyLibrary.class);
		// user 7 has book 101 booked
		waitFor(() -> cover(my, 1) != null && LibraryTest.showsPicture(cover(my, 1)));
		// One row for book 101 under user 7 shows that the sync stored the booking.
		assertEquals(1, rows(new MyBooksDbHelper(LibraryTest.app), "select * from myBooks2 where idautosub=101 and user_id='7'"));
		settle();
		// Finishing this instance means the next my_lib click yields a new screen, which has to
		// load the book from myBooks2.
		my.finish();

		// opened again, the book comes from myBooks2
		lib.findViewById(R.id.my_lib).performClick();
		iKitabMyLibrary again = next(lib, iKitabMyLibrary.class);
		waitFor(() -> cover(again, 1) != null);
		cover(again, 1).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(BookReader.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The zip is stored under the user's folder and the book's folder, and it unpacks into
		// BookUnZipDir.
		File zip = new File(LibraryTest.app.getFilesDir(), "7/book101/book101.zip");
		assertTrue(zip.exists());
		assertTrue(new File(LibraryTest.app.getFilesDir(), "BookUnZipDir/META-INF/container.xml").exists());
		settle();

		// a corrupt archive starts no reader and is deleted, so the next tap downloads it again
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		cover(again, 1).performClick();
		waitFor(() -> !zip.exists());
		settle();
		// No reader was started for the corrupt file.
		assertNull(shadowOf(again).getNextStartedActivity());
		cover(again, 1).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// The second tap downloaded the zip again; a length over 3 bytes rules out the written
		// junk.
		assertTrue(zip.length() > 3);
		settle();

		// A long click opens the book's options; pickSetting(0) picks the first one, which ends
		// the booking on the server and deletes the zip and every myBooks2 row.
		cover(again, 1).performLongClick();
		pickSetting(0);
		waitFor(() -> server.library().activeBookings(7).isEmpty());
		assertFalse(zip.exists());
		assertEquals(0, rows(new MyBooksDbHelper(LibraryTest.app), "select * from myBooks2"));
	}

	/**
	 * Opens My Library from the shelf again and waits until its sync has settled, so row counts
	 * read after this are final.
	 */
	private static iKitabMyLibrary reopen(iKitabLibrary lib) throws Exception {
		lib.findViewById(R.id.my_lib).performClick();
		iKitabMyLibrary my = next(lib, iKitabMyLibrary.class);
		settle();
		return my;
	}

	/** user 7 with books 101 to 103 booked, stored by a first visit to My Library */
	private iKitabLibrary threeBooksStored() throws Exception {
		// Bookings that end in three days are still active, so together with book 101 the first
		// visit stores three rows.
		server.library().bookings.add(new Library.Booking(7, 102, LocalDate.now().plusDays(3)));
		server.library().bookings.add(new Library.Booking(7, 103, LocalDate.now().plusDays(3)));
		LibraryTest.signedIn();
		iKitabLibrary lib = LibraryTest.shelf();
		reopen(lib).finish();
		return lib;
	}

	@Test
	public void booksWhoseBookingsEndedLeaveMyLibrary() throws Exception {
		iKitabLibrary lib = threeBooksStored();
		assertEquals(3, rows(new MyBooksDbHelper(LibraryTest.app), "select * from myBooks2"));

		// two neighbours end together: both rows go
		server.library().bookings.removeIf(b -> b.idAutoSub() != 103);
		// Only book 103 keeps a booking, so the rows for 101 and 102 are removed in the same sync.
		reopen(lib).finish();
		assertEquals(1, rows(new MyBooksDbHelper(LibraryTest.app), "select * from myBooks2"));

		// the last one ends: the server finds no books and the row goes
		server.library().bookings.clear();
		// With no bookings left the screen is not finished, but its sync still empties myBooks2.
		reopen(lib);
		assertEquals(0, rows(new MyBooksDbHelper(LibraryTest.app), "select * from myBooks2"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aFourthBookSyncedOnATabletShowsInItsSpareSlot() throws Exception {
		iKitabLibrary lib = threeBooksStored();
		// A fourth booking is added after three books are already stored.
		server.library().bookings.add(new Library.Booking(7, 104, LocalDate.now().plusDays(3)));
		iKitabMyLibrary my = reopen(lib);
		// Under the xlarge qualifier the fourth cover slot exists and becomes visible once the new
		// book is synced.
		waitFor(() -> cover(my, 4) != null && cover(my, 4).getVisibility() == View.VISIBLE);
	}
}
