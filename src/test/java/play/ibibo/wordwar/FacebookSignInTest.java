/*
 * Covers sign-in with Facebook from the landing screen. A first sign-in must end on the WordWar
 * platform screen and leave credentials saved. Signing in again, after both the saved credentials
 * and the Facebook session are cleared, must give the same portal cookie. A profile request with a
 * token that does not work must reach the caller's handler as FB_RESPONSE_FAILURE.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.iplat.iPlatFBAuthListener;
import com.tallavia.mpgplatform.utils.Credentials;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	private static LandingScreen signIn() throws Exception {
		LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
		landing.onFbLogin(null);
		assertEquals(WordWarPlatform.class.getName(), Screens.nextScreenOrToast(landing).getComponent().getClassName());
		return landing;
	}

	@Test
	public void aNewAccountIsLinkedToANewPortalAccountAndALinkedOneGetsItsCredentials() throws Exception {
		LandingScreen landing = signIn();
		Credentials linked = Credentials.getSavedibiboCredentials(landing);

		// Both the saved credentials and the stored Facebook session are cleared, so the second
		// sign-in has nothing local to reuse, and an equal cookie must come from the account
		// linked the first time.
		Credentials.removeCredentials(landing);
		Facebook fb = new Facebook("app");
		SessionStore.restore(fb, landing);
		fb.logout(landing);
		// restore returning false shows that logout removed the stored session.
		assertFalse(SessionStore.restore(fb, landing));

		assertEquals(linked.sCookie, Credentials.getSavedibiboCredentials(signIn()).sCookie);
	}

	@Test
	public void aProfileRequestThatFailsIsReportedAsAFailure() throws Exception {
		Facebook fb = new Facebook("app");
		// The token only has to be one the portal server will not accept.
		fb.setAccessToken("expired");
		List<Integer> answers = new CopyOnWriteArrayList<Integer>();
		Handler caller = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		// onAuthSucceed is called directly, which skips the sign-in dialog and goes straight to
		// the profile request.
		new iPlatFBAuthListener(fb, RuntimeEnvironment.getApplication(), caller, true).onAuthSucceed();
		Screens.until("the failure", () -> answers.contains(iPlatFBAuthListener.FB_RESPONSE_FAILURE));
	}
}
