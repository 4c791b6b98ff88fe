/*
 * Shows the detail page of the paper book selected in the application object: its metadata text,
 * cover, up to six contents thumbnails and up to three related books. Contents pictures come in
 * small and large sizes. Each size is kept in its own local table through TocPicsStore and
 * mirrored in memory by a pair of parallel lists that are filled at start-up. Every lookup scans
 * those lists before falling back to an HTTP download, and each download is written back to both
 * the table and the lists. Tapping a thumbnail opens tocPicActivity with the large picture as PNG
 * bytes, and that activity's result steps to the neighbouring picture and reopens it. Tapping a
 * related book makes it the selected book and finishes with a loadBook result.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The selected book must be set on the application object before this activity starts, because
 * onCreate reads it and uses it at once. All image state lives in fields shared between the UI
 * thread, posted runnables and one worker thread.
 */
public class bookInfoPaper extends Activity {
	/**
	 * Static, so it lives beyond a single instance. Each onCreate reassigns it from the
	 * application, and the download code reads its id to tag every stored picture with the owning
	 * book.
	 */
	private static PaperBook currentBook;
	private View paperLibView;
	/**
	 * Wraps cachedPics. Each completed download posts notifyDataSetChanged on it through
	 * paperLibView.
	 */
	private BookShelfAdapter picAdapter;
	/**
	 * Holds this activity. Anonymous listeners and runnables use it as the Context when they build
	 * the viewer intent.
	 */
	private Context activityContext;
	TextView titleView;
	TextView authorView;
	TextView yearView;
    TextView categoryView;
    /**
     * Day count appended to the message of dialog 4.
     */
    int bookedDays;
	ImageView coverView;
    Button backButton;
	ImageView toc1View;
	ImageView toc2View;
	ImageView toc3View;
	ImageView toc4View;
	ImageView toc5View;
	ImageView toc6View;
	ImageView pic1View;
	ImageView pic2View;
	ImageView pic3View;
    /**
     * Path of the large picture being fetched. It is set before the fetch runs, because the worker
     * thread and posted runnables read this field, not a parameter.
     */
    String currentPath;
    /**
     * Zero-based position of the large picture being fetched. The fetch code compares it with
     * dbPicIds and stores it as the new picture's key.
     */
    int currentIndex;
    /**
     * Result slot written by the worker thread in loadBigImage and read by the caller after join.
     * It keeps its old value when a later fetch fails before assignment.
     */
    Bitmap currentBitmap;
    HorizontalScrollView scrollView;
    /**
     * Large-picture URLs, one per comma-separated entry of joinBigPictures. Position n here
     * belongs to the thumbnail tagged n, and the array length goes to the viewer as totalIndex.
     */
    String[] bigImagePaths;
	/**
	 * Parallel to cachedPicIds: entry i of that list is the key of picture i here. A lookup finds
	 * the position in the id list and then reads this list at the same position, so every addition
	 * must go to both lists.
	 */
	private ArrayList<CoverImage> cachedPics = new ArrayList<CoverImage>();
	private ArrayList<Integer> cachedPicIds = new ArrayList<Integer>();
	/**
	 * Large-picture counterpart of cachedPics, parallel to dbPicIds in the same way. Keys are the
	 * zero-based positions in bigImagePaths.
	 */
	private ArrayList<CoverImage> dbPics = new ArrayList<CoverImage>();
	private ArrayList<Integer> dbPicIds = new ArrayList<Integer>();
	/**
	 * Becomes true once the first related book is shown. After the related-books loop, a false
	 * value makes the load-more label visible instead.
	 */
	private boolean pic1Visible = false;

