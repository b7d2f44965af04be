// Stand-in for the SmartFox client library: a user in a room, with its seat (player id).
package it.ixnetec.smartfoxclient.data;

import java.util.HashMap;
import java.util.Map;

public class User {
	private final int id;
	private final String name;
	private final int playerId;
	private final Map<String, SFSVariable> variables = new HashMap<String, SFSVariable>();

	public User(int id, String name, int playerId) {
		this.id = id;
		this.name = name;
		this.playerId = playerId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPlayerId() {
		return playerId;
	}

	public Map<String, SFSVariable> getVariables() {
		return variables;
	}
}
