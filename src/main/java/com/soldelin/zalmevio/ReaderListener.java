/*
 * Declares callbacks an implementer supplies for bookmarking, sharing, zooming, paging and two
 * text-size changes.
 */
package com.soldelin.zalmevio;

public interface ReaderListener {
	public void onBookmark();
	public void onShare();
	public void onZoomIn();
	public void onZoomOut();
	public void onNextPage();
	public void onPreviousPage();
	public void setTextSize2(float ts);
	public void changeFontSize(int fontSize);
}
