/*
 * Shows one footnote's HTML, passed in the result extra, in a full-screen WebView. It lays the
 * text out right to left when the text contains a character from the Arabic block.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class footNoteActivity extends Activity {

	private boolean isRtl = true;
	private WebView webView;
	int footNoteNumber;
	String result = "";
	RelativeLayout layout; 
	boolean showing = false;
	public boolean containsArabic(String input) {
		boolean result=false;
		// Steps by code point so a surrogate pair counts as one character, and stops at the first
		// character from U+0600 to U+06E0; plain ASCII text returns false. The input must be
		// non-null.
		for (int index = 0; index < input.length();) {
			final int codePoint = input.codePointAt(index);
			if (codePoint >= 0x0600 &&  codePoint <= 0x06E0){  
				result=true;
				break;
			}
			index += Character.charCount(codePoint);
		}
		return result;
	}
	@Override
	public void onBackPressed()
	{
		System.out.println("onBackPressed");
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras=getIntent().getExtras();
		// The Intent must carry extras and a non-null result string, because containsArabic reads
		// that string.
		footNoteNumber=extras.getInt("footnotenumber");
		result=extras.getString("result");
		layout = new RelativeLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		isRtl = containsArabic(result);
		if (isRtl) {
			webView.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + result + "</body></html>", "text/html", "utf-8", null);
		} else {
			webView.loadDataWithBaseURL(null, "<html dir='ltr'><body>" + result + "</body></html>", "text/html", "utf-8", null);
		}
		layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(layout);
	}

}
