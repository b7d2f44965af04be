// Stand-in for the SmartFox client library: a small working client that talks to the game server
// over a socket, one JSON object a line (the wire format is this stand-in's own, see
// stubs/server/stubs/GameServer.java). Extension replies go to the first-commit ExtHandler as an XML
// element, zone info replies to CustomHandler; everything else becomes the usual SFSEvents.
package it.ixnetec.smartfoxclient;

import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSObject;
import it.ixnetec.smartfoxclient.data.SFSVariable;
import it.ixnetec.smartfoxclient.data.User;
import it.ixnetec.smartfoxclient.handlers.CustomHandler;
import it.ixnetec.smartfoxclient.handlers.ExtHandler;
import it.ixnetec.smartfoxclient.handlers.IMessageHandler;
import it.ixnetec.smartfoxclient.util.SFSObjectSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.n3.nanoxml.XMLElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartFoxClient {

	/**
	 * Nothing here reads these: the library can fall back to BlueBox HTTP tunnelling when the
	 * socket fails, but this connect never does.
	 */
	public String blueBoxIpAddress;
	public int blueBoxPort;
	public String defaultZone;
	public int activeRoomId = -1;
	public int myUserId = -1;
	public String myUserName;
	public int playerId = -1;

	private final Map<String, List<ISFSEventListener>> listeners = new ConcurrentHashMap<String, List<ISFSEventListener>>();
	private final Map<Integer, Room> rooms = new ConcurrentHashMap<Integer, Room>();
	private final IMessageHandler extHandler = new ExtHandler(this);
	private final IMessageHandler customHandler = new CustomHandler(this);
	private Socket socket;
	private PrintWriter out;

	/** The debug flag of the library asks for its log; this stand-in keeps none. */
	public SmartFoxClient(boolean debug) {
	}

	public void addEventListener(String event, ISFSEventListener listener) {
		List<ISFSEventListener> list = listeners.get(event);
		if (list == null) {
			list = new CopyOnWriteArrayList<ISFSEventListener>();
			listeners.put(event, list);
		}
		list.add(listener);
	}

	public void removeEventListener(String event, ISFSEventListener listener) {
		List<ISFSEventListener> list = listeners.get(event);
		if (list != null)
			list.remove(listener);
	}

	public void dispatchEvent(SFSEvent event) {
		List<ISFSEventListener> list = listeners.get(event.getName());
		if (list != null)
			for (ISFSEventListener listener : list)
				listener.handleEvent(event);
	}

	/** Blocks until the socket is open, then reads the server on a thread of its own. */
	public void connect(String host, int port) {
		SFSObject params = new SFSObject();
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 10000);
			synchronized (this) {
				socket = s;
				out = new PrintWriter(s.getOutputStream(), true);
			}
			new Thread("SmartFoxClient-reader") {
				@Override
				public void run() {
					read(s);
				}
			}.start();
			// Success is reported as soon as the socket opens; the library first waits for the
			// server to accept its version check before it dispatches onConnection.
			params.put("success", true);
		} catch (IOException e) {
			params.put("success", false);
			params.put("error", e.getMessage());
		}
		dispatchEvent(new SFSEvent(SFSEvent.onConnection, params));
	}

	public synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public void disconnect() {
		Socket s;
		synchronized (this) {
			s = socket;
			socket = null;
		}
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	public Map<Integer, Room> getAllRooms() {
		return rooms;
	}

	public void login(String zone, String name, String password) {
		send("login", "zone", zone, "name", name, "pwd", password);
	}

	public void logout() {
		send("logout");
	}

	public void sendXtMessage(String extension, String cmd, SFSObject params) {
		sendXtMessage(extension, cmd, params, activeRoomId);
	}

	public void sendXtMessage(String extension, String cmd, SFSObject params, int roomId) {
		send("xt", "ext", extension, "cmd", cmd, "r", roomId, "o", params.toJSON());
	}

	public void sendObject(SFSObject obj, int roomId) {
		send("obj", "r", roomId, "o", obj.toJSON());
	}

	public void sendPublicMessage(String text, int roomId) {
		send("pub", "r", roomId, "m", text);
	}

	public void sendZInfo(List<String> zones) {
		send("zInfo", "zones", new JSONArray(zones));
	}

	public void leaveRoom(int roomId) {
		send("leave", "r", roomId);
	}

	public void roundTripBench() {
		send("rt");
	}

	/** Sends one message: its type, then its fields as name and value pairs. */
	private void send(String type, Object... fields) {
		JSONObject message = new JSONObject();
		try {
			message.put("t", type);
			for (int i = 0; i < fields.length; i += 2)
				message.put((String) fields[i], fields[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		PrintWriter w;
		synchronized (this) {
			w = out;
		}
		if (w != null)
			w.println(message);
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				try {
					handle(new JSONObject(line));
				} catch (JSONException e) {
					System.out.println("[SFS] bad message " + line);
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			if (socket == s)
				socket = null;
		}
		dispatchEvent(new SFSEvent(SFSEvent.onConnectionLost, new SFSObject()));
	}

	private void handle(JSONObject m) throws JSONException {
		String type = m.getString("t");
		SFSObject params = new SFSObject();
		// In the library, the xtRes body carries the object in SmartFox's XML serialization; here
		// it carries the object's JSON text.
		if (type.equals("xt")) {
			XMLElement msg = new XMLElement("msg");
			XMLElement body = new XMLElement("body");
			body.setAttribute("action", "xtRes");
			body.setAttribute("r", String.valueOf(m.getInt("r")));
			body.setContent(m.getJSONObject("o").toString());
			msg.addChild(body);
			extHandler.handleMessage(msg, "xml");
			return;
		}
		if (type.equals("zInfo")) {
			XMLElement zInfo = new XMLElement("zInfo");
			zInfo.setContent(m.getString("c"));
			customHandler.handleMessage(zInfo, "xml");
			return;
		}
		String event;
		if (type.equals("login")) {
			event = SFSEvent.onLogin;
			params.put("success", m.getBoolean("ok"));
			params.put("error", m.optString("error"));
		} else if (type.equals("logout")) {
			event = SFSEvent.onLogout;
		} else if (type.equals("rooms")) {
			event = SFSEvent.onRoomListUpdate;
			JSONArray list = m.getJSONArray("rooms");
			for (int i = 0; i < list.length(); i++)
				putRoom(list.getJSONObject(i));
		} else if (type.equals("join")) {
			Room room = putRoom(m.getJSONObject("room"));
			activeRoomId = room.getId();
			User me = room.getUser(myUserId);
			if (me != null)
				playerId = me.getPlayerId();
			event = SFSEvent.onJoinRoom;
			params.put("room", room);
		} else if (type.equals("joinErr")) {
			event = SFSEvent.onJoinRoomError;
			params.put("error", m.getString("error"));
		} else if (type.equals("uEnter")) {
			int roomId = m.getInt("r");
			User user = user(m.getJSONObject("user"));
			Room room = rooms.get(roomId);
			if (room != null)
				room.getUserList().put(user.getId(), user);
			event = SFSEvent.onUserEnterRoom;
			params.put("user", user);
			params.put("roomId", roomId);
		} else if (type.equals("uLeave")) {
			int roomId = m.getInt("r");
			int userId = m.getInt("id");
			Room room = rooms.get(roomId);
			if (room != null)
				room.getUserList().remove(userId);
			event = SFSEvent.onUserLeaveRoom;
			params.put("roomId", roomId);
			params.put("userId", userId);
		} else if (type.equals("left")) {
			rooms.remove(m.getInt("r"));
			activeRoomId = -1;
			event = SFSEvent.onRoomLeft;
		} else if (type.equals("pub")) {
			Room room = rooms.get(m.getInt("r"));
			User sender = room == null ? null : room.getUser(m.getInt("sender"));
			event = SFSEvent.onPublicMessage;
			params.put("sender", sender != null ? sender : new User(m.getInt("sender"), m.optString("name"), -1));
			params.put("message", m.getString("m"));
		} else if (type.equals("obj")) {
			event = SFSEvent.onObjectReceived;
			params.put("obj", SFSObjectSerializer.deserialize(m.getJSONObject("o").toString()));
		} else if (type.equals("admin")) {
			event = SFSEvent.onAdminMessage;
			params.put("message", m.getString("m"));
		} else if (type.equals("rt")) {
			event = SFSEvent.onRoundTripResponse;
		} else {
			return;
		}
		dispatchEvent(new SFSEvent(event, params));
	}

	private Room putRoom(JSONObject r) throws JSONException {
		JSONArray users = r.optJSONArray("users");
		Room room = new Room(r.getInt("i"), r.getString("n"), r.getInt("mu"), 0, false, !r.optBoolean("limbo"),
				false, r.optBoolean("limbo"), r.optInt("uc"), 0);
		if (users != null)
			for (int i = 0; i < users.length(); i++) {
				User user = user(users.getJSONObject(i));
				room.getUserList().put(user.getId(), user);
			}
		rooms.put(room.getId(), room);
		return room;
	}

	private static User user(JSONObject u) throws JSONException {
		User user = new User(u.getInt("id"), u.getString("name"), u.getInt("pid"));
		JSONObject vars = u.optJSONObject("vars");
		if (vars != null)
			for (Iterator<String> keys = vars.keys(); keys.hasNext();) {
				String key = keys.next();
				user.getVariables().put(key, new SFSVariable(vars.getString(key)));
			}
		return user;
	}
}
