/*
 * Robolectric tests of the WordWarPlatform activity against the stub portal and game servers. Each
 * test first calls Screens.signedIn, which starts the servers and saves the player's credentials.
 * It then builds the activity and polls the main looper through Screens.until or joined, because
 * connecting, logging in and joining finish after setup returns. Two static server settings, the
 * game server's zone capacity and the portal's latest version, are shared across tests and reset
 * after each one.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.utils.Credentials;

import it.ixnetec.smartfoxclient.ISFSEventListener;
import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;
import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformPageTest {

	/**
	 * Runs after every test, passed or failed, so that a capacity of 0 or 1 or a version of "2.0"
	 * set by one test does not carry into the next through the servers' static fields.
	 */
	@After
	public void restoreServerSettings() {
		GameServer.zoneCapacity = 50;
		PortalServer.latestVersion = "1.0";
	}

	/**
	 * setup() takes the activity through create, start and resume, but the server work it begins
	 * is still in flight when this returns.
	 */
	private static WordWarPlatform open() {
		return Robolectric.buildActivity(WordWarPlatform.class).setup().get();
	}

	private static boolean quickPlayEnabled(WordWarPlatform platform) {
		return Screens.quickPlayEnabled(platform);
	}

	private static void joined(WordWarPlatform platform) throws Exception {
		Screens.joined(platform);
	}

	/**
	 * With no other client in the club, the platform's own user ends up as the one player in
	 * Club-1, and the menu's Quick Play item starts WordWarGame.
	 */
	@Test
	public void itConnectsLogsIntoTheMostCrowdedClubJoinsAndQuickPlayOpensTheGame() throws Exception {
		Screens.signedIn("maya");
		WordWarPlatform platform = open();
		joined(platform);
		assertEquals(1, GameServer.playersIn("WordWar Club-1"));
		assertEquals("maya", MPGPlatform.getInstance().getSelfUser().getDisplayName());
		// clickMenuItem returns true only when the activity handles the item;
		// getNextStartedActivity then pops the intent the item started.
		assertTrue(shadowOf(platform).clickMenuItem(R.id.quickPlay));
		assertEquals(WordWarGame.class.getName(), shadowOf(platform).getNextStartedActivity().getComponent().getClassName());
	}

	/** A second client of its own logs into a club, as another device would. */
	private static SmartFoxClient otherPlayerIn(String club) throws Exception {
		SmartFoxClient other = new SmartFoxClient(false);
		// The client's listener writes to this list, and the list is polled below until the first
		// onJoinRoom event arrives, which is the sign that the login went through.
		List<String> events = new ArrayList<String>();
		other.addEventListener(SFSEvent.onJoinRoom, new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				events.add(event.getName());
			}
		});
		other.connect("127.0.0.1", GameServer.PORT);
		// The password has the same shape as the one Table.Opponent logs in with, keyed on the
		// name "other".
		other.login(club, "other", "u:e:Other:" + com.tallavia.mpgplatform.utils.Utils.getSecretKey("other"));
		Screens.until("the other player's login", () -> !events.isEmpty());
		return other;
	}

	/**
	 * With the other player in Club-1 and room for one per club, the platform must go on to
	 * Club-2. With room for none, every club refuses and the failure dialog appears, and it
	 * appears again after a dropped connection.
	 */
	@Test
	public void aFullClubFallsBackToTheNextAndTheLastOneShowsTheLoginFailure() throws Exception {
		Screens.signedIn("nils");
		SmartFoxClient other = otherPlayerIn("WordWar Club-1");
		try {
			// Set after the other player is seated, so Club-1 already holds 1 of 1 and is full,
			// and nils is then counted in Club-2.
			GameServer.zoneCapacity = 1;
			WordWarPlatform platform = open();
			joined(platform);
			assertEquals(1, GameServer.playersIn("WordWar Club-2"));
			// Back logs out and finishes the page; the wait ends once isFinishing turns true.
			platform.onBackPressed();
			Screens.until("the logout", platform::isFinishing);

			// Signing in again resets the platform singleton and the club list, so this open
			// starts from scratch.
			Screens.signedIn("nils");
			// A capacity of 0 leaves no club that can take even one player.
			GameServer.zoneCapacity = 0;
			WordWarPlatform refused = open();
			Screens.until("the login failure dialog", () -> titled(ShadowDialog.getLatestDialog(), "Could not join a game"));
			// Without a join, Quick Play stays disabled.
			assertFalse(quickPlayEnabled(refused));

			MPGPlatform connection = MPGPlatform.getInstance();
			connection.disconnect();
			Screens.until("the connection loss", () -> !connection.isConnected());
			// Kept so that the wait below needs a newer dialog and is not satisfied by this first
			// one still being the latest.
			Dialog first = ShadowDialog.getLatestDialog();
			// Only the game screen is opened here; the test then waits for a second failure dialog
			// from the new connection.
			Robolectric.buildActivity(WordWarGame.class).setup();
			Screens.until("the login failure dialog after the new connection", () -> ShadowDialog.getLatestDialog() != first
					&& titled(ShadowDialog.getLatestDialog(), "Could not join a game"));
		} finally {
			// Disconnects the other client even when an assertion fails, so it does not stay
			// logged into Club-1 while later tests run.
			other.disconnect();
		}
	}

	/**
	 * Returns false for a null or hidden dialog and for one without a cdo_title view; otherwise
	 * the title text must match exactly.
	 */
	private static boolean titled(Dialog dialog, String title) {
		TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.cdo_title);
		return view != null && title.equals(view.getText().toString());
	}

	/**
	 * With no active network set on the shadowed connectivity manager, the dialog is checked
	 * straight after open with no waiting, so it must be shown during setup.
	 */
	@Test
	public void offlineItShowsTheNetworkDialog() throws Exception {
		Screens.signedIn("omar");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertTrue(titled(ShadowDialog.getLatestDialog(), "No network"));
	}

	@Test
	public void howToPlayMyProfileAndBackLogout() throws Exception {
		Screens.signedIn("pia");
		WordWarPlatform platform = open();
		joined(platform);

		// Opening, closing and reopening How to Play must give a new dialog object each time.
		platform.actionOnHowToPlay(null);
		Dialog howTo = ShadowDialog.getLatestDialog();
		assertTrue(howTo.isShowing());
		howTo.findViewById(R.id.closeButton).performClick();
		platform.actionOnHowToPlay(null);
		assertNotSame("closing removes the dialog, so the next one is built anew", howTo, ShadowDialog.getLatestDialog());

		assertTrue(shadowOf(platform).clickMenuItem(R.id.menuMyProfile));
		Dialog profile = ShadowDialog.getLatestDialog();
		// The profile dialog shows the signed-in name and zero statistics for a new player.
		assertEquals("pia", ((TextView) profile.findViewById(R.id.overlayUserName)).getText().toString());
		assertEquals("0", ((TextView) profile.findViewById(R.id.wonValue)).getText().toString());
		assertEquals("0%", ((TextView) profile.findViewById(R.id.winStreakValue)).getText().toString());

		platform.onBackPressed();
		Screens.until("the logout", platform::isFinishing);
		// Once the page finishes, the platform singleton reports the user as logged out.
		assertFalse(MPGPlatform.getInstance().isLoggedIn());
	}

	@Test
	public void changeUserClearsTheCredentialsEndsTheFacebookSessionAndOpensTheLandingScreen() throws Exception {
		Screens.signedIn("quinn");
		// A Facebook session is saved before open, so restore returning false afterwards shows
		// that Change User removed it.
		Facebook fb = new Facebook("app");
		fb.setAccessToken("local-app-100000000000077");
		SessionStore.save(fb, RuntimeEnvironment.getApplication());
		WordWarPlatform platform = open();
		joined(platform);
		assertTrue(shadowOf(platform).clickMenuItem(R.id.menuChangeUser));
		assertFalse("the Facebook session ends", SessionStore.restore(fb, platform));
		Intent next = shadowOf(platform).getNextStartedActivity();
		assertEquals(LandingScreen.class.getName(), next.getComponent().getClassName());
		// The saved credentials are gone, and the wait ends once the game server counts nobody
		// left in Club-1.
		assertNull(Credentials.getSavedibiboCredentials(platform));
		Screens.until("the logout", () -> GameServer.playersIn("WordWar Club-1") == 0);
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdate() throws Exception {
		Screens.signedIn("rhea");
		// A latest version of "2.0" on the portal makes the page offer an update.
		PortalServer.latestVersion = "2.0";
		WordWarPlatform platform = open();
		Screens.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This condition holds at once, so the call only idles the main looper one time, letting
		// work posted by the click run before the started intent is read.
		Screens.until("the click", () -> true);
		Intent market = shadowOf(platform).getNextStartedActivity();
		// The market URI names the app's package, and the page stays open.
		assertTrue(market.getData().toString().startsWith("market://details?id=play.ibibo.wordwar"));
		assertFalse(platform.isFinishing());
	}
}
