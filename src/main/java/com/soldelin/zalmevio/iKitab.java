/*
 * Startup sign-in screen: when iKitabApp.loadUser returns a stored account it opens iKitabLibrary
 * straight away; otherwise it shows email and password fields with sign-in, password-recovery and
 * create-account buttons. Each network call (StudentLogin or PasswordReminder) runs on a new
 * background thread. Every outcome is handed back to the UI thread through startupLayout.post,
 * which hides the progress dialog, re-enables the button where needed and calls showDialog with
 * one of the DIALOG_ ids. onCreateDialog turns those ids into alert dialogs in Arabic or English
 * according to the application's isArabicUi flag. After registration in studentInfoActivity,
 * onActivityResult repeats the same login with credentials taken from the result intent, and every
 * successful login saves the account, creates a per-user folder and replaces this screen with the
 * library.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.arabic.text.ArabicLetters;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmevio.webservice.PasswordReminder;
import com.zalmevio.webservice.StudentLogin;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;

/**
 * Sign-in activity. Its only Play services callback is onConnectionFailed, which shows a short
 * toast; everything else happens in onCreate, the click listeners it installs, onCreateDialog and
 * onActivityResult.
 */
public class iKitab extends Activity implements  GoogleApiClient.OnConnectionFailedListener{
    /**
     * Ids passed to showDialog and switched on in onCreateDialog. They must stay distinct. The
     * Activity caches a managed dialog per id, so the dialog built on first use, including its
     * language, is reused for later calls with the same id.
     */
    private static final int DIALOG_MISSING_FIELDS = 1;
    private static final int DIALOG_INVALID_CREDENTIALS = 2;
    private static final int DIALOG_LOGIN_LIM_REACHED = 3;
    private static final int DIALOG_CONNECTION_FAILED = 4;
    private static final int DIALOG_WS_ERROR = 5;
    private static final int DIALOG_USED_MAIL = 6;
    private static final int DIALOG_INVALID_VERSION = 7;
    private static final int DIALOG_INVALID_MAIL = 8;
    private static final int DIALOG_SENT_MAIL = 9;
    private static final int DIALOG_MISSING_MAIL_ONLY = 10;
    private static final int DIALOG_INACTIVE_USER = 12;
    private static final int DIALOG_EXPIRED_ACCOUNT = 13;
    private static final int DIALOG_DEACTIVATED_ACCOUNT = 14;
    private static final int DIALOG_CONFIRMED_MAIL = 15;
    /**
     * Request code used when launching studentInfoActivity. The library activity is launched with
     * the same value 0. onActivityResult does not look at the request code; it acts on RESULT_OK
     * combined with the signIn extra instead.
     */
    private static final int REGISTRATION = 0;

    /**
     * Set to this in onCreate and used as the Context for the progress dialog and the alert
     * builders.
     */
    private Context context;
	/**
	 * Also set to this. It is needed inside anonymous Runnables, where a bare this would refer to
	 * the Runnable rather than the Activity, for finish() and for building the library Intent.
	 */
	private Activity activity;
    /**
     * Created once in onCreate and shared by every login attempt. show() is called before the form
     * login thread starts, hide() is called from posted result handlers, and dismiss() is called
     * in onPause.
     */
    private ProgressDialog progressDialog;
    /**
     * Google sign-in client built in onCreate around Auth.GOOGLE_SIGN_IN_API with options that
     * request an ID token and the account email.
     */
    GoogleApiClient apiClient;
    /**
     * Holds the value of FirebaseInstanceId.a().d(). It is fetched again just before each login,
     * both from the form and after registration, and passed as the last StudentLogin constructor
     * argument.
     */
    private String refreshedToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // This must run before setContentView, because Android rejects window feature requests
	    // once content has been added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Configuration cfg  = getResources().getConfiguration();

        // Defaults to the small size class, so if the reflective read below fails the normal
        // rather than the large layout is inflated.
        int screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
        // screenLayout is read by reflection from the Configuration object. Any exception is
        // caught and only logged, leaving the small default in place.
        try { Field f = cfg.getClass().getDeclaredField("screenLayout");
                  screenLayout = f.getInt(cfg);
                  System.out.println("iKitab screenLayout " + screenLayout);
        }catch (Exception e) { System.out.println("screenLayout not known"); }

