package com.tallavia.mpgplatform;

import java.io.Serializable;

/**
 * A friend picked from a social network; lists of them sort by display name. type tells the
 * network the profile comes from.
 */
public class Profile implements Serializable, Comparable<Profile> {

	private static final long serialVersionUID = 1L;

	public final int type;
	public String displayName;
	public String id;

	public Profile(int type) {
		this.type = type;
	}

	@Override
	public int compareTo(Profile another) {
		return String.valueOf(displayName).compareToIgnoreCase(String.valueOf(another.displayName));
	}
}
