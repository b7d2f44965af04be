/*
 * Holds the element names read by the zone-info parser and the integer codes GameActivity uses for
 * dialog ids and dialogHandler message types. The codes run from 300 to 310, each value used once.
 */
package com.tallavia.mpgplatform.game;

public interface GameConstants {

	public static final String zone = "zone";
	public static final String id = "id";
	public static final String subzone = "subzone";
	
	// Dialog handler message codes
	public static final int REMOVE_DIALOG = 301;
	/**
	 * dialogHandler handles SHOW_DIALOG by showing the dialog whose id is in arg1.
	 */
	public static final int SHOW_DIALOG = 300;

	public static final int ON_PLAY_SUCCESS = 308;
	public static final int ON_GAME_STARTED = 309;
	
	// Dialog ids
	public static final int DIALOG_CONNECTING_TO_SERVER = 302;
	public static final int DIALOG_WAITING_FOR_OTHER_PLAYERS = 303;
	public static final int DIALOG_CONNECTION_LOST = 304;
	public static final int DIALOG_LOGIN_FAILURE = 305;
	public static final int DIALOG_QUIT_GAME = 306;
	public static final int DIALOG_NETUNAVAILABLE = 307;
	public static final int TOAST_PHOTO_UPLOAD = 310;
}
