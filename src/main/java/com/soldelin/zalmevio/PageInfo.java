package com.soldelin.zalmevio;

/**
 * The reader's position as a quote needs it: the printed page (-1 when unknown), the chapter
 * (spine index) and the book's title and author.
 */
public class PageInfo {
	private int realPage;
	private int chapterIndex;
	private String authorName;
	private String bookTitle;

	public PageInfo(int realPage, int chapterIndex, String authorName, String bookTitle) {
		this.realPage = realPage;
		this.chapterIndex = chapterIndex;
		this.authorName = authorName;
		this.bookTitle = bookTitle;
	}

	public int getRealPage() {
		return realPage;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getBookTitle() {
		return bookTitle;
	}
}
