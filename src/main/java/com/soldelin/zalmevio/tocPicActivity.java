/*
 * Shows one picture of a series and turns horizontal swipes on it into a result for the caller.
 * onCreate decodes the image byte array extra into imageView1 and reads the picture's index and
 * the series size from index and totalIndex. A swipe past either end only shows a toast; any other
 * swipe sets RESULT_OK with a goLeft flag and the current index, then finishes. The exit button
 * and back press finish without a result, so the caller sees RESULT_CANCELED.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;

public class tocPicActivity extends Activity {
	private ImageView pageView;
	private Button exitButton;
	int index,totalPages;
	@Override
	public void onBackPressed ()
	{
		System.out.println("on back pressed called from toc pic activity");
		
    	this.finish();
	}
	/**
	 * Feeds each touch on a view to a GestureDetector and maps horizontal flings to onSwipeRight
	 * and onSwipeLeft, which only log unless overridden, as onCreate does.
	 */
	public class SwipeTouchListener implements View.OnTouchListener {

		private final GestureDetector detector;

		public SwipeTouchListener(Context context) {

			detector = new GestureDetector(context, new SwipeGestureListener());
		}

		public void onSwipeRight() {
			System.out.println("onSwipeRight");
			
		}

		public void onSwipeLeft() {
			System.out.println("onSwipeLeft");
		}
        
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("onTouch called");
			return detector.onTouchEvent(event);
		}

		private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
			
			
			@Override
			public boolean onDown(MotionEvent e) {
				System.out.println("onDown called");
				return true;
			} 
			
			private static final int SWIPE_THRESHOLD = 100;

			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				System.out.println("onFling called");
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// A fling counts only when mostly horizontal, longer than 100 pixels and
					// faster than 100 pixels per second; e.g. from x 50 to x 300 with a y change
					// of 20 and velocityX 800 is a right swipe, while the same move at velocityX
					// 60 is ignored.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD
								&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								SwipeTouchListener.this.onSwipeRight();
							} else {
								SwipeTouchListener.this.onSwipeLeft();
							}
							result = true;
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return result;
			}
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toc_display);
		RelativeLayout main = (RelativeLayout) this
				.findViewById(R.id.background);
		System.out.println("on create timer Activity");

		Bundle bundle = this.getIntent().getExtras();
		
		// The image extra must be present, as a null array makes the ByteArrayInputStream
		// constructor throw; bytes that do not decode give a null bitmap and an empty view.
		byte [] in = bundle.getByteArray("image");
		Bitmap bitmapImage = BitmapFactory.decodeStream(new ByteArrayInputStream(in)); 
		
		index = bundle.getInt("index");
		totalPages = bundle.getInt("totalIndex");
		System.out.println("totalNumberOfPictures: " + totalPages);
		
		System.out.println("currentIndex: " + index);

		pageView = (ImageView) findViewById(R.id.imageView1);
		
		pageView.setImageBitmap(bitmapImage);
		
		exitButton = (Button) findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		pageView.setOnTouchListener(new SwipeTouchListener(this) {
			public void onSwipeRight() {
				int next = index+1;

				System.out.println("next: " + next);
				
				System.out.println("totalNumberOfPictures: " + totalPages);
				
				// The last picture is index totalPages - 1: with totalPages 4, index 3 gives next
				// 4 and only the toast; index 2 returns goLeft true with index 2, the current
				// index rather than next.
				if (next >= totalPages) {
                   Toast.makeText(tocPicActivity.this, "الصفحة الاخيرة", Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("onSwipeLeft1");
					Intent i = new Intent();
					i.putExtra("goLeft",true);
					i.putExtra("index", index);
					tocPicActivity.this.setResult(Activity.RESULT_OK, i);

		        	finish();
				}
			}

			public void onSwipeLeft() {
				int prev = index-1;
				System.out.println("prev: " + prev);
				// At index 0 prev is -1 and only the toast appears; otherwise goLeft false is
				// returned, again with the current index.
				if (prev < 0) {
					Toast.makeText(tocPicActivity.this, "الصفحة الاولى", Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("onSwipeRight1");
					Intent i = new Intent();
					i.putExtra("goLeft",false);
					i.putExtra("index", index);
					tocPicActivity.this.setResult(Activity.RESULT_OK, i);

		        	finish();
				}
			}
		});
	}
}
