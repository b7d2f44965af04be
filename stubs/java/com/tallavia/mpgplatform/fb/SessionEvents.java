// Stand-in for the Facebook SDK copy: the register of sign-in listeners. Only the SDK's own login
// button would fire them, and this app has none, so the sign-in result reaches the app through
// the listener handed to Facebook.authorize.
package com.tallavia.mpgplatform.fb;

import java.util.LinkedList;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	private static final LinkedList<AuthListener> sAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}
}
