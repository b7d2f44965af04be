/*
 * Downloads one URL on a background thread into the external storage download folder. It passes
 * the percent done and the final file path to an optional listener on the UI thread.
 * doInBackground streams the body in 1024-byte chunks and reports progress every tenth chunk. It
 * returns the absolute path on success or null on any exception, and onPostExecute forwards that
 * value unchanged.
 */
package com.tallavia.mpgplatform;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
	
	/**
	 * onProgressChange gets a percentage of the reported content length. onProgressComplete gets
	 * the saved file's absolute path, or null if the download failed.
	 */
	public interface OnProgressChangeListener {
		public void onProgressChange(int progress);
		
		public void onProgressComplete(String filePath);
	}

	private static final String LOG_TAG = "DownloadAsyncTask";

	OnProgressChangeListener mListener;

	public DownloadAsyncTask(OnProgressChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(LOG_TAG, "onPreExecute");
	}

	@Override
	protected String doInBackground(String... args) {
		// Only the first argument is used, as the URL to fetch.
		String downloadUrl = args[0];
		File destFile = null;

		try {
			URL apkurl = new URL(downloadUrl);
			HttpURLConnection con;
			con = (HttpURLConnection) apkurl.openConnection();
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();
			int lengthOfFile = con.getContentLength();
			InputStream is = con.getInputStream();

			String path = Environment.getExternalStorageDirectory()
					+ "/download/";

			File dir = new File(path);
			// The result is ignored; an existing folder is fine.
			dir.mkdirs();

			int index = downloadUrl.indexOf("id=");
			// The name after "id=", or else the URL's last segment.
			String fileName = downloadUrl.substring(index < 0 ? downloadUrl.lastIndexOf('/') + 1 : index + 3);

			destFile = new File(dir, fileName);

			FileOutputStream fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			long total = 0;

			int len = 0;
			// Counts chunks since the last progress report and is reset to zero after each report.
			int looper = 0;
			while (true) {
				
				len = is.read(buffer);
				if (len == -1) {
					break;
				}

				fos.write(buffer, 0, len);
				total += len;
				looper++;
				// Percent of the reported length. For example, 5120 of 10240 bytes gives 50. When
				// the server sends no length, getContentLength is -1 and no progress is reported.
				int per = (int) ((total * 100) / lengthOfFile);

				// Report progress every tenth chunk
				if (looper == 10 && lengthOfFile > 0) {
					publishProgress(per);
					looper = 0;
				}
			}

			Log.d(LOG_TAG, "Download (" + total + " bytes) completed.");
			
			fos.close();
			is.close();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Reached only when the loop finished without an exception, so destFile is set.
		return destFile.getAbsolutePath();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// With no listener, progress and completion are simply dropped.
		if (mListener != null) {
			mListener.onProgressChange(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String fileName) {
		if (mListener != null) {
			mListener.onProgressComplete(fileName);
		}
	}
}
