package com.soldelin.zalmevio;

/**
 * Stores a highlight row of a book
 * 
 * 
 */
public class PageDetails {
	private int id;
	private int bookId;
	private String text;
	private int color;
	private int nodeNumber;
	private int spineIndex;
	private int pageNumber;
	/**
	 * Each value is stored as given. Nothing checks that ids, indexes and numbers are
	 * non-negative, so callers must pass consistent values.
	 */
	public PageDetails(int id, int bookId, String text, int color, int nodeNumber, int spineIndex, int pageNumber){
		setId(id);
		setBookId(bookId);
		setText(text);
		setNodeNumber(nodeNumber);
		setColor(color);
		setSpineIndex(spineIndex);
		setPageNumber(pageNumber);
	}
	
	
	public String getText() {
		return text;
	}
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	public int getSpineIndex() {
		return spineIndex;
	}
	public void setNodeNumber(int nodeNumber) {
		this.nodeNumber = nodeNumber;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}


	public int getId() {
		return id;
	}


	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setBookId(int bookId) {
		this.bookId = bookId;
	}	
}
