/*
 * Builds an ongoing notification for a download, using a custom progress layout whose text shows
 * the given status and whose bar starts at 0 of 100.
 */
package com.tallavia.mpgplatform.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tallavia.mpgplatform.R;

public class NotificationUtils {

	private static final int DOWNLOAD_PROGRESS_ID = 200;

	private static Notification createDownloadingNotification(Context context, String statusText) {
		Notification notification = new Notification(R.drawable.icon, statusText, System.currentTimeMillis());
		
		// The PendingIntent fired if the user selects this notification
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// Set the info for the views that show in the notification panel.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		// The ongoing flag set just before this keeps the user from clearing the notification, and
		// this custom layout replaces the standard content view.
		RemoteViews remoteProgressView = new RemoteViews(context.getPackageName(), 
				R.layout.download_progress);

		notification.contentView = remoteProgressView;
		notification.contentIntent = mContentIntent;
		// The status text appears both as the ticker text and in the layout's status_text view.
		notification.contentView.setTextViewText(R.id.status_text, statusText);
		

		boolean isProgressIndeterminate = false;


		int progressMax = 100;
		int currentProgress = 0;

		// The bar is determinate, from 0 to 100, so later updates can report a percentage.
		notification.contentView.setProgressBar(R.id.status_progress,
				progressMax,
				currentProgress,
				isProgressIndeterminate);

		return notification;
	}

}
