/*
 * Pre-scans a book that has already been unzipped, so the reader can learn text lengths and
 * printed-page markers before it opens. A background thread parses the spine, reads each item as
 * plain text, records its length and collects every four-digit number that follows a "realpage"
 * marker. Meanwhile, a ticker thread posts messages that move a horizontal progress dialog
 * forward. When loading ends, finish() packs the lengths, the page lists and a status code into
 * the result intent for the caller.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Window;

import android.icu.text.ArabicShaping;
import com.soldelin.zalmevio.epub.BookManifest;
import com.soldelin.zalmevio.epub.BookSource;
import com.soldelin.zalmevio.epub.BookUnzipper;
import com.soldelin.zalmevio.epub.ManifestItem;
import com.soldelin.zalmevio.epub.SpineItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class loadAllActivity extends Activity {
	
	/**
	 * Sum of the plain-text lengths of all spine items that were read.
	 */
	int totalLength=0;
	int progressDialogId = 1;
	ProgressDialog progressDialog;
	int maxProgress;
	// delay in milliseconds between progress updates
	int progressDelay = 40;
	int progressCount = 0;
	int[] spineLengths;
	boolean realPageExists;
	/**
	 * Accumulates "#-" groups, one per spine that has markers. For example, two such spines give
	 * "#-0012-0013#-0014".
	 */
	String realPages="";
	String[] spineIds;
	int spineCount;
	/**
	 * Index of the first spine found to contain a marker; it stays 0 when none is found.
	 */
	int addSpine=0;
	/**
	 * Tracks the loop index minus one, so spine i is stored in pageInfos[i-1].
	 */
	int counter=0;
	boolean loadFailed;

	BookPage[] pageInfos;
	
	BookSource bookSpines;
	BookManifest bookManifest;
	String bookDir;
	ProgressThread progressThread;

	
	/**
	 * Runs on the main thread, so it is the only place that touches the dialog while loading runs;
	 * it copies the loader's counter into the bar.
	 */
	final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total=getProgressCount();
			progressDialog.setProgress(total);
			if (total == spineCount) {
				dismissDialog(progressDialogId);
				System.out.println("dismissed dialog");
				progressThread.setRunning(0);
			}
		}
	};
	/** Nested class that periodically posts progress update messages to the handler */
	private class ProgressThread extends Thread {
		Handler mHandler;
		/**
		 * Set to 0 from outside to end the ticker loop once the current sleep has finished.
		 */
		int running;
		ProgressThread(Handler h) {
			mHandler = h;
		}
		public void setRunning(int x)
		{
			running=x;
		}
		@Override
		public void run() {
			System.out.println("run ProgressThread");
			running = 1;
			// Posts an empty message about every 40 ms; the message only tells the handler to read
			// progressCount again.
			while (running == 1) {
				try {
					sleep(progressDelay);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread was Interrupted");
				}
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				msg.setData(b);

				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Reads spine item i from bookDir. If XML parsing returns null, the raw file is used.
	 * Otherwise the body is passed through ArabicShaping and Html.fromHtml, leaving plain text
	 * without markup. Any exception is printed and the spine is left unrecorded.
	 */
	private void loadSpine(int i) {
		try{
			System.out.println("check ");
			
			BookPage newSpine = new BookPage(i);
			
			SpineItem item = bookSpines.getItem(i);
			System.out.println("got spItem");
			
			ManifestItem manItem = bookManifest.getItemById(item.getIdRef());
			System.out.println("got manItem");
			String file = manItem.getHref();
			
			file = bookDir + "/" + file;
			
			
			File f = new File(file);
			Document doc = BookReader.parseDocument(f);
			 String htmlString;
		     // A null document means the file did not parse as XML, so its raw lines are joined
		     // without newlines, markup included.
		     if(doc == null){
		    	 BufferedReader in = new BufferedReader(new FileReader(f));
		    	 htmlString = "";
		    	 String line;
		    	 try {
		    	 while ((line= in.readLine())!= null){
		    		  htmlString += line;
		    	  }
		    	 } finally {
		    		 in.close();
		    	 }
		     }else{
				doc.getDocumentElement().normalize();
				System.out.println("got doc");

				Node body = doc.getElementsByTagName("body").item(0);
				System.out.println("got bodyNode");
				
				htmlString = BookReader.nodeChildrenToString(body);
				ArabicShaping transformer = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
				System.out.println("got bodyString");
				// The Arabic letters are shaped before Html.fromHtml removes the tags, so the
				// stored length counts shaped characters of plain text.
				htmlString = Html.fromHtml(transformer.shape(htmlString)).toString();
		     } 
			 String strBodyContent = htmlString;
			
			int index=strBodyContent.indexOf("realpage");
			// spineLengths is indexed by spine index, so slot 0 stays 0 because item 0 is never
			// read.
			spineLengths[i]=strBodyContent.length();
			
			
			// length of the spine item
			newSpine.setLength(strBodyContent.length());
				
			totalLength=totalLength+strBodyContent.length();
			System.out.println("totalLength "+totalLength);
			if(index !=-1)
			{
				realPageExists =true;
				System.out.println("realPageExists is true");
				// Because i starts at 1, 0 can mean "not set yet", and only the first spine with
				// markers is recorded.
				if(addSpine==0)
				{
					addSpine=i;
				}
				List<String> myList = new ArrayList<String>();
				String contentOfArray = "";
				String pageNum ="";
					
				int add =strBodyContent.indexOf("realpage");
					
				int toLength= -1;
				
				// collect the distinct four-digit page numbers following each "realpage" marker
				while (add !=-1) {
					// strBodyContent is cut after every hit, so searching from its start always
					// finds the next marker that has not been read yet.
					add =strBodyContent.indexOf("realpage");
					if(add==-1)
					{
						break;
					}
					// Takes the 4 characters after the 8-letter word "realpage". For
					// "realpage0012", pageNum is "0012". Fewer than 4 characters, or non-digits,
					// throw; the outer catch then leaves this spine unrecorded.
					pageNum = strBodyContent.substring(add + 8,add + 12);
					
					// Only a repeat of the number just before it is skipped, so markers 0012,
					// 0012, 0013 give 0012, 0013, while 0012, 0013, 0012 keeps all three.
					if (Integer.parseInt(pageNum)!= toLength) {
						System.out.println("pageNum "+pageNum);
						myList.add(pageNum);
						contentOfArray += "-" + pageNum;
						toLength=Integer.parseInt(pageNum);
					}
					// Drops everything up to and including the first letter of the marker just
					// found, so the next search moves past it.
					strBodyContent = strBodyContent.substring(Math.min(strBodyContent.length(),add+1));
					 
				}
				System.out.println("contentOfArray "+contentOfArray);	
				
				String [] arrayOfAllPesoudopages = myList.toArray(new String[myList.size()]);
				// pages included in each spineItem
				newSpine.setPages(arrayOfAllPesoudopages);
				
				// page count of each spine item
				newSpine.setPageCount(arrayOfAllPesoudopages.length);
					
				// Only spines with markers fill their slot; slots of spines without markers stay
				// null, and finish() skips them.
				pageInfos[counter]=newSpine;
				System.out.println("counterArray: "+counter);
				realPages+="#"+contentOfArray;
				System.out.println("done13 ");
					
			}else
			{
				System.out.println("no realpage in this spine");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("done14");
			
		}

	}

	/**
	 * Loads on a background thread. spineCount comes from the launching intent. Items 1 to
	 * spineCount-1 are read, so item 0 is skipped. The finally block posts finish() to the UI
	 * thread, even after a failure.
	 */
	public void startLoading() {
		System.out.println("load");
		
		// Loading runs off the main thread so the progress dialog keeps updating; finish() is
		// posted back through runOnUiThread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String tom = getFilesDir().getAbsolutePath();
					String unzipPath = tom+"/BookUnZipDir";
					
					BookUnzipper unzipper;
					try{
						unzipper = new BookUnzipper(unzipPath);
						unzipper.parse();			
						bookManifest = unzipper.getManifest();
						bookSpines = unzipper.getSpine();
						
						
						System.out.println("SpineCount: "+spineCount);
						
						bookDir = unzipper.getContentPath();
						
						// Sized by the count from the intent, not by the parsed spine.
						spineLengths = new int[spineCount];
	
						
					}catch(Exception ie)
					{
						ie.printStackTrace();
						loadFailed = true;
						return;
					}	
					
					int max = spineCount;
					// One slot for each spine from 1 to max-1. A spineCount of 0 gives size -1,
					// which throws; the outer catch handles it and finally still finishes.
					pageInfos = new BookPage[max-1];
					System.out.println("max "+max);
					int i = 1;
					while (i < max) {
	
						loadSpine(i);
						// counter and progressCount move with i, so after the loop both equal
						// max-1.
						counter++;
						progressCount++;
						i++;

					}
					
				} catch (Exception e) {
					System.out.println("caught exception in load All Activity");
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		};
		thread.start();
	}

	public int getProgressCount() {
		System.out.println("doSomeTasks prog: " + progressCount);
		return progressCount;
	}

	@Override
	public void finish() {
		System.out.println("finish()");
		Intent i = new Intent();
		
		// Sent even when loading failed, in which case the lengths array may be null.
		i.putExtra("lengths", spineLengths);
		i.putExtra("totalLength", totalLength);
		i.putExtra("realPageExists", realPageExists);
		

		System.out.println("bookPages.lggth " + (pageInfos == null ? 0 : pageInfos.length));
		System.out.println("bookPages " + pageInfos);
		if (realPageExists) {
			i.putExtra("realpage", realPages);
			i.putExtra("addSpine", addSpine);
			
			
			
			String returnStringResult="";
			// Joins BookPage.toString() of the filled slots with "#", with no leading separator.
			for(int j=0;j<pageInfos.length;j++)
			{
				BookPage pagceinf1=pageInfos[j];
				if(pagceinf1==null)
				{
					System.out.println("page info is null");
				}else
				{
					returnStringResult=returnStringResult+(returnStringResult.length()==0?"":"#")+pagceinf1.toString();
				}
			}
			
			System.out.println("returnStringResult: "+returnStringResult);
			i.putExtra("bookPages", returnStringResult);
		}
		
		// RESULT_CANCELED is returned only when unzipping or parsing the manifest failed; a
		// failure in a single spine still returns RESULT_OK.
		setResult(loadFailed ? RESULT_CANCELED : RESULT_OK, i);
		System.out.println("destroy then dismiss");
		progressDialog.dismiss();
		dismissDialog(progressDialogId);
		System.out.println("dismissed dialog");
		// Stops the ticker so it no longer posts to a dialog that has been dismissed.
		progressThread.setRunning(0);
		System.out.println("destroyed and dismissed");

		
		super.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		System.out.println("entered class");
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// The launching intent must carry "spine_count"; it sets the array sizes, the loop bound
		// and the dialog maximum.
		spineCount = extras.getInt("spine_count");
		spineIds= new String[spineCount];
		maxProgress = spineCount;
		// The first showDialog runs onCreateDialog, which builds the dialog and starts the ticker,
		// so both exist before startLoading begins.
		showDialog(progressDialogId, null);
		startLoading();
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("onCreateDialog");
		progressDialog = new ProgressDialog(loadAllActivity.this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(maxProgress);

		progressDialog.setMessage("Loading...");

		// The ticker is started here instead of in onCreate, so a later showDialog with this id
		// reuses the dialog without starting a second ticker.
		progressThread = new ProgressThread(progressHandler);
		progressThread.start();
		return progressDialog;
	}
	
}
