// Stand-in for the Google Analytics tracker: keeps the session's events in memory and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker sInstance;

	private String mAccountId;
	private final List<String> mPending = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null)
			sInstance = new GoogleAnalyticsTracker();
		return sInstance;
	}

	public void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (mAccountId != null)
			mPending.add(category + "/" + action + "/" + label + "/" + value);
	}

	/**
	 * Drops the queued events and reports whether there were any; the real tracker sends them to
	 * Google Analytics.
	 */
	public boolean dispatch() {
		boolean sent = !mPending.isEmpty();
		mPending.clear();
		return sent;
	}

	public void stopSession() {
		mAccountId = null;
	}
}
