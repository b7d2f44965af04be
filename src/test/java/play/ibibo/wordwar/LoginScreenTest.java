/*
 * Exercises the username and password login screen, which is opened the way the landing screen
 * opens it. Accounts are created through the registration screen that login opens, then the saved
 * credentials are removed so the next submit has to ask the portal. A full submit raises a dialog.
 * Its positive button leads to the platform activity and stores the username and password. After a
 * wrong password, the negative button ends with the server's toast and nothing saved. Each test
 * registers its own username.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.iplat.RegisterScreen;
import com.tallavia.mpgplatform.iplat.ibiboLoginScreen;
import com.tallavia.mpgplatform.utils.Credentials;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	/**
	 * Calls the landing screen's handler with a null view and builds the login activity from the
	 * intent it started, so the screen receives the same extras as in the app.
	 */
	private static ibiboLoginScreen openFromLanding() {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		landing.onIbiboLogin(null);
		Intent login = shadowOf(landing).getNextStartedActivity();
		return Robolectric.buildActivity(ibiboLoginScreen.class, login).setup().get();
	}

	/** Registers through the registration screen that the login screen opens. */
	private static void register(ibiboLoginScreen login, String username, String password) throws Exception {
		// Fills fixed first and last names and enters the password twice for confirmation. The
		// final assertion stops the calling test here if registration does not reach the platform
		// page.
		login.onCreateAccount(null);
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		RegisterScreenTest.fill(register, "Carla", "Mendes", username, password, password);
		register.registerUser(null);
		assertEquals(WordWarPlatform.class.getName(), Screens.nextScreenOrToast(register).getComponent().getClassName());
	}

	private static void type(ibiboLoginScreen login, String username, String password) {
		((EditText) login.findViewById(R.id.text_username)).setText(username);
		((EditText) login.findViewById(R.id.text_password)).setText(password);
	}

	@Test
	public void emptyFieldsAndABadUsernameOnlyShowTheirToasts() {
		ibiboLoginScreen login = openFromLanding();
		// An empty password is rejected with the empty-field toast before the username itself is
		// checked.
		type(login, "carla", "");
		login.onSubmit(null);
		assertEquals("Either username or/and password is empty.", ShadowToast.getTextOfLatestToast());
		// The space makes the username invalid even though a password is given.
		type(login, "carla mendes", "secret1");
		login.onSubmit(null);
		assertEquals("Invalid username.", ShadowToast.getTextOfLatestToast());
		// Neither rejected input may get as far as the dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void savedDetailsSignInAndOpenThePlatformPage() throws Exception {
		ibiboLoginScreen login = openFromLanding();
		register(login, "carla01", "secret1");
		// Clearing the stored credentials makes the next submit log in through the portal rather
		// than reuse the session from registration.
		Credentials.removeCredentials(login);

		type(login, "carla01", "secret1");
		login.onSubmit(null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(WordWarPlatform.class.getName(), Screens.nextScreenOrToast(login).getComponent().getClassName());
		// After login, nCookie holds the username, and the password is kept in the default shared
		// preferences under login_password.
		assertEquals("carla01", Credentials.getSavedibiboCredentials(login).nCookie);
		assertEquals("secret1", PreferenceManager.getDefaultSharedPreferences(login).getString("login_password", null));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		ibiboLoginScreen login = openFromLanding();
		register(login, "carla02", "secret1");
		Credentials.removeCredentials(login);
		type(login, "carla02", "wrong12");
		login.onSubmit(null);
		// Even with the negative answer, the login request reaches the portal, which refuses the
		// password, so no screen opens and no credentials are stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(Screens.nextScreenOrToast(login));
		assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
		assertNull(Credentials.getSavedibiboCredentials(login));
	}
}
