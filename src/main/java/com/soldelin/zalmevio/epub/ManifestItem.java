package com.soldelin.zalmevio.epub;

/**
 * One item of the OPF manifest. The href is relative to the OPF's folder and already URL-decoded,
 * so contentPath + "/" + href is the file.
 */
public class ManifestItem {
	private String id;
	private String href;

	public ManifestItem(String id, String href) {
		this.id = id;
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public String getHref() {
		return href;
	}
}
