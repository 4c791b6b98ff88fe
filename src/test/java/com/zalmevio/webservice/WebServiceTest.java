/*
 * Calls each SOAP wrapper directly, as the screens do, against the in-process server reached
 * through ServerRule's proxy, checking both reply strings and the server's Library records. The
 * rule restarts the server per test, so each test begins from the seeded students, bookings and
 * catalogue. Within a test, later calls depend on earlier ones. TemporaryFolder holds downloaded
 * files.
 */
package com.zalmevio.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldelin.zalmevio.Book;
import com.soldelin.zalmevio.FileDownloader;
import com.soldelin.zalmevio.PaperBook;
import com.soldelin.zalmevio.Review;
import com.soldelin.zalmevio.ServerRule;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ksoap2.SoapFault;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Each wrapper called as its screen calls it, against the stand-in server. */
public class WebServiceTest {

	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * Files written here are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a new StudentLogin with a fixed last argument and sends it at once.
	 */
	private static StudentLogin login(String mail, String password, String device) throws Exception {
		StudentLogin login = new StudentLogin(mail, password, device, "token");
		login.login();
		return login;
	}

	@Test
	public void studentCreatedThenSignsIn() throws Exception {
		// Creation answers the new id as a positive number string; a second creation with the same
		// mail answers "-2".
		StudentCreator creator = new StudentCreator("New Reader", "12", "newbie", "pw1", "new@mail.example", "d1");
		creator.createStudent();
		String id = creator.getResponse();
		assertTrue(Integer.parseInt(id) > 0);
		StudentCreator again = new StudentCreator("Other", "12", "x", "pw2", "new@mail.example", "d1");
		again.createStudent();
		assertEquals("-2", again.getResponse());

		StudentLogin login = login("new@mail.example", "pw1", "d1");
		assertEquals("Login Successfully", login.getMessage());
		// A successful login answers the student's id.
		assertEquals(id, login.getResponse());
		assertEquals("Invalid Password.", login("new@mail.example", "pw2", "d1").getMessage());
		// After devices d1 and d2 have logged in, d3 is refused with the limit message.
		assertEquals("Login Successfully", login("new@mail.example", "pw1", "d2").getMessage());
		assertEquals("Login limit reached.", login("new@mail.example", "pw1", "d3").getMessage());
		assertEquals("Expired User.", login("expired@mail.example", "secret8", "d1").getMessage());

		PasswordReminder reminder = new PasswordReminder("new@mail.example");
		reminder.sendPassword();
		assertEquals("Email sent", reminder.getResponse());
		// The recorded reminder mail carries the password itself.
		assertEquals("pw1", server.library().passwordMails.get(0).get("password"));
	}

	@Test
	public void signOutSyncAndChangePassword() throws Exception {
		// Logging in on "dev" registers that device, which the synchronizer then checks.
		login("reader@mail.example", "secret7", "dev");
		Synchronizer sync = new Synchronizer("7", "dev");
		sync.synchronize();
		assertEquals("Allowed", sync.getMessage());

		// Signing out by mail answers "1" and removes the device, so the next sync is refused.
		SignOut signOut = new SignOut("reader@mail.example", "dev");
		signOut.signOut();
		assertEquals("1", signOut.getResponse());
		sync.synchronize();
		assertEquals("Device not allowed", sync.getMessage());
		// A second sign-out, with the id in place of the mail, answers "0".
		signOut = new SignOut("7", "dev");
		signOut.signOut();
		assertEquals("0", signOut.getResponse());
		sync = new Synchronizer("70", "dev");
		sync.synchronize();
		assertEquals("User not found", sync.getMessage());

		// The old password must match; the change is accepted with the mail, and logging in with
		// the new password still answers id "7".
		PasswordChanger wrong = new PasswordChanger("7", "nope", "newpw");
		wrong.changePassword();
		assertEquals("Invalid old password", wrong.getResponse());
		PasswordChanger right = new PasswordChanger("reader@mail.example", "secret7", "newpw");
		right.changePassword();
		assertEquals("Password changed successfully", right.getResponse());
		assertEquals("7", login("reader@mail.example", "newpw", "dev").getResponse());
	}

