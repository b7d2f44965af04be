package com.tallavia.mpgplatform.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.tallavia.mpgplatform.CustomLog;

/**
 * Asks the portal whether the installed version of the game is the latest. The answer
 * (updateResponse) is "0" when it is, "1" when an update is offered and "2" when the update is
 * required. The caller's handler gets UPDATE_RESPONSE_RECEIVED when the answer is in, and
 * UPDATE_OK_CLICKED, with the answer as "Status", when the user takes the update.
 */
public class VersionUpdateManager {

	public static final int UPDATE_RESPONSE_RECEIVED = 852;
	public static final int UPDATE_OK_CLICKED = 853;

	private static VersionUpdateManager sInstance;

	private final Context mContext;
	private final Handler mCaller;
	private Dialog mDialog;

	private final Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != ibiboHTTPRequest.VERSION_UPDATE_FETCH_SUCCESS)
				return;
			String status = msg.getData().getString(ibiboHTTPRequest.KEY_UPDATE_STATE);
			if ("1".equals(status) || "2".equals(status))
				mDialog = buildDialog(status);
			mCaller.sendEmptyMessage(UPDATE_RESPONSE_RECEIVED);
		}
	};

	private VersionUpdateManager(Context context, String appId, Handler caller) {
		mContext = context;
		mCaller = caller;
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			CustomLog.e("VersionUpdateManager", e);
		}
		ibiboHTTPRequest.getObjectInstance().getVersionUpdateCondition(appId, versionName, mResponseHandler);
	}

	/** Starts a new check for the given screen. */
	public static VersionUpdateManager getInstance(Context context, String appId, Handler caller) {
		sInstance = new VersionUpdateManager(context, appId, caller);
		return sInstance;
	}

	public static VersionUpdateManager getInstance() {
		return sInstance;
	}

	/** The dialog offering the update, or null when no update is offered. */
	public Dialog getDialogOnUpdateStatus() {
		return mDialog;
	}

	private Dialog buildDialog(final String status) {
		boolean required = "2".equals(status);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("Update available")
				.setMessage(required ? "This version is no longer supported. Please update the game."
						: "A new version of the game is available. Update now?")
				.setCancelable(!required)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameUtils.openMarket(mContext, mContext.getPackageName());
						Message msg = mCaller.obtainMessage(UPDATE_OK_CLICKED);
						msg.getData().putString("Status", status);
						mCaller.sendMessage(msg);
					}
				});
		if (!required)
			builder.setNegativeButton("Later", null);
		return builder.create();
	}
}
