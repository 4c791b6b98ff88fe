package popover.delegate;

import com.soldelin.zalmevio.PageInfo;
import com.soldelin.zalmevio.ShelfEntry;
import com.soldelin.zalmevio.epub.BookSource;

/**
 * What the page view (newBTWebView) asks of the reader: page and chapter changes, page counts,
 * the toolbar, dictionary results, sharing, and the book's spine and position.
 */
public interface ReaderDelegate {
	public BookSource getSpineList();
	public int getDisplayWidth();
	/** A page turned forward. */
	public void incrementPagesRead();
	/** A page turned back. */
	public void decrementPagesRead();
	public void onSettingsClosed();
	public void shareTweet(String text);
	public void showDictResult(String word, String result, boolean empty);
	public void changeFontSize(int fontSize);
	public void hideControls();
	public void showControls();
	public void loadSpineItemAtIndex(int spineIndex);
	public void goToPage(int pageNumber);
	public void onPageChanged(int page);
	/** The page view set its current page (1-based); the reader refreshes its bookmark and note buttons. */
	public void onCurrentPageSet(int page);
	public PageInfo getReadingPosition();
	public int getBookId();
	public ShelfEntry getBookContents();
	public void onPageCountDone();
	public void onSearchPageCountDone();
	public void showWebView();
	public void hideWebView();
}
