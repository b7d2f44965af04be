/*
 * Uses the platform library as another game would, through listeners owned by the test, without
 * the game's screens. One test checks that room variables read the same through the current and
 * the older RoomInfo classes. Another connects the older platform class to the local game server
 * and then hands it built server events to check its player and score bookkeeping. The last joins
 * a table from the game's platform page against an opponent client and checks reconnection, user
 * lookups, chat, game objects and restart. GameServer.botDelayMillis is static, so it is reset
 * after every test.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.MPGPlatformConstants.LOGIN_FAILURE_ERRORS;
import com.tallavia.mpgplatform.MPGPlatformInterface;
import com.tallavia.mpgplatform.MPGVariableBundle;
import com.tallavia.mpgplatform.UserInfo;
import com.tallavia.mpgplatform.utils.Utils;

import it.ixnetec.smartfoxclient.ISFSEventListener;
import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSObject;
import it.ixnetec.smartfoxclient.data.SFSVariable;
import it.ixnetec.smartfoxclient.data.User;

import java.lang.reflect.Proxy;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameServer;

/** The platform as another game calls it, through a listener of its own. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLibraryTest {

	/**
	 * Records only what the chat test checks: the last chat bundle, the last received object, and
	 * event names for game start, game over and other extension commands. The remaining callbacks
	 * do nothing. The fields are volatile or copy-on-write because callbacks can arrive on the
	 * client's threads while the test thread polls them.
	 */
	static class OtherGame implements MPGPlatformInterface {
		final List<String> events = new CopyOnWriteArrayList<String>();
		volatile Bundle chat;
		volatile JSONArray object;

		public void onPublicChatMessage(Bundle b) {
			chat = b;
		}

		public void onObjectReceived(JSONArray obj) {
			object = obj;
		}

		public void onGameStarted(JSONObject obj) {
			events.add("start");
		}

		public void onGameOver(JSONObject obj) {
			events.add("gOver");
		}

		public void onOtherExtensionMessage(JSONObject obj) {
			// Records the _cmd value, which lets the restart check wait for "result".
			events.add(obj.optString("_cmd"));
		}

		public void onAvatarReceived(UserInfo userInfo) {}
		public void onLoginSuccess(JSONObject obj) {}
		public void onLoginFailure(LOGIN_FAILURE_ERRORS errorId, String errorMsg) {}
		public void onRoomListUpdate() {}
		public void onUserEnterRoom(UserInfo user) {}
		public void onUserLeaveRoom(UserInfo user) {}
		public void onWait(JSONObject obj) {}
		public void onPlaySuccess() {}
		public void onUpdateTurns(JSONObject obj) {}
		public void onScoreUpdate(JSONObject obj) {}
		public void isFriend(UserInfo friend) {}
		public void addFriend(JSONObject obj, boolean success) {}
		public void onConnectionLost(int msgType) {}
		public void onZInfoReceived(List<Integer> ids) {}
		public void onSelfLeaveRoom() {}
		public void onLogout() {}
		public void onConnection() {}
	}

	@After
	public void restoreServerSettings() {
		// Restores the 3000 ms bot delay that the chat test raises.
		GameServer.botDelayMillis = 3000;
	}

	@Test
	public void aRoomKeepsItsVariablesInBothPlatformCopies() {
		// The variable is set on the room itself, so both RoomInfo classes must read variables
		// through the room given to setSFSRoom.
		Room room = new Room(7, "WordWar Club-1", 2, 0, false, true, false, false, 0, 0);
		room.getVariables().put("pot", new SFSVariable("40"));
		com.tallavia.mpgplatform.RoomInfo info = new com.tallavia.mpgplatform.RoomInfo();
		info.setSFSRoom(room);
		assertEquals("40", info.getRoomVariables().get("pot").getValue());
		com.tallavia.platform.RoomInfo older = new com.tallavia.platform.RoomInfo();
		older.setSFSRoom(room);
		assertEquals("40", older.getRoomVariables().get("pot").getValue());
	}

	/**
	 * The params hold the first key and value, then the rest of more read as alternating key and
	 * value. For example, event(name, "user", u, "roomId", 4) holds user and roomId, and an
	 * odd-length more throws at more[i + 1].
	 */
	private static SFSEvent event(String name, String key, Object value, Object... more) {
		SFSObject params = new SFSObject();
		params.put(key, value);
		for (int i = 0; i < more.length; i += 2)
			params.put((String) more[i], more[i + 1]);
		return new SFSEvent(name, params);
	}

	/** A player as the server lists one, with the variables every player carries. */
	private static User player(int id, String name, int playerId) {
		// Each player carries a score of 0, five zero stats joined by "&", and a display name
		// equal to the user name.
		User user = new User(id, name, playerId);
		user.getVariables().put("score", new SFSVariable("0"));
		user.getVariables().put("stats", new SFSVariable("0&0&0&0&0"));
		user.getVariables().put("displayName", new SFSVariable(name));
		return user;
	}

	@Test
	public void theOlderPlatformCopyJoinsItsServerAndKeepsItsPlayersAndScore() throws Exception {
		GameServer.start();
		List<String> heard = new CopyOnWriteArrayList<String>();
		com.tallavia.platform.MPGPlatform older = new com.tallavia.platform.MPGPlatform("127.0.0.1", GameServer.PORT);
		// A dynamic proxy serves as the listener and records each callback's method name.
		// Returning null suits callbacks that return nothing.
		older.registerEventListener((com.tallavia.platform.MPGPlatformInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { com.tallavia.platform.MPGPlatformInterface.class }, (proxy, method, args) -> {
					heard.add(method.getName());
					return null;
				}));
		// The client is read from a private field so the test can wait for its connection and
		// later end it.
		SmartFoxClient client = ReflectionHelpers.getField(older, "mSFSClient");
		try {
			Screens.until("the connection to the given server", client::isConnected);
			// The last argument joins u, e, the display name and the secret key derived for "gus"
			// with colons.
			older.quickPlay("WordWar Club-1", "gus", "u:e:Gus:" + Utils.getSecretKey("gus"));
			Screens.until("the limbo room", () -> heard.contains("onPlaySuccess"));
			// The server's own replies would race the events below, so its connection ends first.
			client.disconnect();
			Screens.until("the connection's end", () -> heard.contains("onConnectionLost"));
			// With the connection gone, a room-list update is handed in directly. Afterwards the
			// self room id must equal the room the client last made active.
			older.handleEvent(new SFSEvent(SFSEvent.onRoomListUpdate, new SFSObject()));
			int limbo = older.getSelfRoom().getRoomId();
			assertEquals(client.activeRoomId, limbo);

			// The table reuses the limbo room's id and lists its two players out of seat order. A
			// third player then enters, which makes three users, and removing user 2 must leave
			// user 1 in place.
			Room table = new Room(limbo, "Table", 2, 0, false, true, false, false, 2, 0);
			table.getUserList().put(1, player(1, "second", 2));
			table.getUserList().put(2, player(2, "first", 1));
			older.handleEvent(event(SFSEvent.onJoinRoom, "room", table));
			older.handleEvent(event(SFSEvent.onUserEnterRoom, "user", player(3, "fifth", 5), "roomId", limbo));
			assertEquals(3, older.getAllUsers().size());
			older.handleEvent(event(SFSEvent.onUserLeaveRoom, "userId", 2, "roomId", limbo));
			assertNull(older.getUserByUserId(2));
			assertEquals("second", older.getUserByUserId(1).getUserName());

			// An sUpdate command naming the client's own user id sets the self user's score to 12.
			older.handleEvent(event(SFSEvent.onExtensionResponse, "dataObj",
					new JSONObject().put("_cmd", "sUpdate").put("userId", client.myUserId).put("s", 12)));
			assertEquals(12, older.getSelfUser().getScore());
		} finally {
			// A failure before the first disconnect would otherwise leave the connection open, so
			// it is closed again here.
			client.disconnect();
		}
	}

	@Test
	public void chatObjectsRestartAndTheUserLookups() throws Exception {
		// Ten minutes is far beyond any wait in this test, so the server's bot stays away from the
		// table's other seat, which the opponent client fills.
		GameServer.botDelayMillis = 600000;
		Screens.signedIn("dara");
		WordWarPlatform page = Robolectric.buildActivity(WordWarPlatform.class).setup().get();
		Screens.joined(page);
		Table t = Table.openFrom(page);
		// A second client joins the same club as "eli" and becomes the player's opponent at the
		// table.
		Table.Opponent other = new Table.Opponent("WordWar Club-1", "eli");
		List<String> heard = new CopyOnWriteArrayList<String>();
		// The opponent records both incoming public messages and the "str" of received objects
		// into the same list.
		other.client.addEventListener(SFSEvent.onPublicMessage, new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				heard.add(event.getParams().getString("message"));
			}
		});
		other.client.addEventListener(SFSEvent.onObjectReceived, new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				heard.add(event.getParams().getObj("obj").getString("str"));
			}
		});
		try {
			// The game has started once the rack shows seven letters.
			Screens.until("the start", () -> t.rack().trim().length() == 7);
			MPGPlatform platform = MPGPlatform.getInstance();
			OtherGame game = new OtherGame();
			platform.registerEventListener(game);
			// Simulates a lost connection, then allows one second of real time and six seconds of
			// main-looper time for the reconnect. After that the self room id must no longer be
			// -1.
			platform.handleEvent(new SFSEvent(SFSEvent.onConnectionLost, new SFSObject()));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertNotEquals("the round trip's answer keeps the connection", -1, platform.getSelfRoom().getRoomId());
			assertTrue(platform.sendGameMessage("hello", null));

			assertEquals(2, platform.getAllUsers().size());
			// The opponent sits in seat 1, and every lookup must return the same user. The guid
			// lookup with "ELI" finds "eli", while the literal string "null" finds nobody.
			UserInfo eli = platform.getUserBySeatId(1);
			assertEquals("eli", eli.getDisplayName());
			assertEquals(eli, platform.getUserByPlayerId(other.client.playerId));
			assertEquals(eli, platform.getUserByUserId(String.valueOf(other.client.myUserId)));
			assertEquals(eli, platform.getUserByGuid("ELI"));
			assertNull(platform.getUserByUserId("null"));

			assertTrue(platform.sendChat("good luck"));
			Screens.until("the chat", () -> game.chat != null && heard.contains("good luck"));
			// The chat that comes back names the sender "dara-s".
			assertEquals("dara-s", game.chat.getString("Sender"));

			MPGVariableBundle move = new MPGVariableBundle();
			move.put("str", "[\"wave\",2]");
			assertTrue(platform.sendGameObjectMessage(move));
			Screens.until("the object at the other end", () -> heard.contains("[\"wave\",2]"));
			SFSObject back = new SFSObject();
			back.put("str", "[\"smile\"]");
			other.client.sendObject(back, other.client.activeRoomId);
			Screens.until("the object from the other end", () -> game.object != null);
			assertEquals("smile", game.object.getString(0));

			// Game over with status 1 and code 1 reaches the listener as a "result" command. After
			// restartGame on this side and "restart" from the opponent, the "start" event marks
			// the next game.
			SFSObject over = new SFSObject();
			over.putNumber("status", 1);
			over.putNumber("code", 1);
			other.send("gOver", over);
			Screens.until("the result", () -> game.events.contains("result"));
			assertTrue(platform.restartGame());
			other.send("restart", new SFSObject());
			Screens.until("the next game", () -> game.events.contains("start"));
		} finally {
			other.client.disconnect();
		}
	}
}
