package com.soldelin.zalmevio.epub;

import java.util.LinkedHashMap;

/**
 * The OPF manifest: its items by id, in document order. Unknown ids and hrefs give null.
 */
public class BookManifest {
	private LinkedHashMap<String, ManifestItem> items = new LinkedHashMap<String, ManifestItem>();

	public void add(ManifestItem item) {
		items.put(item.getId(), item);
	}

	public ManifestItem getItemById(String id) {
		return items.get(id);
	}

	public ManifestItem getItemByHref(String href) {
		for (ManifestItem item : items.values()) {
			if (item.getHref().equals(href)) {
				return item;
			}
		}
		return null;
	}
}
