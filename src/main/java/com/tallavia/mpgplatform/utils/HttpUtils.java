/*
 * Performs blocking HTTP GET requests that return the response body as a string, with fixed
 * timeouts, optional cookies and a user agent cached in the default SharedPreferences. init must
 * run first to capture the WebView user agent; until then getUserAgent returns null.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpUtils {

	/**
	 * These are the defaults when no params are passed: 6 s to connect and 10 s without data while
	 * reading.
	 */
	public static final int CONNECTION_TIMEOUT_IN_MILLIS = 6 * 1000;
	public static final int SO_TIMEOUT_IN_MILLIS = 10 * 1000;

	private static final String KEY_USER_AGENT = "key_user_agent";

	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String userAgent = prefs.getString(KEY_USER_AGENT, null);
		if (userAgent == null || userAgent.length() == 0) {
			// A WebView is created only to read its default user agent string and is destroyed
			// once that string is stored.
			WebView webView = new WebView(context);
			userAgent = webView.getSettings().getUserAgentString();
			SharedPreferences.Editor spe = prefs.edit();
			spe.putString(KEY_USER_AGENT, userAgent);
			spe.commit();
			webView.destroy();
		}
	}

	public static String getUserAgent(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(KEY_USER_AGENT, null);	
	}

	public static HttpParams getDefaultHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HttpUtils.CONNECTION_TIMEOUT_IN_MILLIS);
		HttpConnectionParams.setSoTimeout(httpParams, HttpUtils.SO_TIMEOUT_IN_MILLIS);
		return httpParams;
	}

	public static String getString(Context context, String url) {
		String cookies = null;
		Credentials creds = Credentials.getSavedibiboCredentials(context);
		if(creds !=null){
			// Example: saved e and u values "E1" and "U1" give the header "e=E1;u=U1"; with no
			// complete saved set, no cookie header is sent.
			cookies = "e=" + creds.eCookie +  ";u=" + creds.uCookie;
		}
		return getString(context, url, null, cookies);
	}
	public static String getString(Context context, String url, String cookies) {
		return getString(context, url, null, cookies);
	}

	public static String getString(Context context, String url, HttpParams params, String cookies) {
		String value = null;
		InputStream instream= null;
		try {
			if (params == null) {
				params = HttpUtils.getDefaultHttpParams();
			}
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpGet request = new HttpGet(url);
			if (cookies != null) {
				request.addHeader("Cookie", cookies);
			}
			request.addHeader("User-Agent", HttpUtils.getUserAgent(context));
			
			HttpResponse response = httpclient.execute(request);

			HttpEntity resEntity = response.getEntity();

			// Any status other than 200, or a missing body, returns null without reading the
			// stream.
			if (response.getStatusLine().getStatusCode() == 200 && resEntity != null) {
				instream = resEntity.getContent();
				BufferedInputStream bis = new BufferedInputStream(instream);
				// The buffer starts at 20 bytes and grows as bytes are read one at a time.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				// The bytes are decoded with the platform default charset.
				value = new String(baf.toByteArray());
				//close the stream
				instream.close();
			}

		} catch (Exception e) {

			// Any failure, including timeouts and unreachable hosts, is printed and leaves the
			// result null.
			e.printStackTrace();
		}
		return value;
	}

}
