/*
 * Checks install-referrer tracking end to end. Each test either fires the INSTALL_REFERRER
 * broadcast or calls the referrer helper directly, then polls the portal server's recorded request
 * lines for the one it expects. Lines are found by prefix, so a test names the stable start of a
 * line and asserts on the rest. The server is started once for the class and its static request
 * list is kept across tests, so a prefix can also match a line left by an earlier test.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallavia.utils.ReferrerUtils;

import mobi.cyleren.android.trackingengine.CylerenInstallReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		PortalServer.start();
	}

	/**
	 * Polls through Screens.until until a recorded request starts with the prefix. The one-element
	 * array lets the lambda pass its find back out, and when several lines match, the last one
	 * scanned wins.
	 */
	private static String request(String start) throws InterruptedException {
		String[] found = new String[1];
		Screens.until("a request " + start, () -> {
			for (String request : PortalServer.requests)
				if (request.startsWith(start))
					found[0] = request;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Sent through the application context, so the receivers registered for this action get it the
	 * way they would after a real install.
	 */
	private static void install(String referrer) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
	}

	@Test
	public void theInstallReferrerIsPostedWithTheGameIdAndVersion() throws Exception {
		// The bare "flag" key has no value, and the expected line shows it posted as
		// flag=referrerdefault, with gameId and app_version appended.
		install("utm_source=mail&utm_medium=email&flag");
		assertEquals("tracking.example /TeenPatti/android-app-tracking/market.php "
				+ "utm_source=mail&utm_medium=email&flag=referrerdefault&gameId=IB05&app_version=1",
				request("tracking.example /TeenPatti/android-app-tracking/market.php utm_source=mail"));
	}

	@Test
	public void aCylerenReferrerIsAlsoPingedWithItsTokensFilledIn() throws Exception {
		install("cyleren_click=c-7");
		request("tracking.example /TeenPatti/android-app-tracking/market.php cyleren_click=c-7&gameId=IB05");
		// The portal post is awaited first, then the ad ping. In the expected ping the app name's
		// space is encoded as %20, the click id's hyphen as %2D, and no bracketed placeholder
		// token is left in place.
		String ping = request("ads.cyleren.mobi /nw/index.php?stage=install");
		assertTrue(ping, ping.contains("&mn=Word%20War&") && ping.endsWith("&cyleren_click=c%2D7 "));
		assertTrue(ping, !ping.contains("[USER_AGENT]") && !ping.contains("[APPLICATION_NAME]"));
	}

	@Test
	public void aPingThatFailsEndsTheWorker() throws Exception {
		CylerenInstallReceiver receiver = new CylerenInstallReceiver();
		// Port 1 on loopback refuses the connection, so the ping fails and the test can see
		// whether the worker thread ends instead of staying alive.
		ReflectionHelpers.setField(receiver, "trackingUrl", "http://127.0.0.1:1/nw/index.php?[REFERRER]");
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "cyleren_click=c-8"));
		Thread worker = ReflectionHelpers.getField(receiver, "worker");
		// Waits at most five seconds; a worker still alive after that fails the assertion.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void theReferrerOfReferalTxtIsPostedOncePerInstall() throws Exception {
		ReferrerUtils.trackReferrer(RuntimeEnvironment.getApplication(), "IB05");
		String posted = request("play.example /TeenPatti/android-app-tracking/market.php utm_source=wordwar_app");
		assertTrue(posted, posted.contains("&utm_medium=android&utm_campaign=wordwar_install&utm_term=")
				&& posted.endsWith("&gameId=IB05&app_version=1"));
		// Counts the logged requests before the second call, then sleeps 300 ms so that any
		// background post has time to arrive before the counts are compared.
		int before = PortalServer.requests.size();
		ReferrerUtils.trackReferrer(RuntimeEnvironment.getApplication(), "IB05");
		Thread.sleep(300);
		assertEquals(before, PortalServer.requests.size());
	}
}
