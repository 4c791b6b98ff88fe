package com.soldelin.zalmevio.epub;

import java.util.ArrayList;

/**
 * The table of contents of a reflowable book, its entries in document order.
 */
public class BookModel {
	private ArrayList<SpineItem> spineItems = new ArrayList<SpineItem>();

	public ArrayList<SpineItem> getSpineItems() {
		return spineItems;
	}
}
