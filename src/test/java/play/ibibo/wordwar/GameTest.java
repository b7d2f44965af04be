/*
 * Plays Word War end to end against the game server in stubs, through the real platform and game
 * screens. The tests cover a game against the server's bot that hits each move rule, a full
 * two-client game to 30 points, the profile, friend and quit dialogs, and leaving the wait or
 * losing the network or the connection. Each test signs in, joins through WordWarPlatform and
 * opens a Table on the game screen.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.mpgplatform.GameManager;
import com.tallavia.mpgplatform.MPGPlatform;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * botDelayMillis and botTurnMillis are static, so without this reset one test's timings would
	 * carry into the next.
	 */
	@After
	public void restoreServerSettings() {
		GameServer.botDelayMillis = 3000;
		GameServer.botTurnMillis = 1000;
	}

	/**
	 * The order matters: sign in first, then initialise GameManager with the application before
	 * the platform screen is built, and open the table only after the join.
	 */
	private static Table sitDown(String name) throws Exception {
		Screens.signedIn(name);
		GameManager.getInstance().init(RuntimeEnvironment.getApplication());
		WordWarPlatform platform = Robolectric.buildActivity(WordWarPlatform.class).setup().get();
		Screens.joined(platform);
		return Table.openFrom(platform);
	}

	/** A second client sits down at the table once the game screen waits for an opponent. */
	private static Table.Opponent secondPlayer(String name) throws Exception {
		Screens.until("the waiting dialog", () -> progressShown("Waiting for an opponent…"));
		// Waiting for the dialog first means the first client is already in WordWar Club-1 when
		// the second joins it.
		return new Table.Opponent("WordWar Club-1", name);
	}

	private static boolean progressShown(String message) {
		// Searches every dialog shown so far, not just the latest, so a progress dialog is still
		// found after another dialog opens on top of it.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && message.equals(shadowOf((ProgressDialog) dialog).getMessage().toString()))
				return true;
		return false;
	}

	private static void toast(String text) throws InterruptedException {
		Screens.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sorting lets two racks be compared regardless of tile order; for example, "TAE" and "ATE"
	 * both become "AET".
	 */
	private static String sorted(String letters) {
		char[] chars = letters.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	private static void started(Table t, int myScore) throws InterruptedException {
		// trim drops the blank slots, so a length of 7 means a full rack has been dealt.
		Screens.until("the start", () -> t.rack().trim().length() == 7 && t.myScore() == myScore);
	}

	private static void myTurn(Table t) throws InterruptedException {
		// The submit button is enabled only while it is this client's turn.
		Screens.until("our turn", () -> t.view(R.id.ib_submit).isEnabled());
	}

	@Test
	public void aGameAgainstTheServersPlayer() throws Exception {
		// Short bot timings keep the bot's joining and moves inside the test's waits.
		GameServer.botDelayMillis = 300;
		GameServer.botTurnMillis = 300;
		Table t = sitDown("tara");
		assertTrue(progressShown("Connecting to the game server…"));
		Screens.until("the waiting dialog", () -> progressShown("Waiting for an opponent…"));
		started(t, 0);
		assertEquals("Word:", t.text(R.id.name));
		assertTrue("the first game starts with the first seat", t.view(R.id.ib_submit).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of looper time after the start takes a three-minute clock from 03:00 to
		// 02:58; the pattern allows one second either way for time spent in setup.
		assertTrue(t.text(R.id.gameTimerView), t.text(R.id.gameTimerView).matches("02:5[789]"));

		// Each rule is tried with a move that breaks only that rule, and restore clears the board
		// before the next try.
		t.tap(R.id.ib_submit);
		toast("Place some letters on the board first.");
		// Laid at 2,2 on an empty board, the word misses the centre cell that the later valid
		// moves cover at 4,4.
		t.lay("AT", 2, 2, 0);
		t.tap(R.id.ib_submit);
		toast("Your word must cover the centre cell or touch a letter on the board.");
		t.tap(R.id.ib_restore);
		assertEquals(" ", t.cell(2, 2).getText().toString());
		t.lay("AT", 4, 4, 0);
		// With A and T on row 4, moving the third rack tile to 5,5 takes it off that row and
		// leaves a blank at rack index 2.
		t.drag(2, 5, 5);
		assertEquals(" ", t.rack().substring(2, 3));
		t.tap(R.id.ib_submit);
		toast("Place your letters in one row or one column.");
		t.tap(R.id.ib_restore);
		// With ATE dealt, tiles 0 and 1 go to 4,4 and 4,6, leaving 4,5 empty between them.
		t.deal("ATE");
		t.drag(0, 4, 4);
		t.drag(1, 4, 6);
		t.tap(R.id.ib_submit);
		toast("Your letters must not leave a gap.");
		t.tap(R.id.ib_restore);

		// The placement is legal but not a word, so the rejection must send the tiles back to the
		// front of the rack and clear the board cell.
		t.lay("QZ", 4, 4, 0);
		t.tap(R.id.ib_submit);
		toast("QZ is not in the dictionary.");
		assertTrue("the letters go back to the rack", t.rack().startsWith("QZ"));
		assertEquals(" ", t.cell(4, 4).getText().toString());

		t.lay("AT", 4, 4, 0);
		// The T is lifted from 4,5 and the drag is cancelled; the letter must be back in its cell
		// before submitting.
		t.cancelDrag(4, 5);
		assertEquals("a cancelled drag puts the letter back", "T", t.cell(4, 5).getText().toString());
		t.tap(R.id.ib_submit);
		// AT scores 2, one point per letter, in line with TEAM's 4 and BET's 3 below.
		Screens.until("the move", () -> t.myScore() == 2);
		assertEquals("T", t.cell(4, 5).getText().toString());
		assertEquals("the rack is refilled", 7, t.rack().trim().length());
		myTurn(t);

		String before = t.rack();
		// The child count is read before shuffling because the animation adds moving copies of
		// tiles to this layout, and they must be gone afterwards.
		int views = ((ViewGroup) t.view(R.id.myLetterLayout)).getChildCount();
		t.tap(R.id.ib_shuffle);
		assertFalse(t.view(R.id.ib_shuffle).isEnabled());
		// Ten 100 ms frames give the shuffle animation a second to finish and enable the button
		// again.
		t.frames(10, Duration.ofMillis(100));
		assertTrue(t.view(R.id.ib_shuffle).isEnabled());
		assertEquals(sorted(before), sorted(t.rack()));
		assertEquals("the moving copies go", views, ((ViewGroup) t.view(R.id.myLetterLayout)).getChildCount());

		// Seven Qs make the swap easy to see: after a pass, any rack of seven tiles that differs
		// proves the swap.
		t.deal("QQQQQQQ");
		t.tap(R.id.ib_pass);
		Screens.until("the swapped rack", () -> !t.rack().equals("QQQQQQQ") && t.rack().trim().length() == 7);
		myTurn(t);

		// 181 seconds runs past the three-minute clock, so the game ends on time and the bot is
		// shown as the winner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		Screens.until("the result", () -> ShadowDialog.getLatestDialog() instanceof WinnerAnimationDialog);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("You ran out of time.", ((TextView) result.findViewById(R.id.WinnerAnimMessage)).getText().toString());
		assertEquals("Word Bot", ((TextView) result.findViewById(R.id.WinnerAnimName)).getText().toString());

		result.findViewById(R.id.playAgain).performClick();
		Screens.until("the second game", () -> t.rack().trim().length() == 7 && t.myScore() == 0
				&& " ".equals(t.cell(4, 4).getText().toString()));
		myTurn(t);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		// The second result must be a new dialog, not the first one still on top.
		Screens.until("the second result", () -> latest() instanceof WinnerAnimationDialog && latest() != result);
		// Cancelling the result dialog, rather than playing again, sends the client back to the
		// platform page.
		latest().cancel();
		Screens.until("the way back to the platform page", () -> t.game.isFinishing());
		assertEquals(WordWarPlatform.class.getName(), shadowOf(t.game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWholeGameAgainstASecondClientUpToThirtyPoints() throws Exception {
		// A 600000 ms, ten-minute bot delay keeps the bot from taking the seat, so the second
		// client becomes the opponent.
		GameServer.botDelayMillis = 600000;
		Table t = sitDown("uma");
		Table.Opponent other = secondPlayer("vic");
		try {
			started(t, 0);
			assertEquals("vic:", t.text(R.id.name));

			// TEAM across from 4,3 puts its E on the centre cell 4,4 and scores 4.
			t.lay("TEAM", 4, 3, 0);
			t.tap(R.id.ib_submit);
			Screens.until("our move", () -> t.myScore() == 4);
			other.awaitTurn();
			// BET runs down from 3,4 through that E, so direction 1 is downward; the E moving to
			// the opponent takes our score from 4 to 3 and gives them 3.
			other.move("BET", 3, 4, 1);
			Screens.until("the opponent's move", () -> t.opponentScore() == 3 && t.myScore() == 3);
			assertEquals("the opponent takes the E over", "E", t.cell(4, 4).getText().toString());
			// The pass hands the turn back, so each pass of the loop starts with the opponent to
			// move.
			t.tap(R.id.ib_pass);

			int score = 3;
			// Each round adds 4, so from 3 the loop runs seven times (7, 11, … 31), ending on the
			// first total of 30 or more.
			while (score < 30) {
				other.awaitTurn();
				String rack = t.rack();
				int theirs = t.opponentScore();
				// EAR on the red cell 0,0 gives the opponent 3 and resets the board, so TEAM over
				// the centre is legal again every round.
				other.move("EAR", 0, 0, 0);
				Screens.until("the opponent's move", () -> t.opponentScore() == theirs + 3);
				TextView reset = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTextView);
				assertEquals("Oh, with EAR, your opponent took a red cell, so the board starts again.", reset.getText().toString());
				assertEquals(" ", t.cell(0, 0).getText().toString());
				assertNotEquals("a new rack is dealt", rack, t.rack());
				myTurn(t);
				t.lay("TEAM", 4, 3, 0);
				t.tap(R.id.ib_submit);
				// The lambda may only capture effectively final locals, and score changes every
				// round, so the target goes into its own final variable.
				final int expected = score + 4;
				Screens.until("our move", () -> t.myScore() == expected);
				score = expected;
			}
			Screens.until("the result", () -> ShadowDialog.getLatestDialog() instanceof WinnerAnimationDialog);
			Dialog result = ShadowDialog.getLatestDialog();
			assertEquals("You reached 30 points first!",
					((TextView) result.findViewById(R.id.WinnerAnimMessage)).getText().toString());
			// orderFor puts the results in the order uma, vic, so 1&0 means uma won.
			assertEquals("uma wins, vic loses", "1&0", orderFor(other));

			result.findViewById(R.id.playAgain).performClick();
			// The dialog restarts only this client; the second client sends its own restart
			// command to the server.
			other.send("restart", new it.ixnetec.smartfoxclient.data.SFSObject());
			Screens.until("the second game", () -> t.myScore() == 0 && t.rack().trim().length() == 7
					&& " ".equals(t.cell(4, 4).getText().toString()));
			assertFalse("the second game starts with the second seat", t.view(R.id.ib_submit).isEnabled());

			MPGPlatform platform = MPGPlatform.getInstance();
			// With the second client gone, seat 1 must empty, so the friend request below has
			// nobody to go to.
			other.client.disconnect();
			Screens.until("the opponent's leave", () -> platform.getUserBySeatId(1) == null);
			t.game.onAddFriendClicked(null);
			latest().findViewById(R.id.quit_game_yes).performClick();
			toast("Unable to send friend request.");
		} finally {
			// Disconnecting in finally closes the second client's connection even when an
			// assertion fails.
			other.client.disconnect();
		}
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void profilesAFriendRequestAndTheQuitDialogWithMoreGames() throws Exception {
		GameServer.botDelayMillis = 600000;
		Table t = sitDown("wes");
		Table.Opponent other = secondPlayer("xena");
		try {
			started(t, 0);
			MPGPlatform platform = MPGPlatform.getInstance();
			// The avatars are compared by identity, so the screen must show the very drawables
			// held by the seat entries.
			Screens.until("the avatars", () -> platform.getUserBySeatId(0).getDrawable() != null
					&& ((ImageView) t.view(R.id.selfPlayerImage)).getDrawable() == platform.getUserBySeatId(0).getDrawable()
					&& ((ImageView) t.view(R.id.oppPlayerImage)).getDrawable() == platform.getUserBySeatId(1).getDrawable());

			// Tapping each picture opens that player's profile overlay; both accounts are new, so
			// they show zero games won and a 0% lost streak.
			t.game.onSelfImageClicked(null);
			assertEquals("wes", text(latest(), R.id.overlayUserName));
			assertEquals("0", text(latest(), R.id.wonValue));
			t.game.onOpponentImageClicked(null);
			assertEquals("xena", text(latest(), R.id.overlayUserName));
			assertEquals("0%", text(latest(), R.id.lostStreakValue));

			t.game.onAddFriendClicked(null);
			assertEquals("Add your opponent as a friend?", text(latest(), R.id.quit_game_message_top));
			latest().findViewById(R.id.quit_game_yes).performClick();
			toast("xena was sent a friend request.");

			// Back opens the quit dialog with a grid of other games; picking one opens its market
			// page for the package id kept in the view's tag, and the game screen finishes.
			t.game.onBackPressed();
			Dialog quit = latest();
			assertEquals("Do you really want to leave the game?", text(quit, R.id.quit_game_message_top));
			assertEquals(View.VISIBLE, quit.findViewById(R.id.grid_more_games).getVisibility());
			View first = quit.findViewById(R.id.item1);
			assertFalse(((TextView) first.findViewById(R.id.name)).getText().toString().isEmpty());
			first.performClick();
			Intent market = shadowOf(t.game).getNextStartedActivity();
			assertTrue(market.getData().toString().startsWith("market://details?id=" + first.getTag()));
			Screens.until("the exit", () -> t.game.isFinishing() && other.got("result") != null);
			assertEquals("the one left at the table wins", "1", other.got("result").getString("results"));
		} finally {
			other.client.disconnect();
		}
	}

	@Test
	public void leavingTheWaitAndLosingTheNetworkOrTheConnection() throws Exception {
		GameServer.botDelayMillis = 600000;
		Table t = sitDown("yara");
		Screens.until("the waiting dialog", () -> progressShown("Waiting for an opponent…"));
		// Cancelling the progress dialog is how a player leaves the wait.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				dialog.cancel();
		Screens.until("the way back to the platform page", () -> t.game.isFinishing());
		assertEquals(WordWarPlatform.class.getName(), shadowOf(t.game).getNextStartedActivity().getComponent().getClassName());

		// A 200 ms delay lets the bot sit down at the next table almost at once.
		GameServer.botDelayMillis = 200;
		Table second = Table.openFrom(Robolectric.buildActivity(WordWarPlatform.class).setup().get());
		started(second, 0);
		// The broadcast sets EXTRA_NO_CONNECTIVITY to true, which is what brings up the No network
		// dialog checked below.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		Screens.until("the network dialog", () -> latest().findViewById(R.id.cdo_title) != null
				&& "No network".equals(text(latest(), R.id.cdo_title)));
		latest().findViewById(R.id.cdo_x).performClick();
		assertEquals(WordWarPlatform.class.getName(), shadowOf(second.game).getNextStartedActivity().getComponent().getClassName());
		second.screen.destroy();
		// The time is read after destroy, so the comparison covers only the time after the screen
		// is gone.
		String timeLeft = second.text(R.id.gameTimerView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("the turn timer stops with the screen", timeLeft, second.text(R.id.gameTimerView));

		Table third = Table.openFrom(Robolectric.buildActivity(WordWarPlatform.class).setup().get());
		started(third, 0);
		MPGPlatform platform = MPGPlatform.getInstance();
		// The client closes its own platform connection, and six more seconds of looper time give
		// the game screen time to show its dialog.
		platform.disconnect();
		Screens.until("the connection loss", () -> !platform.isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Screens.until("the connection lost dialog", () -> latest().findViewById(R.id.cdo_title) != null
				&& "Connection lost".equals(text(latest(), R.id.cdo_title)));
	}

	/** The results in the order uma, vic, whichever order the server lists them in. */
	private static String orderFor(Table.Opponent other) throws Exception {
		// results and userids are parallel lists joined by &, and the second client's id from its
		// logOK answer tells which slot is vic's; for example, ids "7&9" with vic as 9 make
		// results[0] uma's.
		String[] results = other.got("result").getString("results").split("&");
		String[] ids = other.got("result").getString("userids").split("&");
		boolean umaFirst = !ids[0].equals(String.valueOf(other.got("logOK").getInt("id")));
		return umaFirst ? results[0] + "&" + results[1] : results[1] + "&" + results[0];
	}
}
