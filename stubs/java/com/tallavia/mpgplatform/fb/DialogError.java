// Stand-in for the Facebook SDK copy: an error of the sign-in dialog.
package com.tallavia.mpgplatform.fb;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
