/*
 * Each test starts from a reader opened by ReaderFixture whose cover is reported loaded as three
 * screen pages, then drives a tool screen the reader starts by building the started intent into
 * its activity, acting on it, and bringing the reader back with pause and resume so it acts on the
 * result. Outcomes are checked through the reader's page position, row counts in its SQLite files,
 * the clipboard, toasts and later page loads. The field load remembers the last page load so
 * pageLoaded can tell a new one apart, and the helpers find popovers, menu buttons and views by
 * walking view trees from the last child.
 */
package com.soldelin.zalmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.bradato.ui.view.Popover;
import android.icu.text.ArabicShaping;
import com.lanrito.androidwebviewselection.newBTWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The reader's tools on the "tools" book (cover, chapter_1.htm, chapter_2.htm): contents,
 * bookmarks, notes, highlights, search, dictionary, quote and footnotes. The WebView runs no
 * script here, so the tests report page loads and page counts as the page script would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {

	private ActivityController<BookReader> controller;
	private BookReader reader;
	private newBTWebView page;
	/**
	 * The last page load reported; pageLoaded compares by identity, so a new load is told apart
	 * even when its data is equal.
	 */
	private ShadowWebView.LoadDataWithBaseURL load;

	@Before
	public void openReader() throws Exception {
		controller = ReaderFixture.open("tools");
		reader = controller.get();
		page = reader.findViewById(R.id.mywebview1);
		// The cover is reported as 3 screen pages, so flings have pages to move between.
		pageLoaded(3);
	}

	@Test
	public void contentsPickShowsTheChapter() throws Exception {
		assertEquals("toc", tabs().getTabHost().getCurrentTabTag());
		// Position 2 in the contents is the second chapter, spine 2.
		assertTrue(chapter(2).endsWith("/chapter_2.htm"));
		assertEquals(2, page.getCurrentSpineIndex());
	}

	@Test
	public void bookmarkListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0); // a swipe to page 2
		reader.findViewById(R.id.imageButton1).performClick();
		page.handlePageFling(400, 100, 1000, 0); // and back to page 1
		assertEquals(1, page.getCurrentPage());

		ListView list = list("bm", BookmarksActivity.class);
		// One bookmark, for page 2.
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		back();
		// Picking it reloads the bookmark's spine, the cover, and goes to its page 2.
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		// Each row carries its own delete button; the Bookmarks table is left empty.
		list("bm", BookmarksActivity.class).getChildAt(0).findViewById(R.id.delete_bm_btn).performClick();
		assertEquals(0, rows("Bookmarks.db", "Bookmarks"));
	}

	@Test
	public void noteWrittenEditedListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0);
		writeNote("first thought");
		// A second save on the same page replaces the first note, so one row remains.
		writeNote("second thought");
		page.handlePageFling(400, 100, 1000, 0);

		ListView list = list("note", notesActivity.class);
		assertEquals(1, list.getCount());
		assertEquals("second thought", ((Note) list.getItemAtPosition(0)).getContent());
		shadowOf(list).performItemClick(0);
		back();
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		list("note", notesActivity.class).getChildAt(0).findViewById(R.id.delete_note_btn).performClick();
		assertEquals(0, rows("notes1.db", "notes"));
	}

	@Test
	public void bookmarkAndNoteButtonsFollowThePageReachedBySwiping() throws Exception {
		page.handlePageFling(100, 400, 1000, 0); // page 2: bookmarked, with a note
		reader.findViewById(R.id.imageButton1).performClick();
		writeNote("page two");
		// Page 3 had no bookmark, so one tap adds one: two rows.
		page.handlePageFling(100, 400, 1000, 0); // page 3: one tap bookmarks it, its note is new
		reader.findViewById(R.id.imageButton1).performClick();
		assertEquals(2, rows("Bookmarks.db", "Bookmarks"));
		reader.findViewById(R.id.imageButton3).performClick();
		// The editor opens empty on page 3, not with page 2's note.
		assertEquals("", find(popover(), EditText.class, null).getText().toString());
		page.handlePageFling(400, 100, 1000, 0); // back on page 2: one tap takes its bookmark away
		// On an already bookmarked page a tap removes the bookmark.
		reader.findViewById(R.id.imageButton1).performClick();
		assertEquals(1, rows("Bookmarks.db", "Bookmarks"));
	}

	@Test
	public void aNoteSavedUnchangedIsKeptAndSavedEmptyIsDeleted() throws Exception {
		writeNote("kept");
		reader.findViewById(R.id.imageButton3).performClick();
		// Saving the note unchanged leaves its row.
		find(popover(), Button.class, "save").performClick();
		assertEquals(1, rows("notes1.db", "notes"));
		writeNote("");
		// Saving empty text deletes the row.
		assertEquals(0, rows("notes1.db", "notes"));
	}

	@Test
	public void anEmptiedNoteFreesTheButtonAndLeavesTheOtherPagesNote() throws Exception {
		page.handlePageFling(100, 400, 1000, 0); // page 2: note A
		writeNote("A");
		page.handlePageFling(100, 400, 1000, 0); // page 3: note B, then emptied
		writeNote("B");
		writeNote("");
		// Emptying page 3's note leaves the note state off.
		assertFalse(reader.noteActive);
		reader.findViewById(R.id.imageButton3).performClick();
		assertEquals("", find(popover(), EditText.class, null).getText().toString());
		find(popover(), EditText.class, null).setText("C");
		find(popover(), Button.class, "save").performClick();

		ListView list = list("note", notesActivity.class);
		assertEquals(2, list.getCount());
		Note a = (Note) list.getItemAtPosition(0), c = (Note) list.getItemAtPosition(1);
		// The list runs in page order, with page 2's note untouched and C saved on page 3.
		assertEquals("2 A, 3 C", a.getPageNumber() + " " + a.getContent() + ", " + c.getPageNumber() + " " + c.getContent());
	}

	@Test
	public void highlightSavedListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0);
		select("old");
		menuItem("Highlight");
		// find returns the last ImageButton in the popover, the colour picked here.
		find(popover(), ImageButton.class, null).performClick();
		js().saveNodeNumber("3,2"); // the page script, having coloured text node 3 with colour 2
		page.handlePageFling(400, 100, 1000, 0);

		ListView list = list("highlight", HighlightsActivity.class);
		assertEquals(1, list.getCount());
		// The list shows the highlighted text from the selection.
		assertEquals("old", ((PageDetails) list.getItemAtPosition(0)).getText());
		shadowOf(list).performItemClick(0);
		back();
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		list("highlight", HighlightsActivity.class).getChildAt(0).findViewById(R.id.delete_highlight_btn).performClick();
		assertEquals(0, rows("HighlightDB.db", "HighlightDB"));
	}

	@Test
	public void selectionMenuOpensOnlyOnASelection() throws Exception {
		lift("null");
		// Neither a JSON null nor an empty string counts as a selection, so no popup window is
		// shown.
		lift("\"\"");
		assertNull(shadowOf(reader.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void searchListsHitsByChapterAndPickGoesThere() throws Exception {
		reader.findViewById(R.id.imageButton6).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
		// With no input the search starts nothing, so the progress bar stays gone.
		search.findViewById(R.id.search).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.progressBar1).getVisibility());

		((EditText) search.findViewById(R.id.inputsearch)).setText("reader");
		search.findViewById(R.id.search).performClick();
		// Polls up to 200 times 25 ms, about 5 s, while the search runs off the main thread.
		for (int i = 0; i < 200 && search.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE; i++) {
			idle();
			Thread.sleep(25);
		}
		SectionIndexer hits = (SectionIndexer) search.getListAdapter();
		// Hits are grouped under the chapter titles; the third hit falls in section 1, Chapter
		// Two.
		assertArrayEquals(new Object[] {"Chapter One", "Chapter Two"}, hits.getSections());
		assertEquals(3, search.getListAdapter().getCount());
		assertEquals(1, hits.getSectionForPosition(2));
		shadowOf(search.getListView()).performItemClick(2);
		back();
		assertTrue(pageLoaded(3).endsWith("/chapter_2.htm"));
		// The search variant of the page count reports 3 pages; the reader then goes to the hit's
		// page, 3.
		js().calculatePageCountSearch(String.valueOf(3 * reader.getDisplayWidth()));
		idle();
		assertEquals(3, page.getCurrentPage());

		// opened again, the search screen shows the stored hits
		reader.findViewById(R.id.imageButton6).performClick();
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
		// Reopened, the screen shows the 3 stored hits without searching again.
		assertEquals(3, again.getListAdapter().getCount());
	}

	@Test
	@Config(shadows = DeviceToast.class)
	public void dictionaryShowsTheDefinitionOrNotFound() throws Exception {
		chapter(1);
		// The word is shaped into letter forms as they stand in the chapter text, which the
		// assertion below checks.
		String word = new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape("\u0643\u062a\u0627\u0628");
		assertTrue(load.data.contains(word));
		select(word);
		menuItem("Definition");
		DictActivity dict = Robolectric.buildActivity(DictActivity.class, started(DictActivity.class)).setup().get();
		WebView definition = find(dict.getWindow().getDecorView(), WebView.class, null);
		// The started DictActivity shows the definition in a WebView.
		assertTrue(shadowOf(definition).getLastLoadDataWithBaseURL().data.contains("book"));

		select(new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape("\u0632\u0631\u0627\u0641\u0629"));
		menuItem("Definition");
		// A word with no entry shows a toast instead; DeviceToast gives it a text view to read.
		TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("definition not found", toast.getText().toString());
		// No definition screen is started for it.
		assertNull(started(DictActivity.class));

		// a one-letter word with its vowel mark is not found, and a typed word is looked up in the table
		// of its plain letter
		select("\u0648\u064e");
		menuItem("Definition");
		// The third lookup adds the second toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(reader.lookupWord("\u0648\u064e").isEmpty());
		Popover bar = new Popover(reader, R.layout.newfile);
		// Lookups through the popover's own search.
		assertTrue(bar.searchWords("\u0628\u0650").isEmpty());
		assertEquals("the sun", bar.searchWords("\u0627\u0644\u0634\u0645\u0633").get(0).getDefinition());
	}

	@Test
	public void quoteGoesToTheClipboard() throws Exception {
		Intent measure = started(loadAllActivity.class);
		loadAllActivity measuring = Robolectric.buildActivity(loadAllActivity.class, measure).setup().get();
		// The measuring pass is completed and its result handed back before quoting, polling up to
		// about 5 s.
		for (int i = 0; i < 200 && !measuring.isFinishing(); i++) {
			idle();
			Thread.sleep(25);
		}
		shadowOf(reader).receiveResult(measure, shadowOf(measuring).getResultCode(), shadowOf(measuring).getResultIntent());
		chapter(1);
		page.handlePageFling(100, 400, 1000, 0);
		select("A word the dictionary lacks");
		menuItem("Quote");
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the selection, a dash, the book's title and author, and a page label
		// ending in 2.
		assertEquals("A word the dictionary lacks - The Sample Book\u060c Anna Writer \u0635:2", clipboard.getText().toString());

		// the chapter's title stands before its first page marker
		select("Chapter One");
		menuItem("Quote");
		// The heading's quote takes the title and author the same way.
		assertTrue(clipboard.getText().toString().startsWith("Chapter One - The Sample Book\u060c Anna Writer"));
	}

	@Test
	public void noteReferenceLinkOpensItsNote() throws Exception {
		String chapter = chapter(1);
		assertTrue(load.data.contains("<a href=\"chapter_1.htm#_ftn1\" id=\"_ftnref1\">"));
		// The WebViewClient takes over a link to a note anchor (returns true) and starts
		// footNoteActivity.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, chapter + "#_ftn1"));
		footNoteActivity note = Robolectric.buildActivity(footNoteActivity.class, started(footNoteActivity.class)).setup().get();
		WebView text = find(note.getWindow().getDecorView(), WebView.class, null);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("The note tells where the book was found."));

		// the note's own link back to its reference, at the chapter's end
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, chapter + "#_ftnref1"));
		// The link back is taken over too, and the started screen is given note number 1.
		assertEquals(1, started(footNoteActivity.class).getIntExtra("footnotenumber", 0));
	}

	// --- helpers

	private void select(String text) {
		// Wraps the text as a JSON string without escaping, so the text must not hold quotes or
		// backslashes.
		lift("\"" + text + "\"");
	}

	/**
	 * A long press, then the finger lifted: the page hands the selection back the way
	 * WebView.evaluateJavascript hands values, as JSON ("\"word\"", or null for none).
	 */
	private void lift(String selection) {
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 200, 0);
		// The same selection answers both the script run on the long press and the one run when
		// the finger lifts.
		page.onLongPress(up);
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(selection);
		page.dispatchTouchEvent(up);
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(selection);
		idle();
	}

	private void menuItem(String title) {
		// The latest popup window shown, whose content holds the selection menu's buttons.
		PopupWindow menu = shadowOf(reader.getApplication()).getLatestPopupWindow();
		find(menu.getContentView(), Button.class, title).performClick();
		idle();
	}

	/** A tap on the note button, the text written into the editor it opens, saved. */
	private void writeNote(String text) {
		reader.findViewById(R.id.imageButton3).performClick();
		find(popover(), EditText.class, null).setText(text);
		find(popover(), Button.class, "save").performClick();
	}

	/** The popover the reader or page view put last over the page. */
	private Popover popover() {
		// Runs posted work first so a popover just added is attached.
		idle();
		ViewGroup parent = (ViewGroup) page.getParent();
		// Scans the page's siblings from the last, so the most recently added popover wins.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof Popover) {
				return (Popover) parent.getChildAt(i);
			}
		}
		throw new AssertionError("no popover");
	}

	/** The last view of the type (with the text, if given) in the tree. */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Text is compared only when given, and then the view is taken as a TextView.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			// Children are searched from the last, so the last match in tree order is returned;
			// null if none.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Toast.makeText as a device runs it for the app's target SDK (29): the toast gets its text view. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Builds the toast with the platform's text toast view, so getView yields a group
			// whose first child is the text.
			Toast toast = new Toast(context);
			toast.setView(ToastPresenter.getTextToastView(context, text));
			toast.setDuration(duration);
			return toast;
		}
	}

	/** Picks a chapter in the contents tab; returns the page the reader loads. */
	private String chapter(int position) throws Exception {
		shadowOf(list("toc", TOCActivity.class)).performItemClick(position);
		back();
		return pageLoaded(3);
	}

	/** Waits for the reader's next page load, then reports it loaded as the page script does. */
	private String pageLoaded(int pages) throws Exception {
		ShadowWebView shadow = shadowOf(page);
		// Polls up to about 5 s for a load other than the remembered one.
		for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == load; i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue("no page load", shadow.getLastLoadDataWithBaseURL() != load);
		load = shadow.getLastLoadDataWithBaseURL();
		// Reports pages times the display width, then finishes the page, and remembers this load
		// for the next call.
		js().calculatePageCount(String.valueOf(pages * reader.getDisplayWidth()));
		shadow.getWebViewClient().onPageFinished(page, load.baseUrl);
		idle();
		return load.baseUrl;
	}

	private newBTWebView.MyJavaScriptInterface js() {
		return (newBTWebView.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("HTMLOUT");
	}

	/** The contents button: the tab screen it starts. */
	private TOCTabLayout tabs() {
		reader.findViewById(R.id.imageButton4).performClick();
		return Robolectric.buildActivity(TOCTabLayout.class, started(TOCTabLayout.class)).setup().get();
	}

	/** The list of one tab of the contents screen, its rows laid out. */
	private ListView list(String tag, Class<? extends ListActivity> type) {
		// The tab's content intent built into its list activity; populateItems lays out rows so
		// getChildAt finds them.
		Intent intent = shadowOf(shadowOf(tabs().getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ListView list = Robolectric.buildActivity(type, intent).setup().get().getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private Intent started(Class<?> type) {
		Intent intent;
		do {
			// Drains started intents until one for the type; others are discarded, and null comes
			// back if none matches.
			intent = shadowOf(reader).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** The picked list's screen has finished: the reader comes back to the front. */
	private void back() {
		// Pausing then resuming makes the reader act on the choice made in the list screen.
		controller.pause().resume();
	}

	private int rows(String db, String table) {
		// Counts rows with SELECT *; the cursor is closed by the try block.
		try (Cursor c = reader.openOrCreateDatabase(db, 0, null).rawQuery("SELECT * FROM " + table, null)) {
			return c.getCount();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
