/*
 * Parses a book folder once, in parse, which must run before any getter; until then all four
 * getters give null. parse follows container.xml to the OPF, records the OPF's folder, then fills
 * the manifest, the spine's itemrefs and the NCX entries in that order. Any read or lookup failure
 * propagates out and leaves the fields set so far in place.
 */
package com.soldelin.zalmevio.epub;

import java.io.File;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a book the library has already extracted into a folder: META-INF/container.xml names the
 * OPF, whose manifest and spine become BookManifest and BookSource, and whose NCX table of
 * contents becomes the BookModel. Nothing is unpacked or deleted here.
 */
public class BookUnzipper {
	private String bookDir;
	private String contentPath;
	private BookManifest manifest;
	private BookSource spine;
	private BookModel bookModel;

	public BookUnzipper(String bookDir) {
		this.bookDir = bookDir;
	}

	public void parse() throws Exception {
		Element rootFile = (Element) read(new File(bookDir, "META-INF/container.xml"))
				.getElementsByTagNameNS("*", "rootfile").item(0);
		String opfPath = rootFile.getAttribute("full-path");
		int slash = opfPath.lastIndexOf('/');
		// For the full-path OEBPS/content.opf this gives bookDir/OEBPS; a bare content.opf leaves
		// it as bookDir.
		contentPath = slash < 0 ? bookDir : bookDir + "/" + opfPath.substring(0, slash);

		Document opf = read(new File(bookDir, opfPath));
		manifest = new BookManifest();
		String ncxHref = null;
		NodeList items = opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			ManifestItem entry = new ManifestItem(item.getAttribute("id"),
					URLDecoder.decode(item.getAttribute("href").replace("+", "%2B"), "UTF-8"));
			manifest.add(entry);
			// If several items have the NCX media type, the last one wins, unless the spine's toc
			// attribute names a manifest item below.
			if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
				ncxHref = entry.getHref();
			}
		}

		spine = new BookSource();
		Element spineElement = (Element) opf.getElementsByTagNameNS("*", "spine").item(0);
		NodeList refs = spineElement.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < refs.getLength(); i++) {
			spine.add(new SpineItem(((Element) refs.item(i)).getAttribute("idref")));
		}
		// With no toc attribute, getAttribute returns an empty string, which finds an item only if
		// one has an empty id.
		ManifestItem toc = manifest.getItemById(spineElement.getAttribute("toc"));
		if (toc != null) {
			ncxHref = toc.getHref();
		}

		bookModel = new BookModel();
		if (ncxHref != null) {
			// NCX sources are relative to the NCX file; the reader looks them up relative to the OPF.
			int ncxSlash = ncxHref.lastIndexOf('/');
			// For toc/toc.ncx this is "toc/", so a src of ch1.xhtml becomes toc/ch1.xhtml.
			String ncxDir = ncxSlash < 0 ? "" : ncxHref.substring(0, ncxSlash + 1);
			// This also returns nested navPoints, in document order, so the contents come out as a
			// flat list with each parent before its children.
			NodeList navPoints = read(new File(contentPath, ncxHref)).getElementsByTagNameNS("*", "navPoint");
			for (int i = 0; i < navPoints.getLength(); i++) {
				Element navPoint = (Element) navPoints.item(i);
				String title = "";
				String src = null;
				// Only direct children are read, so a nested navPoint's label cannot overwrite its
				// parent's title.
				for (Node child = navPoint.getFirstChild(); child != null; child = child.getNextSibling()) {
					if ("navLabel".equals(child.getLocalName())) {
						title = child.getTextContent().trim();
					} else if ("content".equals(child.getLocalName())) {
						src = URLDecoder.decode(((Element) child).getAttribute("src").replace("+", "%2B"), "UTF-8");
					}
				}
				// A navPoint without a content element is dropped; one without a navLabel keeps an
				// empty title.
				if (src != null) {
					bookModel.getSpineItems().add(new SpineItem(title, ncxDir + src));
				}
			}
		}
	}

	private static Document read(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes the wildcard-namespace lookups match and gives getLocalName a
		// value; without it both would find nothing.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(file);
	}

	public BookManifest getManifest() {
		return manifest;
	}

	public BookSource getSpine() {
		return spine;
	}

	public BookModel getBookModel() {
		return bookModel;
	}

	/** The OPF's folder: manifest hrefs are relative to it. */
	public String getContentPath() {
		return contentPath;
	}
}
