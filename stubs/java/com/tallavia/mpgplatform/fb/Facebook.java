// Stand-in for the Facebook SDK copy (a sign-in service): authorize signs this device's own local
// account in without a dialog, and the Graph calls go to graph.facebook.com, which the hosts
// setting points at the portal stand-in.
package com.tallavia.mpgplatform.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class Facebook {

	public static final String GRAPH_BASE_URL = "http://graph.facebook.com/";
	private static final String ACCOUNT_PREFS = "facebook-local-account";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	/** Signs in the device's local account, made on the first call, and hands its token on. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Unlike the SDK, no dialog or Facebook app opens and the permissions are ignored;
		// onComplete runs before this method returns.
		SharedPreferences prefs = activity.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
		String accountId = prefs.getString("id", null);
		if (accountId == null) {
			accountId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("id", accountId).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", "local-" + mAppId + "-" + accountId);
		listener.onComplete(values);
	}

	/**
	 * Does nothing here; the SDK finishes single sign-on from this activity result and then calls
	 * the listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params) throws IOException {
		return request(graphPath, params, "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder query = new StringBuilder();
		if (!params.containsKey("access_token") && mAccessToken != null)
			params.putString("access_token", mAccessToken);
		for (String key : params.keySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		boolean get = "GET".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(GRAPH_BASE_URL + graphPath
				+ (get ? "?" + query : "")).openConnection();
		conn.setRequestMethod(httpMethod);
		if (!get) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	/** Ends the session; the local account stays for the next sign-in. */
	public String logout(Context context) throws MalformedURLException, IOException {
		// Unlike the SDK, no auth.expireSession request is sent, the SessionStore preferences are
		// cleared here as well, and the reply is always the text true.
		mAccessToken = null;
		SessionStore.clear(context);
		return "true";
	}
}
