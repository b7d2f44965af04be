// Stand-in for the word game's server (SmartFox with the ZoneManager extension), on 127.0.0.1:1601.
// It speaks the wire format of the SmartFox client stand-in (one JSON object a line) and plays the
// extension's part: login to a club zone, QuickPlay seating in two-seat tables, ready/start, moves
// checked against stubs/server/words.txt, pass, game over and restart, zone info, chat and objects.
// A seat left empty for botDelayMillis gets the server's own player, which passes its turns.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	public static final int PORT = 1601;
	public static final List<String> CLUBS = Arrays.asList("WordWar Club-1", "WordWar Club-2");
	/** Logins a club takes before it answers "zone is full". */
	public static volatile int zoneCapacity = 50;
	/** How long a lone player waits before the server's own player takes the other seat. */
	public static volatile long botDelayMillis = 3000;
	/** How long the server's own player thinks before it passes. */
	public static volatile long botTurnMillis = 1000;

	static final int SIZE = 9;

	static class Account {
		long score;
		int won, lost, drawn;

		String stats() {
			int games = Math.max(1, won + lost + drawn);
			return won + "&" + lost + "&" + drawn + "&" + (won * 100 / games) + "&" + (lost * 100 / games);
		}
	}

	static class Client {
		PrintWriter out;
		int id;
		String name, displayName, zone;
		Table table;
		int seat = -1;

		boolean isBot() {
			return out == null;
		}
	}

	static class Table {
		final int id;
		final String zone;
		final Client[] seats = new Client[2];
		final boolean[] ready = new boolean[2], restart = new boolean[2];
		final char[][] board = new char[SIZE][SIZE];
		boolean playing;
		int turn, games;

		Table(int id, String zone) {
			this.id = id;
			this.zone = zone;
		}
	}

	private static GameServer running;

	private final Set<String> words = new HashSet<String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Integer> limbo = new HashMap<String, Integer>();
	private final List<Client> clients = new ArrayList<Client>();
	private final List<Table> tables = new ArrayList<Table>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private int nextId = 1;

	/** Starts the server once per process; a server already on the port is taken as this one. */
	public static synchronized void start() throws IOException {
		if (running != null)
			return;
		ServerSocket socket;
		try {
			socket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException alreadyRunning) {
			return;
		}
		running = new GameServer();
		for (String line : Files.readAllLines(Paths.get("stubs/server/words.txt"), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				running.words.add(line.trim().toUpperCase());
		Thread accept = new Thread(() -> running.accept(socket), "GameServer");
		accept.setDaemon(true);
		accept.start();
	}

	/** The number of players logged into each club, as the zone info reply counts them. */
	public static synchronized int playersIn(String zone) {
		return running == null ? 0 : running.count(zone);
	}

	private void accept(ServerSocket socket) {
		while (true) {
			try {
				Socket s = socket.accept();
				Client c = new Client();
				c.out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				Thread reader = new Thread(() -> serve(s, c), "GameServer-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s, Client c) {
		synchronized (this) {
			clients.add(c);
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				try {
					handle(c, new JSONObject(line));
				} catch (JSONException e) {
					System.out.println("[GameServer] bad message " + line + ": " + e);
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			leaveTable(c, false);
			clients.remove(c);
		}
	}

	private synchronized void handle(Client c, JSONObject m) throws JSONException {
		String type = m.getString("t");
		if (type.equals("login"))
			login(c, m.getString("zone"), m.getString("name"), m.getString("pwd"));
		else if (type.equals("xt"))
			extension(c, m.getString("cmd"), m.getJSONObject("o"));
		else if (type.equals("zInfo")) {
			JSONArray zones = m.getJSONArray("zones");
			StringBuilder counts = new StringBuilder();
			for (int i = 0; i < zones.length(); i++)
				counts.append(i > 0 ? "," : "").append(count(zones.getString(i)));
			send(c, new JSONObject().put("t", "zInfo").put("c", counts.toString()));
		} else if (type.equals("pub") && c.table != null) {
			for (Client other : c.table.seats)
				send(other, new JSONObject().put("t", "pub").put("r", c.table.id).put("sender", c.id)
						.put("name", c.displayName).put("m", m.getString("m")));
		} else if (type.equals("obj") && c.table != null) {
			for (Client other : c.table.seats)
				if (other != c)
					send(other, new JSONObject().put("t", "obj").put("r", c.table.id).put("o", m.getJSONObject("o")));
		} else if (type.equals("leave"))
			leaveTable(c, true);
		else if (type.equals("logout")) {
			leaveTable(c, false);
			c.zone = null;
			send(c, new JSONObject().put("t", "logout"));
		} else if (type.equals("rt"))
			send(c, new JSONObject().put("t", "rt"));
	}

	/** The password is "u:e:n:key", key being the MD5 of the user name (the s cookie). */
	private void login(Client c, String zone, String name, String password) throws JSONException {
		String[] parts = password.split(":");
		if (parts.length != 4 || !parts[3].equals(md5(name))) {
			xt(c, -1, new JSONObject().put("_cmd", "logKO").put("code", "Invalid user credentials"));
			return;
		}
		if (count(zone) >= zoneCapacity) {
			send(c, new JSONObject().put("t", "login").put("ok", false).put("error", "Sorry, this zone is full!"));
			return;
		}
		c.id = nextId++;
		c.name = name;
		c.displayName = parts[2];
		c.zone = zone;
		Account a = account(c);
		Integer limboId = limbo.get(zone);
		if (limboId == null) {
			limboId = 1000 + limbo.size();
			limbo.put(zone, limboId);
		}
		send(c, new JSONObject().put("t", "login").put("ok", true));
		xt(c, -1, new JSONObject().put("_cmd", "logOK").put("ei", limboId).put("id", c.id).put("name", name)
				.put("stats", a.stats()).put("score", a.score).put("dName", c.displayName));
		send(c, new JSONObject().put("t", "join").put("room", new JSONObject().put("i", limboId).put("n", "Limbo")
				.put("mu", zoneCapacity).put("limbo", true).put("users", new JSONArray().put(user(c, 0)))));
	}

	private void extension(Client c, String cmd, JSONObject o) throws JSONException {
		Table t = c.table;
		if (cmd.equals("QuickPlay"))
			quickPlay(c);
		else if (t == null)
			return;
		else if (cmd.equals("ready")) {
			t.ready[c.seat] = true;
			if (t.seats[0] != null && t.seats[1] != null && t.ready[0] && t.ready[1])
				startGame(t);
		} else if (cmd.equals("move") && t.playing && t.turn == c.seat + 1)
			move(c, t, o.getString("w").toUpperCase(), o.getInt("x"), o.getInt("y"), o.getInt("dir"));
		else if (cmd.equals("pass") && t.playing && t.turn == c.seat + 1)
			pass(c, t);
		else if (cmd.equals("gOver") && t.playing)
			gameOver(t, o.getInt("status") == 1 ? c.seat : 1 - c.seat, o.getInt("code"));
		else if (cmd.equals("restart") && !t.playing) {
			t.restart[c.seat] = true;
			if (t.seats[0] != null && t.seats[1] != null && t.restart[0] && t.restart[1])
				startGame(t);
		}
	}

	/** Seats the player at a table of its club that waits for a second player, or at a new one. */
	private void quickPlay(Client c) throws JSONException {
		if (c.zone == null)
			return;
		leaveTable(c, false);
		Table table = null;
		for (Table t : tables)
			if (t.zone.equals(c.zone) && !t.playing && (t.seats[0] == null) != (t.seats[1] == null)
					&& t.seats[t.seats[0] == null ? 1 : 0].out != null)
				table = t;
		if (table == null) {
			table = new Table(nextId++, c.zone);
			tables.add(table);
		}
		sit(c, table);
		if (table.seats[1 - c.seat] == null) {
			final Table waiting = table;
			timer.schedule(() -> botJoins(waiting), botDelayMillis, TimeUnit.MILLISECONDS);
		}
	}

	private void sit(Client c, Table t) throws JSONException {
		c.seat = t.seats[0] == null ? 0 : 1;
		c.table = t;
		t.seats[c.seat] = c;
		t.ready[c.seat] = c.isBot();
		JSONArray users = new JSONArray();
		for (Client u : t.seats)
			if (u != null)
				users.put(user(u, u.seat + 1));
		send(c, new JSONObject().put("t", "join").put("room",
				new JSONObject().put("i", t.id).put("n", "Table " + t.id).put("mu", 2).put("users", users)));
		Client other = t.seats[1 - c.seat];
		if (other != null)
			send(other, new JSONObject().put("t", "uEnter").put("r", t.id).put("user", user(c, c.seat + 1)));
	}

	private synchronized void botJoins(Table t) {
		if (!tables.contains(t) || t.seats[0] == null == (t.seats[1] == null))
			return;
		Client bot = new Client();
		bot.id = nextId++;
		bot.name = "bot" + bot.id;
		bot.displayName = "Word Bot";
		try {
			sit(bot, t);
			if (t.ready[0] && t.ready[1])
				startGame(t);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startGame(Table t) throws JSONException {
		t.playing = true;
		t.restart[0] = t.restart[1] = false;
		for (char[] row : t.board)
			Arrays.fill(row, ' ');
		t.turn = t.games++ % 2 + 1;
		for (Client c : t.seats)
			xt(c, t.id, new JSONObject().put("_cmd", "start").put("t", t.turn));
		botTurn(t);
	}

	private void move(Client c, Table t, String word, int x, int y, int dir) throws JSONException {
		String problem = null;
		List<int[]> placed = new ArrayList<int[]>();
		int di = dir == 0 ? 0 : 1, dj = dir == 0 ? 1 : 0;
		if (x < 0 || y < 0 || x + di * (word.length() - 1) >= SIZE || y + dj * (word.length() - 1) >= SIZE)
			problem = word + " does not fit on the board.";
		for (int k = 0; problem == null && k < word.length(); k++) {
			char on = t.board[x + di * k][y + dj * k];
			if (on == ' ')
				placed.add(new int[] { x + di * k, y + dj * k });
			else if (on != word.charAt(k))
				problem = word + " does not match the letters on the board.";
		}
		if (problem == null && !words.contains(word))
			problem = word + " is not in the dictionary.";
		List<String> crossWords = new ArrayList<String>();
		for (int[] p : placed) {
			String cross = crossWord(t.board, p[0], p[1], word.charAt(dir == 0 ? p[1] - y : p[0] - x), dir);
			if (problem == null && cross.length() > 1 && !words.contains(cross))
				problem = cross + " is not in the dictionary.";
			if (cross.length() > 1)
				crossWords.add(cross);
		}
		if (problem != null) {
			xt(c, t.id, new JSONObject().put("_cmd", "Imove").put("t", c.seat + 1).put("w", word).put("message", problem)
					.put("x", x).put("y", y).put("dir", dir));
			return;
		}
		boolean red = false;
		for (int k = 0; k < word.length(); k++) {
			int i = x + di * k, j = y + dj * k;
			t.board[i][j] = word.charAt(k);
			red |= i % 4 == 0 && j % 4 == 0 && !(i == 4 && j == 4);
		}
		if (red)
			for (char[] row : t.board)
				Arrays.fill(row, ' ');
		for (Client u : t.seats)
			xt(u, t.id, new JSONObject().put("_cmd", "move").put("t", c.seat + 1).put("w", word).put("x", x).put("y", y)
					.put("dir", dir).put("wc", 1 + crossWords.size()));
		nextTurn(t);
	}

	/** The word across the new letter at (i, j), perpendicular to the move's direction. */
	private static String crossWord(char[][] board, int i, int j, char letter, int dir) {
		int di = dir == 0 ? 1 : 0, dj = dir == 0 ? 0 : 1;
		int si = i, sj = j;
		while (si - di >= 0 && sj - dj >= 0 && board[si - di][sj - dj] != ' ') {
			si -= di;
			sj -= dj;
		}
		StringBuilder w = new StringBuilder();
		for (int a = si, b = sj; a < SIZE && b < SIZE && (board[a][b] != ' ' || (a == i && b == j)); a += di, b += dj)
			w.append(a == i && b == j ? letter : board[a][b]);
		return w.toString();
	}

	private void pass(Client c, Table t) throws JSONException {
		for (Client u : t.seats)
			xt(u, t.id, new JSONObject().put("_cmd", "pass").put("t", c.seat + 1));
		nextTurn(t);
	}

	private void nextTurn(Table t) throws JSONException {
		t.turn = 3 - t.turn;
		for (Client u : t.seats)
			xt(u, t.id, new JSONObject().put("_cmd", "updateTurns").put("t", t.turn));
		botTurn(t);
	}

	/** The server's own player passes its turn, and asks for the next game when one ends. */
	private void botTurn(final Table t) {
		final Client bot = t.seats[t.turn - 1];
		if (bot != null && bot.isBot() && t.playing)
			timer.schedule(() -> {
				synchronized (GameServer.this) {
					try {
						if (t.playing && t.seats[t.turn - 1] == bot)
							pass(bot, t);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}, botTurnMillis, TimeUnit.MILLISECONDS);
	}

	private void gameOver(Table t, int winner, int code) throws JSONException {
		t.playing = false;
		StringBuilder results = new StringBuilder(), scores = new StringBuilder(), ids = new StringBuilder();
		for (int s = 0; s < 2; s++) {
			Client u = t.seats[s];
			if (u == null)
				continue;
			Account a = account(u);
			if (s == winner) {
				a.won++;
				a.score += 10;
			} else
				a.lost++;
			String sep = results.length() > 0 ? "&" : "";
			results.append(sep).append(s == winner ? 1 : 0);
			scores.append(sep).append(a.score);
			ids.append(sep).append(u.id);
		}
		for (Client u : t.seats)
			if (u != null) {
				xt(u, t.id, new JSONObject().put("_cmd", "result").put("code", code).put("results", results.toString())
						.put("scores", scores.toString()).put("userids", ids.toString()));
				Account a = account(u);
				xt(u, t.id, new JSONObject().put("_cmd", "sUpdate").put("userId", u.id).put("s", a.score).put("stats", a.stats()));
				t.restart[u.seat] = u.isBot();
			}
	}

	/** Takes the player off its table; the one left at a game in progress wins it (code 0). */
	private void leaveTable(Client c, boolean tell) {
		Table t = c.table;
		if (t == null)
			return;
		try {
			t.seats[c.seat] = null;
			c.table = null;
			if (tell)
				send(c, new JSONObject().put("t", "left").put("r", t.id));
			Client other = t.seats[1 - c.seat];
			if (other == null || other.isBot()) {
				tables.remove(t);
				return;
			}
			send(other, new JSONObject().put("t", "uLeave").put("r", t.id).put("id", c.id));
			if (t.playing) {
				account(c).lost++;
				gameOver(t, other.seat, 0);
			}
			timer.schedule(() -> botJoins(t), botDelayMillis, TimeUnit.MILLISECONDS);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private int count(String zone) {
		int n = 0;
		for (Client c : clients)
			if (zone.equals(c.zone))
				n++;
		return n;
	}

	private Account account(Client c) {
		Account a = accounts.get(c.name);
		if (a == null)
			accounts.put(c.name, a = new Account());
		return a;
	}

	private JSONObject user(Client c, int playerId) throws JSONException {
		Account a = account(c);
		return new JSONObject().put("id", c.id).put("name", c.name).put("pid", playerId).put("vars", new JSONObject()
				.put("score", String.valueOf(a.score)).put("stats", a.stats()).put("displayName", c.displayName));
	}

	private static void xt(Client c, int roomId, JSONObject o) throws JSONException {
		send(c, new JSONObject().put("t", "xt").put("r", roomId).put("o", o));
	}

	private static void send(Client c, JSONObject message) {
		if (c != null && c.out != null)
			c.out.println(message);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