	/**
	 * Sends one booking and returns the raw reply string that the test compares.
	 */
	private static String book(String userId, int idAutoSub) throws Exception {
		BookingRequest request = new BookingRequest(userId, idAutoSub);
		request.reserveBook();
		return request.getResponse();
	}

	@Test
	public void bookingsSyncDeleteAndDownloadRecords() throws Exception {
		// student 7 starts with 101 booked; 104 has one copy, held by student 9 for 5 days
		assertEquals("-14", book("7", 102));
		// Booking 102 a second time answers "1000" where the first answered "-14"; 104 for student
		// 8 answers "5".
		assertEquals("1000", book("7", 102));
		assertEquals("5", book("8", 104));
		assertEquals("-14", book("7", 103));
		// Booking 105 answers "0".
		assertEquals("0", book("7", 105));

		// Student 7 now has three booked books and a null message.
		BookedBooksSyncer syncer = new BookedBooksSyncer("7");
		syncer.syncBookedBooks();
		assertNull(syncer.getMessage());
		assertEquals(3, syncer.getBooks().size());
		// Deleting 102 leaves two books, with 101 first.
		new BookDeleter("7", 102).deleteBook();
		syncer = new BookedBooksSyncer("7");
		syncer.syncBookedBooks();
		assertEquals(2, syncer.getBooks().size());
		assertEquals(Integer.valueOf(101), syncer.getBooks().get(0).getIdAutoSub());
		syncer = new BookedBooksSyncer("8");
		syncer.syncBookedBooks();
		// A student with no bookings gets only the message.
		assertEquals("No books found", syncer.getMessage());

		// For a book student 7 has booked, the tracker answers its zip URL; for 104 it answers
		// "unsuccessful".
		DownloadTracker tracker = new DownloadTracker("7", 101);
		tracker.send();
		assertEquals("http://www.ebookservice.example/books/book101.zip", tracker.getResponse());
		tracker = new DownloadTracker("7", 104);
		tracker.send();
		assertEquals("unsuccessful", tracker.getResponse());
		// The progress update is stored as a reading-info record whose percent_read is the third
		// argument as text.
		new DownloadProgressUpdater("7", 101, 40, 12).send();
		assertEquals("40", server.library().readingInfo.get(0).get("percent_read"));
	}

	@Test
	public void bookListsArePaged() throws Exception {
		// Page 1 for student 7 holds four books, page 2 one, and page 3 only the no-records
		// message.
		BookListFetcher fetcher = new BookListFetcher("7", 1);
		fetcher.fetchBooks();
		List<Book> books = fetcher.getBooks();
		assertEquals(4, books.size());
		Book first = books.get(0);
		assertEquals("book101.zip", first.getFileName());
		assertEquals("http://www.ebookservice.example/books/book101.zip", first.getItemFormat());
		assertFalse(first.getExpiry().isEmpty());
		assertEquals("", books.get(1).getExpiry());
		assertTrue(books.get(2).isArabic());
		assertEquals("sealed-pass", books.get(3).getPassword());
		fetcher = new BookListFetcher("7", 2);
		fetcher.fetchBooks();
		assertEquals(1, fetcher.getBooks().size());
		fetcher = new BookListFetcher("7", 3);
		fetcher.fetchBooks();
		assertEquals("No records found", fetcher.getMessage());

		BookListLoader loader = new BookListLoader(1, 1);
		loader.loadBooks();
		PaperBook atlas = loader.getBooks().get(0);
		assertEquals("Paper Atlas", atlas.getTitle());
		// joinSmallPictures joins the paper book's small picture URLs with commas, in order.
		assertEquals("http://www.ebookservice.example/pages/paper1/small1.png,http://www.ebookservice.example/pages/paper1/small2.png,"
				+ "http://www.ebookservice.example/pages/paper1/small3.png", atlas.joinSmallPictures());
		loader = new BookListLoader(3, 1);
		loader.loadBooks();
		assertEquals("No records found", loader.getResponseMsg());
	}

