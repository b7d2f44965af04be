package play.ibibo.wordwar;

import android.util.Log;

/**
 * Static helpers that send messages to the Android log under fixed tags, so each area of the app
 * can be filtered by its tag in logcat.
 */
public class WordWarLog {
	private static final String LOG_TAG = "GAME";
	private static final String LOG_TAG1 = "ROBIN 1111";
	private static final String LOG_TAG2 = "ROBIN 2222";
	private static final String LOG_TAG3 = "ROBIN 3333";
	private static final String LOG_TAG4 = "GAMEBOARD";
	private static final String LOG_TAG5 = "CHARLIST";
	private static final String LOG_TAG6 = "TUMBLER";
	private static final String LOG_TAG7 = "LANDING";

	public static void game(String logData) {
		Log.d(LOG_TAG, logData);
	}

	/**
	 * game, e and i share the "GAME" tag and differ only in log priority.
	 */
	public static void e(String logData) {
		Log.e(LOG_TAG, logData);
	}

	public static void i(String logData) {
		Log.i(LOG_TAG, logData);
	}

	public static void gameboard(String logData) {
		Log.d(LOG_TAG4, logData);
	}

	public static void charList(String logData) {
		Log.d(LOG_TAG5, logData);
	}

	public static void tumbler(String logData) {
		Log.d(LOG_TAG6, logData);

	}

	public static void platform(String logData) {
		Log.d(LOG_TAG7, logData);
	}

	/**
	 * d1, d2 and d3 each write debug output under its own tag.
	 */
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
