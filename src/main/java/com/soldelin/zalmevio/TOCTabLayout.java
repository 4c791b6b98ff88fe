/*
 * Builds a tab host with up to four tabs, each running its own activity: table of contents,
 * bookmarks, notes and highlights. A true "fix" extra leaves out the contents tab and marks notes
 * for selection, and boolean extras then decide which tab opens first.
 */
package com.soldelin.zalmevio;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

public class TOCTabLayout extends TabActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		
		setContentView(R.layout.tab_layout);
		// The launching intent must carry extras, because getBoolean is called on them directly;
		// keys that are absent read as false.
		Bundle extras = getIntent().getExtras();
		TabHost tabhost = getTabHost();
    	
    	int tabID = tabhost.getCurrentTab();
    	System.out.println("tabhost: "+tabID);
    	
    	if(!extras.getBoolean("fix"))
    	{
    		Intent toc_intent;
	    	toc_intent = new Intent().setClass(this, TOCActivity.class);
	    	tabhost.addTab(tabhost.newTabSpec("toc")
				.setIndicator("", getResources().getDrawable(R.drawable.contents1))
				.setContent(toc_intent));
    	}
    	else
    	{
    		// Writes into the same bundle that the checks below read, so without a true "TOC" or
    		// "BM" flag the notes tab opens.
    		extras.putBoolean("NOTE", true);
    	}
    	
		
		Intent bookmark_intent;
    	bookmark_intent = new Intent().setClass(this, BookmarksActivity.class);
    	tabhost.addTab(tabhost.newTabSpec("bm")
			.setIndicator("", getResources().getDrawable(R.drawable.bookmark_icon))
			.setContent(bookmark_intent));
    	
    	Intent notes_intent=new Intent().setClass(this, notesActivity.class);
    	tabhost.addTab(tabhost.newTabSpec("note")
                .setIndicator("", getResources().getDrawable(R.drawable.notes1))
                .setContent(notes_intent));
    	
    	Intent highlight_instent=new Intent().setClass(this, HighlightsActivity.class);
    	tabhost.addTab(tabhost.newTabSpec("highlight")
                .setIndicator("", getResources().getDrawable(R.drawable.highlight))
                .setContent(highlight_instent));
    	
    	
    	// Later tabs are chosen by tag, and the first flag that is true wins. With no flag
    	// set, the first added tab stays selected.
    	if(extras.getBoolean("TOC"))
    	{
    		System.out.println("its a toc");
    		// Index 0 is the contents tab only when "fix" was false; with "fix" true, index 0 is
    		// the bookmarks tab.
    		tabhost.setCurrentTab(0);
    	}
    	else if(extras.getBoolean("BM"))
    	{
    		System.out.println("its a bookmark");
    		tabhost.setCurrentTabByTag("bm");
    	}
    	else if(extras.getBoolean("NOTE"))
    	{
    		System.out.println("its a note");
    		tabhost.setCurrentTabByTag("note");
    	}
    	else if(extras.getBoolean("HIGHLIGHT"))
    	{
    		System.out.println("its a highlight");
    		tabhost.setCurrentTabByTag("highlight");
    	}
	}
	
	
}
