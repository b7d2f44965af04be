/*
 * Keeps one Facebook client, created from the FACEBOOK_ID string resource, and wraps session
 * restore and token saving around it through SessionStore. getFBFriends uses the restored session
 * to fetch the friend list on the calling thread, turns each entry into a Profile and always hands
 * the list to the listener.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;
import android.os.Bundle;

import com.tallavia.mpgplatform.CustomLog;
import com.tallavia.mpgplatform.Profile;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
	
	String mAppID = "";
	
	Facebook mFacebook;
	
	private  static FacebookUtils sInstance;
	
	protected static final int LOADING_FRIENDS_COMPLETE = 101;

	 /**
	  * Only the first caller's context is used, to read the app id; later calls return the same
	  * client.
	  */
	 public synchronized static FacebookUtils getInstance(Context context) {
         if (sInstance == null) {
             sInstance = new FacebookUtils();
             sInstance.mFacebook = new Facebook(context.getResources().getString(R.string.FACEBOOK_ID));
         }
         return sInstance;
     }
	 
	public synchronized static Facebook getFacebook(Context context) {
		Facebook facebook = FacebookUtils.getInstance(context).mFacebook;
		// The stored session is reapplied on every call, so callers see the latest token saved by
		// updateFbSession.
		SessionStore.restore(facebook, context);
		return facebook;
	}
	
	public synchronized static void updateFbSession(Context context, Bundle fbValues) {
		Facebook facebook = FacebookUtils.getInstance(context).mFacebook;
		// A bundle without access_token sets a null token before the session is saved.
		facebook.setAccessToken(fbValues.getString("access_token"));
		SessionStore.save(facebook, context);
	}
	
	public interface OnCompleteListener{
		void onComplete(Object response,Exception e);
	}
	
	public static void getFBFriends( final Context context,final OnCompleteListener listener){
		
		
		final List<Profile> profiles = new ArrayList<Profile>(); 
		
		final Facebook facebook = FacebookUtils.getFacebook(context);

		Bundle params = new Bundle();
		params.putString("access_token", facebook.getAccessToken());
		CustomLog.d("FB Token present: " + (facebook.getAccessToken() != null));
		
		final Utils naTrack = new Utils(context);
		
		try {
			// The request runs on the calling thread and blocks until it returns.
			String resp = facebook.request("me/friends",params,"GET");
			
			CustomLog.d("FACEBOOK FRIENDS: " + resp);
			
			JSONArray friendsList = new JSONObject(resp).getJSONArray("data");
			
			for(int index=0;index<friendsList.length();index++){
				JSONObject obj= friendsList.getJSONObject(index);
				Profile p = new Profile(3);
				p.displayName = obj.getString("name");
				p.id = obj.getString("id");
				profiles.add(p);
			}
			// Tracking code 23 is sent only after every entry has parsed; the I/O failures below
			// send 24 with the exception message, while a JSON error is only logged.
			naTrack.naUserTracker(23, "");
		} catch (JSONException e) {
			CustomLog.e("JSON", e);
		} catch (FileNotFoundException e) {
			CustomLog.d("FILE NOT FOUND");
			naTrack.naUserTracker(24, "fetch fb friends failed#" + e.getMessage());	
			e.printStackTrace();
		} catch (MalformedURLException e) {
			CustomLog.d("URL");
			naTrack.naUserTracker(24, "fetch fb friends failed#" + e.getMessage());	
			e.printStackTrace();
		} catch (IOException e) {
			CustomLog.d("IO");
			naTrack.naUserTracker(24, "fetch fb friends failed#" + e.getMessage());
			e.printStackTrace();
		}
		finally{
			
			 // Runs on success and on every caught failure with a null exception, so the listener
			 // may get an empty or partly filled list and cannot tell which case occurred.
			 listener.onComplete(profiles,null);
		}
		
	}
}
