package com.lanrito.androidwebviewselection;

/**
 * Type of newBTWebView's selectionInterface field, which nothing assigns or reads.
 */
public class TextSelectionJavascriptInterface {
}
