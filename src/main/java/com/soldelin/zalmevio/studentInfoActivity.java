/*
 * Runs a sign-up screen. onCreate picks a layout by screen size, styles the input fields and wires
 * the create-account button. The button handler validates the input, converts the country spinner
 * position through getCountryCode and sends the data with StudentCreator on a background thread.
 * The worker posts each failure back to the UI thread through the content view, where the button
 * is re-enabled, the progress dialog hidden and a managed dialog shown by id through
 * onCreateDialog. On a positive server reply the activity returns the credentials to its caller as
 * a result and finishes, and onPause dismisses the shared progress dialog.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;
import com.zalmevio.webservice.StudentCreator;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.UnknownHostException;

public class studentInfoActivity extends Activity implements AdapterView.OnItemSelectedListener{
	/**
	 * Set to this activity in onCreate and used as the Context for the progress dialog and every
	 * AlertDialog.Builder, so onCreateDialog relies on onCreate having run first.
	 */
	private Context context; 
	private Activity activity; 
	/**
	 * Created once in onCreate and reused for every attempt: shown before the worker starts,
	 * hidden by the failure callbacks and dismissed in onPause.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Maps a zero-based country spinner position to the integer code sent to the server as
	 * basicInfo[1]. Position 0 gives 22 and position 63 gives 4; any position without a case,
	 * including -1 when the spinner has no selection, leaves code at 0. The mapping is not
	 * one-to-one: positions 106 and 236 both return 7, 15 and 222 both return 223, and 178 and 195
	 * both return 186. The cases index the entries of R.array.country_array, so they must follow
	 * that array's order.
	 */
	public int getCountryCode(int country){
		int code = 0;
		switch(country){
		case 0 : code = 22; break;
		case 1 : code = 20; break;
		case 2 : code = 23; break;
		case 3 : code = 24; break;
		case 4 : code = 25; break;
		case 5 : code = 26; break;
		case 6 : code = 27; break;
		case 7 : code = 28; break;
		case 8 : code = 29; break;
		case 9 : code = 30; break;
		case 10 : code = 31; break;
		case 11 : code = 32; break;
		case 12 : code = 33; break;
		case 13 : code = 34; break;
		case 14 : code = 35; break;
		case 15 : code = 223; break;
		case 16 : code = 11; break;
		case 17 : code = 36; break;
		case 18 : code = 37; break;
		case 19 : code = 38; break;
		case 20 : code = 39; break;
		case 21 : code = 40; break;
		case 22 : code = 41; break;
		case 23 : code = 42; break;
		case 24 : code = 43; break;
		case 25 : code = 44; break;
		case 26 : code = 45; break;
		case 27 : code = 46; break;
		case 28 : code = 47; break;
		case 29 : code = 48; break;
		case 30 : code = 49; break;
		case 31 : code = 50; break;
		case 32 : code = 51; break;
		case 33 : code = 52; break;
		case 34 : code = 53; break;
		case 35 : code = 54; break;
		case 36 : code = 55; break;
		case 37 : code = 56; break;
		case 38 : code = 250; break;
		case 39 : code = 57; break;
		case 40 : code = 58; break;
		case 41 : code = 59; break;
		case 42 : code = 60; break;
		case 43 : code = 61; break;
		case 44 : code = 62; break;
		case 45 : code = 63; break;
		case 46 : code = 64; break;
		case 47 : code = 65; break;
		case 48 : code = 66; break;
		case 49 : code = 67; break;
		case 50 : code = 68; break;
		case 51 : code = 69; break;
		case 52 : code = 70; break;
		case 53 : code = 71; break;
		case 54 : code = 72; break;
		case 55 : code = 73; break;
		case 56 : code = 74; break;
		case 57 : code = 75; break;
		case 58 : code = 76; break;
		case 59 : code = 77; break;
		case 60 : code = 78; break;
		case 61 : code = 79; break;
		case 62 : code = 80; break;
		case 63 : code = 4; break;
		case 64 : code = 81; break;
		case 65 : code = 82; break;
		case 66 : code = 83; break;
		case 67 : code = 84; break;
		case 68 : code = 85; break;
		case 69 : code = 86; break;
		case 70 : code = 87; break;
		case 71 : code = 88; break;
		case 72 : code = 89; break;
		case 73 : code = 90; break;
		case 74 : code = 91; break;
		case 75 : code = 92; break;
		case 76 : code = 93; break;
		case 77 : code = 94; break;
		case 78 : code = 95; break;
		case 79 : code = 96; break;
		case 80 : code = 97; break;
		case 81 : code = 98; break;
		case 82 : code = 99; break;
		case 83 : code = 100; break;
		case 84 : code = 101; break;
		case 85 : code = 102; break;
		case 86 : code = 103; break;
		case 87 : code = 104; break;
		case 88 : code = 105; break;
		case 89 : code = 106; break;
		case 90 : code = 107; break;
		case 91 : code = 108; break;
		case 92 : code = 109; break;
		case 93 : code = 110; break;
		case 94 : code = 111; break;
		case 95 : code = 112; break;
		case 96 : code = 113; break;
		case 97 : code = 114; break;
		case 98 : code = 115; break;
		case 99 : code = 116; break;
		case 100 : code = 117; break;
		case 101 : code = 8; break;
		case 102 : code = 118; break;
		case 103 : code = 119; break;
		case 104 : code = 120; break;
		case 105 : code = 121; break;
		case 106 : code = 7; break;
		case 107 : code = 122; break;
		case 108 : code = 123; break;
		case 109 : code = 124; break;
		case 110 : code = 125; break;
		case 111 : code = 126; break;
		case 112 : code = 12; break;
		case 113 : code = 127; break;
		case 114 : code = 128; break;
		case 115 : code = 129; break;
		case 116 : code = 5; break;
		case 117 : code = 130; break;
		case 118 : code = 131; break;
		case 119 : code = 18; break;
		case 120 : code = 132; break;
		case 121 : code = 133; break;
		case 122 : code = 134; break;
		case 123 : code = 135; break;
		case 124 : code = 136; break;
		case 125 : code = 137; break;
		case 126 : code = 138; break;
		case 127 : code = 139; break;
		case 128 : code = 140; break;
		case 129 : code = 141; break;
		case 130 : code = 142; break;
		case 131 : code = 143; break;
		case 132 : code = 144; break;
		case 133 : code = 145; break;
		case 134 : code = 146; break;
		case 135 : code = 147; break;
		case 136 : code = 148; break;
		case 137 : code = 149; break;
		case 138 : code = 150; break;
		case 139 : code = 151; break;
		case 140 : code = 152; break;
		case 141 : code = 249; break;
		case 142 : code = 153; break;
		case 143 : code = 21; break;
		case 144 : code = 154; break;
		case 145 : code = 155; break;
		case 146 : code = 156; break;
		case 147 : code = 157; break;
		case 148 : code = 158; break;
		case 149 : code = 159; break;
		case 150 : code = 160; break;
		case 151 : code = 161; break;
		case 152 : code = 162; break;
		case 153 : code = 163; break;
		case 154 : code = 164; break;
		case 155 : code = 165; break;
		case 156 : code = 166; break;
		case 157 : code = 167; break;
		case 158 : code = 168; break;
		case 159 : code = 13; break;
		case 160 : code = 169; break;
		case 161 : code = 170; break;
		case 162 : code = 171; break;
		case 163 : code = 172; break;
		case 164 : code = 173; break;
		case 165 : code = 174; break;
		case 166 : code = 175; break;
		case 167 : code = 176; break;
		case 168 : code = 177; break;
		case 169 : code = 178; break;
		case 170 : code = 179; break;
		case 171 : code = 10; break;
		case 172 : code = 180; break;
		case 173 : code = 181; break;
		case 174 : code = 182; break;
		case 175 : code = 183; break;
		case 176 : code = 184; break;
		case 177 : code = 185; break;
		case 178 : code = 186; break;
		case 179 : code = 187; break;
		case 180 : code = 188; break;
		case 181 : code = 189; break;
		case 182 : code = 2; break;
		case 183 : code = 190; break;
		case 184 : code = 233; break;
		case 185 : code = 191; break;
		case 186 : code = 192; break;
		case 187 : code = 193; break;
		case 188 : code = 194; break;
		case 189 : code = 195; break;
		case 190 : code = 196; break;
		case 191 : code = 197; break;
		case 192 : code = 198; break;
		case 193 : code = 199; break;
		case 194 : code = 200; break;
		case 195 : code = 186; break;
		case 196 : code = 201; break;
		case 197 : code = 202; break;
		case 198 : code = 17; break;
		case 199 : code = 203; break;
		case 200 : code = 204; break;
		case 201 : code = 205; break;
		case 202 : code = 206; break;
		case 203 : code = 6; break;
		case 204 : code = 207; break;
		case 205 : code = 208; break;
		case 206 : code = 209; break;
		case 207 : code = 210; break;
		case 208 : code = 211; break;
		case 209 : code = 212; break;
		case 210 : code = 213; break;
		case 211 : code = 214; break;
		case 212 : code = 19; break;
		case 213 : code = 215; break;
		case 214 : code = 216; break;
		case 215 : code = 217; break;
		case 216 : code = 218; break;
		case 217 : code = 219; break;
		case 218 : code = 220; break;
		case 219 : code = 3; break;
		case 220 : code = 221; break;
		case 221 : code = 222; break;
		case 222 : code = 223; break;
		case 223 : code = 224; break;
		case 224 : code = 225; break;
		case 225 : code = 226; break;
		case 226 : code = 227; break;
		case 227 : code = 228; break;
		case 228 : code = 229; break;
		case 229 : code = 230; break;
		case 230 : code = 231; break;
		case 231 : code = 232; break;
		case 232 : code = 9; break;
		case 233 : code = 234; break;
		case 234 : code = 235; break;
		case 235 : code = 236; break;
		case 236 : code = 7; break;
		}
		return code;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since requesting a window feature after content has
        // been set throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        System.out.println("studentInfoActivity onCreate");
        
        Configuration config = getResources().getConfiguration();
        int screenLayout = 1; //default = small
        
        try {
      	// Reads Configuration.screenLayout through reflection and masks off everything but the
      	// size bits; if the lookup throws, screenLayout keeps 1 and the normal layout is used.
      	java.lang.reflect.Field f = config.getClass().getDeclaredField("screenLayout");
      	screenLayout = f.getInt(config) & Configuration.SCREENLAYOUT_SIZE_MASK;
      	
        	
        } catch (Exception ex) {
      	System.out.println("error screenLayout");
        }

        // Only large and xlarge screens get R.layout.student_info; small, normal, undefined (0)
        // and the fallback value all get the normal variant. Both layouts need every view id
        // looked up below, or the calls on the found views would throw.
        if (((screenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE)) && ((screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)))
        	this.setContentView(R.layout.student_info_normal);
        else
        	this.setContentView(R.layout.student_info);
        
        context = this; 
    	activity = this;
        // Kept final so the worker thread can call post on it; the posted Runnables run on the UI
        // thread, which is where the button and dialogs may be touched.
        final View contentView = findViewById(R.id.student_info);
        System.out.println("studentInfoActivity contentView");

        progressDialog = new ProgressDialog(context);
  	  progressDialog.setCancelable(false);
  	  progressDialog.setMessage(ArabicLetters.reshape(getString(R.string.signin_in_progress)));
  	  
  	  // Each text field gets its hint passed through ArabicLetters.reshape, black text and a grey
  	  // hint; the same steps repeat for name, display name, password and confirmation.
  	  final EditText mailET = (EditText) findViewById(R.id.mailET);
   mailET.setHint(ArabicLetters.reshape(getString(R.string.email_placeholder)));
       mailET.setTextColor(Color.parseColor("#000000"));
       mailET.setHintTextColor(Color.parseColor("#ff888888"));
       final EditText nameET	 = (EditText) findViewById(R.id.nameET);
       nameET.setHint(ArabicLetters.reshape(getString(R.string.fname_placeholder)));
       nameET.setTextColor(Color.parseColor("#000000"));
       nameET.setHintTextColor(Color.parseColor("#ff888888"));
       final Spinner countryET = (Spinner) findViewById(R.id.countryET);

       // The spinner's entries come from R.array.country_array, so the selected position indexes
       // that array and is what getCountryCode translates.
       ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                   this, R.array.country_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryET.setAdapter(adapter);
        // The listener callbacks only log; the position is read directly from the spinner when the
        // button is clicked.
        countryET.setOnItemSelectedListener(this);
        // Tints the spinner background white with SRC_ATOP, which keeps the drawable's shape and
        // recolours only its visible pixels.
        countryET.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        
       final EditText dispET = (EditText) findViewById(R.id.dispET);
       dispET.setHint(ArabicLetters.reshape(getString(R.string.display_placeholder)));
       dispET.setTextColor(Color.parseColor("#000000"));
       dispET.setHintTextColor(Color.parseColor("#ff888888"));
       final EditText passwordET = (EditText) findViewById(R.id.passwordET);
       passwordET.setHint(ArabicLetters.reshape(getString(R.string.password_placeholder)));
       passwordET.setTextColor(Color.parseColor("#000000"));
       passwordET.setHintTextColor(Color.parseColor("#ff888888"));
       final EditText confPasswordET = (EditText) findViewById(R.id.confirmPasswordET);
       confPasswordET.setHint(ArabicLetters.reshape(getString(R.string.conf_password_placeholder)));
       confPasswordET.setTextColor(Color.parseColor("#000000"));
       confPasswordET.setHintTextColor(Color.parseColor("#ff888888"));
       
       final Button button = (Button) findViewById(R.id.createAcctButton);
       button.setText(ArabicLetters.reshape(getString(R.string.create_account)));
       button.setOnClickListener(new View.OnClickListener() { 
    		
           public void onClick(View v) { 
           	// Kept final so the worker's posted Runnables can re-enable this same button after a
           	// failure.
           	final Button clickedButton = (Button)v;
           	System.out.println("createAcct clicked");
           	String mail = mailET.getText().toString();
           	String displayName = dispET.getText().toString(); 
           	String password = passwordET.getText().toString();
           	// Only slots 0 and 1 are filled, and they go to StudentCreator as the name and the
           	// country code. Slot 1 is built by concatenating an int onto an empty string, so it
           	// always holds digits, e.g. "22" for position 0.
           	String basicInfo[] = new String[4];
           	basicInfo[0] = nameET.getText().toString();
         			
           	basicInfo[1] = ""+getCountryCode(countryET.getSelectedItemPosition());
           	String confirmPassword = confPasswordET.getText().toString();
           					
           	// Any empty name, display name, password or confirmation shows DIALOG_MISSING_FIELDS
           	// before the passwords are compared. equalsIgnoreCase against "" matches only
           	// zero-length text, so a field holding only spaces passes this check.
           	if (basicInfo[0].equalsIgnoreCase("") || basicInfo[1].equalsIgnoreCase("") || 
           			  displayName.equalsIgnoreCase("") || password.equalsIgnoreCase("") || 
           			 confirmPassword.equalsIgnoreCase("")){
           			  	
           			  	showDialog(DIALOG_MISSING_FIELDS);
           	}else if (!password.equals(confirmPassword)){
           			  	showDialog(DIALOG_INVALID_CREDENTIALS);
           	}else{
       		
           		// check internet connectivity
           		iKitabApp ikitabapp = ((iKitabApp) studentInfoActivity.this.getApplication());
           		
           		// Without a network the request is never built and the button stays enabled.
           		if (!ikitabapp.isNetworkAvailable()){
       				showDialog(DIALOG_CONNECTION_FAILED);
       			}else{
       				((Button)v).setEnabled(false);
       				progressDialog.show();
       				// loadUser is called before getLastLocation is read; the value read is sent to
       				// the server and, on success, handed back to the caller under deviceId.
       				ikitabapp.loadUser ();
					String lastLocation = ikitabapp.getLastLocation();
       				final StudentCreator  creator =  new StudentCreator(basicInfo[0], basicInfo[1], displayName, password, mail, lastLocation);
					// createStudent is a blocking network call, so it runs off the UI thread;
					// every view change this worker makes goes through contentView.post.
					new Thread(new Runnable() {
						public void run() {
						try {
							creator.createStudent();
							String response = creator.getResponse();
							Log.v("appdebug", response);
							// The reply is parsed as an integer: any value above 0 counts as
							// success, while "0" and negative numbers both end in DIALOG_WS_ERROR.
							// On success the progress dialog is not hidden here; onPause dismisses
							// it once finish takes effect.
							if (Integer.parseInt(response) > 0){
								Intent i = new Intent();
								i.putExtra("mail",mail);
								i.putExtra("password",password);
								i.putExtra("signIn",true);
								i.putExtra("deviceId",lastLocation);
								// -1 is Activity.RESULT_OK. The caller gets the mail, password and
								// device id under "mail", "password" and "deviceId", and "signIn"
								// set to true.
								setResult(-1, i);
								finish();
																
							} else if (response.equalsIgnoreCase("0")){
								System.out.println("DIALOG_failed1");
		    					contentView.post(new Runnable() {
									public void run() {
										// Runs on the UI thread: restores the button for another
										// try, hides rather than dismisses the shared progress
										// dialog so it can be shown again, then shows the error
										// dialog.
										clickedButton.setEnabled(true);             			
										progressDialog.hide();
										showDialog(DIALOG_WS_ERROR);
									}
								});
							} else {
								System.out.println("DIALOG_failed2");
		    					contentView.post(new Runnable() {
									public void run() {
										clickedButton.setEnabled(true);             			
										progressDialog.hide();
										showDialog(DIALOG_WS_ERROR);
									}
								});
							}
							
						} catch (UnknownHostException uhe) {
							System.out.println("CUnknownHostException");
					    	contentView.post(new Runnable() {
								public void run() {
									clickedButton.setEnabled(true);             			
									progressDialog.hide();
									showDialog(DIALOG_CONNECTION_FAILED);
								}
							});
						    uhe.printStackTrace();
						} catch (SoapFault f) {
							System.out.println("soap fault");
					    	contentView.post(new Runnable() {
								public void run() {
									clickedButton.setEnabled(true);             			
									progressDialog.hide();
									showDialog(DIALOG_WS_ERROR);
								}
							});
							f.printStackTrace();
						} catch (XmlPullParserException e) {
						System.out.println("Parser error");
				    	contentView.post(new Runnable() {
							public void run() {
								clickedButton.setEnabled(true);             			
								progressDialog.hide();
								showDialog(DIALOG_WS_ERROR);
							}
						});
						    e.printStackTrace();
						} catch (IOException ioe) {
								System.out.println("IOException");
						    	contentView.post(new Runnable() {
									public void run() {
										clickedButton.setEnabled(true);             			
										progressDialog.hide();
										showDialog(DIALOG_CONNECTION_FAILED);
									}
								});
							ioe.printStackTrace();
						}
						}
					}).start();
		
       			}
           	}
         			
         }
    });
    }
    
    	/**
    	 * Ids passed to showDialog and matched in onCreateDialog; they must stay distinct, because
    	 * two case labels with the same constant value would not compile.
    	 */
    	final int DIALOG_MISSING_FIELDS=1;
		final int DIALOG_INVALID_CREDENTIALS=2;
		
		final int DIALOG_LOGIN_LIM_REACHED=3;
		final int DIALOG_CONNECTION_FAILED=4;
		
		final int DIALOG_WS_ERROR=5;
		final int DIALOG_EXPIRED_ACCOUNT=7;
		final int DIALOG_ACCOUNT_CREATION_FAILED=6;
	
		/**
		 * Called by the managed-dialog mechanism the first time showDialog is used with an id; the
		 * built dialog is then kept and reshown for later calls with that id. Each case builds a
		 * right-aligned TextView body, a title and one OK button whose empty listener just lets
		 * the tap dismiss the dialog. An unknown id falls to default and returns a dialog with no
		 * title, body or button.
		 */
		protected Dialog onCreateDialog(int id) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			switch(id) {
			    case DIALOG_MISSING_FIELDS:
			    	System.out.println("inside DIALOG_MISSING_FIELDS");
			    	TextView tv1 = new TextView(this);
			    	tv1.setText(ArabicLetters.reshape(getString(R.string.enter_fields)));
			    	tv1.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.missing_fields)));
					builder.setView(tv1);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});
					
			    break;
			    
			    case DIALOG_INVALID_CREDENTIALS:
			    	System.out.println("inside DIALOG_INVALID_CREDENTIALS");
			    	TextView tv2 = new TextView(this);
			    	tv2.setText(ArabicLetters.reshape(getString(R.string.verify_credentials)));
			    	tv2.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.login_fail)));
					builder.setView(tv2);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});
			    break;
			    
			    case DIALOG_LOGIN_LIM_REACHED:
			    	System.out.println("inside DIALOG_LOGIN_LIM_REACHED");
			    	TextView tv3 = new TextView(this);
			    	tv3.setText(ArabicLetters.reshape(getString(R.string.login_limit)));
			    	tv3.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.login_fail)));
					builder.setView(tv3);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});
			    break;
			    
			    case DIALOG_CONNECTION_FAILED:
			    	System.out.println("inside DIALOG_CONNECTION_FAILED");
			    	TextView tv4 = new TextView(this);
			    	tv4.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
			    	tv4.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
					builder.setView(tv4);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});
			    break;
			    
			    case DIALOG_WS_ERROR:
			    	System.out.println("inside DIALOG_WS_ERROR");
			    	TextView tv5 = new TextView(this);
			    	tv5.setText(ArabicLetters.reshape(getString(R.string.signin_error_occured)));
			    	tv5.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.try_later)));
					builder.setView(tv5);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});
			    break;
			    
			    case DIALOG_ACCOUNT_CREATION_FAILED:
			    	System.out.println("inside DIALOG_EXPIRED");
			    	TextView tv6 = new TextView(this);
			    	tv6.setText(ArabicLetters.reshape(getString(R.string.account_exists)));
			    	tv6.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.account_exists_title)));
					builder.setView(tv6);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});    
			    break;
			    
			    case DIALOG_EXPIRED_ACCOUNT:
			    	System.out.println("inside DIALOG_EXPIRED");
			    	TextView tv7 = new TextView(this);
			    	tv7.setText(ArabicLetters.reshape(getString(R.string.expired_account)));
			    	tv7.setGravity(Gravity.RIGHT);
			    	builder.setTitle(ArabicLetters.reshape(getString(R.string.expired_account_title)));
					builder.setView(tv7);
					builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           	}});    
			    break;
			    
			    default:
			        break; 
			}
			return builder.create();
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Concatenation runs left to right as strings, so position 3 with id 3 prints "33"
			// rather than 6; nothing is stored, since the click handler reads the spinner itself.
			System.out.print("selected item arg2 "+position+id);
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Dismissing here keeps the dialog from outliving the window when the activity pauses
			// or finishes during a request; after a successful sign-up this is the only place it
			// is closed.
			progressDialog.dismiss();
		}
}
