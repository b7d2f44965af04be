// Stand-in for the SmartFox client library: a room of the zone, with its users by id. Spectators,
// and the temporary, game and private flags, are taken and not kept: nothing reads them.
package it.ixnetec.smartfoxclient.data;

import java.util.HashMap;
import java.util.Map;

public class Room {
	private final int id;
	private final String name;
	private final int maxUsers;
	private final boolean limbo;
	private final int userCount;
	private Map<String, SFSVariable> variables = new HashMap<String, SFSVariable>();
	private Map<Integer, User> userList = new HashMap<Integer, User>();

	public Room(int id, String name, int maxUsers, int maxSpectators, boolean temp, boolean game,
			boolean priv, boolean limbo, int userCount, int specCount) {
		this.id = id;
		this.name = name;
		this.maxUsers = maxUsers;
		this.limbo = limbo;
		this.userCount = userCount;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public int getUserCount() {
		return userList.isEmpty() ? userCount : userList.size();
	}

	public boolean isLimbo() {
		return limbo;
	}

	public Map<String, SFSVariable> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, SFSVariable> variables) {
		this.variables = variables;
	}

	public Map<Integer, User> getUserList() {
		return userList;
	}

	public void setUserList(Map<Integer, User> userList) {
		this.userList = userList;
	}

	public User getUser(int userId) {
		return userList.get(userId);
	}
}
