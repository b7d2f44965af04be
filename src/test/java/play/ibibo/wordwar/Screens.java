package play.ibibo.wordwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.game.GameActivity;
import com.tallavia.mpgplatform.utils.Credentials;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Runs the main looper the way the host would while a screen waits for a server's answer. */
final class Screens {

	/** The screen the activity opens next, or null once it shows a toast instead (10 s at most). */
	static Intent nextScreenOrToast(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Starts the stand-in servers and signs a player in with credentials of the portal's form. The
	 * platform and the club list are one per process, as on a device; each test starts as a new
	 * process would.
	 */
	static void signedIn(String name) throws Exception {
		stubs.PortalServer.start();
		stubs.GameServer.start();
		Field instance = MPGPlatform.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		MPGPlatform old = (MPGPlatform) instance.get(null);
		if (old != null && old.isConnected()) {
			old.disconnect();
			until("the last platform's disconnect", () -> !old.isConnected());
			Thread.sleep(300);
		}
		instance.set(null, null);
		Field clubs = GameActivity.class.getDeclaredField("mClubNamesList");
		clubs.setAccessible(true);
		((List<?>) clubs.get(null)).clear();
		Credentials cred = new Credentials();
		cred.sCookie = name + "-s";
		cred.uCookie = name + "-u";
		cred.eCookie = name + "-e";
		cred.nCookie = name;
		Credentials.saveCredentials(cred, RuntimeEnvironment.getApplication());
	}

	/** Quick Play in the platform page's menu, which the join enables. */
	static boolean quickPlayEnabled(WordWarPlatform platform) {
		Menu menu = new RoboMenu(platform);
		platform.onCreateOptionsMenu(menu);
		platform.onPrepareOptionsMenu(menu);
		return menu.getItem(0).isEnabled();
	}

	static void joined(WordWarPlatform platform) throws InterruptedException {
		until("the join", () -> quickPlayEnabled(platform));
	}
}
