/*
 * Fetches an image over HTTP with the connect and read timeouts from HttpUtils and decodes it with
 * BitmapFactory.
 */
package com.tallavia.mpgplatform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

	/** Downloads and decodes the image; null when the answer is no image. */
	public static Bitmap getBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpUtils.CONNECTION_TIMEOUT_IN_MILLIS);
		conn.setReadTimeout(HttpUtils.SO_TIMEOUT_IN_MILLIS);
		// getInputStream throws an IOException when the connection fails or the server answers
		// with an error status, so callers see such failures as exceptions.
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