	// Loads a large table-of-contents picture, from the local store if present, otherwise
	// from the network; runs on a worker thread but waits for it before returning.
	private Bitmap loadBigImage(String url, int index) {
		// The worker Runnable reads these fields, because it cannot capture the non-final
		// parameters.
		currentPath=url;
		currentIndex=index;
		// Posted to paperLibView so that the adapter refresh runs on the UI thread, not on the
		// worker.
		final Runnable downloadComplete =
				new Runnable() {
					public void run() {
						picAdapter.notifyDataSetChanged();
					}
				};
		Thread thread = new Thread(
				new Runnable() {
					public void run() {
						boolean inDB = false;
						int dbIndex=0;
						Bitmap bm=null;
						// Linear scan of the stored keys. On a hit the loop breaks with dbIndex at
						// the matching position, which the else branch uses to pick the stored
						// bytes from dbPics.
						for(dbIndex=0;dbIndex<dbPicIds.size();dbIndex++) {
							if(dbPicIds.get(dbIndex).intValue()==currentIndex) {
								inDB=true;
								break;
							}
						}
						if(!inDB) {
							URL img_url = null;
							try {
								img_url = new URL(currentPath);
							} catch (MalformedURLException e) {
							}
							try {
								HttpURLConnection conn = (HttpURLConnection) img_url
										.openConnection();
								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();

								ByteArrayOutputStream bytesbitmap = null;
								bytesbitmap = new ByteArrayOutputStream();
								// decodeStream returns null when the bytes are not an image. That
								// case is thrown as an IOException so the single catch below
								// handles it too, and nothing is stored.
								bm = BitmapFactory.decodeStream(is);
								if (bm == null)
									throw new IOException("not an image");
								// The bitmap is re-encoded as PNG, so the table and the memory
								// list hold the same byte form that the cached branch later
								// decodes.
								bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
								byte[] img = bytesbitmap.toByteArray();
								// The key is the book id plus the index as text, and the same
								// index goes into dbPicIds. A later scan therefore finds this
								// picture without downloading it again.
								CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
					    		TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
					    		store.open();
					    		store.insertBigToc(pic);
					    		System.out.println("insertbook for pics");
					    		dbPics.add(pic);
					    		dbPicIds.add(currentIndex);
								// The adapter refresh is queued before the store closes. It runs
								// later on the UI thread, once this worker has moved on.
								paperLibView.post(downloadComplete);
					    		store.close();
							} catch (IOException e) {
								System.out.println("IOException");
							}
						} else {
							CoverImage pic = dbPics.get(dbIndex);
							byte[] bitmapArray = pic.getBitmap();
							System.out.println("pic id : "+pic.getId());
							bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
									bitmapArray));
						}
						// After a failed download or decode bm is still null here, so the caller
						// receives null.
						currentBitmap=bm;
						
					}
				}
		);
		thread.start();

		try{
			// join makes the method synchronous. The caller blocks until the worker ends, so
			// currentBitmap is read only after the worker has written it. If the thread is
			// interrupted, the method returns whatever currentBitmap already held.
			thread.join();
		}catch (InterruptedException e){
			System.out.println("InterruptedException");
			e.printStackTrace();
		}
		return currentBitmap;
	}

	// Loads a small table-of-contents picture, from the local store if present, otherwise
	// from the network (stored afterwards).
	private Bitmap loadThumbnail(String url, int index) {
		// No thread here: a download runs on the calling thread. onCreate calls this once per
		// thumbnail, so page setup waits for each fetch.
		final Runnable downloadComplete =
				new Runnable() {
					public void run() {
						picAdapter.notifyDataSetChanged();
					}
				};
		boolean inDB = false;
		int dbIndex=0;
		// index comes from onCreate as count+1, so thumbnail keys are one-based, while the
		// matching large pictures use count.
		for(dbIndex=0;dbIndex<cachedPicIds.size();dbIndex++) {
			if(cachedPicIds.get(dbIndex).intValue()==index) {
				inDB=true;
				break;
			}
		}
		Bitmap bm=null;
		if(!inDB) {
			URL img_url = null;
			try {
				img_url = new URL(url);
			} catch (MalformedURLException e) {
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) img_url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream bytesbitmap = null;
				bytesbitmap = new ByteArrayOutputStream();
				bm = BitmapFactory.decodeStream(is);
				if (bm == null)
					throw new IOException("not an image");
				bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
				byte[] img = bytesbitmap.toByteArray();
				// The key matches the one added to cachedPicIds below. Small pictures go to the
				// table used by insertToc, not the one used by insertBigToc.
				CoverImage pic = new CoverImage(currentBook.getId(), "" + index, img);
	    		TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
	    		store.open();
	    		store.insertToc(pic);
	    		System.out.println("insertbook for pics");
	    		cachedPics.add(pic);
	    		cachedPicIds.add(index);
				paperLibView.post(downloadComplete);
	    		store.close();
			} catch (IOException e) {
				System.out.println("IOException");
			}
		} else {
			CoverImage pic = cachedPics.get(dbIndex);
			byte[] bitmapArray = pic.getBitmap();
			System.out.println("pic id : "+pic.getId());
			bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
					bitmapArray));
		}
		// Null when the download or decode failed. onCreate then leaves that thumbnail slot
		// hidden.
		return bm;
	}

	/**
	 * Reads every stored small picture of the current book into cachedPics and cachedPicIds. It
	 * must run before loadThumbnail, or every thumbnail is downloaded again.
	 */
	private void loadCachedPics() {
		TocPicsStore store = null;
		store = new TocPicsStore(bookInfoPaper.this);
		store.open();
		Cursor tocPics = store.queryToc(currentBook.getId());

		// Visits exactly getCount rows by moving forward after each one. With zero rows the loop
		// body never runs and both lists stay empty.
		tocPics.moveToFirst();
		int picCount = tocPics.getCount();
		System.out.println("picCount "+picCount);
		for (int i = 0; i < picCount; i++) {
			Integer bookId = tocPics.getInt(tocPics.getColumnIndex("book_id"));
			Integer picId = tocPics.getInt(tocPics.getColumnIndex("pic_id"));
			byte[] bitmapArray = tocPics.getBlob(tocPics.getColumnIndex("pic"));
			// The int pic_id is stored as text inside CoverImage, as downloads do, while the
			// Integer goes into the id list that the lookups scan.
			CoverImage item = new CoverImage(bookId, ""+picId, bitmapArray);
			cachedPics.add(item);
			cachedPicIds.add(picId);
			tocPics.moveToNext();
		}
		// The cursor is closed before the store it came from.
		tocPics.close();
		store.close();
	}

	/**
	 * Same walk as loadCachedPics, but it reads the large-picture rows from queryBigToc into
	 * dbPics and dbPicIds, which the large-picture lookups scan.
	 */
	private void loadCachedBigPics() {
		TocPicsStore store = null;
		store = new TocPicsStore(bookInfoPaper.this);
		store.open();
		Cursor tocPics = store.queryBigToc(currentBook.getId());

		tocPics.moveToFirst();
		int picCount = tocPics.getCount();
		System.out.println("picCount "+picCount);
		for (int i = 0; i < picCount; i++) {
			Integer bookId = tocPics.getInt(tocPics.getColumnIndex("book_id"));
			Integer picId = tocPics.getInt(tocPics.getColumnIndex("pic_id"));
			byte[] bitmapArray = tocPics.getBlob(tocPics.getColumnIndex("pic"));
			CoverImage item = new CoverImage(bookId, ""+picId, bitmapArray);
			dbPics.add(item);
			dbPicIds.add(picId);
			tocPics.moveToNext();
		}
		tocPics.close();
		store.close();
	}

	/**
	 * Handles the viewer's return. It acts only on RESULT_OK with a goLeft extra. Any other
	 * result, such as a cancelled viewer, leaves the page as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("resultCode: "+resultCode);
		if (resultCode == RESULT_OK) {
			System.out.println("RESULT_OK ");
			int index=-1;
			// Position of the picture the viewer was showing, or -1 when the extra is absent.
			index = intent.getIntExtra("index", -1);

			if (intent.hasExtra("goLeft")) {
				System.out.println("goLeft");
				Bundle extras = intent.getExtras();
				int curIndex=index;
				boolean goLeft = extras.getBoolean("goLeft");
				// goLeft true steps to the next higher position, held at the last one. With six
				// paths, index 2 becomes 3, while index 5 stays 5 and the same picture is opened
				// again.
				if(goLeft) {
					System.out.println("bigImagePaths left: clicked 6");
					if(index<bigImagePaths.length-1) {
						curIndex=index+1;
					}
					if(bigImagePaths[curIndex] != null) {
						System.out.println("bigImagePaths at: " + curIndex + ", path: " + bigImagePaths[curIndex]);
						// The return value is not needed, because loadBigImage also leaves its
						// bitmap in currentBitmap, which the next line reads. The call blocks
						// until the fetch finishes.
						loadBigImage(bigImagePaths[curIndex],curIndex);
						Bitmap bm = currentBitmap;
						ByteArrayOutputStream bytesbitmap = null;
						bytesbitmap = new ByteArrayOutputStream();
						// A failed fetch ends the navigation here, and the viewer is not reopened.
						if (bm == null)
							return;
						// The bitmap travels to the viewer as PNG bytes in the "image" extra.
						bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
						byte[] img = bytesbitmap.toByteArray();
						Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
						imgIntent.putExtra("image",
								img);
						imgIntent.putExtra("index", curIndex);
						imgIntent.putExtra("totalIndex", bigImagePaths.length);
						// Request code 0 again, so the viewer's result comes back to this method.
						// Repeated steps form a chain of viewer launches that all end here.
						startActivityForResult(imgIntent, 0);
					}
				} else {
					System.out.println("bigImagePaths right: clicked 6");
					// goLeft false steps to the next lower position, held at zero. Index 3 becomes
					// 2, while index 0 stays 0 and the first picture is opened again.
					if(index>0) {
						curIndex=index-1;
					}
					if(bigImagePaths[curIndex] != null) {
						System.out.println("bigImagePaths at: " + curIndex + ", path: " + bigImagePaths[curIndex]);
						loadBigImage(bigImagePaths[curIndex],curIndex);
						Bitmap bm = currentBitmap;
						ByteArrayOutputStream bytesbitmap = null;
						bytesbitmap = new ByteArrayOutputStream();
						if (bm == null)
							return;
						bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
						byte[] img = bytesbitmap.toByteArray();
						Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
						imgIntent.putExtra("image",
								img);
						imgIntent.putExtra("index", curIndex);
						imgIntent.putExtra("totalIndex", bigImagePaths.length);
						startActivityForResult(imgIntent, 0);
					}
				}
			}
		}
	}

	/**
	 * Builds the whole page in order: selected book, labels, stored pictures, thumbnails with
	 * click handlers, related books, then metadata text. The thumbnail lookups depend on the
	 * stored pictures being loaded first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_info_paper_layout);
		// Every later step reads currentBook, so it is fetched before anything else uses it.
		currentBook=((iKitabApp) getApplication()).getSelectedPaperBook();
		paperLibView = findViewById(R.id.paper_lib);
        activityContext = this;
        titleView = (TextView)findViewById(R.id.title);
		authorView = (TextView)findViewById(R.id.author);
		yearView = (TextView)findViewById(R.id.year);
	    categoryView = (TextView)findViewById(R.id.category);
	    TextView suggestedLabel = (TextView)findViewById(R.id.suggestedbooklabel);
	    // The suggested-books label starts visible. The load-more label stays hidden until the
	    // page finds no related book, and the contents label stays hidden until a thumbnail loads.
	    suggestedLabel.setText("كتب مقترحة");
	    suggestedLabel.setVisibility(View.VISIBLE);
	    TextView loadMore = (TextView)findViewById(R.id.loadMoreBookslabel);
	    loadMore.setText("نرجو تحميل المزيد من الكتب لتوفير خيارات اكثر");
	    loadMore.setVisibility(View.GONE);
	    TextView tocLabel = (TextView)findViewById(R.id.toclabel);
	    tocLabel.setText("المحتويات");
	    tocLabel.setVisibility(View.GONE);
	    backButton = (Button)findViewById(R.id.back);
	    backButton.setOnClickListener(new OnClickListener() {
	         @Override
	         public void onClick(View arg0) {
	        	 finish();
	        	 
	         }
	     });
	    System.out.println("bookAuthor: "+currentBook.getAuthor());
		System.out.println("bookTitle: "+currentBook.getTitle());
		System.out.println("bookYear: "+currentBook.getYear());
		System.out.println("bookCategory: "+currentBook.getCategory());
		coverView = (ImageView)findViewById(R.id.cover);
		coverView.setImageBitmap(currentBook.getBitmap());
		getIntent().getExtras();
    	// The adapter is built over cachedPics. The lists are then filled from both tables before
    	// any thumbnail lookup, so stored pictures skip the network.
    	picAdapter = new BookShelfAdapter(this, R.layout.main, cachedPics);
    	loadCachedPics();
		loadCachedBigPics();
    	// Each comma-separated entry is one thumbnail URL. The loop below stops at the first empty
    	// entry.
    	String[] smallImagePaths = currentBook.joinSmallPictures().split(",");
    	bigImagePaths = currentBook.joinBigPictures().split(",");
    	scrollView = (HorizontalScrollView) findViewById(R.id.scrollView1);
        // Posted so that the scroll runs after layout has measured the row. The row then starts at
        // its right end, where the first thumbnail sits.
        scrollView.post(new Runnable() {
                @Override
                public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                }
        });
    	toc1View = (ImageView)findViewById(R.id.toc1);
		toc2View = (ImageView)findViewById(R.id.toc2);
		toc3View = (ImageView)findViewById(R.id.toc3);
		toc4View = (ImageView)findViewById(R.id.toc4);
		toc5View = (ImageView)findViewById(R.id.toc5);
		toc6View = (ImageView)findViewById(R.id.toc6);

		// All six slots start hidden, and only a slot whose thumbnail loads is shown. A book with
		// two pictures shows toc6 and toc5 only.
		toc1View.setVisibility(View.GONE);
		toc2View.setVisibility(View.GONE);
		toc3View.setVisibility(View.GONE);
		toc4View.setVisibility(View.GONE);
		toc5View.setVisibility(View.GONE);
		toc6View.setVisibility(View.GONE);
		// Thumbnails are placed right to left: the first picture goes into toc6, the sixth into toc1.
		Bitmap coverBitmap;
		// Example: "a,b,,c" splits into four entries, but the loop stops at count 2, so only two
		// thumbnails load. An empty join splits into one empty entry, so no thumbnail loads. Only
		// counts 0 to 5 have a slot below.
		for(int count=0;count<smallImagePaths.length && !smallImagePaths[count].equals("");count++) {
			// The thumbnail is keyed count+1. The tag and the large picture use count.
			coverBitmap = loadThumbnail(smallImagePaths[count], count+1);
			System.out.println("bigImagePaths.length: "+bigImagePaths.length);
			// When the thumbnail fails, its slot stays hidden and gets no click handler.
			if(coverBitmap != null) {
				// The sixth picture goes to toc1, the leftmost slot. Only this branch makes the
				// contents label visible.
				if (count == 5) {
					toc1View.setImageBitmap(coverBitmap);
					toc1View.setVisibility(View.VISIBLE);
					// The tag carries the position. The click parses it back, so the thumbnail at
					// position n opens large picture n.
					toc1View.setTag(count);
					tocLabel.setVisibility(View.VISIBLE);
					toc1View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked1");
							int index = Integer.parseInt(v.getTag().toString());
							if (bigImagePaths[index] != null) {
								System.out.println("bigImagePaths: not null");
								currentIndex = index;
								currentPath = bigImagePaths[index];
								System.out.println("curPath: " + currentPath);
								// The fetch is posted to run on the UI thread after the click
								// returns. currentIndex and currentPath are set first because the
								// runnable reads them, not locals.
								paperLibView.post(new Runnable() {
									public void run() {
										Bitmap bm = null;
										int dbIndex = 0;
										boolean inDB = false;
										// The same lookup that loadBigImage does: stored large
										// pictures are found by scanning dbPicIds for
										// currentIndex.
										for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
											if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
												inDB = true;
												break;
											}
										}
										if (!inDB) {
											URL img_url = null;
											try {
												img_url = new URL(currentPath);
											} catch (MalformedURLException e) {
											}
											try {
												HttpURLConnection conn = (HttpURLConnection) img_url
														.openConnection();
												conn.setDoInput(true);
												conn.connect();
												InputStream is = conn.getInputStream();

												ByteArrayOutputStream bytesbitmap = null;
												bytesbitmap = new ByteArrayOutputStream();
												bm = BitmapFactory.decodeStream(is);
												if (bm == null)
													throw new IOException("not an image");
												bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
												byte[] img = bytesbitmap.toByteArray();
												CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
												TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
												store.open();
												// A downloaded large picture is written to the
												// large-picture table and appended to both memory
												// lists. The next tap on this thumbnail then decodes
												// it from memory.
												store.insertBigToc(pic);
												System.out.println("insertbook for pics");
												dbPics.add(pic);
												dbPicIds.add(currentIndex);
												paperLibView.post(new Runnable() {
													public void run() {
														picAdapter.notifyDataSetChanged();
													}
												});
												store.close();
											} catch (IOException e) {
												System.out.println("IOException");
											}
										} else {
											CoverImage pic = dbPics.get(dbIndex);
											byte[] bitmapArray = pic.getBitmap();
											System.out.println("pic id : " + pic.getId());
											bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
													bitmapArray));
										}
										ByteArrayOutputStream bytesbitmap = null;
										bytesbitmap = new ByteArrayOutputStream();
										// No viewer opens when the download or decode failed.
										if (bm == null)
											return;
										// The viewer receives the picture as PNG bytes, with its
										// position and the total count. Its result then drives the
										// stepping in onActivityResult.
										bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
										byte[] img = bytesbitmap.toByteArray();
										Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
										imgIntent.putExtra("image",
												img);
										imgIntent.putExtra("index", currentIndex);
										imgIntent.putExtra("totalIndex", bigImagePaths.length);
										startActivityForResult(imgIntent, 0);
									}
								});
							}
						}
					});
				} else if (count == 4) {
					toc2View.setImageBitmap(coverBitmap);
					toc2View.setVisibility(View.VISIBLE);
					toc2View.setTag(count);
					toc2View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked 2");
							int index = Integer.parseInt(v.getTag().toString());
									if (bigImagePaths[index] != null) {
										currentIndex = index;
										currentPath = bigImagePaths[index];
										System.out.println("curPath: " + currentPath);
										paperLibView.post(new Runnable() {
											public void run() {
												Bitmap bm = null;
												int dbIndex = 0;
												boolean inDB = false;
												for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
													if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
														inDB = true;
														break;
													}
												}
												if (!inDB) {
													URL img_url = null;
													try {
														img_url = new URL(currentPath);
													} catch (MalformedURLException e) {
													}
													try {
														HttpURLConnection conn = (HttpURLConnection) img_url
																.openConnection();
														conn.setDoInput(true);
														conn.connect();
														InputStream is = conn.getInputStream();

														ByteArrayOutputStream bytesbitmap = null;
														bytesbitmap = new ByteArrayOutputStream();
														bm = BitmapFactory.decodeStream(is);
														if (bm == null)
															throw new IOException("not an image");
														bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
														byte[] img = bytesbitmap.toByteArray();
														CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
														TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
														store.open();
														store.insertBigToc(pic);
														System.out.println("insertbook for pics");
														dbPics.add(pic);
														dbPicIds.add(currentIndex);
														paperLibView.post(new Runnable() {
															public void run() {
																picAdapter.notifyDataSetChanged();
															}
														});
														store.close();
													} catch (IOException e) {
														System.out.println("IOException");
													}
												} else {
													CoverImage pic = dbPics.get(dbIndex);
													byte[] bitmapArray = pic.getBitmap();
													System.out.println("pic id : " + pic.getId());
													bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
															bitmapArray));
												}
												ByteArrayOutputStream bytesbitmap = null;
												bytesbitmap = new ByteArrayOutputStream();
												if (bm == null)
													return;
												bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
												byte[] img = bytesbitmap.toByteArray();
												Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
												imgIntent.putExtra("image",
														img);
												imgIntent.putExtra("index", currentIndex);
												imgIntent.putExtra("totalIndex", bigImagePaths.length);
												startActivityForResult(imgIntent, 0);
											}
										});
									}
						}
					});
				} else if (count == 3) {
					toc3View.setImageBitmap(coverBitmap);
					toc3View.setVisibility(View.VISIBLE);
					toc3View.setTag(count);
					toc3View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked 3");
							int index = Integer.parseInt(v.getTag().toString());
							currentIndex = index;
							currentPath = bigImagePaths[index];
							System.out.println("curPath: " + currentPath);
							// The runnable looks up, downloads and opens the viewer exactly as the
							// toc1 handler does.
							paperLibView.post(new Runnable() {
								public void run() {
									Bitmap bm = null;
									int dbIndex = 0;
									boolean inDB = false;
									for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
										if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
											inDB = true;
											break;
										}
									}
									if (!inDB) {
										URL img_url = null;
										try {
											img_url = new URL(currentPath);
										} catch (MalformedURLException e) {
										}
										try {
											HttpURLConnection conn = (HttpURLConnection) img_url
													.openConnection();
											conn.setDoInput(true);
											conn.connect();
											InputStream is = conn.getInputStream();

											ByteArrayOutputStream bytesbitmap = null;
											bytesbitmap = new ByteArrayOutputStream();
											bm = BitmapFactory.decodeStream(is);
											if (bm == null)
												throw new IOException("not an image");
											bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
											byte[] img = bytesbitmap.toByteArray();
											CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
											TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
											store.open();
											store.insertBigToc(pic);
											System.out.println("insertbook for pics");
											dbPics.add(pic);
											dbPicIds.add(currentIndex);
											paperLibView.post(new Runnable() {
												public void run() {
													picAdapter.notifyDataSetChanged();
												}
											});
											store.close();
										} catch (IOException e) {
											System.out.println("IOException");
										}
									} else {
										CoverImage pic = dbPics.get(dbIndex);
										byte[] bitmapArray = pic.getBitmap();
										System.out.println("pic id : " + pic.getId());
										bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
												bitmapArray));
									}
									ByteArrayOutputStream bytesbitmap = null;
									bytesbitmap = new ByteArrayOutputStream();
									if (bm == null)
										return;
									bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
									byte[] img = bytesbitmap.toByteArray();
									Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
									imgIntent.putExtra("image",
											img);
									imgIntent.putExtra("index", currentIndex);
									imgIntent.putExtra("totalIndex", bigImagePaths.length);
									startActivityForResult(imgIntent, 0);
								}
							});
						}
					});
				} else if (count == 2) {
					toc4View.setImageBitmap(coverBitmap);
					toc4View.setVisibility(View.VISIBLE);
					toc4View.setTag(count);
					toc4View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked 4");
							int index = Integer.parseInt(v.getTag().toString());
							currentIndex = index;
							currentPath = bigImagePaths[index];
							System.out.println("curPath: " + currentPath);
							paperLibView.post(new Runnable() {
								public void run() {
									Bitmap bm = null;
									int dbIndex = 0;
									boolean inDB = false;
									for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
										if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
											inDB = true;
											break;
										}
									}
									if (!inDB) {
										URL img_url = null;
										try {
											img_url = new URL(currentPath);
										} catch (MalformedURLException e) {
										}
										try {
											HttpURLConnection conn = (HttpURLConnection) img_url
													.openConnection();
											conn.setDoInput(true);
											conn.connect();
											InputStream is = conn.getInputStream();

											ByteArrayOutputStream bytesbitmap = null;
											bytesbitmap = new ByteArrayOutputStream();
											bm = BitmapFactory.decodeStream(is);
											if (bm == null)
												throw new IOException("not an image");
											bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
											byte[] img = bytesbitmap.toByteArray();
											CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
											TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
											store.open();
											store.insertBigToc(pic);
											System.out.println("insertbook for pics");
											dbPics.add(pic);
											dbPicIds.add(currentIndex);
											paperLibView.post(new Runnable() {
												public void run() {
													picAdapter.notifyDataSetChanged();
												}
											});
											store.close();
										} catch (IOException e) {
											System.out.println("IOException");
										}
									} else {
										CoverImage pic = dbPics.get(dbIndex);
										byte[] bitmapArray = pic.getBitmap();
										System.out.println("pic id : " + pic.getId());
										bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
												bitmapArray));
									}
									ByteArrayOutputStream bytesbitmap = null;
									bytesbitmap = new ByteArrayOutputStream();
									if (bm == null)
										return;
									bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
									byte[] img = bytesbitmap.toByteArray();
									Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
									imgIntent.putExtra("image",
											img);
									imgIntent.putExtra("index", currentIndex);
									imgIntent.putExtra("totalIndex", bigImagePaths.length);
									startActivityForResult(imgIntent, 0);
								}
							});
						}
					});
				} else if (count == 1) {
					toc5View.setImageBitmap(coverBitmap);
					toc5View.setVisibility(View.VISIBLE);
					toc5View.setTag(count);
					toc5View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked 5");
							int index = Integer.parseInt(v.getTag().toString());
							currentIndex = index;
							currentPath = bigImagePaths[index];
							System.out.println("curPath: " + currentPath);
							paperLibView.post(new Runnable() {
								public void run() {
									Bitmap bm = null;
									int dbIndex = 0;
									boolean inDB = false;
									for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
										if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
											inDB = true;
											break;
										}
									}
									if (!inDB) {
										URL img_url = null;
										try {
											img_url = new URL(currentPath);
										} catch (MalformedURLException e) {
										}
										try {
											HttpURLConnection conn = (HttpURLConnection) img_url
													.openConnection();
											conn.setDoInput(true);
											conn.connect();
											InputStream is = conn.getInputStream();

											ByteArrayOutputStream bytesbitmap = null;
											bytesbitmap = new ByteArrayOutputStream();
											bm = BitmapFactory.decodeStream(is);
											if (bm == null)
												throw new IOException("not an image");
											bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
											byte[] img = bytesbitmap.toByteArray();
											CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
											TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
											store.open();
											store.insertBigToc(pic);
											System.out.println("insertbook for pics");
											dbPics.add(pic);
											dbPicIds.add(currentIndex);
											paperLibView.post(new Runnable() {
												public void run() {
													picAdapter.notifyDataSetChanged();
												}
											});
											store.close();
										} catch (IOException e) {
											System.out.println("IOException");
										}
									} else {
										CoverImage pic = dbPics.get(dbIndex);
										byte[] bitmapArray = pic.getBitmap();
										System.out.println("pic id : " + pic.getId());
										bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
												bitmapArray));
									}
									ByteArrayOutputStream bytesbitmap = null;
									bytesbitmap = new ByteArrayOutputStream();
									if (bm == null)
										return;
									bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
									byte[] img = bytesbitmap.toByteArray();
									Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
									imgIntent.putExtra("image",
											img);
									imgIntent.putExtra("index", currentIndex);
									imgIntent.putExtra("totalIndex", bigImagePaths.length);
									startActivityForResult(imgIntent, 0);
								}
							});
						}
					});
				} else if (count == 0) {
					toc6View.setImageBitmap(coverBitmap);
					toc6View.setVisibility(View.VISIBLE);
					toc6View.setTag(count);
					toc6View.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("bigImagePaths: clicked 6");
							int index = Integer.parseInt(v.getTag().toString());
							currentIndex = index;
							currentPath = bigImagePaths[index];
							System.out.println("curPath: " + currentPath);
							paperLibView.post(new Runnable() {
								public void run() {
									Bitmap bm = null;
									int dbIndex = 0;
									boolean inDB = false;
									for (dbIndex = 0; dbIndex < dbPicIds.size(); dbIndex++) {
										if (dbPicIds.get(dbIndex).intValue() == currentIndex) {
											inDB = true;
											break;
										}
									}
									if (!inDB) {
										URL img_url = null;
										try {
											img_url = new URL(currentPath);
										} catch (MalformedURLException e) {
										}
										try {
											HttpURLConnection conn = (HttpURLConnection) img_url
													.openConnection();
											conn.setDoInput(true);
											conn.connect();
											InputStream is = conn.getInputStream();

											ByteArrayOutputStream bytesbitmap = null;
											bytesbitmap = new ByteArrayOutputStream();
											bm = BitmapFactory.decodeStream(is);
											if (bm == null)
												throw new IOException("not an image");
											bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
											byte[] img = bytesbitmap.toByteArray();
											CoverImage pic = new CoverImage(currentBook.getId(), "" + currentIndex, img);
											TocPicsStore store = new TocPicsStore(bookInfoPaper.this);
											store.open();
											store.insertBigToc(pic);
											System.out.println("insertbook for pics");
											dbPics.add(pic);
											dbPicIds.add(currentIndex);
											paperLibView.post(new Runnable() {
												public void run() {
													picAdapter.notifyDataSetChanged();
												}
											});
											store.close();
										} catch (IOException e) {
											System.out.println("IOException");
										}
									} else {
										CoverImage pic = dbPics.get(dbIndex);
										byte[] bitmapArray = pic.getBitmap();
										System.out.println("pic id : " + pic.getId());
										bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
												bitmapArray));
									}
									ByteArrayOutputStream bytesbitmap = null;
									bytesbitmap = new ByteArrayOutputStream();
									// A failed fetch leaves the thumbnail tappable, and a later
									// tap tries the download again.
									if (bm == null)
										return;
									bm.compress(Bitmap.CompressFormat.PNG, 100, bytesbitmap);
									byte[] img = bytesbitmap.toByteArray();
									Intent imgIntent = new Intent(activityContext, tocPicActivity.class);
									imgIntent.putExtra("image",
											img);
									imgIntent.putExtra("index", currentIndex);
									imgIntent.putExtra("totalIndex", bigImagePaths.length);
									startActivityForResult(imgIntent, 0);
								}
							});
						}
					});
				}
			}
		}

    	// Related books fill pic1 to pic3 left to right, at most three. The loop stops at the
    	// first null, so a null at position 0 hides all three and leaves pic1Visible false.
    	pic1View = (ImageView)findViewById(R.id.pic1);
		pic2View = (ImageView)findViewById(R.id.pic2);
		pic3View = (ImageView)findViewById(R.id.pic3);
		pic1View.setVisibility(View.GONE);
		pic2View.setVisibility(View.GONE);
		pic3View.setVisibility(View.GONE);
		for(int i=0;i<3;i++) {
	    	PaperBook book = currentBook.getRelated(i);
	    	if(book==null) {
	    		System.out.println("book == null for i: "+i);
	    		break;
	    	}
			if(i==0) {
				// The tag holds i, so the click asks currentBook for the same related book again.
				pic1View.setTag(i);
				pic1View.setImageBitmap(book.getBitmap());
				pic1View.setVisibility(View.VISIBLE);
				System.out.println("pic1 visible");
				suggestedLabel.setVisibility(View.VISIBLE);
				pic1Visible = true;
				pic1View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Makes the tapped book the application's selected book, then returns
						// RESULT_OK with loadBook true and finishes. The starting activity
						// receives the flag and the application holds the new book.
						PaperBook book = currentBook.getRelated(Integer.parseInt(v.getTag().toString()));
						((iKitabApp) getApplication()).setSelectedPaperBook(book);
				    	Intent returnIntent = new Intent();
				    	returnIntent.putExtra("loadBook",true);
				    	setResult(RESULT_OK,returnIntent);
				    	finish();
					}
				});
			} else if (i==1) {
				pic2View.setTag(i);
				pic2View.setImageBitmap(book.getBitmap());
				pic2View.setVisibility(View.VISIBLE);
				System.out.println("pic2 visible");
				pic2View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PaperBook book = currentBook.getRelated(Integer.parseInt(v.getTag().toString()));
						((iKitabApp) getApplication()).setSelectedPaperBook(book);
				    	Intent returnIntent = new Intent();
				    	returnIntent.putExtra("loadBook",true);
				    	setResult(RESULT_OK,returnIntent);
				    	finish();
					}
				});
			} else if (i==2) {
				pic3View.setTag(i);
				pic3View.setImageBitmap(book.getBitmap());
				pic3View.setVisibility(View.VISIBLE);
				System.out.println("pic3 visible");
				pic3View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PaperBook book = currentBook.getRelated(Integer.parseInt(v.getTag().toString()));
						((iKitabApp) getApplication()).setSelectedPaperBook(book);
				    	Intent returnIntent = new Intent();
				    	returnIntent.putExtra("loadBook",true);
				    	setResult(RESULT_OK,returnIntent);
				    	finish();
					}
				});
			}
		}
		// With no related book shown, the load-more message takes the place of suggestions.
		if (!pic1Visible) {
			loadMore.setVisibility(View.VISIBLE);
		}
		String titleString = "العنوان: "+currentBook.getTitle();
		String authorString = "الكاتب: "+currentBook.getAuthor();
		String yearString = "السنة: "+currentBook.getYear();
		String categoryString = "الفئة: "+currentBook.getCategory();
		// These copies start as the labelled text and are replaced with empty text when the raw
		// value is the service placeholder.
		String reshapedTitleString = titleString;
		String reshapedAuthorString = authorString;
		String reshapedYearString = yearString;
		String reshapedCategoryString = categoryString;
		// Empty values from the web service arrive as "anyType{}" and are hidden.
		if(currentBook.getTitle().equals("anytype{}") || currentBook.getTitle().contains("anyType{}")) {
			reshapedTitleString = "";
		}
		if(currentBook.getAuthor().equals("anytype{}") || currentBook.getAuthor().contains("anyType{}")) {
			reshapedAuthorString = "";
		}
		if(currentBook.getYear().equals("anytype{}") || currentBook.getYear().contains("anyType{}")) {
			reshapedYearString = "";
		}
		if(currentBook.getCategory().equals("anytype{}") || currentBook.getCategory().contains("anyType{}")) {
			reshapedCategoryString = "";
		}
		titleView.setText(reshapedTitleString);
		authorView.setText(reshapedAuthorString);
		yearView.setText(reshapedYearString);
		categoryView.setText(reshapedCategoryString);

	}

	/**
	 * Builds the dialog for each id from 1 to 5. Each is an alert with a title, a right-aligned
	 * message view and one OK button. Every text passes through ArabicLetters.reshape before
	 * display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// A fresh builder per call, so no setting from one dialog carries over to another.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView msg;
		AlertDialog alert;

		switch (id) {

		case 1:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			msg = new TextView(this);
			msg.setText(ArabicLetters.reshape(getString(R.string.conn_sync_fail)));
			// Right gravity suits the right-to-left text. The padding leaves 30 pixels on the
			// right and 5 on top.
			msg.setGravity(Gravity.RIGHT);
			msg.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.conn_fail)));
			builder.setView(msg);
			builder.setNegativeButton(
					ArabicLetters.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						// The listener does nothing itself. The AlertDialog button dismisses the
						// dialog on its own.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			break;
			
		case 2:
			System.out.println("DIALOG_BOOKABOOK");
			msg = new TextView(this);
			msg.setText(ArabicLetters.reshape(getString(R.string.successfully_booked)));
			msg.setGravity(Gravity.RIGHT);
			msg.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.successfully_booked_title)));
			builder.setView(msg);
			builder.setNegativeButton(
					ArabicLetters.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			break;

		case 3:
			System.out.println("DIALOG_LIMIT_REACHED");
			msg = new TextView(this);
			msg.setText(ArabicLetters.reshape(getString(R.string.BOOKING_LIMIT_REACHED)));
			msg.setGravity(Gravity.RIGHT);
			msg.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.BOOKING_LIMIT_REACHED_title)));
			builder.setView(msg);
			builder.setNegativeButton(
					ArabicLetters.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			break;

		case 4:
			System.out.println("DIALOG_BOOKED_BOOK");
			msg = new TextView(this);
			// The message is the string resource followed by bookedDays and a unit word, all
			// reshaped together.
			msg.setText(ArabicLetters.reshape(getString(R.string.BOOKED_BOOK)+bookedDays+" أيام"));
			msg.setGravity(Gravity.RIGHT);
			msg.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.BOOKED_BOOK_title)));
			builder.setView(msg);
			builder.setNegativeButton(
					ArabicLetters.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			break;
			
		case 5:
			System.out.println("DIALOG_BOOKED_BOOK");
			msg = new TextView(this);
			msg.setText(ArabicLetters.reshape(getString(R.string.ALREADY_BOOKED_BOOK)));
			msg.setGravity(Gravity.RIGHT);
			msg.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters
					.reshape(getString(R.string.ALREADY_BOOKED_BOOK_title)));
			builder.setView(msg);
			builder.setNegativeButton(
					ArabicLetters.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			break;

		default:
			// An unknown id gets an empty dialog from the bare builder, not null.
			alert = builder.create();

		}
		return alert;
	}
}
