package com.tallavia.mpgplatform;

/**
 * Various constants used by the library
 */
public interface MPGPlatformConstants {

	/**
	 * Log tag for the log console
	 */
	public final String LOG_TAG = "MPG_PLATFORM";

	/**
	 * Permissions requested at facebook login
	 */
	public static final String FACEBOOK_PERMISSIONS[] = new String[] { "read_stream", "publish_stream", "offline_access", "user_birthday" };

	/**
	 * The network connection was lost
	 */
	public final int CONNECTION_LOST = 900;

	/**
	 * Unable to access the connection
	 */
	public final int CONNECTION_ERROR = 901;

	/**
	 * Interface fields are implicitly public static final, so omitting those modifiers on the
	 * other constants changes nothing.
	 */
	public static final int INTERNET_STATE_CHANGED = 902;

	public final int GAME_VARIABLES = 903;
	// General constants for communication
	public final String SENDER = "Sender";
	public final String MESSAGE = "Message";
	public final String cmd = "_cmd";

	/**
	 * Reasons why a login can fail
	 */
	static enum LOGIN_FAILURE_ERRORS {
		ZONE_FULL, OTHER_ZONE_ERROR, LOG_KO, JOIN_ROOM_FULL_ERROR, JOIN_ROOM_ERROR;
	}
}
