// Stand-in for the Facebook SDK copy: an error answered by the Graph API.
package com.tallavia.mpgplatform.fb;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
