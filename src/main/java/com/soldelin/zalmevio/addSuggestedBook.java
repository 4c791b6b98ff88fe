/*
 * Shows a form for suggesting a book. On submit it returns the title, author and publisher as
 * Intent extras, flagged with isAddSuggestion and sent with RESULT_OK, and then finishes, so it is
 * meant to be started for a result.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class addSuggestedBook extends Activity
{
	EditText titleField;
	EditText authorField;
	EditText publisherField; 
	
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.create_suggested_book);

		titleField = (EditText) findViewById(R.id.titleET);
		authorField = (EditText) findViewById(R.id.authorET);
		publisherField = (EditText) findViewById(R.id.publisherET);
		
		submitButton = (Button) findViewById(R.id.submit);
		
		submitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent resultData = new Intent();
				
				System.out.println("title.getText() " + titleField.getText());
				
				resultData.putExtra("isAddSuggestion", true);
				
				resultData.putExtra("title", titleField.getText().toString());
				resultData.putExtra("author", authorField.getText().toString());
				resultData.putExtra("publisher", publisherField.getText().toString());
				
				setResult(Activity.RESULT_OK, resultData);
				finish();
			}
		});
		
		// The hints and the button label are set in code after the listener, overriding any text
		// from the layout.
		titleField.setHint("عنوان الكتاب");
		authorField.setHint("اسم الكاتب");
		publisherField.setHint("دار النشر");
		submitButton.setText("إرسال");
	}
}
