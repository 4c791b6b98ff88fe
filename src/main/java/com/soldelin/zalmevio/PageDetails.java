package com.soldelin.zalmevio;

/**
 * Stores a single page detail for a book
 * 
 * 
 */
public class PageDetails {
	private int pageIndex;
	private int chapterIndex;
	private String label;
	private int pageLength;
	private int pageOffset;
	private int pageCount;
	private int rowCount;
	/**
	 * Each value is stored as given. Nothing checks that pageIndex is below pageCount or that
	 * lengths, offsets and counts are non-negative, so callers must pass consistent values.
	 */
	public PageDetails(int pageIndex, int chapterIndex, String label, int pageLength, int pageOffset, int pageCount, int rowCount){
		setPageIndex(pageIndex);
		setChapterIndex(chapterIndex);
		setLabel(label);
		setPageOffset(pageOffset);
		setPageLength(pageLength);
		setPageCount(pageCount);
		setRowCount(rowCount);
	}
	
	
	public String getLabel() {
		return label;
	}
	public void setPageLength(int pageLength) {
		this.pageLength = pageLength;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}
	public int getRowCount() {
		return rowCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}


	public int getPageIndex() {
		return pageIndex;
	}


	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}


	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}


	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}	
}
