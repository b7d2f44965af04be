/*
 * Reads, writes and clears four cookie-style strings kept in the default SharedPreferences, with
 * one preference key per field.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Entity to store the saved login credentials
 */
public class Credentials {
	
	public String sCookie;
	public String uCookie;
	public String eCookie;
	public String nCookie;
	
	public static Credentials getSavedibiboCredentials(Context context) {
		SharedPreferences prefTP = PreferenceManager.getDefaultSharedPreferences(context);
		String SFS_S = prefTP.getString("ibibo_scookie", "");
		String SFS_U= prefTP.getString("ibibo_ucookie", "");
		String SFS_E= prefTP.getString("ibibo_ecookie", "");
		String SFS_N= prefTP.getString("ibibo_name", "");
		Credentials credentials = null;
		
		// All four values must be non-empty; if any one is missing, the method returns null
		// instead of a partly filled object.
		if(!SFS_S.equalsIgnoreCase("") && !SFS_U.equalsIgnoreCase("") && !SFS_E.equalsIgnoreCase("") && !SFS_N.equalsIgnoreCase("")) {
			credentials = new Credentials();
		    credentials.sCookie = SFS_S;
		    credentials.uCookie = SFS_U;
		    credentials.eCookie = SFS_E;
		    credentials.nCookie = SFS_N;
		}
		return credentials;
	}
	
	public static void saveCredentials(Credentials credentials, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor spe = prefs.edit();
		// These keys must match the ones the reader uses, since a missing key reads back as an
		// empty string and makes the whole saved set come back as null.
		spe.putString("ibibo_scookie", credentials.sCookie);
		spe.putString("ibibo_ucookie", credentials.uCookie);
		spe.putString("ibibo_ecookie", credentials.eCookie);
		spe.putString("ibibo_name", credentials.nCookie);
		// commit writes synchronously, so the values can be read as soon as this method returns.
		spe.commit();
	}
	
	public static void removeCredentials(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor spe = prefs.edit();
		spe.remove("ibibo_scookie");
		spe.remove("ibibo_ucookie");
		spe.remove("ibibo_ecookie");
		spe.remove("ibibo_name");
		spe.commit();
	}
}
