package com.soldelin.zalmevio;

/**
 * One row of the notes table: the note text and the spine and page it was written on.
 */
public class Note {
	private int id;
	private int bookId;
	private String content;
	private int spineIndex;
	private int pageNumber;
	private int font;

	public Note(int id, int bookId, String content, int spineIndex, int pageNumber, int font) {
		this.id = id;
		this.bookId = bookId;
		this.content = content;
		this.spineIndex = spineIndex;
		this.pageNumber = pageNumber;
		this.font = font;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
