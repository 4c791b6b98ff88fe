package com.soldelin.zalmevio;

public class ShelfEntry {
	public String path;
	public com.soldelin.zalmevio.book.BookSource source;
	public com.soldelin.zalmevio.book.BookManifest format;
	
	public ShelfEntry(com.soldelin.zalmevio.book.BookSource source, 
			com.soldelin.zalmevio.book.BookManifest format, String pathToBook) {
		this.source = source;
		this.format = format;
		this.path = pathToBook;
	}
	
	public com.soldelin.zalmevio.book.BookSource getSource() {
		return this.source;
	}
	
	public com.soldelin.zalmevio.book.BookManifest getFormat() {
		return this.format;
	}
	
	public String getPath() {
		return this.path;
	}
	
}
