/*
 * Drives BookReader end to end under Robolectric, with a ServerRule whose library() records the
 * reading info and reviews the app posts. Each test opens a fixture book, lets loadAllActivity
 * measure it and hands that result back, then plays the page script's callbacks and the finger's
 * flings by hand, because the shadowed WebView runs no script. The helpers keep the order the
 * reader needs: start waits for the first loadDataWithBaseURL, measure feeds the measuring result
 * back, loaded reports a column count and then onPageFinished, and swipe flings. start resets the
 * fields reader, web and page, which every helper shares.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrito.androidwebviewselection.newBTWebView;
import com.zalmevio.webservice.ReviewFetcher;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The reader on the sample book (cover, chapter 1 with printed pages 1-2, chapter 2 with 3-4); midpages has
 * printed pages in its middle chapter only, plain has none.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Tests read back from library() the request fields the app posted, such as readingInfo and
	 * reviews.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Replaced by start(), so after a reopen the helpers act on the new activity.
	 */
	private BookReader reader;
	private newBTWebView web;
	/**
	 * Shadow of web, through which tests read the last loaded data and URL and reach the page's
	 * JavaScript interface and WebViewClient.
	 */
	private ShadowWebView page;

	@Test
	public void opensTheCoverFromItsTemplateAndResumesWhereTheReaderLeft() throws Exception {
		open();
		File content = new File(reader.getFilesDir(), "BookUnZipDir/OEBPS");
		// The cover is loaded as data, with the unpacked OEBPS folder as base URL, so relative
		// links in it resolve against the copied book.
		assertEquals("file://" + content + "/cover.xhtml", page.getLastLoadDataWithBaseURL().baseUrl);
		String html = page.getLastLoadDataWithBaseURL().data;
		// A first opening uses the columnPaging1.css template and wraps the cover's heading in the
		// reader div.
		assertTrue(html.contains("columnPaging1.css") && html.contains("window.HTMLOUT.calculatePageCount")
				&& html.contains("<div id='iKitabReaderDiv'>  <h1>The Sample Book</h1>"));
		String css = new String(Files.readAllBytes(new File(content, "columnPaging.css").toPath()));
		// The reader writes columnPaging.css with a column width of the display width minus 100
		// px; the file's text is the failure message.
		assertTrue(css, css.contains("column-width: " + (reader.getDisplayWidth() - 100) + "px"));
		// the library keeps the downloaded book in Books2
		BooksDao books = new BooksDao(reader, "");
		books.open();
		// Without this row findBook below would find nothing, since the reader only updates the
		// saved book.
		books.insertBook(((iKitabApp) reader.getApplication()).getReadingSession());
		measure();
		// Chapter 1 is reported as 3 screen pages; the forward swipe puts the reader on its page
		// 2.
		turnTo(1, 3);
		swipe(true);
		// Leaving the book stores the resume flag and the place reached: chapter spine 1, page 2.
		reader.onBackPressed();
		Cursor row = books.findBook(1, "7");
		assertEquals(1, row.getInt(row.getColumnIndex("is_resume")));
		assertEquals(1, row.getInt(row.getColumnIndex("last_chap_accessed")));
		assertEquals(2, row.getInt(row.getColumnIndex("last_page_accessed")));
		// Rebuilds the Book the way the library would on a resume, carrying the saved chapter and
		// page.
		Book again = ReaderFixture.book("sample");
		again.setLastChap(row.getInt(row.getColumnIndex("last_chap_accessed")));
		again.setLastPage(row.getInt(row.getColumnIndex("last_page_accessed")));
		again.markResumed();
		row.close();
		books.close();
		// With the resume flag set, the reader loads chapter 1 directly instead of the cover.
		start();
		assertEquals("file://" + content + "/chapter1.xhtml", page.getLastLoadDataWithBaseURL().baseUrl);
		html = page.getLastLoadDataWithBaseURL().data;
		// A resumed chapter is loaded with columnPaging.css, not the first-opening template.
		assertTrue(html.contains("href=\"columnPaging.css\"") && html.contains("<h2>Chapter One</h2>"));
		measure();
		// Once chapter 1 reports 3 pages, the reader goes to saved page 2 by scrolling one display
		// width: (2 - 1) * width.
		loaded(3);
		assertEquals(2, web.getCurrentPage());
		assertEquals("javascript:window.HTMLOUT.scrolltopage(window.scrollTo(" + reader.getDisplayWidth() + ",0));",
				page.getLastLoadedUrl());
	}

	@Test
	public void measuringTheBookSetsTheSeekBarAndThePrintedPageLabel() throws Exception {
		open();
		// peek leaves the intent queued so measure() can still take it; the spine count is the
		// cover plus two chapters.
		Intent load = shadowOf(reader).peekNextStartedActivityForResult().intent;
		assertEquals(3, load.getIntExtra("spine_count", 0));
		measure();
		SeekBar bar = reader.findViewById(R.id.seekbar);
		// The bar's maximum is the sample's four printed pages.
		assertEquals(4, bar.getMax());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// chapter 1's printed pages 1 and 2, each on its own screen page
		turnTo(1, 2);
		swipe(true);
		// The bar runs reversed, progress being the maximum minus the printed page: page 2 gives 4
		// - 2 = 2.
		assertEquals("2", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());
		assertEquals(2, bar.getProgress());
		swipe(false);
		assertEquals("1", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());
	}

	@Test
	public void printedPagesOfOneChapterAmongChaptersWithout() throws Exception {
		open("midpages");
		// The midpages book has printed pages only in spine 2, so the measuring result names that
		// spine and its pages 0001 and 0002.
		Intent measured = measure();
		assertTrue(measured.getBooleanExtra("realPageExists", false));
		assertEquals(2, measured.getIntExtra("addSpine", 0));
		assertEquals("#-0001-0002", measured.getStringExtra("realpage"));
		// The bookPages summary text's length figure varies, so only its shape is matched.
		assertTrue(measured.getStringExtra("bookPages").matches(" Spine: 2 length: \\d+ pageCount: 2 array of pages: 0001\\$0002"));
		assertEquals(4, measured.getIntArrayExtra("lengths").length);
		assertTrue(measured.getIntArrayExtra("lengths")[3] > 0);
		// With printed pages in one chapter, the bar's maximum is those 2 pages, not the whole
		// book.
		assertEquals(2, ((SeekBar) reader.findViewById(R.id.seekbar)).getMax());
	}

	@Test
	public void turnsPagesAndChaptersAndJumpsWithTheSeekBar() throws Exception {
		open();
		measure();
		turnTo(1, 2);
		swipe(true);
		assertEquals(2, web.getCurrentPage());
		swipe(false);
		assertEquals(1, web.getCurrentPage());
		// A back swipe on chapter 1's first page loads the previous spine, the cover.
		swipe(false);
		waitFor(() -> page.getLastLoadDataWithBaseURL().baseUrl.endsWith("cover.xhtml"));
		loaded(1);
		assertEquals(0, web.getCurrentSpineIndex());
		// drag to printed page 3: chapter 2 opens on its first page
		SeekBar bar = reader.findViewById(R.id.seekbar);
		// Reversed bar: progress 4 - 3 = 1 stands for printed page 3.
		bar.setProgress(4 - 3);
		reader.onStartTrackingTouch(bar);
		// While dragging, the label shows the printed page the drag points at.
		assertEquals("3", ((TextView) reader.findViewById(R.id.page)).getText().toString());
		reader.onStopTrackingTouch(bar);
		waitFor(() -> page.getLastLoadDataWithBaseURL().baseUrl.endsWith("chapter2.xhtml"));
		// Chapter 2 reports 2 pages and the jump lands on its first.
		loaded(2);
		assertEquals(2, web.getCurrentSpineIndex());
		assertEquals(1, web.getCurrentPage());
		// drag to printed page 4, in the same chapter
		bar.setProgress(0);
		reader.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, web.getCurrentPage());
	}

	@Test
	public void aBookWithoutPrintedPagesShowsAndSeeksByTextLength() throws Exception {
		open("plain");
		int[] lengths = measure().getIntArrayExtra("lengths");
		// Seeking and the percent label count the two chapters' text lengths; lengths[0] is left
		// out of the total.
		int total = lengths[1] + lengths[2];
		turnTo(1, 4);
		// three quarters into this chapter: its third page of four
		SeekBar bar = reader.findViewById(R.id.seekbar);
		// Reversed by length: three quarters into chapter 1, e.g. lengths 1000 and 1000 give
		// progress 2000 - 750 = 1250; 3/4 of 4 pages is page 3.
		bar.setProgress(total - lengths[1] * 3 / 4);
		reader.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, web.getCurrentPage());
		// Page 3 is reached by scrolling two display widths.
		assertEquals("javascript:window.HTMLOUT.scrolltopage(window.scrollTo(" + 2 * reader.getDisplayWidth() + ",0));",
				page.getLastLoadedUrl());
		// half way into the next chapter: its second page of two
		bar.setProgress(total - lengths[1] - lengths[2] / 2);
		reader.onStopTrackingTouch(bar);
		waitFor(() -> page.getLastLoadDataWithBaseURL().baseUrl.endsWith("chapter2.xhtml"));
		loaded(2);
		assertEquals(2, web.getCurrentPage());
		// back to its first page: the first chapter and half the second are read
		swipe(false);
		// Integer percent of text read before the current page; with lengths 1000 and 1000, (1000
		// + 500) * 100 / 2000 = 75.
		int read = (lengths[1] + lengths[2] / 2) * 100 / total;
		assertEquals(read + "%", ((TextView) reader.findViewById(R.id.pagenumber)).getText());
		// Leaving the book posts the reading info, whose percent_read matches the label.
		reader.findViewById(R.id.imageButton2).performClick();
		waitFor(() -> !server.library().readingInfo.isEmpty());
		assertEquals("" + read, server.library().readingInfo.get(0).get("percent_read"));
	}

	@Test
	public void readingSettingsAreAppliedAndKept() throws Exception {
		open();
		measure();
		// Night background, font bar 60, brightness bar 30.
		Intent asked = settings(R.id.button_night, 60, 30);
		// The settings screen is started with the font size in use before the change.
		assertEquals(40, asked.getIntExtra("fontSize", 0));
		assertEquals(60, web.getSettings().getDefaultFontSize());
		// The brightness bar's 30 becomes a window brightness of 0.3.
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(Color.BLACK, background());
		reader.findViewById(R.id.imageButton5).performClick();
		Intent again = shadowOf(reader).getNextStartedActivityForResult().intent;
		// Opened again, the settings screen is told the night background is current (1).
		assertEquals(1, again.getIntExtra("currentBack", -1));
		bookSettingsActivity shown = Robolectric.buildActivity(bookSettingsActivity.class, again).setup().get();
		assertEquals(60, ((SeekBar) shown.findViewById(R.id.seekBarfont)).getProgress());
		assertEquals(30, ((SeekBar) shown.findViewById(R.id.seekBarbright)).getProgress());
		// The font size is kept in the application as well as on the WebView.
		assertEquals(60, ((iKitabApp) reader.getApplication()).getFontSize());
	}

	@Test
	public void creamAndWhiteBackgroundsAndTheBrightnessLimits() throws Exception {
		open();
		measure();
		settings(R.id.button_sepia, 40, 95);
		// The cream background.
		assertEquals(Color.parseColor("#FFF8E5"), background());
		// A brightness bar of 95 is held down to 0.8.
		assertEquals(0.8f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		settings(R.id.button_white, 40, 5);
		assertEquals(Color.WHITE, background());
		// A brightness bar of 5 is held up to 0.2.
		assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void theReadingTimerCountsPagesAndStops() throws Exception {
		open();
		measure();
		timerActivity timer = openTimer();
		// The toggle starts the timer; its result is handed back to the reader below.
		toggle(timer).performClick();
		timer.onBackPressed();
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(timer).getResultIntent());
		// turnTo swipes once from the cover and two more swipes follow: 3 pages turned while
		// timing.
		turnTo(1, 4);
		swipe(true);
		swipe(true);
		// Real time passes so that the elapsed time shows at least two seconds; the pattern allows
		// 2 to 9.
		Thread.sleep(2100);
		timer = openTimer();
		assertEquals("pages read: 3", ((TextView) timer.findViewById(R.id.pages_read)).getText().toString());
		assertTrue(((TextView) timer.findViewById(R.id.during)).getText().toString().matches(".*00:00:0[2-9]"));
		// leaving without touching the toggle keeps the timer running
		timer.onBackPressed();
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(timer).getResultIntent());
		// One more turn with the timer still running makes 4.
		swipe(true);
		timer = openTimer();
		assertEquals("pages read: 4", ((TextView) timer.findViewById(R.id.pages_read)).getText().toString());
		assertTrue(((TextView) timer.findViewById(R.id.during)).getText().toString().matches(".*00:00:0[2-9]"));
		// openTimer only peeked, so this reads the intent the reader sent: status 1 while running.
		assertEquals(1, shadowOf(reader).peekNextStartedActivityForResult().intent.getIntExtra("currentStatus", -1));
		toggle(timer).performClick();
		timer.onBackPressed();
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(timer).getResultIntent());
		reader.findViewById(R.id.imageButton7).performClick();
		// After the toggle stopped it, the timer screen is started with status 0.
		assertEquals(0, shadowOf(reader).getNextStartedActivityForResult().intent.getIntExtra("currentStatus", -1));
	}

	@Test
	public void aReviewReachesTheServiceAndComesBackWithTheBooksReviews() throws Exception {
		open();
		reader.findViewById(R.id.imageButton8).performClick();
		Intent asked = shadowOf(reader).getNextStartedActivityForResult().intent;
		reviewBook form = Robolectric.buildActivity(reviewBook.class, asked).setup().get();
		// The fourth star sets the rating posted as "4".
		form.findViewById(R.id.star4).performClick();
		((EditText) form.findViewById(R.id.usernameET)).setText("Anna");
		((EditText) form.findViewById(R.id.reviewTitleET)).setText("Short and good");
		((EditText) form.findViewById(R.id.reviewContentET)).setText("Two chapters, well told.");
		form.findViewById(R.id.submit).performClick();
		// The form's result goes back to the reader, which then posts the review to the service.
		shadowOf(reader).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> !server.library().reviews.isEmpty());
		Map<String, String> review = server.library().reviews.get(0);
		assertEquals("reader@mail.example", review.get("email"));
		// 101 is the book id the fixture's Book carries.
		assertEquals("101", review.get("bookidautosub"));
		assertEquals("4", review.get("rating"));
		// Reads reviews for book 101 back from the service; the one just posted comes first.
		ReviewFetcher fetcher = new ReviewFetcher(101, 1, 0);
		fetcher.fetchReviews();
		assertEquals("Two chapters, well told.", fetcher.getReviews()[0].getContent());
	}

	@Test
	public void aReviewThatCannotBeSentShowsTheConnectionDialog() throws Exception {
		// With http.proxyPort set to 1 the test expects the review request to fail, so the reader
		// shows its Connection Failed dialog.
		System.setProperty("http.proxyPort", "1");
		open();
		reader.submitReview("Anna", "Short", "Good.", 3);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void leavingTheBookSavesTheProgressAndReportsIt() throws Exception {
		open();
		BooksDao books = new BooksDao(reader, "");
		books.open();
		books.insertBook(((iKitabApp) reader.getApplication()).getReadingSession());
		measure();
		turnTo(1, 2);
		// Chapter 1 reported as 2 pages; the swipe reaches its page 2, printed page 2 of 4,
		// reported as 50 percent.
		swipe(true);
		reader.findViewById(R.id.imageButton2).performClick();
		// The button both finishes the reader and posts the reading info.
		assertTrue(reader.isFinishing());
		waitFor(() -> !server.library().readingInfo.isEmpty());
		Map<String, String> info = server.library().readingInfo.get(0);
		assertEquals("7", info.get("userid"));
		assertEquals("101", info.get("bookidautosub"));
		assertEquals("50", info.get("percent_read"));
		Cursor row = books.findBook(1, "7");
		// The saved page is the screen page reached, 2.
		assertEquals(2, row.getInt(row.getColumnIndex("last_page_accessed")));
		row.close();
		books.close();
	}

	@Test
	public void aSelectedQuoteReachesTheTweetComposer() throws Exception {
		open();
		long t = SystemClock.uptimeMillis();
		// Down, a second of looper time, then up at the same point: a long press that asks the
		// page for its selection.
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		// the page hands the selection back as a JSON string
		page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"The reader opens a book.\"");
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clicks every button labelled twitter in the popup menu.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((Button) menu.getChildAt(i)).getText().equals("twitter")) {
				menu.getChildAt(i).performClick();
			}
		}
		Intent tweet = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("The reader opens a book.", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	private void open() throws Exception {
		open("sample");
	}

	private void open(String book) throws Exception {
		ReaderFixture.book(book);
		start();
	}

	/** the reader as the libraries start it, once it has loaded its first page */
	private void start() throws Exception {
		// setup runs create, start and resume, and resume starts the measuring activity for
		// result.
		reader = Robolectric.buildActivity(BookReader.class).setup().get();
		web = reader.findViewById(R.id.mywebview1);
		page = shadowOf(web);
		// The first page load comes later, so this waits for it before tests read it.
		waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
	}

	/** loadAllActivity measures the book and its result goes back to the reader */
	private Intent measure() throws Exception {
		// getNext consumes the queued intent, so this runs once per opening.
		Intent load = shadowOf(reader).getNextStartedActivityForResult().intent;
		loadAllActivity measuring = Robolectric.buildActivity(loadAllActivity.class, load).setup().get();
		// loadAllActivity finishes itself when measuring ends; the result is read only after that.
		waitFor(measuring::isFinishing);
		Intent result = shadowOf(measuring).getResultIntent();
		shadowOf(reader).receiveResult(load, shadowOf(measuring).getResultCode(), result);
		// Runs the work the reader posted while taking the result, such as laying out the seek
		// bar.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** the page script: the loaded chapter counts its columns, then the page finishes */
	private void loaded(int pages) {
		((newBTWebView.MyJavaScriptInterface) page.getJavascriptInterface("HTMLOUT"))
				.calculatePageCount("" + pages * reader.getDisplayWidth());
		// onPageFinished with the last load's URL completes the load as the page would.
		page.getWebViewClient().onPageFinished(web, page.getLastLoadDataWithBaseURL().baseUrl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** from the one-page cover, turns on to the first page of the given spine, which has that many pages */
	private void turnTo(int spine, int pages) throws Exception {
		// The cover is one page, so one forward swipe passes its end and loads the given chapter.
		loaded(1);
		swipe(true);
		waitFor(() -> page.getLastLoadDataWithBaseURL().baseUrl.endsWith("chapter" + spine + ".xhtml"));
		loaded(pages);
	}

	/** a fling across the page: in a left-to-right book a swipe to the right turns forward */
	private void swipe(boolean forward) {
		// Forward runs x 50 to 250, back 250 to 50, at a fixed y of 200.
		int from = forward ? 50 : 250, to = forward ? 250 : 50;
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		// Three events 10 ms apart make a quick fling rather than a tap.
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the settings screen: a background button, the font and brightness bars, then Back */
	private Intent settings(int button, int font, int brightness) {
		reader.findViewById(R.id.imageButton5).performClick();
		// getNext consumes the intent, so each call opens a fresh settings screen; the intent is
		// returned for its extras.
		Intent asked = shadowOf(reader).getNextStartedActivityForResult().intent;
		bookSettingsActivity settings = Robolectric.buildActivity(bookSettingsActivity.class, asked).setup().get();
		settings.findViewById(button).performClick();
		((SeekBar) settings.findViewById(R.id.seekBarfont)).setProgress(font);
		((SeekBar) settings.findViewById(R.id.seekBarbright)).setProgress(brightness);
		settings.onBackPressed();
		// The settings screen's result, set on Back, is handed to the reader, which applies it.
		shadowOf(reader).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return asked;
	}

	private int background() {
		// The background colour is set on the web view's container, as a ColorDrawable.
		return ((ColorDrawable) reader.findViewById(R.id.mywebviewrl).getBackground()).getColor();
	}

	private timerActivity openTimer() {
		reader.findViewById(R.id.imageButton7).performClick();
		// peek leaves the intent queued so the test can later pass it to receiveResult.
		Intent asked = shadowOf(reader).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(timerActivity.class, asked).setup().get();
	}

	/** the on/off button the timer screen adds last to its content */
	private static View toggle(Activity timer) {
		ViewGroup content = timer.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

}
