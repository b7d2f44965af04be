/*
 * Static helpers that forward a message to Android's Log with a fixed tag, so callers pass only
 * the text. game, i and e share one tag at debug, info and error level; every other method writes
 * at debug level under its own tag, so output can be filtered per area of the game.
 */
package play.ibibo.wordwar;

import android.util.Log;

public class WordWarLog {
	private static final String LOG_TAG = "GAME";
	private static final String LOG_TAG1 = "ROBIN 1111";
	private static final String LOG_TAG2 = "ROBIN 2222";
	private static final String LOG_TAG3 = "ROBIN 3333";
	private static final String GAMEBOARD_TAG = "GAMEBOARD";
	private static final String CHARLIST_TAG = "CHARLIST";
	private static final String TUMBLER_TAG = "TUMBLER";
	private static final String LANDING_TAG = "LANDING";

	public static void game(String logData) {
		Log.d(LOG_TAG, logData);
	}

	public static void e(String logData) {
		Log.e(LOG_TAG, logData);
	}

	public static void i(String logData) {
		Log.i(LOG_TAG, logData);
	}

	public static void gameboard(String logData) {
		Log.d(GAMEBOARD_TAG, logData);
	}

	public static void charList(String logData) {
		Log.d(CHARLIST_TAG, logData);
	}

	public static void tumbler(String logData) {
		Log.d(TUMBLER_TAG, logData);

	}

	/**
	 * Writes under the LANDING tag rather than a tag named after the method; the lobby screen's
	 * private log helper routes here.
	 */
	public static void platform(String logData) {
		Log.d(LANDING_TAG, logData);
	}

	public static void d1(String logData) {
		Log.d(LOG_TAG1, logData);
	}

	public static void d2(String logData) {
		Log.d(LOG_TAG2, logData);
	}

	public static void d3(String logData) {
		Log.d(LOG_TAG3, logData);
	}
}
