/*
 * Shows a dictionary result passed in through the intent extras, or, when the isEmpty extra is
 * true, a text field with a search button so the user can enter another word. The whole layout is
 * built in code inside a RelativeLayout. Pressing the search button returns RESULT_OK to the
 * caller, with the typed word and an isdict flag, and closes the activity. The field starts with a
 * preset Arabic message that is cleared on the first touch.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DictActivity extends Activity {

	public ImageButton searchButton;
	EditText inputField;
	RelativeLayout container;
	String result = "";
	private WebView webView;
	private boolean arabic;
	private boolean empty;

	/**
	 * True while the field still holds the preset message, so only the first touch clears it.
	 */
	boolean placeholderShown = false;

	@Override
	public void onBackPressed() {
		System.out.println("onBackPressed");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry extras, since getExtras() is read without a null
		// check.
		arabic = extras.getBoolean("isArabic");
		empty = extras.getBoolean("isEmpty");
		result = extras.getString("result");

		searchButton = new ImageButton(this);
		inputField = new EditText(this);
		container = new RelativeLayout(this);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p1.weight = 0.08f;
		p1.setMargins(0, 0, 100, 0);
		searchButton.setLayoutParams(p1);

		searchButton.setImageResource(R.drawable.ic_search);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				System.out.println("setOnClickListener////// button clicked");
				String word = inputField.getText().toString();
				Intent result=new Intent();
				result.putExtra("isdict", true);
				result.putExtra("word", word);
				
				setResult(RESULT_OK,result);
				// onBackPressed is overridden to call finish, so this closes the activity with the
				// result just set.
				onBackPressed();
			}

		});

		System.out.println("searchButton: " + searchButton);

		inputField.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");
		placeholderShown = true;

		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (placeholderShown) {
					inputField.setText("");
					placeholderShown = false;
				}

				// Returning false lets the EditText still handle the touch itself, for example to
				// place the cursor.
				return false;
			}
		});

		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p2.weight = 0.94f;
		p2.setMargins(0, 0, 10, 0);
		p2.gravity = Gravity.CENTER_HORIZONTAL;

		inputField.setLayoutParams(p2);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);

		// Only one of the two views is shown: the input field with its button when there is no
		// result, or the web view otherwise.
		if (empty) {
			container.addView(inputField, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(searchButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// The result string is inserted as HTML into a right-to-left page, with no base URL.
			webView.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + result + "</body></html>", "text/html",
					"utf-8", null);
			container.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		setContentView(container);
	}
}
