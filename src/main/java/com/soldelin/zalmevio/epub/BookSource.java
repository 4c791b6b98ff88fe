package com.soldelin.zalmevio.epub;

import java.util.ArrayList;

/**
 * The OPF spine: the chapters in reading order. Index 0 is the cover page.
 */
public class BookSource {
	private ArrayList<SpineItem> items = new ArrayList<SpineItem>();

	public void add(SpineItem item) {
		items.add(item);
	}

	public int getCount() {
		return items.size();
	}

	public SpineItem getItem(int index) {
		return items.get(index);
	}

	/** The spine position of the itemref with this idref, or -1. */
	public int getIndexOf(String idRef) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIdRef().equals(idRef)) {
				return i;
			}
		}
		return -1;
	}
}
