package com.tallavia.mpgplatform.game;

import android.util.Log;

/**
 * Helper class for logging purpose
 *
 */
public class GameLog {

	private static final String LOG_TAG = "GAME_ACTIVITY";
	
	/**
	 * Log the message with DEBUG level android log
	 * @param message
	 *   Message to be logged
	 */
	public static void d(String message){
		Log.d(LOG_TAG, message);
	}
	
	/**
	 * Log the message with INFO level android log
	 * @param message
	 * 	Message to be logged
	 */
	public static void i(String message){
		Log.i(LOG_TAG, message);
	}
	
	/**
	 * Log the message with ERROR level android log
	 * @param message
	 * 	Message to be logged
	 */
	public static void e(String message){
		Log.e(LOG_TAG, message);
	}
}
