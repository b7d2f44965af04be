/*
 * Robolectric tests of RegisterScreen's form checks and of registering through the stub portal,
 * which starts once for the class. fill sets the five fields and registerUser(null) submits them.
 * The result is read either from the rows shown in the error toast or from the next screen
 * started.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.iplat.RegisterScreen;
import com.tallavia.mpgplatform.utils.Credentials;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	static void fill(RegisterScreen register, String first, String last, String username, String password, String repeat) {
		((EditText) register.findViewById(R.id.register_text_fname)).setText(first);
		((EditText) register.findViewById(R.id.register_text_lname)).setText(last);
		((EditText) register.findViewById(R.id.register_text_username)).setText(username);
		((EditText) register.findViewById(R.id.register_text_password)).setText(password);
		((EditText) register.findViewById(R.id.register_text_repassword)).setText(repeat);
	}

	/**
	 * The error toast's view has one row per field; a visible row means that field was reported.
	 */
	private static boolean shown(Toast toast, int rowId) {
		return toast.getView().findViewById(rowId).getVisibility() == View.VISIBLE;
	}

	@Test
	public void oneToastListsEveryFailingField() {
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class).setup().get();
		// The assertions below pin each case: first name, username and repeat fail together in one
		// toast, while last name and password pass.
		fill(register, "Al", "Mendes", "short", "secret1", "secret2");
		register.registerUser(null);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("first name, username and repeat", true, shown(toast, R.id.layout_firstname)
				&& shown(toast, R.id.layout_username) && shown(toast, R.id.layout_repeat));
		assertEquals("last name and password", false, shown(toast, R.id.layout_lastname) || shown(toast, R.id.layout_password));

		// A five-letter password with a different repeat must report only the password row and no
		// mismatch.
		fill(register, "Alan", "Mendes", "alan01", "short", "other");
		register.registerUser(null);
		toast = ShadowToast.getLatestToast();
		assertEquals("a short password is reported alone, not as a mismatch", true,
				shown(toast, R.id.layout_password) && !shown(toast, R.id.layout_repeat));
	}

	@Test
	public void aNewAccountOpensThePlatformPageAndATakenUsernameShowsItsMessage() throws Exception {
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class).setup().get();
		fill(register, "Dora", "Silva", "dora01", "secret1", "secret1");
		register.registerUser(null);
		// Success opens WordWarPlatform and saves credentials whose nCookie is the username.
		assertEquals(WordWarPlatform.class.getName(), Screens.nextScreenOrToast(register).getComponent().getClassName());
		assertEquals("dora01", Credentials.getSavedibiboCredentials(register).nCookie);

		RegisterScreen again = Robolectric.buildActivity(RegisterScreen.class).setup().get();
		// Clears what the first registration saved, so the second attempt starts with no saved
		// credentials.
		Credentials.removeCredentials(again);
		fill(again, "Dora", "Sousa", "dora01", "secret2", "secret2");
		again.registerUser(null);
		// No screen follows, and the portal's message for a taken username is shown as the toast
		// text.
		assertNull(Screens.nextScreenOrToast(again));
		assertEquals("ibiboId already taken", ShadowToast.getTextOfLatestToast());
	}
}
