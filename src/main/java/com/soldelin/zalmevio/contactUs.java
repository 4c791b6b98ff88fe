/*
 * Collects a message subject and body and hands them back to the calling screen as its result,
 * flagged with isContactUs; nothing is sent from here. The hints and the button label are set in
 * Arabic in code after the layout is inflated.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class contactUs extends Activity {
	EditText subjectField;
	EditText contentField;
	Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_mail);
        subjectField = (EditText)findViewById(R.id.subjectET);
        contentField = (EditText)findViewById(R.id.contentET);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(
    			new View.OnClickListener() 
    			{
					@Override
					public void onClick(View arg0)
					{
						Intent result=new Intent();
						System.out.println("subject.getText() " + subjectField.getText());
						result.putExtra("isContactUs", true);
						result.putExtra("subject", subjectField.getText().toString());
						result.putExtra("content", contentField.getText().toString());
						// The result is delivered only through the submit button; pressing back
						// finishes without any data set here.
						setResult(Activity.RESULT_OK,result);
						finish();
					}	
    			}
        );	
        subjectField.setHint("موضوع الرسالة");
        contentField.setHint("مضمون الرسالة");
        submitButton.setText("إرسال");
    }
    
}