        // Only the size bits are kept. For example, a screenLayout of 0x13 masked with 0x0f gives
        // 3, which is SCREENLAYOUT_SIZE_LARGE, so startup_page is used. A value of 0x12 gives 2,
        // the normal size, and selects startup_page_normal.
        int screenType = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        System.out.println("iKitab screenType " + screenType );
        if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE || screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setContentView(R.layout.startup_page);
        } else {
            setContentView(R.layout.startup_page_normal);
        }
        // On versions after Gingerbread, a thread policy that permits everything replaces the
        // current one, so StrictMode reports no disk or network work on the main thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		context = this;
		activity = this;

        // The device id is computed once here and cached with setLastLocation. The sign-in handler
        // reads it back through getLastLocation rather than capturing this local.
        String device_id = new DeviceIdProvider(getBaseContext()).getDeviceId().toString();

        // Options for Google sign-in, asking for an ID token for the given client id and for the
        // account email; they are attached to apiClient below.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("000000000000-placeholderclientid.apps.googleusercontent.com")
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        //cache device_id and position for later use
        ((iKitabApp) getApplication()).setLastLocation(device_id);
        ((iKitabApp) getApplication()).setLastPosition("yRh9n3HbWu5Oi");
        ((iKitabApp) getApplication()).setArabicUi(true);
		// Root view of the inflated layout. Worker threads post their UI work to it, so dialogs,
		// button state and activity transitions always run on the main thread.
		final View startupLayout = this.findViewById(R.id.startup_rel);
		// The dialog is non-cancelable, so Back cannot dismiss it while a login is running. The
		// Arabic message is set first and replaced with the English one only when isArabicUi() is
		// false.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(ArabicLetters.reshape(getString(R.string.signin_in_progress))); 
        if(!((iKitabApp) getApplication()).isArabicUi()) progressDialog.setMessage(ArabicLetters.reshape(getString(R.string.signin_in_progress_eng))); 
		// loadUser yields the persisted account or null. Only a non-null result skips the form;
		// null falls through to building the sign-in screen.
		Account mAccount = ((iKitabApp) getApplication()).loadUser();
		// Stored account details, assumed already logged in
		if(mAccount != null) {
			// finish() is called before starting the library, but the rest of onCreate still runs.
			// The library is launched, and pressing Back from it does not return to this screen.
			finish();
			// Per-user content folder under the internal files directory, named by the account's
			// getUserId(). mkdirs creates any missing parents and is skipped when the folder
			// already exists.
			String mContentPath = getFilesDir().getAbsolutePath()  + "/" + mAccount.getUserId();
            File contentPathFile = new File(mContentPath);
            if(!contentPathFile.exists()) contentPathFile.mkdirs();
            ((iKitabApp) getApplication()).setCurrentUser(mAccount);
            
            // Starts the library with request code 0. This activity is already finishing, so no
            // sign-in form is built on this path.
            Intent intent = new Intent(this, iKitabLibrary.class);
			startActivityForResult(intent, 0);
		} else { 
			((TextView) findViewById(R.id.signinPromptTV)).setText(ArabicLetters.reshape(getString(R.string.signin_prompt)));
            // The field is final so the click listeners below can capture it and read its current
            // text at click time rather than at setup.
            final EditText emailField = (EditText) findViewById(R.id.emailET);
            emailField.setHint(ArabicLetters.reshape(getString(R.string.email_placeholder)));
            final EditText passwordField = (EditText) findViewById(R.id.passwordET);
            passwordField.setHint(ArabicLetters.reshape(getString(R.string.password_placeholder)));

    		// Password recovery needs only the email field. The request is sent to the
    		// PasswordReminder service, and its outcome appears as a dialog.
    		Button recoverPassBut = (Button) findViewById(R.id.recoverPassBut);
    		recoverPassBut.setText(ArabicLetters.reshape(getString(R.string.recoverPass)));
            if(!((iKitabApp) getApplication()).isArabicUi()) recoverPassBut.setText(ArabicLetters.reshape(getString(R.string.recoverPass_eng)));
    		recoverPassBut.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View view) {
    				// An empty email shows DIALOG_MISSING_MAIL_ONLY without contacting the server.
    				// Whitespace-only text is not empty, so it is sent as typed.
    				String mail = emailField.getText().toString();
    				if(mail.equals("")){ //missing mail
                        System.out.println("DIALOG_MISSING_MAIL_ONLY");
                        // The call is posted to the layout's queue even though onClick already
                        // runs on the UI thread, so the dialog is shown after the current click
                        // handling returns.
                        startupLayout.post(new Runnable(){

                            @Override
                            public void run() {
                                showDialog(DIALOG_MISSING_MAIL_ONLY);
                            }});
    				}else{
                        // The service object is built on the UI thread with the typed email and
                        // used only by the worker thread started next. The recovery button stays
                        // enabled and no progress dialog is shown for this request.
                        final PasswordReminder webService = new PasswordReminder(mail);
                        new Thread(new Runnable(){
                        public void run() {
                            try{
                                final PasswordReminder passwordReminderWebService = webService;
                                // sendPassword performs the blocking network call, which is why it
                                // runs off the main thread. getResponse then returns the server's
                                // reply text for the comparison below.
                                passwordReminderWebService.sendPassword();
                                String responseMessage = passwordReminderWebService.getResponse();
                                System.out.println("forgetPassordWebService responseMessage: "+responseMessage);
                                // Only the exact, case-sensitive reply "Email sent" counts as
                                // success and shows DIALOG_CONFIRMED_MAIL. Every other reply text
                                // shows DIALOG_INVALID_MAIL.
                                if(responseMessage.equals("Email sent")){ // successfully retrieved a response
                                    System.out.println("successfully logged in");

                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            showDialog(DIALOG_CONFIRMED_MAIL);
                                        }});

                                }else{
                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            showDialog(DIALOG_INVALID_MAIL);
                                        }});
                                }
                            }catch (UnknownHostException unknownHostEx){ // no connection
                                // UnknownHostException is a subclass of IOException and must be
                                // caught before it, or Java rejects this catch as unreachable. A
                                // failed host lookup and a general I/O failure both end in
                                // DIALOG_CONNECTION_FAILED.
                                System.out.println("CUnknownHostException");
                                startupLayout.post(new Runnable(){

                                    @Override
                                    public void run() {
                                        progressDialog.hide();
                                        showDialog(DIALOG_CONNECTION_FAILED);
                                    }});
                                unknownHostEx.printStackTrace();
                            }catch (SoapFault soapFaultEx){ // server error
                               // Server faults and responses that cannot be parsed both map to
                               // DIALOG_WS_ERROR, while network failures map to
                               // DIALOG_CONNECTION_FAILED. Each handler also prints its stack
                               // trace on the worker thread.
                               System.out.println("soap fault");
                               startupLayout.post(new Runnable(){

                                  @Override
                                  public void run() {
                                      progressDialog.hide();
                                      showDialog(DIALOG_WS_ERROR);
                                      }});
                               soapFaultEx.printStackTrace();
                          }catch(XmlPullParserException parserEx){ //parse response error
                              System.out.println("Parser error");
                              startupLayout.post(new Runnable(){

                                  @Override
                                  public void run() {
                                      progressDialog.hide();
                                      showDialog(DIALOG_WS_ERROR);
                                      }});
                              parserEx.printStackTrace();
                          }catch(IOException ioEx){
                              System.out.println("IOException");
                              startupLayout.post(new Runnable(){

                                  @Override
                                  public void run() {
                                      progressDialog.hide();
                                      showDialog(DIALOG_CONNECTION_FAILED);
                                  }});
                              ioEx.printStackTrace();
                          }

                    }}).start();


                }
            }});

			// Main sign-in button. It validates the fields, checks connectivity, then runs
			// StudentLogin on a worker thread and maps the reply text to a screen change or an
			// error dialog.
			Button signinBut = (Button) findViewById(R.id.signinBut);
			signinBut.setText(ArabicLetters.reshape(getString(R.string.signin)));
            if(!((iKitabApp) getApplication()).isArabicUi()) signinBut.setText(ArabicLetters.reshape(getString(R.string.signin_eng)));
			signinBut.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The clicked button is kept in a final local so posted failure handlers can
					// re-enable it after the worker thread finishes.
					final Button clickedButton = (Button) v;
					System.out.println("signin clicked");
					
					String mail = emailField.getText().toString();
					String password = passwordField.getText().toString();
					// Both fields must be non-empty. equalsIgnoreCase("") is true only for the
					// empty string, so a field holding only spaces passes this check.
					if(mail.equalsIgnoreCase("") || password.equalsIgnoreCase("")){
						showDialog(DIALOG_MISSING_FIELDS);
					}
					else{
						// check if network available
						if(!((iKitabApp) getApplication()).isNetworkAvailable()){
							// No request is sent when isNetworkAvailable() reports false. The
							// button stays enabled and the progress dialog is not shown on this
							// path.
							showDialog(DIALOG_CONNECTION_FAILED);
						}
						else{		//mail,pass,device_id
                             ((Button) v).setEnabled(false);
                             // The button is disabled just above and the progress dialog is shown
                             // before the thread starts. Every failure branch posts a handler that
                             // re-enables the button and hides the dialog, so a second tap cannot
                             // start a parallel login while one is running.
                             progressDialog.show();
                             // Reads back the device id that onCreate cached with setLastLocation.
                             String device_id =((iKitabApp) getApplication()).getLastLocation();

                             // The Firebase value is read again on each attempt and kept in the
                             // shared field, so the most recent one is sent with this login.
                             refreshedToken = FirebaseInstanceId.a().d();
                             System.out.println("refreshedToken: "+refreshedToken);
                             // StudentLogin receives email, password, device id and the Firebase
                             // value, in that order. It is constructed on the UI thread, and only
                             // its blocking login call runs on the worker.
                             final StudentLogin webService = new StudentLogin(mail,password,device_id,refreshedToken);

							new Thread(new Runnable(){
							public void run() {
							try{
								final StudentLogin loginWebServiceInterface = webService;
								// login() blocks on the SOAP call. getMessage then returns the
								// status text, and on success getResponse returns the token used
								// below.
								loginWebServiceInterface.login();
								String responseMessage = loginWebServiceInterface.getMessage();
								System.out.println("LoginWebServiceInterface responseMessage: "+responseMessage);
								// Success requires the exact, case-sensitive text "Login
								// Successfully". The failure texts below are compared
								// case-insensitively against string resources in order: invalid
								// email or password, then inactive version or expired user, then
								// login limit; anything else falls through to DIALOG_WS_ERROR.
								if(responseMessage.equals("Login Successfully")){ // successfully retrieved a response
									System.out.println("successfully logged in");

                                    // On success the returned token becomes the second Account
                                    // field and also names the user's content folder under the
                                    // files directory.
                                    String token = loginWebServiceInterface.getResponse();
                                    Account account = new Account(mail, token);
                                    ((iKitabApp) getApplication()).setCurrentUser(account);
                                    ((iKitabApp) getApplication()).saveUser();
                                    // make sure the user's folder exists
                                    String mContentPath = getFilesDir().getAbsolutePath()  + "/" +token;
                                    // The account and the folder are set up on the worker thread.
                                    // Only finishing this activity and starting the library are
                                    // posted to the UI thread.
                                    File contentPathFile = new File(mContentPath);
                                    if(!contentPathFile.exists()) contentPathFile.mkdirs();

                                    startupLayout.post(new Runnable(){

	    								@Override
	    								public void run() {
	    									// finish() comes first, then the library starts. The
	    									// progress dialog is dismissed by onPause as this
	    									// activity leaves the foreground, so it is not hidden
	    									// here.
	    									activity.finish();
	    									Intent intent = new Intent(activity, iKitabLibrary.class);
	    									startActivityForResult(intent, 0);
	    								}});

								}else if(responseMessage.equalsIgnoreCase(getString(R.string.email_invalid)) ||responseMessage.equalsIgnoreCase(getString(R.string.pass_invalid)))
                                        {
                                    // A reply matching either the email_invalid or the
                                    // pass_invalid resource shows the same invalid-credentials
                                    // dialog.
                                    System.out.println("DIALOG_INVALID_CREDENTIALS");
                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            clickedButton.setEnabled(true);
                                            progressDialog.hide();
                                            showDialog(DIALOG_INVALID_CREDENTIALS);
                                        }});
                                } else if(responseMessage.equalsIgnoreCase(getString(R.string.inactive_version)) || responseMessage.equalsIgnoreCase(getString(R.string.expired_user))){
                                    //inactive version or expired user
                                    System.out.println("DIALOG_INACTIVE_USER");
                                    // Both the inactive_version and the expired_user replies show
                                    // DIALOG_INACTIVE_USER; the separate expired-account id is not
                                    // chosen here.
                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            clickedButton.setEnabled(true);
                                            progressDialog.hide();
                                            showDialog(DIALOG_INACTIVE_USER);
                                        }});
                                }else if(responseMessage.equalsIgnoreCase(getString(R.string.login_lim))){
                                    //login limit reached
                                    System.out.println("DIALOG_LOGIN_LIM_REACHED");
                                    // A reply matching login_lim shows the login-limit dialog
                                    // after the button and progress dialog are restored.
                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            clickedButton.setEnabled(true);
                                            progressDialog.hide();
                                            showDialog(DIALOG_LOGIN_LIM_REACHED);
                                        }});
                                }else{
                                    // Any reply not matched above, including unknown server
                                    // messages, ends in the generic service-error dialog.
                                    startupLayout.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            clickedButton.setEnabled(true);
                                            progressDialog.hide();
                                            showDialog(DIALOG_WS_ERROR);
                                        }});
                                }

                            }catch (UnknownHostException unknownHostEx){ // no connection
							    // Same order as in the recovery flow: the host-lookup failure is
							    // caught before IOException. Here each handler also re-enables the
							    // sign-in button before showing its dialog.
							    System.out.println("CUnknownHostException");
							    startupLayout.post(new Runnable(){

	    								@Override
	    								public void run() {
                                            clickedButton.setEnabled(true);
	    									progressDialog.hide();
	    									showDialog(DIALOG_CONNECTION_FAILED);
	    								}});
							    unknownHostEx.printStackTrace();
							}catch (SoapFault soapFaultEx){ // server error
							   System.out.println("soap fault");
							   startupLayout.post(new Runnable(){

	    								@Override
	    								public void run() {
                                            clickedButton.setEnabled(true);
	    									progressDialog.hide();
	    									showDialog(DIALOG_WS_ERROR);
	    								}});
							   soapFaultEx.printStackTrace();
							}catch(XmlPullParserException parserEx){ //parse response error
							    System.out.println("Parser error");
							    startupLayout.post(new Runnable(){

	    								@Override
	    								public void run() {
                                            clickedButton.setEnabled(true);
	    									progressDialog.hide();
	    									showDialog(DIALOG_WS_ERROR);
	    								}});
							    parserEx.printStackTrace();
							}catch(IOException ioEx){
                                System.out.println("IOException");
                                startupLayout.post(new Runnable(){

                                                                   @Override
                                                                   public void run() {
                                                                       clickedButton.setEnabled(true);
                                                                       progressDialog.hide();
                                                                       showDialog(DIALOG_CONNECTION_FAILED);
                                                                   }});
                                ioEx.printStackTrace();
                            }

						}}).start();
						}
					}
				}
				
			});
			
			// Opens the registration screen. Its result comes back through onActivityResult, which
			// logs the new user in automatically.
			Button createAcctBut = (Button) findViewById(R.id.createAcctBut);
			createAcctBut.setText(ArabicLetters.reshape(getString(R.string.create_account)));
			createAcctBut.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					final Button clickedButton = (Button) v;
					System.out.println("create acct clicked");
					// Registration is launched through a post to the layout with REGISTRATION as
					// the request code. The clickedButton local is not used in this listener.
					startupLayout.post(new Runnable(){

						@Override
						public void run() {
                                        Intent intent = new Intent(activity, studentInfoActivity.class);
                                        startActivityForResult(intent, REGISTRATION);
                        	
						}});
				}
			});
		}   
	}

    /**
     * Builds the dialog for a showDialog id. The Activity calls this once per id and reuses the
     * result, so the language picked from isArabicUi() on first display sticks for that id. Each
     * case sets a TextView message, a title and a negative button with an empty listener; the
     * alert closes itself when the button is pressed. An id with no case gets an empty alert from
     * the bare builder.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        switch(id){
            case DIALOG_CONNECTION_FAILED:
                System.out.println("inside DIALOG_CONNECTION_FAILED");
                // In the Arabic branch the text and title go through ArabicLetters.reshape, and
                // the message gets 5 pixels of top padding and 30 of right padding. The English
                // branch uses the raw _eng resources, right-aligned and unpadded.
                TextView errView = new TextView(this);
                if(((iKitabApp) getApplication()).isArabicUi()) {
                    errView.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
                    errView.setGravity(Gravity.RIGHT);
                    errView.setPadding(0, 5, 30, 0);
                    builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
                    builder.setView(errView);
                    // OK only closes the dialog; nothing else happens, so the user stays on the
                    // form and can retry.
                    builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }else {
                    errView.setText(getString(R.string.check_conn_eng));
                    errView.setGravity(Gravity.RIGHT);
                    builder.setTitle(getString(R.string.conn_fail_eng));
                    builder.setView(errView);
                    builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
        break;
    
    case DIALOG_WS_ERROR:
        System.out.println("inside DIALOG_WS_ERROR");
        TextView WSErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            WSErrorMsg.setText(ArabicLetters.reshape(getString(R.string.signin_error_occured)));
            WSErrorMsg.setGravity(Gravity.RIGHT);
            WSErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.try_later)));
            builder.setView(WSErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            WSErrorMsg.setText(getString(R.string.signin_error_occured_eng));
            WSErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.try_later_eng));
            builder.setView(WSErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;
    
    case DIALOG_MISSING_FIELDS:
        System.out.println("inside DIALOG_MISSING_FIELDS");
        TextView MissingErrorMsg = new TextView(this);
        // This case and DIALOG_LOGIN_LIM_REACHED test the negated flag, so their English branch
        // comes first. The login-limit case is the only one whose English message also gets
        // padding.
        if(!((iKitabApp) getApplication()).isArabicUi()) {
            MissingErrorMsg.setText(getString(R.string.enter_fields_eng));
            MissingErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.missing_fields_eng));
            builder.setView(MissingErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else  {
            MissingErrorMsg.setText(ArabicLetters.reshape(getString(R.string.enter_fields)));
            MissingErrorMsg.setGravity(Gravity.RIGHT);
            MissingErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.missing_fields)));
            builder.setView(MissingErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;
                
    case DIALOG_INVALID_CREDENTIALS:
        System.out.println("inside DIALOG_INVALID_CREDENTIALS");
        TextView InvalidErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            InvalidErrorMsg.setText(ArabicLetters.reshape(getString(R.string.verify_credentials)));
            InvalidErrorMsg.setGravity(Gravity.RIGHT);
            InvalidErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.login_fail)));
            builder.setView(InvalidErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            InvalidErrorMsg.setText(getString(R.string.verify_credentials_eng));
            InvalidErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.login_fail_eng));
            builder.setView(InvalidErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    case DIALOG_LOGIN_LIM_REACHED:
        System.out.println("inside DIALOG_LOGIN_LIM_REACHED");
        TextView loginLimErrorMsg = new TextView(this);
        if(!((iKitabApp) getApplication()).isArabicUi()) {
            loginLimErrorMsg.setText(getString(R.string.login_limit_eng));
            loginLimErrorMsg.setGravity(Gravity.RIGHT);
            loginLimErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(getString(R.string.login_fail_eng));
            builder.setView(loginLimErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            loginLimErrorMsg.setText(ArabicLetters.reshape(getString(R.string.login_limit)));
            loginLimErrorMsg.setGravity(Gravity.RIGHT);
            loginLimErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.login_fail)));
            builder.setView(loginLimErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    // The invalid-version, used-mail, sent-mail, inactive, expired and deactivated cases follow
    // the same Arabic or English pattern, each with its own pair of resources.
    case DIALOG_INVALID_VERSION:
        //invalid version
        TextView invalidVersionErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            invalidVersionErrorMsg.setText(ArabicLetters.reshape(getString(R.string.expired_version)));
            invalidVersionErrorMsg.setGravity(Gravity.RIGHT);
            invalidVersionErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.invalid_version)));
            builder.setView(invalidVersionErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            invalidVersionErrorMsg.setText(getString(R.string.expired_version_eng));
            invalidVersionErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.invalid_version_eng));
            builder.setView(invalidVersionErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    case DIALOG_USED_MAIL:
        //mail previously used
        TextView usedMailErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            usedMailErrorMsg.setText(ArabicLetters.reshape(getString(R.string.used_mail)));
            usedMailErrorMsg.setGravity(Gravity.RIGHT);
            usedMailErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.already_used)));
            builder.setView(usedMailErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            usedMailErrorMsg.setText(getString(R.string.used_mail_eng));
            usedMailErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.already_used_eng));
            builder.setView(usedMailErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    case DIALOG_INVALID_MAIL:
        //invalid mail
        TextView invalidMailErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            invalidMailErrorMsg.setText(ArabicLetters.reshape(getString(R.string.invalid_mail_text)));
            invalidMailErrorMsg.setGravity(Gravity.RIGHT);
            invalidMailErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.invalid_mail)));
            builder.setView(invalidMailErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            invalidMailErrorMsg.setText(getString(R.string.invalid_mail_text_eng));
            invalidMailErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.invalid_mail_eng));
            builder.setView(invalidMailErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;
    case DIALOG_SENT_MAIL:
        TextView sentMailErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            sentMailErrorMsg.setText(ArabicLetters.reshape(getString(R.string.sent_mail_text)));
            sentMailErrorMsg.setGravity(Gravity.RIGHT);
            sentMailErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.sent_mail)));
            builder.setView(sentMailErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            sentMailErrorMsg.setText(getString(R.string.sent_mail_text_eng));
            sentMailErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.sent_mail_eng));
            builder.setView(sentMailErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;
    // The missing-mail dialog has no English branch. It always uses the reshaped Arabic resources
    // and padding, whatever isArabicUi() returns.
    case DIALOG_MISSING_MAIL_ONLY:
        TextView missingMailErrorMsg = new TextView(this);
        missingMailErrorMsg.setText(ArabicLetters.reshape(getString(R.string.missing_mail)));
        missingMailErrorMsg.setGravity(Gravity.RIGHT);
        missingMailErrorMsg.setPadding(0, 5, 30, 0);
        builder.setTitle(ArabicLetters.reshape(getString(R.string.missing_mail_title)));
        builder.setView(missingMailErrorMsg);
        builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        break;

    case DIALOG_INACTIVE_USER:
        //inactive user
        TextView InactiveUserErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            InactiveUserErrorMsg.setText(ArabicLetters.reshape(getString(R.string.inactive_user)));
            InactiveUserErrorMsg.setGravity(Gravity.RIGHT);
            InactiveUserErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.inactive_user_title)));
            builder.setView(InactiveUserErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            InactiveUserErrorMsg.setText(getString(R.string.inactive_user_eng));
            InactiveUserErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.inactive_user_title_eng));
            builder.setView(InactiveUserErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    case DIALOG_EXPIRED_ACCOUNT:
        //expired account
        TextView expiredAccountErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            expiredAccountErrorMsg.setText(ArabicLetters.reshape(getString(R.string.expired_account)));
            expiredAccountErrorMsg.setGravity(Gravity.RIGHT);
            expiredAccountErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.expired_account_title)));
            builder.setView(expiredAccountErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
          expiredAccountErrorMsg.setText(getString(R.string.expired_account_eng));
            expiredAccountErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.expired_account_title_eng));
            builder.setView(expiredAccountErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    case DIALOG_DEACTIVATED_ACCOUNT:
        //deactivated account
        TextView deactivatedAccountErrorMsg = new TextView(this);
        if(((iKitabApp) getApplication()).isArabicUi()) {
            deactivatedAccountErrorMsg.setText(ArabicLetters.reshape(getString(R.string.deactivated_account)));
            deactivatedAccountErrorMsg.setGravity(Gravity.RIGHT);
            deactivatedAccountErrorMsg.setPadding(0, 5, 30, 0);
            builder.setTitle(ArabicLetters.reshape(getString(R.string.deactivated_account_title)));
            builder.setView(deactivatedAccountErrorMsg);
            builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else {
            deactivatedAccountErrorMsg.setText(getString(R.string.deactivated_account_eng));
            deactivatedAccountErrorMsg.setGravity(Gravity.RIGHT);
            builder.setTitle(getString(R.string.deactivated_account_title_eng));
            builder.setView(deactivatedAccountErrorMsg);
            builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        break;

    // Shown after a successful password-reminder request. It reuses the sent_mail texts of
    // DIALOG_SENT_MAIL and, like the missing-mail case, has only the Arabic form.
    case DIALOG_CONFIRMED_MAIL:
        //password recovery mail sent
        TextView sentEmailErrorMsg = new TextView(this);
        sentEmailErrorMsg.setText(ArabicLetters.reshape(getString(R.string.sent_mail_text)));
        sentEmailErrorMsg.setGravity(Gravity.RIGHT);
        sentEmailErrorMsg.setPadding(0, 5, 30, 0);
        builder.setTitle(ArabicLetters.reshape(getString(R.string.sent_mail)));
        builder.setView(sentEmailErrorMsg);
        builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        break;


    }

    // Every case only configures the builder, and break just leaves the switch, so a single
    // create() produces the dialog for every id.
    return builder.create();
    }
    /**
     * Dismisses the shared progress dialog whenever the activity is paused, including when it
     * finishes after a successful login, so its window is not left attached to a departing
     * activity.
     */
    @Override
	public void onPause() {
		super.onPause();
		progressDialog.dismiss();

	}

    /**
     * Handles results from child activities. It starts a login only when registration returns a
     * successful result that asks for sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult called with resultCode: " +resultCode +", requestCode: "+requestCode);
        // result is OK from registration page
        if(resultCode == RESULT_OK && data.getBooleanExtra("signIn", false)){

            // The extras mail, password and deviceId stand in for the form fields here. They are
            // final locals so the worker Runnable can capture them.
            final String finalMail = data.getStringExtra("mail");
            final String finalPassword = data.getStringExtra("password");
            final String finalDeviceId = data.getStringExtra("deviceId");
            refreshedToken = FirebaseInstanceId.a().d();
            System.out.println("refreshedToken: "+refreshedToken);
            // The layout is looked up again here because the startupLayout in onCreate is a local
            // of that method.
            final View startupLayout = this.findViewById(R.id.startup_rel);
            final StudentLogin webService = new StudentLogin(finalMail, finalPassword, finalDeviceId, refreshedToken);
            // Unlike the sign-in button, this flow neither shows the progress dialog nor disables
            // a button, so the hide() calls below may act on a dialog that is not showing.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final StudentLogin loginWebServiceInterface = webService;
                        loginWebServiceInterface.login();
                        String responseMessage = loginWebServiceInterface.getMessage();
                        System.out.println("LoginWebServiceInterface responseMessage: " + responseMessage);
                        // Every non-success reply shows DIALOG_WS_ERROR here. The credential,
                        // inactive and login-limit dialogs are chosen only by the form sign-in.
                        if (responseMessage.equals("Login Successfully")) { // successfully retrieved a response
                            System.out.println("successfully logged in");

                            String token = loginWebServiceInterface.getResponse();
                            Account account = new Account(finalMail, token);
                            ((iKitabApp) getApplication()).setCurrentUser(account);
                            ((iKitabApp) getApplication()).saveUser();
                            // make sure the user's folder exists
                            String mContentPath = getFilesDir().getAbsolutePath() + "/" + token;
                            File contentPathFile = new File(mContentPath);
                            if (!contentPathFile.exists()) contentPathFile.mkdirs();

                            startupLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                    activity.finish();
                                    Intent intent = new Intent(activity, iKitabLibrary.class);
                                    startActivityForResult(intent, 0);
                                }
                            });

                        } else {
                            startupLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.hide();
                                    showDialog(DIALOG_WS_ERROR);
                                }
                            });
                        }
                    } catch (SoapFault soapFaultEx) { // server error
                        // There is no separate UnknownHostException handler in this flow. A failed
                        // host lookup is an IOException, so it reaches the last catch and shows
                        // DIALOG_CONNECTION_FAILED.
                        System.out.println("soap fault");
                        startupLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.hide();
                                showDialog(DIALOG_WS_ERROR);
                            }
                        });
                        soapFaultEx.printStackTrace();
                    } catch (XmlPullParserException parserEx) { //parse response error
                        System.out.println("Parser error");
                        startupLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.hide();
                                showDialog(DIALOG_WS_ERROR);
                            }
                        });
                        parserEx.printStackTrace();
                    } catch (IOException ioEx) {
                        System.out.println("IOException");
                        startupLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.hide();
                                showDialog(DIALOG_CONNECTION_FAILED);
                            }
                        });
                        ioEx.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Play services connection failures only produce a short English toast; the sign-in form and
     * any running login are left untouched.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }
}
