package com.tallavia.mpgplatform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.cyleren.android.trackingengine.CylerenInstallReceiver;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles an install broadcast passed in by the caller. It posts the referrer parameters to the
 * tracking URL and forwards "cyleren" referrers to CylerenInstallReceiver.
 */
public class CommonReceiver
{
	private String game_id;
	private String version_number;
	/**
	 * The ids are stored first because processInstallReferrer and the send use them. Every
	 * exception is printed and swallowed, so a bad broadcast never propagates.
	 */
	public final void onReceive(Context context, Intent intent, String game_id, String version_number) {
		this.game_id=game_id;
		this.version_number=version_number;
		try
		{
			Log.i("INSTALL-RECEIVER", "onReceive:"+intent.getStringExtra(REFERRAL_URL_EXTRA));
			
			Log.i("INSTALL-RECEIVER", "onReceive:"+intent.getStringExtra(REFERRAL_URL_EXTRA));
			// An intent without extras throws here, and the outer catch skips both tracking and
			// forwarding.
			String referDetail = intent.getExtras().getString(REFERRAL_URL_EXTRA);
			
			if (referDetail != null && referDetail.length()>0) {
				Log.i("INSTALL-RECEIVER", "if(referDetail != null && referDetail.length()>0){"+referDetail);
				Log.i("INSTALL-RECEIVER", "if(referDetail != null && referDetail.length()>0){"+referDetail);
				List<NameValuePair> nameValuePairs = processInstallReferrer(referDetail);
				sendInstallTrackerInformation(nameValuePairs,this.version_number);
			} else {
				Log.i("INSTALL-RECEIVER", "} else {"+referDetail);
			}
			try
			{
			// This has its own try so that a failure in the Cyleren receiver is only printed.
			if (referDetail != null && referDetail.length()>0 && referDetail.toLowerCase().startsWith("cyleren")) {
			CylerenInstallReceiver cylerenReceiver= new CylerenInstallReceiver();
			cylerenReceiver.onReceive(context, intent);
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final String REFERRAL_URL_EXTRA = "referrer";
	private final String REFERRAL_VALUE_DEFAULT = "referrerdefault";
	private final String REFERRAL_TRACKING_URL = "http://tracking.example/TeenPatti/android-app-tracking/market.php";
	
	/**
	 * "src=x&flag&&c=2" gives (src,x), (flag,referrerdefault), (c,2), then (gameId,id). Empty
	 * segments are skipped, and "a=b=c" keeps only "b".
	 */
	private List<NameValuePair> processInstallReferrer(String refer) {
		Log.i("INSTALL-RECEIVER", "===================processInstallReferrerTwo==================");
		String[] variables = refer.split("&");
		// The two extra slots hold gameId, added below, and app_version, added later on the
		// sending thread.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(variables.length + 2); // room for gameId and app_version
		
			for (int i = 0; i < variables.length; i++) {
				Log.i("INSTALL-RECEIVER", "Split &->"+variables[i]);
				if (variables[i] != null && variables[i].length()>0) {
					String[] keyValuePair = variables[i].split("="); // again split for = got key value pair
					if(keyValuePair.length>1)
					{
						pairs.add(new BasicNameValuePair(keyValuePair[0], keyValuePair[1]));
						Log.i("INSTALL-RECEIVER", "Split =->"+keyValuePair[0]+","+keyValuePair[1]);
					} 
					else 
					{
						pairs.add(new BasicNameValuePair(keyValuePair[0],REFERRAL_VALUE_DEFAULT));
					}
				}
			}
		
		pairs.add(new BasicNameValuePair("gameId",game_id));
		return pairs;
	}
	
	/**
	 * Responsible for sending install referrer data to market tracking
	 * @param keyValue	The install referrer data
	 * @param appVersion	The app version sent along with the data
	 */
	private void sendInstallTrackerInformation(final List<NameValuePair> keyValue,final String appVersion) {
		
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(REFERRAL_TRACKING_URL);
					// app_version is appended on the worker thread to the same list built by
					// processInstallReferrer. The status code is read but not acted on.
					keyValue.add(new BasicNameValuePair("app_version",appVersion));
					httppost.setEntity(new UrlEncodedFormEntity(keyValue));
					HttpResponse response = httpclient.execute(httppost);
					response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}
	
}
