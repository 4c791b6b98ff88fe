/*
 * Holds a reading position, chapter and page, along with a name, page count, font size and theme;
 * the constructor stores each value through its setter rather than by assigning the fields
 * directly.
 */
package com.soldelin.zalmevio;

public class ReadingProgress {
	private int chapter;
	private int page;
	private String name;
	private int pageCount;
	private int fontSize;
	private int theme;

	/**
	 * Values are stored as given, with no range check, so a negative page or a zero page count is
	 * kept.
	 */
	public ReadingProgress(int chapter, int page, String name, int pageCount, int fontSize, int theme) {
		setChapter(chapter);
		setPage(page);
		setName(name);
		setPageCount(pageCount);
		setFontSize(fontSize);
		setTheme(theme);
	}
	
	public String getName() {
		return name;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setName(String name) {
		this.name = name;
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
	
	public void setChapter(int chapter) {
		this.chapter = chapter;
	}
	
	public int getChapter() {
		return chapter;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setTheme(int theme) {
		this.theme = theme;
	}
}
