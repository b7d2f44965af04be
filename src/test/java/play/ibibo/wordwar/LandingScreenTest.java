/*
 * Drives e-mail sign-in on the landing screen against the portal server. A malformed address must
 * stop at a toast, while a valid one must open the platform activity and save credentials. The
 * long test takes one address through three steps: first registration, login after the saved
 * credentials are cleared, and a fresh attempt after the remembered address is cleared too. Each
 * time it checks that the same session cookie comes back.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.utils.Credentials;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	/** Types the address, taps Go and waits for the portal's answer; returns the screen opened. */
	private static Intent signInWithEmail(LandingScreen landing, String email) throws InterruptedException {
		((EditText) landing.findViewById(R.id.emailId)).setText(email);
		landing.findViewById(R.id.emailLogin).performClick();
		// The bad-address test expects null from here together with a toast, meaning no activity
		// was started.
		return Screens.nextScreenOrToast(landing);
	}

	@Test
	public void aBadAddressOnlyShowsItsToast() throws Exception {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		assertNull(signInWithEmail(landing, "not-an-address"));
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewAddressRegistersAndTheSameAddressThenLogsInEvenAfterTheAppForgotIt() throws Exception {
		LandingScreen first = Robolectric.buildActivity(LandingScreen.class).setup().get();
		Intent platform = signInWithEmail(first, "ann.lee@mail.example");
		assertEquals(WordWarPlatform.class.getName(), platform.getComponent().getClassName());
		Credentials registered = Credentials.getSavedibiboCredentials(first);
		assertNotNull(registered);

		// Removing the credentials leaves the remembered address, which the next landing screen
		// must show prefilled.
		Credentials.removeCredentials(first);
		LandingScreen again = Robolectric.buildActivity(LandingScreen.class).setup().get();
		assertEquals("ann.lee@mail.example", ((EditText) again.findViewById(R.id.emailId)).getText().toString());
		assertEquals(WordWarPlatform.class.getName(), signInWithEmail(again, "ann.lee@mail.example").getComponent().getClassName());
		// An equal sCookie shows that this second sign-in reached the account registered above and
		// did not create another.
		assertEquals(registered.sCookie, Credentials.getSavedibiboCredentials(again).sCookie);

		// With the saved address gone the app registers again; the taken username falls back to login.
		Credentials.removeCredentials(again);
		// Uses commit, which writes synchronously, so the removal is in place before the next
		// landing screen reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(again).edit().remove("email_login").commit();
		LandingScreen afterReinstall = Robolectric.buildActivity(LandingScreen.class).setup().get();
		assertEquals(WordWarPlatform.class.getName(),
				signInWithEmail(afterReinstall, "ann.lee@mail.example").getComponent().getClassName());
		assertEquals(registered.sCookie, Credentials.getSavedibiboCredentials(afterReinstall).sCookie);
	}
}
