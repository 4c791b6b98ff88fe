/*
 * Shows one book's details and reviews, with a button that either reserves the book through a web
 * request or hands it back to the caller for download. onCreate reads the book from the
 * application's reading session, fills the text and cover, and starts a worker thread that fetches
 * reviews; showReviews fills the list at once and again once reviews arrive. A booking runs on its
 * own thread, and its integer reply picks one of the numbered dialogs; a negative reply clears
 * canBook so the next tap returns the result and finishes.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.BookingRequest;
import com.zalmevio.webservice.ReviewFetcher;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.UnknownHostException;

public class bookInfoReview extends Activity {

	/**
	 * Static, so every instance of this activity shares it; each onCreate replaces it from the
	 * application's reading session.
	 */
	private static Book currentBook;
	Button actionButton;
	TextView titleView;
	TextView authorView;
	TextView descView;
	TextView reviewLabel;

	ListView reviewList;
	Review[] reviews;
	
	View layoutView;

	ImageView coverView;
	/**
	 * Day count from the last booking reply above zero other than 1000; onCreateDialog reads it
	 * when it builds the booked-book dialog.
	 */
	int bookedDays;

	/**
	 * Chooses the button's action: true sends a booking request, false returns the book to the
	 * caller. Only a negative booking reply sets it false.
	 */
	boolean canBook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_info_review_layout);

		// getApplication must be an iKitabApp or the cast throws ClassCastException, and the
		// session must hold a book because the following lines call its getters.
		currentBook = ((iKitabApp) getApplication()).getReadingSession();

		titleView = (TextView) findViewById(R.id.title);
		authorView = (TextView) findViewById(R.id.author);

		descView = (TextView) findViewById(R.id.desc);
		actionButton = (Button) findViewById(R.id.action_button);
		
		reviewLabel= (TextView) findViewById(R.id.reviewlabel);

		System.out.println("bookTitle: " + currentBook.getAuthor());
		System.out.println("bookAuthor: " + currentBook.getTitle());
		System.out.println("bookDescp: " + currentBook.getDescription());
		canBook = true;
		coverView = (ImageView) findViewById(R.id.cover);
		coverView.setImageBitmap(currentBook.getCover());
		layoutView = findViewById(R.id.bookinfolayout); 

		 String description =currentBook.getDescription();
		
		 if(description.equalsIgnoreCase("")) 
		 {
			 
		 } else if (description.equalsIgnoreCase("anyType{}")) 
		 {
			 
		 } else 
		 {
			
		 }
		
		// Each label starts with fixed Arabic text; the checks below blank the author and
		// description labels when the value equals the literal text anytype{} or anyType{}. The
		// comparisons are case-sensitive, so other spellings still show.
		String theTitle = "العنوان: " + currentBook.getTitle();
		String theAuthor = "الكاتب: "  + currentBook.getAuthor();
		String theBookDescription = "نبذة: " + currentBook.getDescription();
		
		theAuthor = (currentBook.getAuthor().equals("anytype{}") ? ""
				: theAuthor);
		
		theBookDescription = (currentBook.getDescription().equals("anytype{}") ? ""
				: theBookDescription);

		theAuthor = (currentBook.getAuthor().equals("anyType{}") ? ""
				: theAuthor);
		theBookDescription = (currentBook.getDescription().equals("anyType{}") ? ""
				: theBookDescription);

		
		titleView.setText(theTitle);
		authorView.setText(theAuthor);
		descView.setText(theBookDescription);

		// The label follows canBook; the negative-reply branch changes it again when it clears
		// canBook.
		if (canBook) 
			actionButton.setText(" حجز  ");
		 else
			actionButton.setText(" تحميل  ");
		
		
		// While canBook is true, each tap starts its own booking thread and request.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canBook) {
					String userId = ((iKitabApp) getApplication())
							.getCurrentUser().getId();
					// reserveBook can throw UnknownHostException, SoapFault,
					// XmlPullParserException or IOException, so it runs on a worker thread and
					// each of those failures shows the connection dialog.
					final BookingRequest bookingRequest = new BookingRequest(
							userId, currentBook.getIdAutoSub());
					new Thread(new Runnable() {
						@Override
						public void run() {
							System.out.println("will try to get reviews");
							String responseMessage;
							try {
								bookingRequest.reserveBook();
								responseMessage = bookingRequest.getResponse();
								System.out.println("responseMessage get review: "
										+ responseMessage);
								// This local shadows the field; the first branch copies it into
								// the field so that onCreateDialog can read it.
								int bookedDays;
								try {
									// The reply must be a plain integer; other text is treated as
									// a connection failure. For example "7" shows the booked
									// dialog with 7 days, "1000" the already-booked dialog, "0"
									// the limit dialog and "-1" the successful-booking dialog.
									bookedDays = Integer
											.parseInt(responseMessage);
								} catch (NumberFormatException e) {
									System.out.println("NumberFormatException");
									showConnectionFailed();
									return;
								}
								// 1000 is left out here so that it reaches its own branch and is
								// never shown as a day count.
								if (bookedDays > 0 && bookedDays!=1000) {

									bookInfoReview.this.bookedDays = bookedDays;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(DIALOG_BOOKED_BOOK);
										}
									});

								} 
								else if(bookedDays==1000) {
									// Posting to layoutView also runs the dialog on the UI thread,
									// as runOnUiThread does in the other branches.
									layoutView.post(new Runnable() {
										@Override
										public void run() {
											showDialog(DIALOG_BOOKED_ALREADY_BOOK);
										}
									});
								}else if (bookedDays == 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(DIALOG_LIMIT_REACHED);
										}
									});
								} else if (bookedDays < 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(DIALOG_BOOKABOOK);
											// Besides the dialog, the button switches to its
											// second mode, so the next tap returns the book to the
											// caller.
											canBook = false;
											actionButton.setText(" تحميل  ");
										}
									});

								}
							} catch (UnknownHostException e) {
								// Network and SOAP failures are logged and reported with the
								// connection-failure dialog.
								System.out.println("UnknownHostException");
								showConnectionFailed();
								
							} catch (SoapFault e) {
								System.out.println("SoapFault");
								showConnectionFailed();
								
							} catch (XmlPullParserException e) {
								System.out.println("XmlPullParserException");
								showConnectionFailed();
								
							} catch (IOException e) {
								System.out.println("IOException");
								showConnectionFailed();
								
							}

						}
					}).start();
				} else {
					// Hands the result to the starting activity with downloadBook=true and the
					// book's idAutoSub as bookID and its id as bookid, then closes.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("downloadBook", true);
					returnIntent.putExtra("bookID", currentBook.getIdAutoSub());
					returnIntent.putExtra("bookid", currentBook.getId());
					setResult(RESULT_OK, returnIntent);

					// Closing the activity delivers the result intent to the caller, which
					// receives it only if it started this activity for a result.
					finish();
				}

			}
		});

		// The fetcher gets the book's idAutoSub and two zero arguments; its reply message decides
		// what the list and label show.
		final ReviewFetcher fetcher = new ReviewFetcher(
				currentBook.getIdAutoSub(), 0, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("will try to get reviews");
				String responseMessage;
				try {

					fetcher.fetchReviews();
					responseMessage = fetcher.getMessage();
					System.out.println("responseMessage get review: "
							+ responseMessage);
					
					int reviewFetched;
					try {
						reviewFetched = Integer.parseInt(responseMessage);
					} catch (NumberFormatException e) {
						System.out.println("NumberFormatException");
						// A non-numeric reply becomes 0, which matches neither branch below, so
						// the label and list stay as they were.
						reviewFetched = 0;
					}

					// Only a reply of exactly 1 stores the fetched reviews, sets the label and
					// rebuilds the list.
					if (reviewFetched == 1) {
						// Written from the worker thread; showReviews reads it on the UI thread.
						reviews = fetcher.getReviews();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reviewLabel.setText("التقييم و الملاحظات");
								showReviews();
								
							}
						});

					} else if (reviewFetched == -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A reply of -1 only changes the label; the list keeps the empty
								// rows from the first showReviews call.
								reviewLabel.setText("لا يوجد تقييم لهذا الكتاب");
								
							}
						});

						

					}

				} catch (UnknownHostException e) {
					// Failures of the review fetch are only printed; unlike booking failures, they
					// show no dialog.
					System.out.println("UnknownHostException");
					
				} catch (SoapFault e) {
					System.out.println("SoapFault");
					
				} catch (XmlPullParserException e) {
					System.out.println("XmlPullParserException");
					
				} catch (IOException e) {
					System.out.println("IOException");
					
				}

			}
		}).start();
		// The list gets an adapter right away, even if the fetch later fails or returns nothing.
		showReviews();
	}

	/**
	 * Builds the review list from reviews. onCreate calls it before the fetch has returned, and
	 * the fetch calls it again once it holds the reviews.
	 */
	private void showReviews() {
		System.out.println("theReviews " + reviews);
		String[] reviewerNames;
		String[] contents;
		String[] titles;
		int[] ratings;
		
		
		// Copies each Review into four parallel arrays at the same index, the layout ReviewAdapter
		// reads; a null reviews array gives four empty arrays and an empty list.
		if (reviews != null) {
			System.out.println("theReviews is not null ");
			titles = new String[reviews.length];
			contents = new String[reviews.length];
			
			reviewerNames = new String[reviews.length];
			ratings = new int[reviews.length];
		
			// iterating over the array
			for (int i = 0; i < reviews.length; i++) {
				Review review = reviews[i];
				titles[i]= review.getTitle();
				contents[i]= review.getContent();
				reviewerNames[i] = review.getReviewerName();
				ratings[i] = review.getRating();
				
			}
		
		}
		

		else {

			System.out.println("theReviews is null ");
			titles = new String[0];
			contents = new String[0];
			reviewerNames = new String[0];
			ratings = new int[0];
			

		}

		ReviewAdapter adapter	;
	
		
		adapter = (((iKitabApp) getApplication()).isArabicUi()) 
						? new ReviewAdapter(this, titles,
										contents, reviewerNames, ratings,
										R.layout.display_reviews_layout)
								: new ReviewAdapter(this, titles,
										contents, reviewerNames, ratings,
										R.layout.display_reviews_layout);
		// Bind to our new adapter.
		reviewList = (ListView) findViewById(R.id.list);
		// Each call replaces the list's adapter, so the second call after a successful fetch swaps
		// the empty rows for the fetched ones.
		reviewList.setAdapter(adapter);
		reviewList.setSelection(0);

		reviewList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

			}
		});

	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog's switch; they must stay distinct.
	 */
	static final private int DIALOG_CONNECTION_FAILED_SYNC = 1;
	static final private int DIALOG_BOOKABOOK = 2;
	static final private int DIALOG_LIMIT_REACHED = 3;
	static final private int DIALOG_BOOKED_BOOK = 4;
	static final private int DIALOG_BOOKED_ALREADY_BOOK = 5;

	/**
	 * Worker threads call this method, so the dialog is shown through runOnUiThread.
	 */
	private void showConnectionFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_CONNECTION_FAILED_SYNC);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// Every case builds a right-aligned TextView and passes its text, title and button label
		// through ArabicLetters.reshape. Each negative button's listener does nothing, so tapping
		// it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(bookInfoReview.this);
		Dialog dialog;

		switch (id) {

		case DIALOG_CONNECTION_FAILED_SYNC:
			System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
			TextView viewCFS = new TextView(bookInfoReview.this);
			viewCFS.setText(ArabicLetters.reshape(getString(R.string.conn_sync_fail)));
			viewCFS.setPadding(0, 5, 30, 0);
			viewCFS.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
			builder.setView(viewCFS);
			builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}

					});

			dialog = builder.create();
			break;

		case DIALOG_BOOKABOOK:
			System.out.println("DIALOG_BOOKABOOK");
			TextView viewCFBB = new TextView(bookInfoReview.this);
			viewCFBB.setText(ArabicLetters.reshape(getString(R.string.successfully_booked)));
			viewCFBB.setGravity(Gravity.RIGHT);
			viewCFBB.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.successfully_booked_title)));
			builder.setView(viewCFBB);
			builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			dialog = builder.create();
			break;

		case DIALOG_LIMIT_REACHED:
			System.out.println("DIALOG_LIMIT_REACHED");
			TextView viewCFBC = new TextView(bookInfoReview.this);
			viewCFBC.setText(ArabicLetters.reshape(getString(R.string.BOOKING_LIMIT_REACHED)));
			viewCFBC.setGravity(Gravity.RIGHT);
			viewCFBC.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.BOOKING_LIMIT_REACHED_title)));
			builder.setView(viewCFBC);
			builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			dialog = builder.create();
			break;

		case DIALOG_BOOKED_BOOK:
			System.out.println("DIALOG_BOOKED_BOOK");
			TextView viewCFBD = new TextView(bookInfoReview.this);
			// The day count is joined into the text from the bookedDays field when the dialog is
			// built, so the field must be set before showDialog runs, as the booking thread does.
			viewCFBD.setText(ArabicLetters.reshape(getString(R.string.BOOKED_BOOK)
					+ bookedDays + " أيام"));
			viewCFBD.setGravity(Gravity.RIGHT);
			viewCFBD.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.BOOKED_BOOK_title)));
			builder.setView(viewCFBD);
			builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			dialog = builder.create();
			break;
		case DIALOG_BOOKED_ALREADY_BOOK:
			System.out.println("DIALOG_BOOKED_BOOK");
			TextView viewCFBDA = new TextView(bookInfoReview.this);
			viewCFBDA.setText(ArabicLetters.reshape(getString(R.string.ALREADY_BOOKED_BOOK)));
			viewCFBDA.setGravity(Gravity.RIGHT);
			viewCFBDA.setPadding(0, 5, 30, 0);
			builder.setTitle(ArabicLetters.reshape(getString(R.string.ALREADY_BOOKED_BOOK_title)));
			builder.setView(viewCFBDA);
			builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			dialog = builder.create();
			break;
		// An unknown id gets a dialog from a builder with nothing set on it.
		default:
			dialog = builder.create();

		}
		return dialog;
	}

}
