/*
 * Helpers to check whether an app is installed, launch it or open its market page, open a
 * downloaded APK for install, and parse a game-list response into Game objects. openAppOrMarket
 * ties the first three together, choosing between launch and market by whether the package is
 * installed.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tallavia.mpgplatform.model.Game;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils {

	private static final String LOG_TAG = "GameUtils";

	private static final String GAMES = "games";
	private static final String COUNT = "count";
	private static final String RESULT = "result";
	private static final String SUCCESS = "success";

	/**
	 * Appended unchanged to every market URL as an already URL-encoded referrer parameter.
	 */
	private static final String REFERRER = 
			"referrer=utm_source%3Dexamplegamesapp%26"
			+ "utm_medium%3Dexamplegamesapp%26"
			+ "utm_term%3Dexamplegamesapp%26"
			+ "utm_content%3Dexamplegamesapp%26"
			+ "utm_campaign%3Dexamplegamesapp";	

	public static boolean isInstalled(Context context, String pkgName) {
		PackageManager packageManager = context.getPackageManager();

		boolean installed = false;

		try {
			// The returned info is not needed; getPackageInfo throwing NameNotFoundException is
			// the not-installed signal.
			packageManager.getPackageInfo(pkgName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		} 

		return installed;
	}

	public static void openAppOrMarket(Context context, String packageName) { 
		System.out.println("Devraj openAppOrMarket, " + packageName);
		if (isInstalled(context, packageName)) {
			System.out.println("Devraj : " + packageName + " is installed...");
			// An installed package with no launcher activity makes openApp return false, which
			// shows a toast instead of falling back to the market.
			if (!openApp(context, packageName)) {
				Toast.makeText(context, "Failed to launch application.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			openMarket(context, packageName);
		}
	}

	public static boolean openApp(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		Intent i = manager.getLaunchIntentForPackage(packageName);

		if (i == null) {
			return false;
		}
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		context.startActivity(i);
		return true;
	}

	public static void openMarket(Context context, String packageName) {
		String url = "market://details?id=" + packageName + "&" + REFERRER;

		System.out.println("Devraj : " + packageName + " not installed , opening market " + url);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		// NEW_TASK lets this start from any Context, not only from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static void install(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Hands the file at the given path to whatever handles the APK MIME type.
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}


	public static ArrayList<Game> getGames(String jsonString) {
		ArrayList<Game> games = new ArrayList<Game>();

		// Null or empty input, a result other than "success", a missing games array or a JSON
		// error all give an empty list; an error partway through the array keeps the games already
		// added.
		if (jsonString != null && jsonString.length() != 0) { 
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.has(RESULT) && jsonObj.getString(RESULT).equals(SUCCESS)) {
					if (jsonObj.has(COUNT)) {
					    Log.d(LOG_TAG, "Games count: " + jsonObj.getString(COUNT));
					}
					if (jsonObj.has(GAMES)) {
						JSONArray gamesArray = jsonObj.getJSONArray(GAMES);
						for (int index = 0; index < gamesArray.length(); index++) {
							games.add(new Game((JSONObject)gamesArray.get(index)));
						}
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "exception while parsing games", e);
			}
		}

		return games;
	}

}
