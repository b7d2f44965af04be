/*
 * Loads key=value pairs from the config.txt asset into a map once, when getInstance is first
 * called, and serves lookups from that map, including the class name that getAppClass resolves.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ConfigReader {

	private String configPath = "file:///android_asset/config.txt";
	static Context mContext;
	HashMap<String, String> configuration = null; 
	
	private static ConfigReader _instance;	
	
	private ConfigReader() {
		configuration = new HashMap<String, String>();

		try {
			InputStreamReader isr = new InputStreamReader(
					mContext.getAssets().open("config.txt"));
			BufferedReader br = new BufferedReader(isr);
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// A line must split into exactly two parts: "a=b=c" gives three and "a=" gives
				// one, because split drops trailing empty strings, so both lines are skipped.
				String[] config = strLine.split("=");
				if (config != null && config.length == 2) {
					configuration.put(config[0], config[1]);
				}
			}
			br.close();
			isr.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
	
	public static ConfigReader getInstance(Context context) {
		// The context is stored on every call but is only used to read the asset when the instance
		// is first created.
		mContext = context;
		if (_instance == null) {
			_instance = new ConfigReader();			
		}
		return _instance;
	}
	
	public String getConfiguration(String keyName) {
		return configuration.get(keyName);
	}
	
	public static Class getAppClass(Context context) {
		String className = ConfigReader.getInstance(context).getConfiguration("platformPageClass");
		Class appClass = null;
		try {
			appClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return appClass;
	}

	
	
	
}
