package com.soldelin.zalmevio;

public class ShelfEntry {
	public String path;
	public com.soldelin.zalmevio.epub.BookSource source;
	public com.soldelin.zalmevio.epub.BookManifest format;
	
	public ShelfEntry(com.soldelin.zalmevio.epub.BookSource source, 
			com.soldelin.zalmevio.epub.BookManifest format, String pathToBook) {
		this.source = source;
		this.format = format;
		this.path = pathToBook;
	}
	
	public com.soldelin.zalmevio.epub.BookSource getSpine() {
		return this.source;
	}
	
	public com.soldelin.zalmevio.epub.BookManifest getManifest() {
		return this.format;
	}
	
	public String getPath() {
		return this.path;
	}
	
}
