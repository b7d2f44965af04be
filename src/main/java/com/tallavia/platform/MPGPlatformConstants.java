/*
 * Shared constants for the multiplayer platform: numeric codes, login-failure kinds and logging
 * and message key strings.
 */
package com.tallavia.platform;

public interface MPGPlatformConstants {
	int CONNECTION_LOST = 100 , CONNECTION_ERROR = 101 , XT_QUICK_PLAY = 102 , GAME_VARIABLES = 103;

	enum LOGIN_FAILURE_ERRORS{ZONE_FULL, OTHER_ZONE_ERROR, LOG_KO, JOIN_ROOM_ERROR};

	String LOG_TAG = "MPG_PLATFORM", MESSAGE = "Message" , SENDER = "Sender";
}
