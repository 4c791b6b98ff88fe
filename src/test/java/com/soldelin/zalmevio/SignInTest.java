/*
 * Drives the launcher and the registration form under Robolectric against the in-process server,
 * then checks screens, dialogs, the app's stored user and the server's Library records. Clicks
 * hand work to worker threads that post results to the main looper, so checks go through waitFor,
 * which idles that looper between polls. The helpers build a new activity on each call. Within a
 * test, later steps therefore work on a fresh screen while server state and the stored user carry
 * over.
 */
package com.soldelin.zalmevio;

import static com.soldelin.zalmevio.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arabic.text.ArabicLetters;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Library;

/** The launcher's sign-in screen, sign-in, password reminder and registration. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * As a JUnit rule it runs around every test method, so students, bookings and mails added by
	 * one test are gone in the next.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The app's own application class, cast so the tests can read the stored user, the current
	 * user and the last location.
	 */
	private final iKitabApp app = (iKitabApp) RuntimeEnvironment.getApplication();

	/** idles the main looper until the condition holds (worker threads post their results there) */
	/** waits until the activity has started the screen (other screens it starts meanwhile are passed over) */
	static void waitForStart(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
		// Each poll drains every start recorded since the last one, and a non-matching intent is
		// consumed, so a later wait for that same screen would not find it.
		waitFor(() -> {
			// getNextStartedActivity removes the intent it returns and gives null once none
			// remain.
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
				if (classOf(i) == screen) {
					return true;
				}
			}
			// No matching start yet; waitFor idles the looper and polls again until its retry
			// limit fails the test.
			return false;
		});
	}

	/**
	 * Loads the class named by the intent's component so it can be compared by identity with the
	 * expected activity class.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test as an AssertionError rather than a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** the title of the latest dialog shown, as the dialog shows a resource's text */
	static void assertDialogTitle(int title) throws InterruptedException {
		// The resource text is passed through ArabicLetters.reshape before comparison, the same
		// form the screen assertions below expect.
		String shown = ArabicLetters.reshape(RuntimeEnvironment.getApplication().getString(title));
		// All three must hold at once: a dialog exists, it is showing, and the latest alert's
		// title equals the reshaped text; String.valueOf turns a null title into "null" instead of
		// throwing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shown.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	/**
	 * Builds and sets up a new launcher, fills both fields and clicks sign-in, returning at once,
	 * so callers wait for the resulting dialog or screen start.
	 */
	private iKitab signIn(String mail, String password) {
		iKitab screen = Robolectric.buildActivity(iKitab.class).setup().get();
		((EditText) screen.findViewById(R.id.emailET)).setText(mail);
		((EditText) screen.findViewById(R.id.passwordET)).setText(password);
		screen.findViewById(R.id.signinBut).performClick();
		return screen;
	}

	/**
	 * Resetting ShadowDialog after the dismiss keeps the next assertDialogTitle from matching the
	 * dialog just closed.
	 */
	private static void dismissLatestDialog() {
		ShadowDialog.getLatestDialog().dismiss();
		ShadowDialog.reset();
	}

	@Test
	public void startWithNoStoredUserShowsTheSignInForm() {
		iKitab screen = Robolectric.buildActivity(iKitab.class).setup().get();
		// With no stored user the launcher stays open instead of moving on, and each label, hint
		// and button shows its reshaped resource text.
		assertFalse(screen.isFinishing());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.signin_prompt)),
				((TextView) screen.findViewById(R.id.signinPromptTV)).getText().toString());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.email_placeholder)),
				((EditText) screen.findViewById(R.id.emailET)).getHint().toString());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.password_placeholder)),
				((EditText) screen.findViewById(R.id.passwordET)).getHint().toString());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.signin)),
				((Button) screen.findViewById(R.id.signinBut)).getText().toString());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.recoverPass)),
				((Button) screen.findViewById(R.id.recoverPassBut)).getText().toString());
		assertEquals(ArabicLetters.reshape(app.getString(R.string.create_account)),
				((Button) screen.findViewById(R.id.createAcctBut)).getText().toString());
	}

	@Test
	public void signInStoresTheUserOpensTheLibraryAndTheNextStartSkipsTheForm() throws Exception {
		// The seeded reader account; the checks below expect the server to know it as user "7".
		iKitab screen = signIn("reader@mail.example", "secret7");
		waitForStart(screen, iKitabLibrary.class);
		// The launcher finishes itself once the library screen has started.
		assertTrue(screen.isFinishing());
		assertEquals("7", app.loadUser().getUserId());
		assertEquals("reader@mail.example", app.loadUser().getEmail());
		// Sign-in leaves a directory named after the user id under the app's files directory.
		assertTrue(new File(app.getFilesDir(), "7").isDirectory());
		// The server recorded the device value the app sent, which equals the app's last location.
		assertTrue(server.library().student("7").devices.contains(app.getLastLocation()));

		// Built after a user is stored, the launcher finishes at once and starts the library
		// without showing the form.
		iKitab again = Robolectric.buildActivity(iKitab.class).setup().get();
		assertTrue(again.isFinishing());
		waitForStart(again, iKitabLibrary.class);
		assertEquals("7", app.getCurrentUser().getUserId());
	}

	@Test
	public void signInFailuresShowTheirDialogs() throws Exception {
		// An empty mail field gets the missing-fields dialog.
		iKitab screen = signIn("", "secret7");
		assertDialogTitle(R.string.missing_fields);
		dismissLatestDialog();

		// A wrong password gets the login-failure dialog and leaves the button enabled for another
		// try.
		screen = signIn("reader@mail.example", "wrong");
		assertDialogTitle(R.string.login_fail);
		assertTrue(screen.findViewById(R.id.signinBut).isEnabled());
		dismissLatestDialog();

		// The account the server reports as expired gets the inactive-user dialog.
		signIn("expired@mail.example", "secret8");
		assertDialogTitle(R.string.inactive_user_title);
		dismissLatestDialog();

		// With no active network the app shows the connection-failure dialog and stores no user.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		signIn("reader@mail.example", "secret7");
		assertDialogTitle(R.string.conn_fail);
		assertEquals(null, app.loadUser());
	}

	@Test
	public void passwordReminderMailsAKnownAddressAndAsksForAMissingOrUnknownOne() throws Exception {
		// One screen, three clicks: a known address, an empty field and an unknown address; only
		// the first adds a reminder mail.
		iKitab screen = Robolectric.buildActivity(iKitab.class).setup().get();
		((EditText) screen.findViewById(R.id.emailET)).setText("reader@mail.example");
		screen.findViewById(R.id.recoverPassBut).performClick();
		assertDialogTitle(R.string.sent_mail);
		// The server keeps each reminder mail as a field map; entry 0 is the one just sent.
		assertEquals("reader@mail.example", server.library().passwordMails.get(0).get("email"));
		dismissLatestDialog();

		((EditText) screen.findViewById(R.id.emailET)).setText("");
		screen.findViewById(R.id.recoverPassBut).performClick();
		assertDialogTitle(R.string.missing_mail_title);
		// The count stays at one after the empty-field attempt.
		assertEquals(1, server.library().passwordMails.size());
		dismissLatestDialog();

		((EditText) screen.findViewById(R.id.emailET)).setText("nobody@mail.example");
		screen.findViewById(R.id.recoverPassBut).performClick();
		// An unknown address gets the invalid-mail dialog and adds no mail.
		assertDialogTitle(R.string.invalid_mail);
		assertEquals(1, server.library().passwordMails.size());
	}

	/**
	 * Clicks create-account, idles so the start is recorded, builds the form from that same intent
	 * and fills it with matching passwords, then submits without waiting.
	 */
	private studentInfoActivity registration(iKitab screen, String mail) throws Exception {
		screen.findViewById(R.id.createAcctBut).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(studentInfoActivity.class, classOf(intent));
		studentInfoActivity form = Robolectric.buildActivity(studentInfoActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.mailET)).setText(mail);
		((EditText) form.findViewById(R.id.nameET)).setText("New Reader");
		((EditText) form.findViewById(R.id.dispET)).setText("newbie");
		((EditText) form.findViewById(R.id.passwordET)).setText("newpass1");
		((EditText) form.findViewById(R.id.confirmPasswordET)).setText("newpass1");
		form.findViewById(R.id.createAcctButton).performClick();
		return form;
	}

	@Test
	public void registrationCreatesTheStudentAndSignsIn() throws Exception {
		iKitab screen = Robolectric.buildActivity(iKitab.class).setup().get();
		studentInfoActivity form = registration(screen, "new@mail.example");
		// The form finishes with RESULT_OK on success; its code and result intent are then fed to
		// the launcher by hand, as the two activities were built separately.
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		shadowOf(screen).receiveResult(new Intent(screen, studentInfoActivity.class), Activity.RESULT_OK,
				shadowOf(form).getResultIntent());

		// The launcher answers the result by signing in, shown by the library screen starting.
		waitForStart(screen, iKitabLibrary.class);
		// The server can look a student up by mail as well as by id.
		Library.Student created = server.library().student("new@mail.example");
		assertNotNull(created);
		assertEquals("New Reader", created.name);
		// the sign-in after registration sends this install's device id
		assertTrue(created.devices.contains(app.getLastLocation()));
		// The stored user id is the numeric id the server gave the new student.
		assertEquals("" + created.id, app.loadUser().getUserId());
	}

	@Test
	public void registrationWithAUsedMailOrAnUnconfirmedPasswordShowsAnErrorDialog() throws Exception {
		iKitab screen = Robolectric.buildActivity(iKitab.class).setup().get();
		// The seeded reader address is taken, so the form shows the try-later dialog, stays open
		// and keeps its button enabled.
		studentInfoActivity form = registration(screen, "reader@mail.example");
		assertDialogTitle(R.string.try_later);
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.createAcctButton).isEnabled());
		// Three is the seeded student count, so no student was added.
		assertEquals(3, server.library().students.size());

		((EditText) form.findViewById(R.id.mailET)).setText("new@mail.example");
		((EditText) form.findViewById(R.id.confirmPasswordET)).setText("newpass2");
		form.findViewById(R.id.createAcctButton).performClick();
		// A confirmation that differs from the password gets the login-failure dialog and still
		// adds no student.
		assertDialogTitle(R.string.login_fail);
		assertEquals(3, server.library().students.size());
	}
}
