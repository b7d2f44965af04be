// Stand-in for the game portal's web server (sign-in, registration, Facebook link, the Graph API
// of the Facebook stand-in, tracking, more games, version check and game statistics). A plain
// JDK HTTP server on 127.0.0.1:80; the hosts setting (stubs/hosts) sends the app's hosts here.
// Replies are built from the requests; registered users live in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {

	/** One registered portal account. */
	static class Account {
		String username, password, email, firstName, lastName, fbId;
		final String smimid = UUID.randomUUID().toString();
		final String u = Integer.toHexString(smimid.hashCode());
		final String e = Integer.toHexString(smimid.hashCode() * 31 + 7);
	}

	/** The version the version check calls latest; older versions are offered the update. */
	public static volatile String latestVersion = "1.0";

	static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	static final Map<String, String[]> fbProfiles = new ConcurrentHashMap<String, String[]>();
	/** Every request, as "host path?query body" (ISO-8859-1, so any bytes read back as they came). */
	public static final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
	static final Set<String> friends = ConcurrentHashMap.newKeySet();

	private static HttpServer server;

	/** Starts the server once per process; a server already on the port is taken as this one. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", PortalServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String reply;
		try {
			if (path.endsWith("/picture") || path.startsWith("/avatar/")) {
				picture(ex, path);
				return;
			} else if (path.equals("/download") || path.startsWith("/download/")) {
				download(ex, Integer.parseInt(p.getOrDefault("size", "4096")));
				return;
			} else if (host.equals("graph.facebook.com"))
				reply = graph(path, p);
			else if (path.equals("/mobile/appapi/login"))
				reply = login(p);
			else if (path.equals("/mobile/appapi/register"))
				reply = register(p.get("fname"), p.get("lname"), p.get("username"), password(p), p.get("email"), null);
			else if (path.equals("/mobile/appapi/fbconnect"))
				reply = fbConnect(p.get("fbuid"));
			else if (path.equals("/mobile/appapi/fbregister"))
				reply = register(p.get("fb_fn"), p.get("fb_ln"), p.containsKey("fb_username") ? p.get("fb_username")
						: "fb" + p.get("fb_id"), UUID.randomUUID().toString(), null, p.get("fb_id"));
			else if (path.equals("/mobile/appapi/uploadphoto") && p.get("multipart").contains("\"\r\n\r\n\r\n--")) {
				send(ex, 400, "{\"result\":\"fail\",\"message\":\"The picture is empty.\"}");
				return;
			} else if (path.equals("/mobile/appapi/natrack") || path.endsWith("/android-app-tracking/market.php")
					|| path.equals("/nw/index.php") || path.equals("/mobile/appapi/uploadphoto"))
				reply = "{\"result\":\"success\"}";
			else if (path.equals("/moregames.json"))
				reply = moreGames();
			else if (path.equals("/sfs/updateVersion.php"))
				reply = "{\"updateResponse\":\"" + (compare(p.get("versionName"), latestVersion) < 0 ? "1" : "0") + "\"}";
			else if (path.equals("/sfs/WordWar2.xml"))
				reply = zones();
			else if (path.equals("/mobile/appapi/tpandrfindfriend"))
				reply = findFriends(p.get("uid"), String.valueOf(p.get("fuid")));
			else if (path.equals("/mobile/appapi/addfriend"))
				reply = "{\"result\":\"" + (friends.add(pair(p.get("uid"), p.get("fuid"))) ? "success" : "already friends") + "\"}";
			else if (path.endsWith("ZoneListCount.php"))
				reply = levels(p.containsKey("gameid") ? p.get("gameid") : p.containsKey("game_id") ? p.get("game_id") : p.get("ip"));
			else if (path.equals("/rummy-game/count.php"))
				reply = rummyClubs();
			else if ((path.equals("/rummy-game/rScoreMobile.php") || path.equals("/CricketCard/CCScore.php"))
					&& signedIn(p.containsKey("guid") ? p.get("guid") : p.get("uid")) == null) {
				send(ex, 404, "{\"access\":\"fail\"}");
				return;
			} else if (path.equals("/rummy-game/rScoreMobile.php"))
				reply = "{\"balance\":\"1000\",\"count\":\"" + accounts.size() + "\",\"realCash\":\"0\",\"androidApp\":\"1\"}";
			else if (path.equals("/CricketCard/CCScore.php"))
				reply = "{\"count\":\"" + accounts.size() + "\",\"score\":\"0\",\"icoins\":\"100\"}";
			else if (path.equals("/mobile/appapi/sendingInvitation"))
				reply = signedIn(p.get("uid"), p.get("e")) == null ? "{\"access\":\"fail\"}" : "{\"result\":\"success\",\"msg\":\"Invited "
						+ p.get("invitelist").split("%3B").length + " friends.\"}";
			else if (path.equals("/mobile/appapi/uploadprofilepic"))
				reply = signedIn(p.get("uid"), p.get("e")) == null || String.valueOf(p.get("propic")).isEmpty()
						? "{\"result\":\"fail\"}" : "{\"result\":\"success\"}";
			else if ((path.equals("/mobile/appapi/sendsms") || path.equals("/TeenPatti/androidajax.php"))
					&& signedIn(p.get("uid"), p.get("e")) == null) {
				send(ex, 403, "{\"access\":\"fail\"}");
				return;
			} else if (path.equals("/mobile/appapi/sendsms") || path.equals("/TeenPatti/androidajax.php"))
				reply = "{\"result\":\"success\"}";
			else if (path.equals("/playAPI.php"))
				reply = "{\"result\":\"success\",\"Wid\":\"" + p.get("Wid") + "\"}";
			else {
				send(ex, 404, "{\"result\":\"fail\",\"message\":\"Unknown request\"}");
				return;
			}
		} catch (RuntimeException e) {
			send(ex, 500, "{\"result\":\"fail\",\"message\":\"" + e + "\"}");
			return;
		}
		send(ex, 200, reply);
	}

	/** The username may be the account's name or its email address. */
	private static String login(Map<String, String> p) {
		String name = String.valueOf(p.get("username"));
		Account a = accounts.get(name.toLowerCase());
		for (Account other : accounts.values())
			if (a == null && name.equalsIgnoreCase(other.email))
				a = other;
		if (a == null || !a.password.equals(password(p)))
			return "{\"result\":\"fail\",\"message\":\"Invalid username or password.\"}";
		return credentials(a, "n");
	}

	private static synchronized String register(String fname, String lname, String username, String password,
			String email, String fbId) {
		if (username == null || username.isEmpty() || password == null || password.isEmpty())
			return "{\"result\":\"Username and password are required.\"}";
		if (accounts.containsKey(username.toLowerCase()))
			return "{\"result\":\"ibiboId already taken\",\"suggestions\":[\"" + username + "1\",\"" + username + "2\"]}";
		for (Account a : accounts.values())
			if (email != null && !email.isEmpty() && email.equalsIgnoreCase(a.email))
				return "{\"result\":\"Email associated with other account.\"}";
		Account a = new Account();
		a.username = username;
		a.password = password;
		a.email = email;
		a.firstName = fname;
		a.lastName = lname;
		a.fbId = fbId;
		accounts.put(username.toLowerCase(), a);
		return credentials(a, "n");
	}

	private static String fbConnect(String fbuid) {
		for (Account a : accounts.values())
			if (fbuid != null && fbuid.equals(a.fbId))
				return "{\"RESULT\":1," + credentials(a, "name").substring(1);
		return "{\"RESULT\":1,\"smimid\":\"NOT_LINKED\"}";
	}

	private static String credentials(Account a, String nameKey) {
		return "{\"result\":\"success\",\"smimid\":\"" + a.smimid + "\",\"u\":\"" + a.u + "\",\"e\":\"" + a.e
				+ "\",\"" + nameKey + "\":\"" + a.username + "\"}";
	}

	/** The Graph API of the Facebook stand-in: tokens are "local-APPID-ACCOUNTID". */
	private static String graph(String path, Map<String, String> p) {
		String token = String.valueOf(p.get("access_token"));
		// Any token that does not start with "local-" gets an error object carrying only a
		// message, while Facebook's Graph API errors also carry a type and a code.
		if (!token.startsWith("local-"))
			return "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}";
		String id = token.substring(token.lastIndexOf('-') + 1);
		// The first and last names are made up from the last characters of the id and kept for the
		// rest of the process, where Facebook would return the user's real profile names.
		String[] me = fbProfiles.computeIfAbsent(id,
				k -> new String[] { "Fb" + k.substring(k.length() - 4), "User" + k.substring(k.length() - 2) });
		// Every user gets the same fixed gender and birthday, while Facebook returns each user's
		// own values, and the birthday only when the app has that permission.
		if (path.equals("/me"))
			return "{\"id\":\"" + id + "\",\"first_name\":\"" + me[0] + "\",\"last_name\":\"" + me[1]
					+ "\",\"gender\":\"male\",\"birthday\":\"01/01/1990\",\"username\":\"" + me[0].toLowerCase() + me[1].toLowerCase() + "\"}";
		// The friend list holds every other profile this server has handed out since it started,
		// not the user's actual Facebook friends.
		if (path.equals("/me/friends")) {
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String[]> f : fbProfiles.entrySet())
				if (!f.getKey().equals(id))
					data.append(data.length() > 0 ? "," : "").append("{\"name\":\"").append(f.getValue()[0]).append(' ')
							.append(f.getValue()[1]).append("\",\"id\":\"").append(f.getKey()).append("\"}");
			return "{\"data\":[" + data + "]}";
		}
		return "{\"error\":{\"message\":\"Unknown path " + path + "\"}}";
	}

	private static Account signedIn(String smimid) {
		for (Account a : accounts.values())
			if (a.smimid.equals(smimid))
				return a;
		return null;
	}

	private static Account signedIn(String smimid, String e) {
		Account a = signedIn(smimid);
		return a != null && a.e.equals(e) ? a : null;
	}

	/**
	 * The levels and clubs of a game's servers: the word game's clubs with the players the game
	 * server stand-in counts in them, and for other games (whose servers are not here) two empty
	 * clubs named after the game.
	 */
	private static String levels(String game) {
		StringBuilder clubs = new StringBuilder();
		List<String> names = "IB05".equals(game) ? GameServer.CLUBS : java.util.Arrays.asList(game + " Club-1", game + " Club-2");
		for (String club : names)
			clubs.append(clubs.length() > 0 ? "," : "").append("{\"name\":\"").append(club).append("\",\"zoneName\":\"")
					.append(club).append("\",\"count\":\"").append(GameServer.playersIn(club)).append("\",\"max\":\"")
					.append(GameServer.zoneCapacity).append("\"}");
		return "{\"1\":{\"levelName\":\"Level 1\",\"params\":\"" + game + "\",\"clubs\":[" + clubs + "]}}";
	}

	/** The rummy clubs: two and four seats, real and virtual cash, one of another variety. */
	private static String rummyClubs() {
		StringBuilder clubs = new StringBuilder();
		String[][] rows = { { "RC", "2" }, { "RC", "4" }, { "VC", "2" }, { "VC", "4" }, { "VC", "2", "pool" } };
		for (int i = 0; i < rows.length; i++)
			clubs.append(i > 0 ? "," : "").append("\"").append(i + 1).append("\":{\"name\":\"Rummy Club ").append(i + 1)
					.append("\",\"player\":\"").append(rows[i][1]).append("\",\"entry\":\"").append(10 * (i + 1))
					.append("\",\"clubs\":\"rummy").append(i + 1).append("\",\"type\":\"").append(rows[i][0])
					.append("\",\"prize\":\"").append(90 * (i + 1)).append("\",\"count\":\"0\",\"variety\":\"")
					.append(rows[i].length > 2 ? rows[i][2] : "normalGame").append("\"}");
		return "{" + clubs + "}";
	}

	/** The clubs of the word game, as the game server stand-in knows them. */
	private static String zones() {
		StringBuilder xml = new StringBuilder("<zones><zone id=\"WordWar\">");
		for (String club : GameServer.CLUBS)
			xml.append("<subzone id=\"").append(club).append("\"/>");
		return xml.append("</zone></zones>").toString();
	}

	/** For each other player: "1" when the two could become friends, "0" when they are already. */
	private static String findFriends(String self, String others) {
		StringBuilder reply = new StringBuilder();
		for (String other : others.split(";"))
			if (!other.isEmpty())
				reply.append(reply.length() > 0 ? "," : "").append('"').append(other).append("\":\"")
						.append(friends.contains(pair(self, other)) ? 0 : 1).append('"');
		return "{" + reply + "}";
	}

	private static String pair(String a, String b) {
		return String.valueOf(a).compareTo(String.valueOf(b)) < 0 ? a + "|" + b : b + "|" + a;
	}

	/**
	 * A picture of one colour, taken from the name it is asked for. It goes out as a plain byte
	 * stream: Android's URLConnection.getContent hands back the stream whatever the type, the JDK
	 * under the Robolectric host only for a type it has no image handler for.
	 */
	private static void picture(HttpExchange ex, String path) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream out = ex.getResponseBody()) {
			png.writeTo(out);
		}
	}

	/** A file of the asked size, for the download helper. */
	private static void download(HttpExchange ex, int size) throws IOException {
		byte[] file = new byte[size];
		for (int i = 0; i < size; i++)
			file[i] = (byte) i;
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, size);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(file);
		}
	}

	private static String moreGames() {
		String[][] games = { { "06403", "Teen Patti", "play.gameportal.teenpatti" }, { "30657", "Rummy Circle", "play.gameportal.rummy" },
				{ "85930", "Cricket Card", "play.gameportal.cricketcard" }, { "22831", "Speed Wordz", "play.gameportal.speedwordz" },
				{ "00296", "Can You Draw", "play.gameportal.canyoudraw" } };
		StringBuilder list = new StringBuilder();
		for (String[] g : games)
			list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(g[0]).append("\",\"name\":\"").append(g[1])
					.append("\",\"icon\":\"").append(g[0]).append("\",\"platform_specific_info\":{\"package_name\":\"")
					.append(g[2]).append("\"}}");
		return "{\"result\":\"success\",\"count\":\"" + games.length + "\",\"games\":[" + list + "]}";
	}

	private static String password(Map<String, String> p) {
		String password = p.get("password");
		return "1".equals(p.get("encr")) && password != null
				? new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8) : password;
	}

	private static int compare(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		requests.add(ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI() + " " + body.toString(StandardCharsets.ISO_8859_1));
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String form = type.startsWith("multipart/") ? "" : body.toString(StandardCharsets.UTF_8);
		p.put("multipart", type.startsWith("multipart/") ? body.toString(StandardCharsets.ISO_8859_1) : "");
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
