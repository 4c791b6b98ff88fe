/*
 * Holds one shelved book's path with its spine and manifest objects; the constructor stores the
 * references as given, and the fields are public, so getters and direct field access see the same
 * values.
 */
package com.soldelin.zalmevio;

public class ShelfEntry {
	public String path;
	public com.soldelin.zalmevio.epub.BookSource spine;
	public com.soldelin.zalmevio.epub.BookManifest manifest;
	
	public ShelfEntry(com.soldelin.zalmevio.epub.BookSource spine, 
			com.soldelin.zalmevio.epub.BookManifest manifest, String pathToBook) {
		this.spine = spine;
		this.manifest = manifest;
		this.path = pathToBook;
	}
	
	public com.soldelin.zalmevio.epub.BookSource getSpine() {
		return this.spine;
	}
	
	public com.soldelin.zalmevio.epub.BookManifest getManifest() {
		return this.manifest;
	}
	
	public String getPath() {
		return this.path;
	}
	
}