	@Test
	public void reviewAddedThenFetched() throws Exception {
		// Before any review the fetcher reports "-1"; after one submission the same fetcher, run
		// again, reports "1" and returns that review.
		ReviewFetcher fetcher = new ReviewFetcher(101, 0, 0);
		fetcher.fetchReviews();
		assertEquals("-1", fetcher.getMessage());
		ReviewSubmitter submitter = new ReviewSubmitter("reader@mail.example", "reader", "Nice", "A good read", 101, 4);
		submitter.send();
		assertEquals("1", submitter.getResponse());
		fetcher.fetchReviews();
		assertEquals("1", fetcher.getMessage());
		Review review = fetcher.getReviews()[0];
		assertEquals("A good read", review.getContent());
		assertEquals("reader", review.getReviewerName());
		assertEquals(4, review.getRating());
	}

	@Test
	public void suggestionAndContactStored() throws Exception {
		SuggestBook suggestion = new SuggestBook("7", "Wanted", "Some Author", "Some Press");
		suggestion.addSuggestion();
		assertEquals("1", suggestion.getResponse());
		ContactUs contact = new ContactUs("7", "Hello", "A question");
		contact.sendContactEmail();
		assertEquals("1", contact.getResponse());
		// The server stores suggestions and contacts as maps keyed by field name.
		assertEquals("Wanted", server.library().suggestions.get(0).get("title"));
		assertEquals("A question", server.library().contacts.get(0).get("content"));
	}

	@Test
	public void bookZipAndCoverDownloaded() throws Exception {
		File zip = new File(tmp.getRoot(), "book102.zip");
		// The downloaded zip is encrypted, and extracting it with the password yields
		// container.xml and a chapter holding the expected marker.
		FileDownloader.downloadFile("http://www.ebookservice.example/books/book102.zip", zip.getPath());
		ZipFile zipFile = new ZipFile(zip);
		assertTrue(zipFile.isEncrypted());
		zipFile.setPassword("open-sesame");
		File dir = tmp.newFolder("book");
		zipFile.extractAll(dir.getPath());
		assertTrue(new File(dir, "META-INF/container.xml").exists());
		assertTrue(new String(Files.readAllBytes(new File(dir, "OEBPS/chapter1.xhtml").toPath()), "UTF-8")
				.contains("realpage0001"));

		File cover = new File(tmp.getRoot(), "book102.png");
		FileDownloader.downloadFile("http://www.ebookservice.example/covers/book102.png", cover.getPath());
		// The cover decodes as an image 120 pixels wide; a missing cover leaves no file at all.
		assertEquals(120, ImageIO.read(cover).getWidth());
		File missing = new File(tmp.getRoot(), "none.png");
		FileDownloader.downloadFile("http://www.ebookservice.example/covers/book999.png", missing.getPath());
		assertFalse(missing.exists());
	}

	@Test
	public void faultAndUnreachableHost() throws Exception {
		try {
			// A mail address in place of the numeric user id makes the server fail, and the fault
			// message names NumberFormatException.
			new SuggestBook("reader@mail.example", "t", "a", "p").addSuggestion();
			fail();
		} catch (SoapFault e) {
			assertTrue(e.getMessage().contains("NumberFormatException"));
		}
		// Without the proxy host the *.example name is looked up directly and fails with
		// UnknownHostException; the first student then still has no device recorded.
		System.clearProperty("http.proxyHost");
		try {
			login("reader@mail.example", "secret7", "dev");
			fail();
		} catch (UnknownHostException e) {
			assertTrue(server.library().students.get(0).devices.isEmpty());
		}
	}
}
