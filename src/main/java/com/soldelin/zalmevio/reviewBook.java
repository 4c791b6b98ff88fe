/*
 * Collects a book review, made of a user name, a 1 to 5 star rating, a title and a body, and hands
 * it back to the activity that started this one. Each of the five star buttons repaints all five
 * stars, filling them up to its own position and emptying the rest, and stores that position as
 * the rating. The submit button packs the rating and the text fields into intent extras, sets
 * RESULT_OK and finishes. The hints and the button label are set in code and depend on the
 * application's UI language.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Activity for writing a book review.
 * The entered user name, rating, title and content are returned to the caller as the activity result.
 */
public class reviewBook extends Activity {

    // selected number of stars
    int rating;

    // input fields and buttons
    EditText usernameField;
    EditText reviewTitleField;
    EditText reviewContentField;
    Button submitButton;
    /**
     * The five star buttons are always repainted together, so the row of stars matches the stored
     * rating after every tap.
     */
    ImageButton starButton1;
    ImageButton starButton2;
    ImageButton starButton3;
    ImageButton starButton4;
    ImageButton starButton5;


    /*
    *  onCreate of the activity
    * Sets up the review layout, the star rating buttons and the submit button.
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.create_review_layout);


        // look up the views:
        usernameField = (EditText) findViewById(R.id.usernameET);
        reviewTitleField = (EditText) findViewById(R.id.reviewTitleET);
        reviewContentField = (EditText) findViewById(R.id.reviewContentET);
        submitButton = (Button) findViewById(R.id.submit);
        starButton1 = (ImageButton) findViewById(R.id.star1);
        starButton2 = (ImageButton) findViewById(R.id.star2);
        starButton3 = (ImageButton) findViewById(R.id.star3);
        starButton4 = (ImageButton) findViewById(R.id.star4);
        starButton5 = (ImageButton) findViewById(R.id.star5);

        // Each star handler sets the full or empty image for all five stars. For example, tapping
        // star 3 fills stars 1 to 3, empties stars 4 and 5 and sets rating to 3.
        starButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starButton1.setBackgroundResource(R.drawable.full_star);
                starButton2.setBackgroundResource(R.drawable.empty_star);
                starButton3.setBackgroundResource(R.drawable.empty_star);
                starButton4.setBackgroundResource(R.drawable.empty_star);
                starButton5.setBackgroundResource(R.drawable.empty_star);
                rating=1;
            }
        });
        starButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starButton1.setBackgroundResource(R.drawable.full_star);
                starButton2.setBackgroundResource(R.drawable.full_star);
                starButton3.setBackgroundResource(R.drawable.empty_star);
                starButton4.setBackgroundResource(R.drawable.empty_star);
                starButton5.setBackgroundResource(R.drawable.empty_star);
                rating=2;
            }
        });
        starButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starButton1.setBackgroundResource(R.drawable.full_star);
                starButton2.setBackgroundResource(R.drawable.full_star);
                starButton3.setBackgroundResource(R.drawable.full_star);
                starButton4.setBackgroundResource(R.drawable.empty_star);
                starButton5.setBackgroundResource(R.drawable.empty_star);
                rating=3;
            }
        });
        starButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starButton1.setBackgroundResource(R.drawable.full_star);
                starButton2.setBackgroundResource(R.drawable.full_star);
                starButton3.setBackgroundResource(R.drawable.full_star);
                starButton4.setBackgroundResource(R.drawable.full_star);
                starButton5.setBackgroundResource(R.drawable.empty_star);
                rating=4;
            }
        });
        starButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starButton1.setBackgroundResource(R.drawable.full_star);
                starButton2.setBackgroundResource(R.drawable.full_star);
                starButton3.setBackgroundResource(R.drawable.full_star);
                starButton4.setBackgroundResource(R.drawable.full_star);
                starButton5.setBackgroundResource(R.drawable.full_star);
                rating=5;
            }
        });
        // Builds the result intent from whatever is in the fields at the moment of the tap; empty
        // fields are sent as empty strings.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                System.out.println("userName.getText() " + usernameField.getText());
                // Marks the result as a newly created review, so the receiving activity can tell
                // this result apart from others.
                intent.putExtra("isCreateReview", true);
                String userName = usernameField.getText().toString();
                // If no star was tapped, the rating is still the int default of 0.
                intent.putExtra("rating", rating);
                intent.putExtra("userName", userName);
                intent.putExtra("reviewTitle", reviewTitleField.getText().toString());
                intent.putExtra("quoteContent", reviewContentField.getText().toString());
                // The result has to be set before finish(), so that the caller receives it
                // together with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // hints and labels in the UI language:
        if(((iKitabApp) getApplication()).isArabicUi()){
            // This branch sets Arabic text when the application reports an Arabic UI; the choice
            // is made only once, when the activity is created.
            usernameField.setHint("اسم المستخدم");
            reviewTitleField.setHint("عنوان التعليق");
            reviewContentField.setHint("محتوى التعليق");
            submitButton.setText("إرسال");
        } else {
            // English hints and button label, used for any other UI language.
            usernameField.setHint("Username");
            reviewTitleField.setHint("Review Title");
            reviewContentField.setHint("Review Content");
            submitButton.setText("Send");
        }


    }
}
