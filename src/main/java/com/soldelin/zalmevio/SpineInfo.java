package com.soldelin.zalmevio;

/**
 * Stores a book's table of contents item information 
 *
 */
public class SpineInfo {
	private int fontSize;
	private int spineIndex;
	
	private int pageIndex;
	private int pageCount;
	private String title;
	
	/**
	 * Every value goes through its setter unchecked, so a null title or a negative index, page
	 * count or font size is stored as given.
	 */
	public SpineInfo(int spineIndex, int pageIndex, String title, int pageCount, int fontSize){		
		this.setSpineIndex(spineIndex);
		this.setPageIndex(pageIndex);
		this.setTitle(title);
		this.setPageCount(pageCount);
		this.setFontSize(fontSize);
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageCount() {
		return pageCount;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
}
