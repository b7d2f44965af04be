/*
 * Handles the result of a Facebook sign-in and, when connectWithIbibo is set, links that Facebook
 * account to a server login. The dialog callbacks all lead into onAuthSucceed or onAuthFail. With
 * linking on, a worker thread reads the profile into the fb_ fields. preparingFbIbiboConnect then
 * signs a timestamp, and findFbIbiboConnect asks the server on another thread whether the account
 * is linked; if it is not, makeFbIbiboLink registers it on a third thread. The caller learns each
 * outcome only through mHandler messages, and on the linking path the returned cookies are saved
 * through Credentials.saveCredentials before success is sent.
 */
package com.tallavia.mpgplatform.iplat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.fb.DialogError;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.FacebookError;
import com.tallavia.mpgplatform.fb.SessionEvents;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.utils.Credentials;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class iPlatFBAuthListener implements SessionEvents.AuthListener, Facebook.DialogListener{

	/**
	 * Values for Message.what sent to mHandler: FAILURE carries a reason String in obj, SUCCESS
	 * carries nothing, and INTERMEDIATE carries one of the FB_CONNECT_ codes in arg1.
	 */
	public static final int FB_RESPONSE_FAILURE = 1;
	public static final int FB_RESPONSE_SUCCESS = 2;
	public static final int FB_RESPONSE_INTERMEDIATE = 3;
	
	/**
	 * Progress codes put in arg1. IN_PROGRESS is sent just before the link lookup starts;
	 * NEW_TO_IBIBO is sent when the server reports NOT_LINKED, just before registration begins.
	 */
	public static final int FB_CONNECT_IN_PROGRESS = 10;
	public static final int FB_CONNECT_NEW_TO_IBIBO = 11;
	
	Facebook fb;
	Context mContext;
	/**
	 * Receives every result. Messages are posted from worker threads, so the Looper this Handler
	 * is bound to decides which thread handles them.
	 */
	Handler mHandler;
	
	/**
	 * When false, a successful sign-in reports success at once and skips the profile fetch and
	 * both server calls.
	 */
	boolean isConnectWithIbibo;
	/**
	 * Written by the profile thread in onAuthSucceed and later passed by findFbIbiboConnect's
	 * thread into makeFbIbiboLink, so they hold values only after the profile request has
	 * finished.
	 */
	String fb_Id,fb_first_name,fb_last_name,fb_birthday,fb_gender,fb_username,fb_access_token;
	
	
	public iPlatFBAuthListener(Facebook fb,Context context,Handler caller,boolean connectWithIbibo){
		this.fb = fb;
		this.mContext = context;
		this.mHandler = caller;
		this.isConnectWithIbibo = connectWithIbibo;
	}

	/**
	 * Without flags, \W matches anything outside A-Z, a-z, 0-9 and underscore, so "Ann Marie"
	 * becomes "AnnMarie" and a name made only of non-ASCII letters becomes empty.
	 */
	private String replaceUnicodeChars(String original)
	{  
        // strips every non-word character
		return original.replaceAll("\\W", "");
	}
	
	@Override
	public void onAuthSucceed() {
		if(!isConnectWithIbibo){
			sendSuccessResponse();
		}else{
			// The profile request blocks, so it runs off the thread that completed the sign-in.
			new Thread() {
				@Override
				public void run() {
					Bundle params = new Bundle();
			        // The response holds only the fields listed here. The code reads id,
			        // first_name, last_name, gender and birthday with getString, which throws when
			        // a key is absent, so any missing one sends the whole flow to the catch below.
			        params.putString("fields", "id,first_name,last_name,gender,picture,birthday,username");
			        params.putString("access_token", fb.getAccessToken());
	        
			        JSONObject response = null;
	        
			        // Send API request to retrieve basic user information
					try {
						response = new JSONObject(fb.request("me", params));
						System.out.println(response);
						fb_Id = response.getString("id");
						fb_first_name = replaceUnicodeChars(response.getString("first_name"));// get rid of unicode
						fb_birthday = response.getString("birthday");
						fb_gender = response.getString("gender");
						fb_last_name = replaceUnicodeChars(response.getString("last_name")); // get rid of unicode
				
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				        SharedPreferences.Editor spe = pref.edit();
				        // The raw Facebook id is stored under the default preferences key
				        // facebook_id before the name defaults below are applied.
				        spe.putString("facebook_id", fb_Id);
				        spe.commit();
		        
						// Keeps first and last name non-empty after stripping, because both are
						// later posted as fb_fn and fb_ln.
						if(fb_first_name.length()==0)
							fb_first_name = "cyd123";
				
						if(fb_last_name.length()==0)
							fb_last_name = ".";
				
						// username is optional: when it is missing, fb_username stays null and
						// makeFbIbiboLink leaves out the fb_username parameter.
						try{
							fb_username = response.getString("username");
						}catch(Exception je){
							fb_username = null;
							je.printStackTrace();
						}
				
						fb_access_token = fb.getAccessToken();
						// Only hashes and starts another thread, so this profile thread ends soon
						// after.
						preparingFbIbiboConnect();
				
				
					} catch (Exception e) {
						e.printStackTrace();
						sendFailureResponse("Could not read your Facebook profile.");
					}
				}
			}.start();
			
			
		}
	}

	@Override
	public void onAuthFail(String error) {
		// Every dialog failure, including a cancel, arrives here and reaches the caller with the
		// prefix Login Failed :: before the reason.
		sendFailureResponse("Login Failed :: "+error);
	}
	
	private void sendFailureResponse(String reason){
		Message msg = new Message();
		msg.what = FB_RESPONSE_FAILURE;
		msg.obj = reason;
		mHandler.sendMessage(msg);
	}
	
	private void sendSuccessResponse(){
		mHandler.sendEmptyMessage(FB_RESPONSE_SUCCESS);
	}
	
	private void sendIntermediateResponse(int code){
		Message msg = new Message();
		msg.what = FB_RESPONSE_INTERMEDIATE;
		msg.arg1 = code; /* 10: In Progress
							  11: Facebook account not linked . 
		                     */
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds the signed lookup: t is the current time in milliseconds as decimal text, and hash is
	 * the MD5 of t followed by get_guid. For example, t=1000 hashes the string 1000get_guid. If
	 * MD5 is unavailable, neither the progress message nor the lookup is sent, only the failure.
	 */
	private void preparingFbIbiboConnect(){
		long current_timestamp = System.currentTimeMillis();
		String t = Long.toString(current_timestamp);
		try {
			String hash = getMD5(t + "get_guid");
			sendIntermediateResponse(FB_CONNECT_IN_PROGRESS);
			findFbIbiboConnect(fb_Id,t,hash);
		} catch (Exception e) {
			sendFailureResponse("Could not connect to facebook-ibibo linking");
		}
	}
	
	/**
	 * Returns 32 uppercase hex digits. BigInteger with signum 1 reads the digest as positive, and
	 * %032X pads with leading zeros, so a digest that starts with a zero byte still gives 32
	 * characters.
	 */
	private String getMD5(String pass) throws NoSuchAlgorithmException{
		MessageDigest m=MessageDigest.getInstance("MD5");
		byte[] data = pass.getBytes();
		m.update(data,0,data.length);
		BigInteger i = new BigInteger(1,m.digest());
		return String.format("%1$032X", i);
	}
	
	/**
	 * Posts fbuid, t, hash and appusr to the URL in MOBILE_FBCONNECT_URL and branches on the JSON
	 * reply; every parsed branch returns after sending exactly one final or intermediate outcome.
	 */
	private void findFbIbiboConnect(final String fbuid,final String t,final String hash){
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{
					HttpClient httpclient = new DefaultHttpClient();
			        Resources res = mContext.getResources();
					String loginUrl = res.getString(R.string.MOBILE_FBCONNECT_URL);

					HttpPost httppost = new HttpPost(loginUrl);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		            nameValuePairs.add(new BasicNameValuePair("fbuid", fbuid));
		            nameValuePairs.add(new BasicNameValuePair("t", t));
		            nameValuePairs.add(new BasicNameValuePair("hash", hash));
		            nameValuePairs.add(new BasicNameValuePair("appusr", res.getString(R.string.res_app_user)));
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					
					if (resEntity != null) {

	                    InputStream instream = resEntity.getContent();
	                    BufferedInputStream bis = new BufferedInputStream(instream);
	                    ByteArrayBuffer baf = new ByteArrayBuffer(20);

						int current = 0;
						// Reads the body one byte at a time into a buffer that grows as needed; 20
						// is only its starting capacity.
						while((current = bis.read()) != -1){
							baf.append((byte)current);
						}
						instream.close();

						/* Convert the Bytes read to a String. */
						String textFromStream = new String(baf.toByteArray());
						// The bytes are decoded with the platform default charset and must form
						// one JSON object, or the catch reports the generic failure.
						JSONObject jsonResponse = new JSONObject(textFromStream); 
						// When RESULT is 1, smimid holds either NOT_LINKED or the session cookie;
						// for any other RESULT, the reason is in RESPONSE.
						if(jsonResponse.getInt("RESULT") == 1)
						{
							// found already linked - got login parameters
							// check if linked
							if(jsonResponse.getString("smimid").equalsIgnoreCase("NOT_LINKED")){
								sendIntermediateResponse(FB_CONNECT_NEW_TO_IBIBO);
								// Registration runs on its own thread; the return stops the
								// fallback failure below from also being sent.
								makeFbIbiboLink(fb_Id, fb_first_name, fb_birthday, fb_gender, fb_last_name,fb_username,fb_access_token);
								return;
							}else{
								Credentials cred = new Credentials();
								cred.sCookie = jsonResponse.getString("smimid");
								cred.uCookie = jsonResponse.getString("u");
								cred.eCookie = jsonResponse.getString("e");
								// Here the display name comes from key name, while the
								// registration reply supplies it under key n.
								cred.nCookie = jsonResponse.getString("name");
								Credentials.saveCredentials(cred,mContext);
								sendSuccessResponse();
								return;
							}
						}
						else
						{
							String fbLoginError = jsonResponse.getString("RESPONSE");
							// NOT_LINKED leads to the same registration path as in the RESULT 1
							// branch; any other RESPONSE text goes to the caller unchanged as the
							// failure reason.
							if(fbLoginError.equalsIgnoreCase("NOT_LINKED")){
								sendIntermediateResponse(FB_CONNECT_NEW_TO_IBIBO);
								makeFbIbiboLink(fb_Id, fb_first_name, fb_birthday, fb_gender, fb_last_name,fb_username,fb_access_token);
								return;
							}else{
								sendFailureResponse(fbLoginError);
								return;
							}
							
						}
	                }
					// Reached only when the response has no entity, since every parsed branch
					// above returns.
					String fbLoginError = "Sorry, we could not receive information from our server. Please try again.";
					sendFailureResponse(fbLoginError);
				}catch(Exception e)
				{
					e.printStackTrace();
					String fbLoginError = "We failed to handle your request. Please try again.";
					sendFailureResponse(fbLoginError);
				}
			}

			
		};
		thread.start();
	}
	
	/**
	 * Posts the profile and access token to MOBILE_FBREGISTER_URL. The parameters shadow the
	 * fields of the same names, so the values used are those passed at the call.
	 */
	private void makeFbIbiboLink(final String fb_Id,final String fb_first_name,final String fb_birthday,final String fb_gender,final String fb_last_name,final String fb_user,final String fb_atk){
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{
					HttpClient httpclient = new DefaultHttpClient();
			        Resources res = mContext.getResources();
					String loginUrl = res.getString(R.string.MOBILE_FBREGISTER_URL);
					HttpPost httppost = new HttpPost(loginUrl);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					if(fb_user != null)
						nameValuePairs.add(new BasicNameValuePair("fb_username", fb_user));

					nameValuePairs.add(new BasicNameValuePair("fb_id", fb_Id));
		            nameValuePairs.add(new BasicNameValuePair("fb_fn", fb_first_name));
		            nameValuePairs.add(new BasicNameValuePair("fb_ln", fb_last_name));
		            // Gender is sent as a code: male, in any letter case, becomes 1, and any other
		            // value, including an empty string, becomes 2.
		            if(fb_gender.equalsIgnoreCase("male"))
		            	nameValuePairs.add(new BasicNameValuePair("fb_g","1"));
		            else
		            	nameValuePairs.add(new BasicNameValuePair("fb_g","2"));
		            nameValuePairs.add(new BasicNameValuePair("fb_actk", fb_atk));
		            nameValuePairs.add(new BasicNameValuePair("appusr", res.getString(R.string.res_app_user)));
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					
					if (resEntity != null) {

	                    InputStream instream = resEntity.getContent();
	                    BufferedInputStream bis = new BufferedInputStream(instream);
	                    ByteArrayBuffer baf = new ByteArrayBuffer(20);

						int current = 0;
						while((current = bis.read()) != -1){
							baf.append((byte)current);
						}
						instream.close();

						/* Convert the Bytes read to a String. */
						String textFromStream = new String(baf.toByteArray());
						JSONObject jsonResponse = new JSONObject(textFromStream); 
						// case of success
						if(jsonResponse.getString("result").equalsIgnoreCase("success"))
						{
							// got login parameters
							Credentials cred = new Credentials();
							// A reply whose result equals success, in any case, carries the
							// session cookies, and the name is read from key n.
							cred.sCookie = jsonResponse.getString("smimid");
							cred.uCookie = jsonResponse.getString("u");
							cred.eCookie = jsonResponse.getString("e");
							cred.nCookie = jsonResponse.getString("n");
							Credentials.saveCredentials(cred,mContext);
							sendSuccessResponse();
							return;
						}
						else
						{
							// Any other result value becomes the failure text for the caller.
							String fbLoginError = jsonResponse.getString("result");
							sendFailureResponse(fbLoginError);
							return;
						}
	                }
					// Reached only when no entity came back.
					String fbLoginError = "Sorry, we could not receive information from our server. Please try again.";
					sendFailureResponse(fbLoginError);
				}catch(Exception e)
				{
					e.printStackTrace();
					String fbLoginError = "Sorry, we could not connect to our server. Please try again.";
					sendFailureResponse(fbLoginError);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onComplete(Bundle values) {
		// The token is set on the session and persisted by SessionStore before onAuthSucceed reads
		// it back through fb.getAccessToken for the profile request.
		String token = values.getString("access_token");
        fb.setAccessToken(token);
        SessionStore.save(fb, mContext);
        onAuthSucceed();
	}

	@Override
	public void onFacebookError(FacebookError e) {
		onAuthFail(e.getMessage());
	}

	@Override
	public void onError(DialogError e) {
		onAuthFail(e.getMessage());
	}

	@Override
	public void onCancel() {
		// A cancel is reported as an ordinary failure, not as a separate outcome.
		onAuthFail("Action cancelled");
	}
}
