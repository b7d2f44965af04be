/*
 * Calls the portal client's request methods for the platform's other games and collects each reply
 * Message through a Handler on the main looper. Before every test, a fresh account is registered
 * with the variant registration call, and its reply bundle supplies the user id and cookies that
 * later calls pass on. answer() takes the oldest queued reply and checks its type, so each request
 * must be followed by exactly one answer() in the same order. Most checks pair a good request with
 * a bad one to cover both the success and failure replies.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.com.ibibo.contacts.ibiboHTTPRequest;
import app.com.ibibo.dto.Level;
import app.com.ibibo.dto.RummyClub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal calls the library makes for the platform's other games, each answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherGamesPortalTest {

	/**
	 * A single client instance comes from getObjectInstance, and the tests call it directly.
	 */
	private final ibiboHTTPRequest portal = ibiboHTTPRequest.getObjectInstance();
	/**
	 * A copy-on-write list lets the test's polling read the replies while the handler adds to
	 * them.
	 */
	private final List<Message> answers = new CopyOnWriteArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original after handleMessage
			// returns, which would clear its what and data.
			answers.add(Message.obtain(msg));
		}
	};
	private Bundle account;

	@Before
	public void registerWithTheVariantForm() throws Exception {
		stubs.PortalServer.start();
		// A nanoTime suffix gives every run a username not used before.
		portal.ibiboRegistrationForSpice("Gus", "Hale", "gus" + System.nanoTime(), "secret1", "secret1", 1, "wordwar_android", handler, true);
		account = answer(ibiboHTTPRequest.IBIBO_REGISTER);
		assertEquals("success", account.getString("result"));
		// The returned user id must be exactly 36 characters long; later tests send it as the
		// player's uid.
		assertEquals(36, account.getString("smimid").length());
		// An empty first name must come back with the portal's message. Reading this reply here
		// leaves the queue empty when each test starts.
		portal.ibiboRegistrationForSpice("", "Hale", "gus", "secret1", "secret1", 1, "wordwar_android", handler, true);
		assertEquals("First name is empty", answer(ibiboHTTPRequest.IBIBO_REGISTER).getString("message"));
	}

	private Bundle answer(int what) throws InterruptedException {
		// Waits until a reply is queued, removes the oldest and fails if its what is not the
		// expected one, which also catches replies arriving in another order.
		Screens.until("the answer " + what, () -> !answers.isEmpty());
		Message message = answers.remove(0);
		assertEquals(what, message.what);
		return message.getData();
	}

	@Test
	public void clubListsOfEveryGame() throws Exception {
		portal.getWordWarClubInfo(handler);
		List<Level> levels = answer(ibiboHTTPRequest.ZONE_FETCH_SUCCESS).getParcelableArrayList(ibiboHTTPRequest.ZONE_ALL_LIST);
		// The first level is named "Level 1" and holds two clubs.
		assertEquals("Level 1", levels.get(0).getLevelName());
		assertEquals(2, levels.get(0).getClubList().size());
		portal.getSpeedWordzClubInfo(handler);
		assertEquals(1, answer(ibiboHTTPRequest.ZONE_FETCH_SUCCESS).getParcelableArrayList(ibiboHTTPRequest.ZONE_ALL_LIST).size());
		portal.getCricketCardClubInfo(handler);
		assertEquals(1, answer(ibiboHTTPRequest.ZONE_FETCH_SUCCESS).getParcelableArrayList(ibiboHTTPRequest.ZONE_ALL_LIST).size());
		// The generic call takes a server host and answers with the same message type; the first
		// level of its list must be of the normal-game type.
		portal.getClubInfo(handler, "mpsfs2.gameportal.example");
		List<Level> teenPatti = answer(ibiboHTTPRequest.ZONE_FETCH_SUCCESS).getParcelableArrayList(ibiboHTTPRequest.ZONE_ALL_LIST);
		assertEquals(Level.LEVEL_TYPE.NORMAL_GAME, teenPatti.get(0).getLevelType());

		portal.getRummyClubInfo(handler);
		Bundle rummy = answer(ibiboHTTPRequest.RUMMY_ZONE_SUCCESS);
		List<RummyClub> all = rummy.getParcelableArrayList(ibiboHTTPRequest.ZONE_ALL_LIST);
		// The all-clubs list for rummy keeps four clubs and leaves out the one of another variety.
		// The same bundle also splits the clubs by type, with one 4-player club and a 2-player
		// club in the variety list.
		assertEquals("the club of another variety is left out", 4, all.size());
		assertEquals(1, rummy.getParcelableArrayList(ibiboHTTPRequest.ZONE_RC_4PLAYER).size());
		assertEquals(2, ((RummyClub) rummy.getParcelableArrayList(ibiboHTTPRequest.ZONE_VC_2PLAYER).get(0)).getPlayerCapacity());
	}

	@Test
	public void scoresOfASignedInPlayerAndOfAnUnknownOne() throws Exception {
		portal.getRummyScore(handler, account.getString("smimid"));
		// A registered player's balance comes back as 1000. An unknown id gets the separate
		// failure type with "Response failed".
		assertEquals(1000, answer(ibiboHTTPRequest.RUMMY_SCORE_SUCCESS).getInt(ibiboHTTPRequest.SCORE_BALANCE));
		portal.getRummyScore(handler, "nobody");
		assertEquals("Response failed", answer(ibiboHTTPRequest.RUMMY_SCORE_FAIL).getString("message"));
		portal.getCCardScore(handler, account.getString("smimid"));
		assertEquals(100, answer(ibiboHTTPRequest.CRICKET_CARD_SCORE_SUCCESS).getInt(ibiboHTTPRequest.CCARD_ICOINS));
		portal.getCCardScore(handler, "nobody");
		assertEquals("Response failed", answer(ibiboHTTPRequest.CRICKET_CARD_SCORE_FAIL).getString("message"));
	}

	@Test
	public void invitesChallengesAndTheProfilePicture() throws Exception {
		String uid = account.getString("smimid"), e = account.getString("e-cookie"), u = account.getString("u-cookie");
		portal.sendInviteToMyFriend(new String[] { "Ann", "Bo" }, new String[] { "9800000001", "9800000002" }, uid, e, "wordwar_android", handler);
		assertEquals("Invited 2 friends.", answer(ibiboHTTPRequest.CONTACT_INVITE).getString("message"));
		// A uid such as "short" is refused as an invalid guid.
		portal.sendInviteToMyFriend(new String[] { "Ann" }, new String[] { "9800000001" }, "short", e, "wordwar_android", handler);
		assertEquals("Invalid Guid", answer(ibiboHTTPRequest.CONTACT_INVITE).getString("message"));

		portal.sendChallengeSMSToMyFriend("9800000001", "A game of Word War?", uid, e, "wordwar_android", handler);
		assertEquals("success", answer(ibiboHTTPRequest.CONTACT_CHALLENGE_SMS).getString("result"));
		// A five-digit number is refused as an incorrect mobile number.
		portal.sendChallengeSMSToMyFriend("98000", "A game of Word War?", uid, e, "wordwar_android", handler);
		assertEquals("Mobile number is not correct.", answer(ibiboHTTPRequest.CONTACT_CHALLENGE_SMS).getString("message"));

		portal.sendChallengeInviteToMyFriend(uid, uid, e, u, "wordwar_android", handler);
		assertEquals("success", answer(ibiboHTTPRequest.CONTACT_CHALLENGE_TEENPATTI).getString("result"));
		// An empty e-cookie fails user validation, while the same call with the cookie succeeds.
		portal.sendChallengeInviteToMyFriend(uid, uid, "", u, "wordwar_android", handler);
		assertEquals("Invalid user validation.", answer(ibiboHTTPRequest.CONTACT_CHALLENGE_TEENPATTI).getString("message"));

		portal.ibiboUploadProfilePicRequest(uid, e, "wordwar_android", "me.jpg", "aGVsbG8=", handler);
		assertEquals("success", answer(ibiboHTTPRequest.UPLOAD_PHOTO).getString("result"));
		// Upload succeeds with non-empty base64 picture data and fails when the data is empty.
		portal.ibiboUploadProfilePicRequest(uid, e, "wordwar_android", "me.jpg", "", handler);
		assertEquals("Response failed", answer(ibiboHTTPRequest.UPLOAD_PHOTO).getString("message"));
	}
}
