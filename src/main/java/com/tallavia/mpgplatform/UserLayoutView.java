/*
 * Shows a player's details as a dialog with no title. The fixed overlay layout shows the display
 * name and avatar drawable from a UserInfo, and a view supplied by the caller is inserted into its
 * inner panel. onClick handles the controls: it opens the profile link in a browser, dismisses the
 * dialog, or posts an add-friend message to the caller's Handler. Two helper methods build alert
 * dialogs, without showing them, for choosing a picture source and entering a new name. Picture
 * choice starts an activity for result on the host Activity.
 */
package com.tallavia.mpgplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class UserLayoutView extends Dialog implements android.view.View.OnClickListener{

	UserInfo userShown;
	Activity currActivity;
	Handler mHandler;

	public static final int SHOW_USER_PROFILE = 1000;
	public static final int ADD_FRIEND_USER = 1001;
	
	public UserLayoutView(Activity context, int theme, Handler myHandler, View userDetails, UserInfo user) {
		super(context, theme);
		currActivity = context;
		mHandler = myHandler;
		
		userShown = user;
		
		// userDialogViewFixed must run before addUserDataViews, because the inner panel exists
		// only after setContentView.
		userDialogViewFixed();
		addUserDataViews(userDetails);
	}
	
	protected UserLayoutView(Activity context, boolean cancelable, OnCancelListener cancelListener, Handler myHandler, View userDetails, UserInfo user) {
		super(context, cancelable, cancelListener);
		currActivity = context;
		mHandler = myHandler;
		
		userShown = user;
		
		userDialogViewFixed();
		addUserDataViews(userDetails);
	}

	public UserLayoutView(Activity context, Handler myHandler, View userDetails, UserInfo user) {
		super(context);
		
		currActivity = context;
		mHandler = myHandler;
		
		userShown = user;
		
		userDialogViewFixed();
		addUserDataViews(userDetails);
	}

	private void userDialogViewFixed() {
		// requestWindowFeature has to come before setContentView, since Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_overlay);
		
		setCancelable(true);
		
		
		TextView overlayUserName	= (TextView)findViewById(R.id.overlayUserName);
		overlayUserName.setText(userShown.getDisplayName());
		TextView overlayUserAddFriend	= (TextView)findViewById(R.id.overlayUserAddFriend);
		overlayUserAddFriend.setVisibility(View.GONE);
		TextView overlayCloseButton		= (TextView)findViewById(R.id.overlayCloseButton);
		overlayCloseButton.setOnClickListener(this);
		
		ImageView overlayUserPic	= (ImageView)findViewById(R.id.overlayUserPic);
		
		// A null drawable leaves the image view empty.
		overlayUserPic.setImageDrawable(userShown.getDrawable());
		
		
		TextView viewProfile	= (TextView)findViewById(R.id.overlayUserProfile);
		
		TextView view	= (TextView)findViewById(R.id.change_name);
		
		viewProfile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CustomLog.d(" user Layout View :: on Click ");
		if(v.getId() == R.id.overlayUserAddFriend){
			CustomLog.d(" user Layout View :: on Clicking Add friend");
			// Hiding the control after one click keeps this view from posting the same request
			// twice.
			v.setVisibility(View.GONE);
			
			Message messageToParent = mHandler.obtainMessage();
			Bundle messageData	= new Bundle();
			
			messageToParent.what	= ADD_FRIEND_USER;
			// The message carries what = ADD_FRIEND_USER and the user name under the key
			// "friend_id".
			messageData.putString("friend_id", userShown.getUserName());
			
			messageToParent.setData(messageData);
			mHandler.sendMessage(messageToParent);
		}else if(v.getId() == R.id.overlayUserProfile){
			CustomLog.d(" user Layout View :: on Clicking View Profile");
			// The link is the Facebook or site profile that getUserProfileLink picks, depending on
			// whether the user name is numeric.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(userShown.getUserProfileLink()));
			currActivity.startActivity(browserIntent);
		}else if(v.getId() == R.id.overlayCloseButton){
			if (isShowing()) {  
				dismiss();  
		    }
		}
	}

	private void addUserDataViews(View v) {
		LinearLayout dataLayout	= (LinearLayout)findViewById(R.id.right_inner);
		
		// addView throws IllegalStateException if the caller's view already has a parent, so each
		// dialog needs a fresh or detached view.
		dataLayout.addView(v);
	}
	
	/**
	 * Returns the dialog without showing it. Camera maps to option 0 and Gallery to option 1 of
	 * startUploadProfilePic.
	 */
	public Dialog dialogueForCamera(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(currActivity);
		alertbox.setMessage("Upload your Pic From");
		alertbox.setPositiveButton("Camera",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				startUploadProfilePic(0);
			}
		});
		alertbox.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startUploadProfilePic(1);
			}
		});
		alertbox.setCancelable(true);
		alertbox.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogueForCamera().dismiss();
			}
		});
		return alertbox.create();
	}
	
	// 0 takes a picture with the camera, 1 picks one from the gallery
	private void startUploadProfilePic(int selectedOption) {
		if(selectedOption == 0){
			String fileName = "app_profile_pic.jpg";
			
			// Every capture targets the same file in the external storage root, so each new photo
			// replaces the previous one. The result reaches the host Activity's onActivityResult
			// with request code 1002.
			File imageFile = new File(Environment.getExternalStorageDirectory(), fileName);
		    Uri outputFileUri = Uri.fromFile(imageFile);
		    
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			currActivity.startActivityForResult(cameraIntent, 1002);
		}else if(selectedOption == 1){
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Gallery results come back to the host Activity with request code 1001, and any image
			// MIME type is accepted.
			currActivity.startActivityForResult(intent, 1001);
		}
	}
	
	/**
	 * Returns the dialog without showing it, with a single-line text field as its content view.
	 */
	public Dialog dialogueChangeName(){
		final EditText input = new EditText(currActivity);
		input.setSingleLine(true);
		input.setHint("ENTER DISPLAY NAME");
		AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
		builder.setView(input);
		builder.setTitle("CHANGE NAME");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialogueChangeName().dismiss();
			}
		});
		
		return builder.create();
	}
}
