package com.tallavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ReferrerUtils {

	//Static Data
	public static  String GAME_ID_VALUE              = "";
	
	/**
	 * GAME_ID_VALUE is appended under this key to every tracking request.
	 */
	public static  final String GAME_ID_KEY          = "gameId";

	private static final String REFERRAL_TRACKING_URL = "http://play.example/TeenPatti/android-app-tracking/market.php";
	public static final String EXTENSION_NAME        = "ZoneManager";

	/**
	 * 
	 * Method To Do Install Tracking
	 */
	public static void trackReferrer(Context context , String gameID) {

		//Saving game ID 
		GAME_ID_VALUE = gameID;

		// The flag is set before sending, so tracking is tried at most once per install, even when
		// the referrer is null or the request fails.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		//Check if Installer Already Reported HIt to server 
		if(!getSetRef(sp)){

			//Seting Flag to True in Prefereance
			setRef(sp, true);

			//Reporting Hit
			String referrer = ReferalConfigReader.getReferrer(context);	
			Log.i("REFERRERR", String.valueOf(referrer));
			if(referrer != null){
				//Get app version code
				int versionNumber = -1;
				try {
					PackageManager manager = context.getPackageManager();
					PackageInfo info       = manager.getPackageInfo(context.getPackageName(), 0);
					// Stays -1 if the package lookup fails, and -1 is then sent as app_version.
					versionNumber          = info.versionCode;
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("INSTALL-RECEIVER", "Package not found");
				}
				List<NameValuePair> nameValuePairs = processInstallReferrer(referrer);
				sendInstallTrackerInformation(nameValuePairs, versionNumber);
			}
		}
	}


	/**
	 * Method to set referrer tracking
	 * @param sp
	 * @param isSet
	 */
	public static void setRef(SharedPreferences sp , boolean isSet){

		SharedPreferences.Editor sharedEdit = sp.edit();
		sharedEdit.putBoolean("isRefInstall", isSet);
		sharedEdit.commit();

	}
	/**
	 * Method to check weatherreferral tracking has been done or not
	 * @param sp
	 * @return whether installation tracking has taken place
	 */
	public static boolean getSetRef(SharedPreferences sp){

		return sp.getBoolean("isRefInstall", false);

	}

	/**
	 * Method to process Install Referrer
	 */
	public static List<NameValuePair> processInstallReferrer(String refer){

		Log.i("INSTALL-RECEIVER", "===================processInstallReferrerTwo==================");

		// Pairs without "=" or with an empty value are skipped. "a=b=c" keeps a=b. Example:
		// "utm_source=x&utm_term=" gives [utm_source=x, gameId=GAME_ID_VALUE].
		String  variables[] = refer.split("&");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(variables.length);
		for (int i = 0; i < variables.length; i++) {

			Log.i("INSTALL-RECEIVER", "Split &->" + variables[i]);
			if(variables[i] != null && variables[i].length() > 0){
				String keyValuePair[] = variables[i].split("=");
				if(keyValuePair.length > 1){
					//Add to the namevalue pair
					pairs.add(new BasicNameValuePair(keyValuePair[0],keyValuePair[1]));
					Log.i("INSTALL-RECEIVER","Split =->"  + keyValuePair[0] + "," + keyValuePair[1]);
				}
			}
		}
		// Appended even when no pair parsed, so the list is never empty. GAME_ID_VALUE must be set
		// first, as trackReferrer does.
		pairs.add(new BasicNameValuePair(GAME_ID_KEY, GAME_ID_VALUE));

		return pairs;
	}

	/** Method to send Install Tracker Information
	 * 
	 * @param keyValue
	 * @param appVersion
	 */

	public static void sendInstallTrackerInformation(final List<NameValuePair> keyValue , final int appVersion){

		// Runs on its own thread because Android refuses network calls on the main thread. Callers
		// do not wait for a result.
		Thread thread = new Thread(){
			public void run() {
				try {
					HttpClient httpclient  = new DefaultHttpClient();
					HttpPost   httppost    = new HttpPost(REFERRAL_TRACKING_URL);
					// Adds to the caller's list, so a reused list gains another app_version each
					// call.
					keyValue.add(new BasicNameValuePair("app_version",appVersion + "")) ;
					httppost.setEntity(new UrlEncodedFormEntity(keyValue)); 
					HttpResponse response = httpclient.execute(httppost);
					// The status is read but not used. Failures are only printed and are never
					// retried.
					response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}
}
