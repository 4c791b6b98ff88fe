package com.soldelin.zalmevio;

/**
 * Stores a bookmark row of a book
 *
 */
public class SpineInfo {
	private int pageNumber;
	private int id;
	
	private int bookId;
	private int spineIndex;
	private String title;
	
	/**
	 * Every value goes through its setter unchecked, so a null title or a negative id, spine
	 * index or page number is stored as given.
	 */
	public SpineInfo(int id, int bookId, String title, int spineIndex, int pageNumber){		
		this.setId(id);
		this.setBookId(bookId);
		this.setTitle(title);
		this.setSpineIndex(spineIndex);
		this.setPageNumber(pageNumber);
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSpineIndex() {
		return spineIndex;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
}
