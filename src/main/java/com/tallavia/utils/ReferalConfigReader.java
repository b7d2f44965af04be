/*
 * Loads key=value lines from the bundled asset referal.txt into a lazily created singleton map;
 * getReferrer then joins three campaign entries and the device ID into a utm-style query string.
 * The asset is read only once, using the Context of the first getInstance call, and getReferrer
 * returns null unless all three campaign keys are present.
 */
package com.tallavia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ReferalConfigReader {

	private static ReferalConfigReader _instance;
	private HashMap<String,String> mConfigurations;

	private ReferalConfigReader(Context context){
		mConfigurations = new HashMap<String, String>();
		try {
			AssetManager assetManager = context.getAssets();
			InputStream inputStream   = assetManager.open("referal.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bfReader = new BufferedReader(inputStreamReader);
			String strLine = null;
			while ((strLine = bfReader.readLine()) != null) {

				// Only lines that split into exactly two parts are kept: "campaign_name=x" gives
				// key campaign_name and value x, while "a=b=c", a line without '=', or "key="
				// (split drops the trailing empty part) are skipped.
				String[] config = strLine.split("=");
				if(config != null && config.length == 2) {
					mConfigurations.put(config[0], config[1]);
				}
			}
			//Close the input stream
			bfReader.close();
			inputStreamReader.close();
		} catch (IOException e) {

			// An I/O failure leaves the map empty or partly filled, so later lookups return null
			// instead of throwing.
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized ReferalConfigReader getInstance(Context context){
		if(_instance == null){
			_instance = new ReferalConfigReader(context);
		}
		return _instance;
	}


	public String getConfiguration(String keyName){

		return mConfigurations.get(keyName); 
	}

	public static String getReferrer(Context context){

		String referrer = null;
		ReferalConfigReader config = ReferalConfigReader.getInstance(context);

		String campaignSrc    = config.getConfiguration("campaign_source");
		String campaignMedium = config.getConfiguration("campaign_medium");
		String campaignName   = config.getConfiguration("campaign_name");



		if(campaignMedium != null && campaignName != null && campaignSrc != null ) {

			//Getting Device ID into a String
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String device_id = tm.getDeviceId();


			//Building String Referrer
			StringBuilder referrerBuilder = new StringBuilder();
			//Source Adding to StringBuilder
			referrerBuilder.append("utm_source=");
			referrerBuilder.append(campaignSrc);

			//Campaign Medium Adding to StringBuilder
			referrerBuilder.append("&utm_medium=");
			referrerBuilder.append(campaignMedium);

			//Campaign Name Adding to StringBuilder
			referrerBuilder.append("&utm_campaign=");
			referrerBuilder.append(campaignName);

			// With source a, medium b, campaign c and ID d, the result is
			// utm_source=a&utm_medium=b&utm_campaign=c&utm_term=d.
			referrerBuilder.append("&utm_term=");
			referrerBuilder.append(device_id);

			referrer           = referrerBuilder.toString();

		}

		//returning referrer
		return referrer;
	}
}
