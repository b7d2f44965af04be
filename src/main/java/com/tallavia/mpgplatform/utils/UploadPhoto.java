/*
 * Background service that uploads a picture file as a multipart/form-data POST to the URL in the
 * photoupload_url string, showing an ongoing progress notification meanwhile. onHandleIntent reads
 * the extras, writes the body by hand (an smimid text field, then the file part), streams the file
 * in chunks and reads the response code. createNotification and setProgressBar build and post the
 * notification that statusCompleted cancels at the end. The outcome reaches the rest of the app
 * only through the broadcast from sendBroadcastProfilePicUploaded; an intent with isProfilePic
 * false does nothing and sends no broadcast.
 */
package com.tallavia.mpgplatform.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.tallavia.mpgplatform.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadPhoto extends IntentService {

	/**
	 * Shared by createNotification, the progress updates and statusCompleted, so each acts on the
	 * same notification.
	 */
	private static final int NOTIFICATION_ID = 95317;
	private Notification mNotification;
	private NotificationManager mNotificationManager;

	public UploadPhoto() {
		super("UploadPhoto");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String smimid = extras.getString("photomsg");
		Boolean isProfilePic = extras.getBoolean("isProfilePic");
		String filePath = extras.getString("filePath");
		extras.getString("from_page");
		if(isProfilePic) {
			// Only the filename reported to the server; the uploaded bytes come from filePath.
			String pathToOurFile = "/Iam/test.jpg";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			String urlServer = getString(R.string.photoupload_url);
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			// Each read is capped at 1 MiB, which also bounds the buffer allocated below.
			int maxBufferSize = 1 * 1024 * 1024;

			try {
				File file = new File(filePath);
				FileInputStream fileInputStream = new FileInputStream(file);
				URL url = new URL(urlServer);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
				// Each part opens with "--*****", then its headers, a blank line and its content;
				// the closing delimiter written after the file adds a trailing "--".
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"smimid\";" + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(smimid);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"profile_pic\";filename=" + "\"" + pathToOurFile + "\"" +lineEnd);
				outputStream.writeBytes(lineEnd);

				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				long lengthOfFile = file.length();
				int looper = 0;
				long total = 0;
				createNotification(NOTIFICATION_ID, "Uploading your profile pic");
			    // The loop ends when read returns 0 or -1.
			    while (bytesRead > 0) {
			    	looper ++;
			    	// The notification is refreshed only on every tenth chunk. For example, with 5
			    	// MiB sent of a 20 MiB file, (5·100)/20 gives 25 percent; total is a long, so
			    	// total*100 does not overflow for large files.
			    	if(looper == 10) {
			    		int progress = (int) ((total * 100) / lengthOfFile);
			    		mNotification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
			    		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			    		looper = 0;
			    	}
			          outputStream.write(buffer, 0, bufferSize);
			          bytesAvailable = fileInputStream.available();
			          bufferSize = Math.min(bytesAvailable, maxBufferSize);
			          bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			          total += bytesRead;
			    }
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			    // Response Code and  Message
			    int serverResponseCode = connection.getResponseCode();
			    String serverResponseMessage = connection.getResponseMessage();
			    Log.e("response_code = " , "" + serverResponseCode);
			    Log.e("response_message = ", serverResponseMessage);

			    fileInputStream.close();
				outputStream.flush();
				outputStream.close();
				// The notification is cancelled whether or not the server accepted the file.
				statusCompleted(NOTIFICATION_ID);
				// Only an accepted upload counts as done.
				sendBroadcastProfilePicUploaded(serverResponseCode == HttpURLConnection.HTTP_OK ? filePath : null);
			} catch (Exception e) {
				e.printStackTrace();
				statusCompleted(NOTIFICATION_ID);
				// Any failure, such as a missing file or a network error, is reported as a failed
				// upload with a null path.
				sendBroadcastProfilePicUploaded(null);
			}
		} 
	}
	
	private void createNotification(int NOTIFICATION_ID, String status_title) {
		int icon_ID = R.drawable.icon;
    	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The ongoing flag keeps the user from dismissing it; only statusCompleted removes it.
		mNotification = new Notification(icon_ID, status_title, System.currentTimeMillis());
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Immutable, so no other app can fill in the empty intent.
		PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		mNotification.flags = mNotification.flags | Notification.FLAG_ONGOING_EVENT;
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_progress);
		mNotification.contentIntent = mContentIntent;
		mNotification.contentView.setTextViewText(R.id.status_text, status_title);
		// Posts the notification at 0 percent right away, before the first chunk is sent.
		setProgressBar(NOTIFICATION_ID, 0);
	}
	
	private void setProgressBar(int NOTIFICATION_ID, int progress) {
		// The maximum is 100, so progress is a percentage.
		mNotification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	private void statusCompleted(int NOTIFICATION_ID)
	{
	    NotificationManager n = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
	    n.cancel(NOTIFICATION_ID);
	}
	
	private void sendBroadcastProfilePicUploaded(String filePath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tallavia.games.profile.pic.uploaded");
		broadcastIntent.putExtra("file_path", filePath);
		// result is true exactly when a path is passed, which onHandleIntent does only after an
		// HTTP 200 response.
		if(filePath == null)
			broadcastIntent.putExtra("result", false);
		else
			broadcastIntent.putExtra("result", true);
		sendBroadcast(broadcastIntent);
	}
}
