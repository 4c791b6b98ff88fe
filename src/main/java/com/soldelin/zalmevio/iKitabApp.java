/*
 * Holds process-wide state shared between screens: the open book, the current user, selection
 * flags that one screen sets and another reads, search results and display settings. Activities
 * reach it by casting getApplication(). Most fields live only in memory and are lost when the
 * process ends. Page counters and the signed-in user are also written to the private preferences
 * file "MyPrefsFile" and read back on every get, so the stored values take precedence over the
 * in-memory copies.
 */
package com.soldelin.zalmevio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.soldelin.zalmevio.epub.BookModel;
import com.soldelin.zalmevio.epub.SpineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * used as a singlton to store application global varialbes
 *
 */
public class iKitabApp extends Application{
	
	private PaperBook selectedPaperBook;
	private Account currentUser;
	private BookModel bookModel;
	private Book readingSession;
	private Note note;
	private SpineInfo spineInfo;
	private SpineItem currentSpine;
	private PageDetails pageDetails;
	
	private boolean tocPageSelection;
	private boolean bookmarkSelection;
	private boolean noteSelection;
	private boolean tocSelection;
	private boolean arabicUi; 
	private boolean searchSelection;
	
	private float brightness;
	
	private int totalBigPage;
	private int currentBigPage;
	private int paperPage;
	private int ebookPage;
	private int searchSpineIndex;
	private int fontSize;
	/**
	 * Public and not initialized here, so it stays null until another screen assigns it.
	 */
	public ArrayList<Pair<SpineItem, List<SearchActivity.SearchResult>>> searchHits;
	private String searchQuery;
	
	private String lastLocation;
	private String lastPosition;
	
	private ArrayList<Integer> pageIndexes;
	public String bookId;
	public Book bookSession;
	public double scaleFactor;
	private String bookTitle="";
	
	public BookModel getBookModel() {
		return bookModel;
	}

	public void setBookModel(BookModel bookModel) {
		this.bookModel = bookModel;
	}

	/**
	 * Any non-null active network info counts as available; the connection state of that network
	 * is not checked.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) 
	      getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    if (networkInfo != null)
	        return true;
	    else 
	    	return false;  
	}

	public boolean isArabicUi() {
		return arabicUi;
	}

	public Book getReadingSession() {
		return readingSession;
	}

	/**
	 * Each read reloads the value from preferences, with 1 as the default when nothing is stored,
	 * and overwrites the field. The field on its own is never returned.
	 */
	public int getPaperPage() {
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		paperPage = pref.getInt("paperPage", 1);
		return paperPage;
	}

	public int getEbookPage() {
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		ebookPage = pref.getInt("ebookPage", 1);
		return ebookPage;
	}
	
	/**
	 * commit writes synchronously before returning, so a following getPaperPage sees the new
	 * value, including after a process restart.
	 */
	public void setPaperPage(int paperPage) {
		this.paperPage = paperPage;
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("paperPage", this.paperPage);
		editor.commit();
	}
	
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * The lowercase key "totalbigpage" must match the one used in setTotalBigPage; a mismatch
	 * would make this always return the default 1.
	 */
	public int getTotalBigPage() {
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		totalBigPage = pref.getInt("totalbigpage", 1);
		return totalBigPage;
	}

	public void setEbookPage(int ebookPage) {
		this.ebookPage = ebookPage;
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("ebookPage", this.ebookPage);
		editor.commit();
	}
	@Override
	public void onCreate(){
		this.pageIndexes = new ArrayList<Integer>();
		super.onCreate();
	}

	/**
	 * Same pattern as the other page getters: the stored "currentbigpage" value, or 1 if it was
	 * never set.
	 */
	public int getCurrentBigPage() {
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		currentBigPage = pref.getInt("currentbigpage", 1);
		return currentBigPage;
	}
	/**
	 * This overload takes a Book and stores it in readingSession, the value getReadingSession
	 * returns; bookModel is left unchanged.
	 */
	public void setBookModel(Book readingSession) {
		this.readingSession = readingSession;
	}

	public void setTotalBigPage(int totalBigPage) {
		this.totalBigPage = totalBigPage;
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("totalbigpage", this.totalBigPage);
		editor.commit();
	}

	public void setCurrentBigPage(int currentBigPage) {
		this.currentBigPage = currentBigPage;
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("currentbigpage", this.currentBigPage);
		editor.commit();
	}

	public int getSearchSpineIndex() {
		return searchSpineIndex;
	}

	public void setSearchSpineIndex(int searchSpineIndex) {
		this.searchSpineIndex = searchSpineIndex;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public void setArabicUi(boolean arabicUi) {
		this.arabicUi = arabicUi;
	}

	public SpineInfo getSpineInfo() {
		return spineInfo;
	}

	public void setSpineInfo(SpineInfo spineInfo) {
		this.spineInfo = spineInfo;
	}

	public boolean isBookmarkSelection() {
		return bookmarkSelection;
	}

	public void setBookmarkSelection(boolean bookmarkSelection) {
		this.bookmarkSelection = bookmarkSelection;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public PaperBook getSelectedPaperBook() {
		return selectedPaperBook;
	}

	public void setSelectedPaperBook(PaperBook selectedPaperBook) {
		this.selectedPaperBook = selectedPaperBook;
	}

	public SpineItem getCurrentSpine() {
		return currentSpine;
	}

	public void setCurrentSpine(SpineItem currentSpine) {
		this.currentSpine = currentSpine;
	}

	public boolean isTocPageSelection() {
		return tocPageSelection;
	}

	public void setTocPageSelection(boolean tocPageSelection) {
		this.tocPageSelection = tocPageSelection;
	}

	public PageDetails getPageDetails() {
		return pageDetails;
	}

	public void setPageDetails(PageDetails pageDetails) {
		this.pageDetails = pageDetails;
	}

	public Account getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Account currentUser) {
		this.currentUser = currentUser;
	}
	
	/**
	 * currentUser must be set before this is called. The account key is stored as the email and
	 * its value as the id, the same pair that loadUser reads back.
	 */
	public void saveUser(){
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("CURRENTUSER_EMAIL", this.currentUser.getKey());
		editor.putString("CURRENTUSER_ID", this.currentUser.getValue());
		editor.commit();
	}
	
	/**
	 * Returns null when no email is stored. If an email is stored without an id, the Account gets
	 * a null id. The result is not assigned to currentUser, so callers pass it to setCurrentUser
	 * themselves.
	 */
	public Account loadUser(){
		Account account = null;
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		String email = pref.getString("CURRENTUSER_EMAIL", null);
		if (email != null){
			String id = pref.getString("CURRENTUSER_ID", null);
			account = new Account(email,id);
		}
		return account;
	}
	
	/**
	 * Removes both stored keys and clears the in-memory user, so a later loadUser returns null.
	 */
	public void clearUser(){
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("CURRENTUSER_EMAIL");
		editor.remove("CURRENTUSER_ID");
		editor.commit();
		
		this.setCurrentUser(null);
	}
	

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	public boolean isTocSelection() {
		return tocSelection;
	}

	public void setTocSelection(boolean tocSelection) {
		this.tocSelection = tocSelection;
	}

	public boolean isNoteSelection() {
		return noteSelection;
	}

	public void setNoteSelection(boolean noteSelection) {
		this.noteSelection = noteSelection;
	}

	public String getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(String lastLocation) {
		this.lastLocation = lastLocation;
	}

	public String getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public boolean isSearchSelection() {
		return searchSelection;
	}

	public void setSearchSelection(boolean searchSelection) {
		this.searchSelection = searchSelection;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	} 
}
