package com.soldelin.zalmevio.epub;

/**
 * An entry of the book's reading order: a spine itemref (idRef) or a table-of-contents entry
 * (title and src, src relative to the OPF's folder and possibly ending in "#fragment").
 */
public class SpineItem {
	private String idRef;
	private String title;
	private String src;

	public SpineItem(String idRef) {
		this.idRef = idRef;
	}

	public SpineItem(String title, String src) {
		this.title = title;
		this.src = src;
	}

	public String getIdRef() {
		return idRef;
	}

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}
}
