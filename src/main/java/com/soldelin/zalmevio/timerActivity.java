/*
 * Shows a reading timer screen. onCreate fills three text views with the pages-read, elapsed and
 * remaining strings from the starting Intent and adds an image toggle button whose state starts
 * from the currentStatus extra. The button's id carries the on/off state; a click flips it between
 * 1 and 0, swaps the image and starts or stops the frame animation behind imageView1. Pressing
 * back returns that id to the caller as currentStatus, with istimer set, and finishes.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class timerActivity extends Activity {
	private ImageButton toggleButton;
	private ImageView animationView;
	private AnimationDrawable animation;
	private int status;
	private TextView pagesReadView,elapsedView,remainView;
	private LoadListener listener = null;
	
	@Override
	public void onBackPressed ()
	{
		System.out.println("on back pressed called from timer activity");
		
		Intent i = new Intent();
		i.putExtra("istimer",true);
		// Example: started with currentStatus 1 and clicked once, the id is 0 and 0 is returned;
		// an untouched start value other than 1 is returned as it came.
		i.putExtra("currentStatus", toggleButton.getId());

    	this.setResult(Activity.RESULT_OK, i);
    	this.finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_phone);
        
        RelativeLayout main = (RelativeLayout) this.findViewById(R.id.background);
        System.out.println("on create timer Activity");
        
        animationView = (ImageView) this.findViewById(R.id.imageView1);
		animationView.setBackgroundResource(R.drawable.timer_anim);

		animation = (AnimationDrawable) animationView.getBackground();
		RelativeLayout.LayoutParams relLayoutParam= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		 // The starting Intent must carry extras, since getExtras is used without a null check.
		 Bundle bundle = this.getIntent().getExtras();
		 int stat = bundle.getInt("currentStatus");
		 String pagesRead = bundle.getString("pagesRead");
		 String elapsed = bundle.getString("TimeElapse");
		 String remain = bundle.getString("duringTime");
	
		 toggleButton = new ImageButton(this);
			
		 // Only 1 counts as on; any other value shows the off image and stops the animation.
		 if(stat==1)
		 {
			toggleButton.setImageResource(R.drawable.on_toggle);
			animation = (AnimationDrawable) animationView.getBackground();
			animation.start();
			status = 0;
		 }
		 else
		 {
			toggleButton.setImageResource(R.drawable.off_toggle);
			animation = (AnimationDrawable) animationView.getBackground();
			animation.stop();
			status = 1;
		 }
		
		// A zero colour makes the button background transparent; the click handler sets it again
		// after each image change.
		toggleButton.setBackgroundColor(0x0);
		// the button's id holds its toggle state
		toggleButton.setId(stat);
		
		toggleButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				 System.out.println("setOnClickListener////// button clicked");
				// Any id other than 1, including an unusual starting value, is treated as off, so
				// the first click turns the timer on.
				if(toggleButton.getId()==1)
				{
					toggleButton.setId(0);
					toggleButton.setImageResource(R.drawable.off_toggle);
					toggleButton.setBackgroundColor(0x0);
					System.out.println("unclicked");
					
					// A listener is told only when one has been set: onHide goes with stopping the
					// animation, onShow with starting it.
					if(listener!=null)
						listener.onHide();
					
					animation = (AnimationDrawable) animationView.getBackground();
					animation.stop();

				}
				else
				{
					toggleButton.setId(1);
					toggleButton.setImageResource(R.drawable.on_toggle);
					toggleButton.setBackgroundColor(0x0);
					System.out.println("clicked");
					animation = (AnimationDrawable) animationView.getBackground();
					animation.start();
					
					if(listener!=null)
						listener.onShow();

				}
			}
			
		});
		 pagesReadView = (TextView) this.findViewById(R.id.pages_read);
		 elapsedView = (TextView) this.findViewById(R.id.during);
		 remainView = (TextView) this.findViewById(R.id.remain);
		
		 pagesReadView.setText(pagesRead);
		 elapsedView.setText(elapsed);
		 remainView.setText(remain);
				
		// The button is added beside the inflated layout with wrap-content size and a
		// horizontal-centre rule.
		this.addContentView(toggleButton, relLayoutParam);

    }
}
