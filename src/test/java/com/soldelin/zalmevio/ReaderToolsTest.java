package com.soldelin.zalmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ListView;

import com.bradato.ui.view.Popover;
import com.lanrito.androidwebviewselection.newBTWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
	private ShadowWebView.LoadDataWithBaseURL load;

	@Before
	public void openReader() throws Exception {
		controller = ReaderFixture.open("tools");
		reader = controller.get();
		page = reader.findViewById(R.id.mywebview1);
		pageLoaded(3);
	}

	@Test
	public void contentsPickShowsTheChapter() throws Exception {
		TOCTabLayout tabs = tabs();
		assertEquals("toc", tabs.getTabHost().getCurrentTabTag());
		ListView list = tab(tabs, "toc", TOCActivity.class).getListView();
		shadowOf(list).performItemClick(2);
		back();
		assertTrue(pageLoaded(3).endsWith("/chapter_2.htm"));
		assertEquals(2, page.getCurrentSpineIndex());
	}

	@Test
	public void bookmarkListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0);
		reader.findViewById(R.id.imageButton1).performClick();
		page.handlePageFling(400, 100, 1000, 0);
		assertEquals(1, page.getCurrentPage());

		BookmarksActivity bookmarks = tab(tabs(), "bm", BookmarksActivity.class);
		ListView list = bookmarks.getListView();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		back();
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		bookmarks = tab(tabs(), "bm", BookmarksActivity.class);
		list = bookmarks.getListView();
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.delete_bm_btn).performClick();
		assertEquals(0, rows("Bookmarks.db", "Bookmarks"));
	}

	@Test
	public void noteWrittenEditedListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0);
		reader.findViewById(R.id.imageButton3).performClick();
		Popover editor = popover();
		find(editor, EditText.class, null).setText("first thought");
		find(editor, Button.class, "save").performClick();
		reader.findViewById(R.id.imageButton3).performClick();
		editor = popover();
		find(editor, EditText.class, null).setText("second thought");
		find(editor, Button.class, "save").performClick();
		page.handlePageFling(400, 100, 1000, 0);

		notesActivity notes = tab(tabs(), "note", notesActivity.class);
		ListView list = notes.getListView();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("second thought", ((Note) list.getItemAtPosition(0)).getContent());
		shadowOf(list).performItemClick(0);
		back();
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		notes = tab(tabs(), "note", notesActivity.class);
		list = notes.getListView();
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.delete_note_btn).performClick();
		assertEquals(0, rows("notes1.db", "notes"));
	}

	@Test
	public void highlightSavedListedPickedAndDeleted() throws Exception {
		page.handlePageFling(100, 400, 1000, 0);
		select("old");
		menuItem("Highlight");
		find(popover(), ImageButton.class, null).performClick();
		js().saveNodeNumber("3,2");
		page.handlePageFling(400, 100, 1000, 0);

		HighlightsActivity highlights = tab(tabs(), "highlight", HighlightsActivity.class);
		ListView list = highlights.getListView();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("old", ((PageDetails) list.getItemAtPosition(0)).getLabel());
		shadowOf(list).performItemClick(0);
		back();
		assertTrue(pageLoaded(3).endsWith("/cover.xhtml"));
		assertEquals(2, page.getCurrentPage());

		highlights = tab(tabs(), "highlight", HighlightsActivity.class);
		list = highlights.getListView();
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.delete_highlight_btn).performClick();
		assertEquals(0, rows("HighlightDB.db", "HighlightDB"));
	}

	// --- helpers

	/**
	 * A long press on a word, then the finger lifted: the page returns the selection (as a JSON
	 * string, the way WebView.evaluateJavascript hands values back) and the menu opens.
	 */
	private void select(String word) {
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 200, 0);
		page.onLongPress(up);
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + word + "\"");
		page.dispatchTouchEvent(up);
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + word + "\"");
		idle();
	}

	private void menuItem(String title) {
		PopupWindow menu = shadowOf(reader.getApplication()).getLatestPopupWindow();
		find(menu.getContentView(), Button.class, title).performClick();
		idle();
	}

	/** The popover the reader or page view put last over the page. */
	private Popover popover() {
		idle();
		ViewGroup parent = (ViewGroup) page.getParent();
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof Popover) {
				return (Popover) parent.getChildAt(i);
			}
		}
		throw new AssertionError("no popover");
	}

	/** The last view of the type (with the text, if given) in the tree. */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the reader's next page load, then reports it loaded as the page script does. */
	private String pageLoaded(int pages) throws Exception {
		ShadowWebView shadow = shadowOf(page);
		for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == load; i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue("no page load", shadow.getLastLoadDataWithBaseURL() != load);
		load = shadow.getLastLoadDataWithBaseURL();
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

	private <T extends Activity> T tab(TOCTabLayout tabs, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Intent started(Class<?> type) {
		Intent intent;
		do {
			intent = shadowOf(reader).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** The picked list's screen has finished: the reader comes back to the front. */
	private void back() {
		controller.pause().resume();
	}

	private int rows(String db, String table) {
		try (Cursor c = reader.openOrCreateDatabase(db, 0, null).rawQuery("SELECT * FROM " + table, null)) {
			return c.getCount();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
