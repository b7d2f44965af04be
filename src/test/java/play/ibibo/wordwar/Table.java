package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavia.mpgplatform.utils.Utils;

import it.ixnetec.smartfoxclient.ISFSEventListener;
import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.SFSObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives the game screen as a player's finger would, and a second player's own client. */
final class Table {

	final ActivityController<WordWarGame> screen;
	final WordWarGame game;

	private Table(ActivityController<WordWarGame> screen) {
		this.screen = screen;
		this.game = screen.get();
	}

	/** From the platform page's Quick Play button to the game screen. */
	static Table openFrom(WordWarPlatform platform) throws Exception {
		platform.actionOnQuickPlay(null);
		Intent game = shadowOf(platform).getNextStartedActivity();
		assertEquals(WordWarGame.class.getName(), game.getComponent().getClassName());
		return new Table(Robolectric.buildActivity(WordWarGame.class, game).setup());
	}

	View view(int id) {
		return game.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ViewGroup rackRow() {
		return (ViewGroup) ((ViewGroup) view(R.id.myLetterLayout)).getChildAt(0);
	}

	/** The letters on the rack, a blank for an empty tile. */
	String rack() {
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < rackRow().getChildCount(); i++)
			letters.append(((TextView) rackRow().getChildAt(i)).getText());
		return letters.toString();
	}

	/** Puts these letters on the first tiles, as if the tumbler had dealt them. */
	void deal(String letters) {
		for (int i = 0; i < letters.length(); i++)
			((TextView) rackRow().getChildAt(i)).setText(letters.substring(i, i + 1));
	}

	TextView cell(int row, int col) {
		ViewGroup board = (ViewGroup) ((ViewGroup) view(R.id.boardLayout)).getChildAt(0);
		return (TextView) ((ViewGroup) board.getChildAt(row)).getChildAt(col);
	}

	/** Drags the letter of rack tile `tile` onto the board cell, in screen coordinates. */
	void drag(int tile, int row, int col) {
		int[] at = centre(row, col);
		View from = rackRow().getChildAt(tile);
		long now = SystemClock.uptimeMillis();
		from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
		from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0], at[1], 0));
		from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	/** Picks up the letter laid on the board cell, and the system cancels the drag. */
	void cancelDrag(int row, int col) {
		int[] at = centre(row, col);
		long now = SystemClock.uptimeMillis();
		cell(row, col).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		cell(row, col).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
	}

	/** The board cell's centre in screen coordinates. */
	private int[] centre(int row, int col) {
		View boardLayout = view(R.id.boardLayout);
		TextView cell = cell(row, col);
		return new int[] { boardLayout.getLeft() + cell(0, col).getLeft() + cell.getWidth() / 2,
				boardLayout.getTop() + ((View) cell.getParent()).getTop() + cell.getHeight() / 2 };
	}

	/** Deals the word and lays it on the board from (row, col), across (dir 0) or down. */
	void lay(String word, int row, int col, int dir) {
		deal(word);
		for (int i = 0; i < word.length(); i++)
			drag(i, row + (dir == 0 ? 0 : i), col + (dir == 0 ? i : 0));
	}

	/**
	 * Lets time pass on the screen, drawing a frame at each step with that frame's time, as the
	 * display would, so that view animations run.
	 */
	void frames(int count, Duration each) {
		View root = game.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < count; i++) {
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(each);
		}
	}

	void tap(int buttonId) {
		game.onGameButtonClick(view(buttonId));
	}

	int myScore() {
		return Integer.parseInt(text(R.id.yourScore));
	}

	int opponentScore() {
		return Integer.parseInt(text(R.id.opponent_score));
	}

	/** A second player on a client of its own, seated at the game screen's table. */
	static final class Opponent {
		final SmartFoxClient client = new SmartFoxClient(false);
		final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

		Opponent(String club, String name) throws Exception {
			client.addEventListener(SFSEvent.onExtensionResponse, new ISFSEventListener() {
				public void handleEvent(SFSEvent event) {
					try {
						received.add(new JSONObject(event.getParams().get("dataObj").toString()));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			client.connect("127.0.0.1", stubs.GameServer.PORT);
			client.login(club, name, "u:e:" + name + ":" + Utils.getSecretKey(name));
			Screens.until("the second player's login", () -> got("logOK") != null);
			client.myUserId = got("logOK").getInt("id");
			send("QuickPlay", new SFSObject());
			Screens.until("the second player's seat", () -> client.playerId > 0);
			send("ready", new SFSObject());
		}

		/** The last reply of this command, or null. */
		JSONObject got(String command) {
			JSONObject last = null;
			for (JSONObject reply : received)
				if (command.equals(reply.optString("_cmd")))
					last = reply;
			return last;
		}

		/** Waits for this player's turn, and for the game screen to have shown the turn change. */
		void awaitTurn() throws InterruptedException {
			Screens.until("the second player's turn", () -> {
				JSONObject last = null;
				for (JSONObject reply : received)
					if (reply.has("t") && ("start".equals(reply.optString("_cmd")) || "updateTurns".equals(reply.optString("_cmd"))))
						last = reply;
				return last != null && last.optInt("t") == client.playerId;
			});
			Screens.until("the game screen's turn change", () -> {
				try {
					return com.tallavia.mpgplatform.MPGPlatform.getInstance().getSelfRoom().getNextTurnPlayerId() == client.playerId;
				} catch (Exception e) {
					return false;
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		}

		void send(String command, SFSObject params) {
			client.sendXtMessage("ZoneManager", command, params, client.activeRoomId);
		}

		void move(String word, int row, int col, int dir) {
			SFSObject move = new SFSObject();
			move.put("w", word);
			move.putNumber("x", row);
			move.putNumber("y", col);
			move.putNumber("dir", dir);
			send("move", move);
		}
	}
}
