/*
 * Base activity for a multiplayer game screen that turns the platform's callbacks into dialogs,
 * club choices and navigation. After a connection it requests zone-info XML from zInfoXmlURL.
 * gameHandler receives the reply and parses it into the shared static club list, which is handed
 * to the platform. User counts passed to onZInfoReceived then sort that list and set
 * mSelectedClub. When a login fails because a zone or room is full, the next club in the list is
 * tried. Dialogs are shown directly on the main thread or posted through dialogHandler. A
 * phone-call listener registered in onCreate switches sound and vibration preferences off while
 * the phone rings.
 */
package com.tallavia.mpgplatform.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.MPGPlatformConstants;
import com.tallavia.mpgplatform.MPGPlatformInterface;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.UserInfo;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.DialogUtils;
import com.tallavia.mpgplatform.utils.SoundManager;
import com.tallavia.mpgplatform.utils.UploadPhoto;
import com.tallavia.mpgplatform.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends Activity implements MPGPlatformInterface, GameConstants, MPGPlatformConstants {

	/**
	 * Static, so it is shared by every instance. It is set to DEFAULT_ZONE when the zone-info
	 * request fails, to the most crowded club that is not full after sorting, and to the next list
	 * entry after a full-zone login failure.
	 */
	protected static String mSelectedClub = null; // automatically updates on receiving zinfo
	/**
	 * Entry i lines up with entry i of mClubUserCounts. Its order is also the order in which clubs
	 * are tried after full-zone login failures.
	 */
	private static List<String> mClubNamesList= new ArrayList<String>();	
	/**
	 * A club is skipped during selection only when its count equals this value exactly, because
	 * the test uses != rather than >=.
	 */
	protected static int MAX_PLAYERS = 48;
	/**
	 * When this is null, onConnection sends no zone-info request, and the club list and selection
	 * stay as they were.
	 */
	protected static String zInfoXmlURL = null;
	protected static String ZONE_PREFIX = "";
	protected static String DEFAULT_ZONE = "";
	protected static int MAX_NUMBER_OF_CLUBS = 1;
	
	protected MPGPlatform platformObj;

	/**
	 * Holds the very list passed to onZInfoReceived, and the sort reorders that list in place.
	 */
	private List<Integer> mClubUserCounts = null;

	/**
	 * When false, the next logout or exit finishes this activity instead of calling goToPlatform.
	 * The flag is then set back to true, so it affects one exit only.
	 */
	public boolean goBackToPlatFromAfterExit = true;

	/**
	 * Created while the activity is built on the main thread, so these callbacks run there. It
	 * takes the success and failure results of getXMLZoneInfo.
	 */
	private Handler gameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case ibiboHTTPRequest.XML_ZONE_INFO_SUCCESS :
				
				Log.e("error_log","xml zone info success");
				parseZInfoXML(msg.getData().getString("xmlText"));

				break;
				
			case ibiboHTTPRequest.XML_ZONE_INFO_FAIL :
				
				Log.e("error_log","xml zone info fail");
				mSelectedClub = DEFAULT_ZONE;
				// Appends ZONE_PREFIX + 1 up to ZONE_PREFIX + MAX_NUMBER_OF_CLUBS; with the
				// default of 1 that is just ZONE_PREFIX + "1". The list of an earlier connection
				// is dropped first, so no club is listed twice.
				mClubNamesList.clear();
				addClubs( 1 );  // adding without any sorting
				
				break;
			default :
			}			
		}
	};
	
	/**
	 * SHOW_DIALOG carries the dialog id in arg1. The other codes from GameConstants select fixed
	 * actions. It lets callbacks that may arrive off the main thread change dialogs on the thread
	 * that owns them.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case SHOW_DIALOG :
					showDialog(msg.arg1);
					break;
					
				case ON_PLAY_SUCCESS :
					
					removeAllDialogs();							
					GameLog.d("Quickplay Success 12233");
					
					// Already running on the handler's thread, so true makes showDialogWithCheck
					// show the dialog directly rather than post it again.
					showDialogWithCheck(DIALOG_WAITING_FOR_OTHER_PLAYERS, true);
					
					GameLog.d("Wait for other users dialog showing");
					
					break;
					
				case ON_GAME_STARTED :
					
					removeAllDialogs();
					break;
				
				case TOAST_PHOTO_UPLOAD:

					Toast.makeText(GameActivity.this, "Your photo will be uploaded shorly.", Toast.LENGTH_SHORT).show();
					break;
					
				default :
					GameLog.d("Default case in dialog Handler");
			}
		}
		
	};
	
	protected View.OnClickListener qd_buttonOkListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			GameLog.d("On Clicking Quit");
			removeDialog(DIALOG_QUIT_GAME);
			// exitTheGame either leaves the table or navigates away, depending on the login state.
			exitTheGame();
		}
	};
	
	
	/**
	 * The connection-lost and net-unavailable dialogs share this OK listener, so it removes both.
	 */
	View.OnClickListener connLost_buttonOkListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			GameLog.d("On Connection Lost Dialog Button OK");
			removeDialog(DIALOG_CONNECTION_LOST);
			removeDialog(DIALOG_NETUNAVAILABLE);
			goToPlatform();			
		}
	};
	
	
	/**
	 * Cancelling the connection-lost dialog with back goes through exitTheGame, not straight to
	 * goToPlatform.
	 */
	DialogInterface.OnCancelListener back_pressedListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			removeDialog(DIALOG_CONNECTION_LOST);
			exitTheGame();				
		}
	};

	View.OnClickListener qd_buttonCancelListener = new View.OnClickListener() {

		public void onClick(View v) {
			removeDialog(DIALOG_QUIT_GAME);
		}
	};
	
	DialogInterface.OnCancelListener connectingDialogListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			removeDialog(DIALOG_CONNECTING_TO_SERVER);
			goToPlatform();
		}
	};
	
	DialogInterface.OnCancelListener waitDialogListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
			removeDialog(DIALOG_WAITING_FOR_OTHER_PLAYERS);
			
			// While still logged in, cancelling the wait only leaves the table and the activity
			// stays. Otherwise it goes to the platform.
			if(platformObj.isLoggedIn()) {
				if(platformObj.leaveTable()) {
					
					GameLog.d("Successfully left table");
				}
			}
			else {
				goToPlatform();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);    
		// call() loads prefs and spe before it registers the listener that reads them.
		call();
	}
	
	@Override
	protected void onDestroy() {
		// The call-state listener goes with the activity that registered it.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	public void loginToGame() {
		showDialogWithCheck(DIALOG_CONNECTING_TO_SERVER, true);
	}

	public void restartTheGame() {
		showDialogWithCheck(DIALOG_WAITING_FOR_OTHER_PLAYERS, true);
	}

	@Override
	public void onConnection() {
		GameLog.d("Connection successful");
		Log.e("error_log","connection successful");
		if( zInfoXmlURL != null ){
			Log.e("error_log", "url not null");
			// Sending zinfo xml request
			ibiboHTTPRequest.getObjectInstance().getXMLZoneInfo(zInfoXmlURL, gameHandler);
		}
		else{
			Log.e("error_log", "url null");
		}
 		
	}

	@Override
	public void onConnectionLost(int errorConst) {
		
		removeAllDialogs();
		// INTERNET_STATE_CHANGED selects the net-unavailable dialog, and any other code selects
		// connection-lost. Passing false posts through dialogHandler, because this callback may
		// run off the main thread.
		if(errorConst == INTERNET_STATE_CHANGED) {
			
			Log.e("error_log","Connection lost - DIALOG_NETUNAVAILABLE");

			showDialogWithCheck(DIALOG_NETUNAVAILABLE, false);
		}
		else {			
			
			Log.e("error_log","Connection lost - DIALOG_CONNECTION_LOST");

			showDialogWithCheck(DIALOG_CONNECTION_LOST , false);
		}
		
		Log.d("SmartFoxClient","Connection Lost Error: " + errorConst);
		
	}

	@Override
	public void onLoginSuccess( JSONObject jsonResponseMessage) {
		
	}

	@Override
	public void onLoginFailure(LOGIN_FAILURE_ERRORS errorConst, String errorMessage) {
	
		GameLog.d("onLoginFailure");
		Log.e("error_log", "onloginfailure");
		if(errorConst == LOGIN_FAILURE_ERRORS.ZONE_FULL || errorConst == LOGIN_FAILURE_ERRORS.JOIN_ROOM_FULL_ERROR) 
		{
			// LOGIN to another club			
			Log.e("error_log", "zone is full. mClubNamesList == " + mClubNamesList  );
			Log.e("error_log", " size of mClubNameslist == " + mClubNamesList.size());
	
			for( String clubName : mClubNamesList){
				Log.e("error_log", " clubName == " + clubName  );
			}
	
			// Example: with list [Z1, Z2, Z3] and Z2 selected, index 1 < 2, so Z3 is tried. With
			// Z3 selected, 2 < 2 fails and the failure dialog shows. A club missing from the list
			// gives -1, so Z1 is tried.
			int index = mClubNamesList.indexOf(mSelectedClub);
			Log.e("error_log", "original club name" + mSelectedClub);
			Log.e("error_log", "index of original club name" + index );
			if ( index < (mClubNamesList.size() - 1) ) {
			  // Try to join other clubs
			  mSelectedClub = mClubNamesList.get( index + 1 );
	
			  Log.e("error_log", " changed club = " + mSelectedClub );  
			  // joining Zone again
			  Credentials creds=Credentials.getSavedibiboCredentials(this);
			  String SFS_SCOOKIE = creds.sCookie;
			  String SFS_UCOOKIE = creds.uCookie;
			  String SFS_ECOOKIE = creds.eCookie;
			  String SFS_NCOOKIE = creds.nCookie;
	
			  try {
			  // The password joins the u, e and n cookies and Utils.getSecretKey(sCookie) with
			  // colons. If getSecretKey throws, no quickPlay is sent.
			  String SFS_FINAL_PASSWORD = SFS_UCOOKIE + ":" + SFS_ECOOKIE + ":" + SFS_NCOOKIE + ":" + Utils.getSecretKey(SFS_SCOOKIE);
	
			  platformObj.quickPlay( mSelectedClub, SFS_SCOOKIE, SFS_FINAL_PASSWORD ); //quick play to new club
			  Log.e("error_log", "Quickplay is sent");
	
			  } catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Log.e("error_log", "no such algorithm exception "+ e);
			  }
	
			}
			else{
				removeDialog(DIALOG_CONNECTING_TO_SERVER);
				showDialogWithCheck(DIALOG_LOGIN_FAILURE , false);
				Log.e("error_log", "Showing dialog login failure ");
			}
	
		}
		else {
			removeDialog(DIALOG_CONNECTING_TO_SERVER);
			showDialogWithCheck(DIALOG_LOGIN_FAILURE , false);
			Log.e("error_log","zone is not full "+errorConst);
		}
	
	}

	@Override
	public void onRoomListUpdate() {
		
		GameLog.d("onRoomListUpdate");
		
	}

	@Override
	public void onUserEnterRoom(UserInfo userEntered) {
		
		GameLog.d("onUserEnterRoom");

	}

	@Override
	public void onSelfLeaveRoom() {
		
		GameLog.d("onSelfLeaveRoom");
	}

	@Override
	public void addFriend(JSONObject jsonResponseMessage, boolean success) {
		
	}

	@Override
	public void onAvatarReceived(UserInfo user) {
	}

	@Override
	public void isFriend(UserInfo user) {
		
	}

	@Override
	public void onPublicChatMessage(Bundle chatDetails) {
		GameLog.d("onPublicChatMessage");
	}

	@Override
	public void onPlaySuccess() {
		
		// Posted so that the dialog changes run on dialogHandler's thread.
		dialogHandler.sendEmptyMessage(ON_PLAY_SUCCESS);
	}
	
	/**
	 * Adds ZONE_PREFIX + i for i from startIndex to MAX_NUMBER_OF_CLUBS inclusive. For example, a
	 * prefix of "Z" with a maximum of 3 gives Z1, Z2, Z3. A startIndex above the maximum adds
	 * nothing.
	 */
	private void addClubs ( int startIndex ) {

		for(int i = startIndex ; i < MAX_NUMBER_OF_CLUBS + 1 ; i++){
			mClubNamesList.add(ZONE_PREFIX + i);
		}
	}

	@Override
	public void onGameStarted(JSONObject jsonResponseMessage) {
		
		GameLog.d("onGameStarted");
		dialogHandler.sendEmptyMessage(ON_GAME_STARTED);
	}

	@Override
	public void onWait(JSONObject jsonResponseMessage) {
		
		GameLog.d("onWait");
		
	}

	@Override
	public void onUpdateTurns(JSONObject jsonResponseMessage) {
		GameLog.d("onUpdateTurns");	
		
	}

	@Override
	public void onScoreUpdate(JSONObject jsonResponseMessage) {
		GameLog.d("onScoreUpdate");
	}

	@Override
	public void onGameOver( JSONObject jsonResponseMessage) {
		GameLog.d("onGameOver");
	}

	@Override
	public void onLogout() {
		if( goBackToPlatFromAfterExit == false ) {
			goBackToPlatFromAfterExit = true;
			finish();
		}
		else {
			goToPlatform();
		}
		
	}

	@Override
	public void onOtherExtensionMessage(JSONObject jsonResponseMessage) {
		
	}
	
	@Override
	public void onUserLeaveRoom(UserInfo userEntered) {

	}

	@Override
	public void onObjectReceived(JSONArray objRec) {
		
	}

	@Override
	public void onZInfoReceived(List<Integer> userCountList) {
		GameLog.d("onZInfoReceived");
		
		// The counts must be in the same order as mClubNamesList and at least as long, because the
		// sort and the logging index both lists with the same i.
		mClubUserCounts = userCountList;
		
		createSortedListOfClubs();
	}
	
	/**
	 * Fills the shared club list, anew, with the id of every subzone under the first zone element.
	 * A missing id adds null, and null xmlText leaves the list unchanged.
	 */
	private void parseZInfoXML( String xmlText ) {
		GameLog.d(" PLATFORM :: Xml string :: " + xmlText);
		Log.e("error_log", "xml ==  " + xmlText);
		Log.e("error_log", "mClubNamesList ==  " + mClubNamesList);
		if ( xmlText != null) {
	
			try{
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
			IXMLReader reader = StdXMLReader.stringReader( xmlText ) ;
			parser.setReader( reader );
			IXMLElement gameZInfo = (IXMLElement) parser.parse();
			
			// Only the first zone element is read. If there is none, Vector.get throws
			// ArrayIndexOutOfBoundsException, which is caught below.
			Vector<IXMLElement> vecItems = gameZInfo.getChildrenNamed(zone);
			IXMLElement mEle = vecItems.get(0);
			vecItems = mEle.getChildrenNamed(subzone);
			// Clearing happens only after the zone lookup succeeded, so a parse that fails earlier
			// keeps the old list.
			mClubNamesList.clear();
			  
			for (IXMLElement element : vecItems) {
			  String zoneName = element.getAttribute("id", null);
			  mClubNamesList.add(zoneName);
			  Log.e("error_log", "adding club to mclubnameslist ==  "+zoneName);
			}		  
			  
			// Only reached after a full parse, so a failed parse sends nothing to the platform.
			platformObj.sendGameZInfoMessage(mClubNamesList);
			}
			catch(ClassNotFoundException e) { 
				e.printStackTrace();
				Log.e("error_log", "class not found exp ==  "+e);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.e("error_log", "Array Index Out Of Bound exp ==  "+e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.e("error_log", "instantiation exception ==  "+e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e("error_log", "illegal access exception ==  "+e);
			} catch ( XMLException e )
			{
				e.printStackTrace();
				Log.e("error_log", "xml exception ==  "+e);
			}
	
		}
		Log.e("error_log", "hi all "+mClubNamesList);
		
	}
	
	/**
	 * Sorts clubs by user count, highest first, keeping names paired with their counts. It then
	 * selects the first club whose count is not MAX_PLAYERS.
	 */
	private void createSortedListOfClubs()
	{
		GameLog.d(" ----- Before Sorting ----- ");
		
		int i;
	    for( i = 0 ; i < mClubNamesList.size() ; i++ )
	    {
	    	GameLog.d(mClubNamesList.get(i) + " :: " + mClubUserCounts.get(i));
	    }
	    
	    // bubble sort by user count, most crowded first
	    int n = mClubUserCounts.size();
	    do
	    {
	    	boolean flag = false; 
	    	for (i = 1; i <= n-1; i++)
	    	{
	            if (mClubUserCounts.get(i-1) < mClubUserCounts.get(i))
	            {
	            	// swap a[i-1] and a[i]
	                int hold = mClubUserCounts.get(i-1);
	                mClubUserCounts.set(i-1, mClubUserCounts.get(i));
	                mClubUserCounts.set(i,hold);
	              
	                // Swap the Corresponding Name
	                
	                String holdStr = mClubNamesList.get(i-1);
	                mClubNamesList.set(i-1,mClubNamesList.get(i));
	                mClubNamesList.set(i, holdStr);
	                
	                flag = true;
	            }
	      }
	      n = n-1;
	    
	      if( !flag)
	    	  break;
	    } while(true);
		
		
		GameLog.d(" ----- After Sorting ----- ");
		
		for( i = 0 ; i < mClubNamesList.size() ; i++ )
	    {
	    	GameLog.d(mClubNamesList.get(i) + " :: " + mClubUserCounts.get(i));
	    }
	    
		// pick the most crowded club that is not yet full
		i = 0;
		// In the example above, C has 48 and is skipped, so B is selected. If every club has
		// MAX_PLAYERS users, or the list is empty, mSelectedClub keeps its earlier value.
		while( i < mClubUserCounts.size() )
		{
			int mClubCount = mClubUserCounts.get(i);
			if(mClubCount != MAX_PLAYERS){
				mSelectedClub = mClubNamesList.get(i);
				GameLog.e("Final club selected = "+ mSelectedClub);
				break;
			}
			i++;
		}
	    
	    GameLog.d ( "MOST CROWDED CLUB :: " + mSelectedClub);
	}
	
	// ************************ CUSTOM LISTENING TO PHONE STATE **************************//

	 private SharedPreferences prefs;
	 
	 /**
	  * One editor, created in call() and shared by every state change.
	  */
	 private SharedPreferences.Editor spe;
	 private ListenToPhoneState listener;
	 

	 /**
	  * On ringing it stops all sounds and turns off the sound and vibration preferences.
	  * soundOnCall and vibOnCall record which ones it turned off. On idle only those are turned
	  * back on, so a setting the user had off stays off.
	  */
	 private class ListenToPhoneState extends PhoneStateListener {
	  @Override
	  public void onCallStateChanged(int state, String incomingNumber) {
	   switch (state) {
	    case TelephonyManager.CALL_STATE_IDLE:
	     GameLog.d("IDLE");

	     // setting back again to its previous state
	     boolean muted = prefs.getBoolean("soundOnCall", false);
	     if (muted) {

	      spe.putBoolean("checkboxPrefSound", true);

	      spe.putBoolean("soundOnCall", false);
	     }
	    
	     boolean vibStop = prefs.getBoolean("vibOnCall", false);
	     if (vibStop) {

	      spe.putBoolean("checkboxPrefVibration", true);

	      spe.putBoolean("vibOnCall", false);
	     }
	     // Committed on every idle change, even when nothing was put.
	     spe.commit();

	     break;
	    case TelephonyManager.CALL_STATE_OFFHOOK:
	     GameLog.d("OFFHOOK");

	     break;
	    case TelephonyManager.CALL_STATE_RINGING:
	     GameLog.d("RINGING");

	     SoundManager.getInstance().stopAll();
	     // A missing key counts as on, so a user who never set it is muted during the call.
	     boolean soundRinging = prefs.getBoolean("checkboxPrefSound", true);
	     if (soundRinging) {
	      spe.putBoolean("checkboxPrefSound", false);
	      spe.putBoolean("soundOnCall", true);

	     }
	     boolean vibRinging = prefs.getBoolean("checkboxPrefVibration", true);
	     if (vibRinging) {
	      spe.putBoolean("checkboxPrefVibration", false);
	      spe.putBoolean("vibOnCall", true);
	     }
	     spe.commit();
	   default:

	     break;
	   }
	  }
	 }

	 /**
	  * Registers for call-state changes only. onDestroy removes the listener.
	  */
	 private void call() {
	  prefs = PreferenceManager.getDefaultSharedPreferences(this);
	  spe = prefs.edit();

	  GameLog.d("PHONE STATE :: call()");
	  try {
	   TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	   listener = new ListenToPhoneState();
	   tManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	  }
	  catch (ActivityNotFoundException activityException) {
	   GameLog.e("Call failed ::" + activityException);
	  }
	 
	 }
	 
	 /**
	  * For updating the user's profile photo from the gallery or the camera.
	  */
	 
	 @Override
	 protected void onActivityResult( int requestCode, int resultCode, Intent data) {
	 	 
		 String filePath = null;
	 	 // Cancelled or failed picks are ignored. A request code other than 1001 or 1002 leaves
	 	 // filePath null, so nothing is uploaded.
	 	 if( resultCode == Activity.RESULT_OK ) {
	 		switch(requestCode) {
	 		
	 		case 1001: // image picked from the gallery
	 			
	 			// The picked content URI is resolved to a file path through the MediaStore DATA
	 			// column.
	 			Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
  
                Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                cursor.moveToFirst();
  
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();	 		
	 			
	 			break;
	 			
	 		case 1002: // photo taken with the camera
	 			
	 			String filename = "app_profile_pic.jpg";
	 	        // A fixed name at the external storage root. Whether the file exists is not
	 	        // checked here.
	 	        File imageFile = new File(Environment.getExternalStorageDirectory(), filename);
	 	        
	 	        filePath = imageFile.getAbsolutePath();
	 	        break;
	 		
	 		}
	 			
	 		if( filePath != null ) {
	 		
	 			Intent photoUploadIntent = new Intent();
	 			photoUploadIntent.setClass( GameActivity.this , UploadPhoto.class);
	 			// UploadPhoto receives the saved sCookie under the "photomsg" key, together with
	 			// the file path and the profile-picture flags.
	 			photoUploadIntent.putExtra("photomsg", Credentials.getSavedibiboCredentials(GameActivity.this).sCookie);
	 			photoUploadIntent.putExtra("isProfilePic", true);
	 			
	 			photoUploadIntent.putExtra("filePath", filePath);
	 			photoUploadIntent.putExtra("from_page", "editprofile_page");
	 			startService(photoUploadIntent);
	 			dialogHandler.sendEmptyMessage(TOAST_PHOTO_UPLOAD);
	 			
	 		}
		 }	
	 }
	 
	 
	 /**
	  * Logs the user out of the game server, removes the stored
	  * credentials and the Facebook session, and returns to the
	  * landing screen.
	  * */
	 public void actionOnChangeUser(){
			// The zone logout happens only when connected and logged in. The credential and
			// Facebook clean-up below runs either way.
			if(platformObj.isConnected() && platformObj.isLoggedIn())
			platformObj.logoutFromZone();
			Log.d("CANYOUDRAW", "actionOnChangeUser");
			Credentials.removeCredentials( this );
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor spe = pref.edit();
			spe.remove("facebook_id");
	  	    spe.commit();
	  	    
			Resources res =getResources();
			Facebook fb = new Facebook(res.getString(R.string.FACEBOOK_ID));
			// The stored session is loaded into this new Facebook object so that isSessionValid
			// and logout act on it.
			SessionStore.restore(fb, this);
			if(fb.isSessionValid())
			{
			try {
			fb.logout( this);
			} catch (MalformedURLException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			}
			}
			Intent myIntent = new Intent( this , LandingScreen.class ); 
			startActivity(myIntent);
			// Finished so that back from the landing screen does not return here.
			finish();
		}
	 
	
    /**
     * Does nothing once the activity is finishing. With isOnUiThread false, it posts SHOW_DIALOG
     * with the id in arg1 for dialogHandler to show.
     */
    private void showDialogWithCheck(int dialogId, boolean isOnUiThread) {
    	
    	GameLog.d("showingDialogWithCheck");
    	if(!isFinishing()) {
    		
    		if(isOnUiThread ) {
    			
    			showDialog(dialogId);
    		}
    		else {
    		
    			Message msg = new Message();
    			msg.arg1 = dialogId;
    			msg.what = SHOW_DIALOG;
    			
    			dialogHandler.sendMessage(msg);
    		}
    	}
    }
    
    protected void showQuitDialog() {
    	
    	showDialogWithCheck(DIALOG_QUIT_GAME, true);

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {

    	Dialog dlg = null;
    	switch(id) {
    	case DIALOG_CONNECTING_TO_SERVER:
    		
    		dlg = Utils.getDialog(this, id, R.string.connecting_server_message , connectingDialogListener);
    		break;
    		
    	case DIALOG_WAITING_FOR_OTHER_PLAYERS:
    		
    		dlg = Utils.getDialog(this, id, R.string.waiting_for_others_message, waitDialogListener);
    		break;
    		
    	case DIALOG_LOGIN_FAILURE:
    		
    		dlg = Utils.getDialog(this,id, R.string.login_failure_title, R.string.login_failure_message1, R.string.login_failure_message2);
    		break;
    		
    	case DIALOG_CONNECTION_LOST:
  
    		dlg = Utils.getDialog(this, id, R.string.connection_lost_title, R.string.connection_lost_message1, R.string.connection_lost_message2, connLost_buttonOkListener , back_pressedListener);
    		break;
    		
    	case DIALOG_QUIT_GAME :
    		
    		dlg = DialogUtils.getQuitDialogWithMoreGames(this, R.string.quit_dialog_message, R.drawable.qd_yes, qd_buttonOkListener, R.drawable.qd_no, qd_buttonCancelListener);
    		break;

    	case DIALOG_NETUNAVAILABLE:
    		
    		dlg = Utils.getDialog(this, id, R.string.net_unavail_title, R.string.net_unavail_message1, R.string.net_unavail_message2, connLost_buttonOkListener);
    		break;
    		
    	default:
    		
    		dlg = super.onCreateDialog(id);
    	}
    	
    	return dlg;
    }
    
    /**
     * Only logs here. It is protected, so a subclass can override it.
     */
    protected void goToPlatform() {
    	
    	GameLog.d("Game Activity - Go to Platform page");
    }
  
    @Override
    public void onBackPressed() {
    	
    	// Back never leaves at once. It asks first through the quit dialog.
    	showQuitDialog();
		
	}
    
    public void exitTheGame() {
    	
    	// While logged in, exiting only asks to leave the table and keeps the activity open. The
    	// result of leaveTable is only logged.
    	if(platformObj.isConnected() && platformObj.isLoggedIn()) {
			if(platformObj.leaveTable()) {
				GameLog.d("Successfully left table");
			}		
		}
		else {
			GameLog.d("exitTheGame :: => finishing activity");
			 if( goBackToPlatFromAfterExit == false ) {
					goBackToPlatFromAfterExit = true;
					finish();
				}
			 else {
					goToPlatform();  
			 }
		}
	}

	protected void toastAtCentre(String toastMessage, int duration) {
		Toast mToast = Toast.makeText(GameActivity.this, toastMessage, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	protected void toastAtBottom(String toastMessage, int duration) {
		Toast mToast = Toast.makeText(GameActivity.this, toastMessage, duration);
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
		mToast.show();
	}
    
	/**
	 * DIALOG_NETUNAVAILABLE is not among these. connLost_buttonOkListener removes it.
	 */
	public void removeAllDialogs(){
		removeDialog(DIALOG_CONNECTING_TO_SERVER);
		removeDialog(DIALOG_LOGIN_FAILURE);
		removeDialog(DIALOG_QUIT_GAME);
		removeDialog(DIALOG_WAITING_FOR_OTHER_PLAYERS);
		removeDialog(DIALOG_CONNECTION_LOST);
	}
	
	
}
