/*
 * Shows one help image, the Arabic or the English drawable, chosen by the application's Arabic UI
 * setting.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class helpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		System.out.println("helpActivity");
        super.onCreate(savedInstanceState);
		 // Requested after super.onCreate but before setContentView, the last point at which
		 // window features can still be set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.helpview);
        ImageView image = (ImageView) findViewById(R.id.image);
        boolean isArabic = ((iKitabApp)getApplication()).isArabicUi();
        if(isArabic)
        	 image.setBackgroundResource(R.drawable.android_arabic);
        else
        	image.setBackgroundResource(R.drawable.android_english);
    }
}
