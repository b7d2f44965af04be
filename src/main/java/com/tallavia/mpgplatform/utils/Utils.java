package com.tallavia.mpgplatform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.adwhirl.AdWhirlLayout;
import com.tallavia.mpgplatform.CustomLog;
import com.tallavia.mpgplatform.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * User tracking, connectivity, ads and the platform's common dialogs.
 */
public class Utils {

	private final Context mContext;

	public Utils(Context context) {
		mContext = context.getApplicationContext();
	}

	public void naUserTracker(int action, String message) {
		naUserTracker(action, message, "");
	}

	/**
	 * Posts the action code and its text to NA_TRACK_URL on a thread of its own; failures are
	 * only logged.
	 */
	public void naUserTracker(final int action, final String message, final String detail) {
		final String url = mContext.getString(R.string.NA_TRACK_URL);
		final String gameId = mContext.getString(R.string.TRACKING_API_GAMEID);
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
					pairs.add(new BasicNameValuePair("gameId", gameId));
					pairs.add(new BasicNameValuePair("action", String.valueOf(action)));
					pairs.add(new BasicNameValuePair("msg", message));
					pairs.add(new BasicNameValuePair("detail", detail));
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(pairs));
					new DefaultHttpClient(HttpUtils.getDefaultHttpParams()).execute(post).getEntity().consumeContent();
				} catch (Exception e) {
					CustomLog.e("naUserTracker " + action, e);
				}
			}
		}.start();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Adds the ad banner to the bottom of the layout with the given id. */
	public static void displayAdd(Activity activity, int layoutId) {
		ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
		layout.addView(new AdWhirlLayout(activity, activity.getString(R.string.adwhirl_key)));
	}

	/** The key sent after the cookies in the game server password "u:e:n:key". */
	public static String getSecretKey(String sCookie) throws NoSuchAlgorithmException {
		return ibiboHTTPRequest.getMD5(sCookie);
	}

	/** The first IPv4 address of this device that is not a loopback one, or "". */
	public static String getipAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(nif.getInetAddresses()))
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
		} catch (Exception e) {
			CustomLog.e("getipAddress", e);
		}
		return "";
	}

	public static Dialog getDialog(Activity activity, int id, int msgResId) {
		return getDialog(activity, id, msgResId, (DialogInterface.OnCancelListener) null);
	}

	/** A spinner with the message; back cancels it and calls the listener. */
	public static Dialog getDialog(Activity activity, int id, int msgResId,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(msgResId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static Dialog getDialog(Activity activity, int id, int titleResId, int msg1ResId, int msg2ResId) {
		return getDialog(activity, id, titleResId, msg1ResId, msg2ResId, null, null);
	}

	public static Dialog getDialog(Activity activity, int id, int titleResId, int msg1ResId, int msg2ResId,
			OnClickListener okListener) {
		return getDialog(activity, id, titleResId, msg1ResId, msg2ResId, okListener, null);
	}

	/**
	 * A titled message on the common_dialog_overlay layout. A message id of 0 hides its line; the
	 * close button runs okListener, or only dismisses the dialog when there is none.
	 */
	public static Dialog getDialog(Activity activity, final int id, int titleResId, int msg1ResId, int msg2ResId,
			final OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_dialog_overlay);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListener);
		((TextView) dialog.findViewById(R.id.cdo_title)).setText(titleResId);
		setMessage((TextView) dialog.findViewById(R.id.cdo_message1), msg1ResId);
		setMessage((TextView) dialog.findViewById(R.id.cdo_message2), msg2ResId);
		dialog.findViewById(R.id.cdo_x).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (okListener != null)
					okListener.onClick(v);
			}
		});
		return dialog;
	}

	/** The yes/no form: the message with two image buttons, as DialogUtils builds it. */
	public static Dialog getDialog(Activity activity, int id, int msgResId, int yesResId, OnClickListener yesListener,
			int noResId, OnClickListener noListener) {
		return DialogUtils.getQuitDialog(activity, msgResId, yesResId, yesListener, noResId, noListener);
	}

	private static void setMessage(TextView view, int resId) {
		if (resId == 0)
			view.setVisibility(View.GONE);
		else
			view.setText(resId);
	}
}
