/*
 * Caches a shelf row's cover view and book text, kept as the row's view tag.
 */
package com.soldelin.zalmevio;

import android.database.CharArrayBuffer;
import android.widget.ImageView;

class ShelfViewHolder {
	ImageView coverView;
	final CharArrayBuffer titleBuffer = new CharArrayBuffer(64);
	String idText;
	String titleText;
}
