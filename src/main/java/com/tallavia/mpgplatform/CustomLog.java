package com.tallavia.mpgplatform;

import android.util.Log;

/**
 * A customized logger
 */
public class CustomLog implements MPGPlatformConstants{
	
	/**
	 * Prints to the log console in the Debug level
	 * @param message The message to be written to log
	 */
	public static void d(String message) {
		// The tag comes from MPGPlatformConstants, which this class implements, so every level
		// logs under one filterable tag.
		Log.d(LOG_TAG, message);
	}
	
	/**
	 * Prints to the log console in the Error level
	 * @param message The message to be written to log
	 */
	public static void e(String message) {
		Log.e(LOG_TAG, message);
	}
	
	/**
	 * Prints to the log console in the Error level
	 * @param message The message to be written to log
	 * @param ex The exception to be logged
	 */
	public static void e(String message, Exception ex) {
		Log.e(LOG_TAG, message, ex);
	}
	
	/**
	 * Prints to the log console in the Info level
	 * @param message The message to be written to log
	 */
	public static void i(String message) {
		Log.i(LOG_TAG, message);
	}
}
