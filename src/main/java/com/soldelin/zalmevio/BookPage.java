/*
 * Holds the data for one spine entry of an epub book: its index, a page count, its length and the
 * text of its pages. The page count and the length are stored as given and are not derived from
 * the pages array. setPages keeps its own copy of the array, but getPages returns that internal
 * array itself. toString joins the pages into a single string separated by "$".
 */
package com.soldelin.zalmevio;

/** 
 * Stores information about a spine of an epub book:
 * its index, page count, pages and its length.  
 */
public class BookPage {
	
	private int spineIndex;
	private int length;
	private int pageCount;
	/**
	 * Stays null when the single-argument constructor is used, until setPages is called; pageCount
	 * and length then stay 0.
	 */
	private String[] pages;
	
	public BookPage(int spineIndex) {
		setSpineIndex(spineIndex);
	}

	public BookPage(int spineIndex, int pageCount, String[] pages1, int length) {
		setSpineIndex(spineIndex);
		setPageCount(pageCount);
		setPages(pages1);
		this.length = length;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	/**
	 * Copies the array element by element, so later changes to the caller's array do not reach
	 * this object. A null argument fails.
	 */
	public void setPages(String[] pages) {
		this.pages = new String[pages.length];
		for (int i = 0; i < pages.length; i++){
		   this.pages[i] = pages[i];	
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String[] getPages() {
		return pages;
	}

	@Override
	public String toString() {
		System.out.println("********************spine: " + spineIndex + " pagecount: " + pageCount );
		System.out.println("length: " + length );
		String ret = "";
		if(pages == null) System.out.println("pages is null ");
        else 
        	{
        	System.out.println("pages is not null ");
        	// The first page goes in without a separator and each later page gets a "$" in front,
        	// so {"a","b","c"} becomes "a$b$c" and an empty array gives "".
        	if (pages.length > 0) ret = ret + pages[0];
    	    for (int k = 1; k < pages.length; k++){
    		ret = ret + "$" + pages[k];
    		System.out.println("pages[k]: " + pages[k]);
    		}
        	}
		return " Spine: " + spineIndex + " length: " + length + " pageCount: " + pageCount 
				+ " array of pages: " + ret;
	}
}
