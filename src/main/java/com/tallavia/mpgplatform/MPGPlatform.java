/*
 * Wraps a SmartFox client as a process-wide singleton that connects a game to a multiplayer
 * server, logs a user into a zone, seats players in a room and relays server traffic to registered
 * MPGPlatformInterface listeners. The argument-taking getInstance builds the object, which starts
 * connecting on a background thread. quickPlay then logs in, the server's logOK extension reply
 * records the login room as a limbo room, a room list update sends QuickPlay, and joining a game
 * room sends READY. handleEvent is the single entry point for client events; it turns extension
 * replies into JSON whose _cmd field picks a handler. The handlers share the current RoomInfo (a
 * room id of -1 means no room and gates the public send methods), the self UserInfo and the list
 * of seated players, while a Handler and a connectivity receiver deal with HTTP replies, profile
 * actions, delayed connection loss and network drops.
 */
package com.tallavia.mpgplatform;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.UploadPhoto;
import com.tallavia.mpgplatform.utils.Utils;

import it.ixnetec.smartfoxclient.ISFSEventListener;
import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSObject;
import it.ixnetec.smartfoxclient.data.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPGPlatform implements MPGPlatformConstants, ISFSEventListener{
    /**
     * Command names compared with the _cmd field of extension replies: logOK, logKO, start, rInfo
     * and ping must match exactly, while wait, updateTurns, sUpdate and gOver only need to appear
     * somewhere inside the command.
     */
    private static final String code = "code";
    private static final String logOK = "logOK";
    private static final String logKO = "logKO";
    private static final String start = "start";
    private static final String wait = "wait";
    private static final String updateTurns = "updateTurns";
    private static final String scoreUpdate = "sUpdate";
    private static final String gOver = "gOver";
    private static final String room = "room";
    private static final String roomInfo = "rInfo";
    private static final String READY = "ready";
    private static final String QUICK_PLAY = "QuickPlay";
    private static final String ping = "ping";
    private static final String error = "error";
	/**
	 * Extension name used for every sendXtMessage call; it is static and the constructor replaces
	 * it with its extensionName argument.
	 */
	private static String EXTENSION_NAME = "ZoneManager";
	/**
	 * Id of the limbo room that login lands in. The 9 here is replaced by the room id from the
	 * logOK reply, and events for this id skip the player-seating logic in the join, enter and
	 * leave handlers.
	 */
	private static int DUMMY_ROOM_ID  = 9;
	
	private static final String trackActionLogin = "loginSuccess";
	private static final String trackActionStart = "gameStart";
	private static final String trackCategory = "SFSClient";

	/**
	 * Short keys in game replies: s holds a score and t holds the player id whose turn is next.
	 */
	private static final String finalScore = "s";
	private static final String nextTurn = "t";
	private static final String reStart="restart";

	private static final String id = "id";
	private static final String name = "name";
	private static final String dataObj = "dataObj";
	private static final String usersPlaying = "uPlaying";
	private static final String usersWaiting = "uWaiting";
	/**
	 * The login reply carries the room id under ei, while extension events and user-leave events
	 * use the roomId key held in rmId.
	 */
	private static final String roomId = "ei";
	private static final String str="str";
	private static final String obj="obj";
	private static final String zone = "zone";
	private static final String userId = "userId";
	private static final String stats = "stats";
	private static final String score = "score";
	private static final String rmId = "roomId";
	private static final String displayName = "dName";
	/**
	 * what code for the delayed connection-lost check posted to myHandler; a round trip reply
	 * removes it before it fires.
	 */
	private static final int MSG_CONNECTION_LOST = 100;
	private String mIpAddress;
	private int mPort;
	private String mLoginZone;
	private String mLoginUsername;
	private String mLoginPassword;

	/**
	 * Single client for all traffic; this class reads and writes several of its public fields
	 * directly, such as defaultZone, activeRoomId, myUserId, myUserName and playerId.
	 */
	private SmartFoxClient mSFSClient;
	/**
	 * Created fresh in actionOnLogOK and null until the first logOK reply, so the start and join
	 * handlers, which use it, need a completed login first.
	 */
	private UserInfo mSelfUser;
	/**
	 * Room the user is in. Its room id is set from the login reply and reset to -1 on connection
	 * loss, logout and network loss, and most public send methods refuse to act while it is -1.
	 */
	private RoomInfo mCurrentRoom = new RoomInfo();
	/**
	 * Every listener here is told of each relayed event; registerEventListener replaces the whole
	 * list with a one-element list.
	 */
	List<MPGPlatformInterface> mListeners;
	private static MPGPlatform _instance;
    Utils naTrack;

    /**
     * Players seated in the current room, with seat ids relative to the local player; each room
     * join replaces it with a new list.
     */
    List<UserInfo> mUserList = new ArrayList<UserInfo>();
	GoogleAnalyticsTracker tracker = null;
	private Context mContext;

	/**
	 * Cookie and user values handed unchanged to the friendship and statistics HTTP calls.
	 */
	private String SFS_S_COOKIE = "";
	private String SFS_E_COOKIE = "";
	private String appUser = "";
		
	/*********************   API Implementation start *************************************************************/
	
	/* Initialization functions --------------------------------------*/
	/* Gets invoked only for the first time	MPGPLATFORM is used, contains the initialization part*/
	MPGPlatform(){
	}
	
	/**
	 * Stores the session values and the first listener before calling init, because init starts
	 * the connection and every resulting event is delivered to mListeners.
	 */
	private MPGPlatform(String ipAddress, int port, int blueboxPort, String smimid, String e_cookie, String appusr,String extensionName, Context context, String ua_code, MPGPlatformInterface iFace)
	{
		mContext = context;
		EXTENSION_NAME = extensionName;
		SFS_S_COOKIE = smimid;
		SFS_E_COOKIE = e_cookie;
		appUser = appusr;		
		mListeners = new ArrayList<MPGPlatformInterface>();
		mListeners.add(iFace);
		init(ipAddress, port, blueboxPort);
		}
	
	/**
	 * Returns the existing singleton; throws NotInitializedException until the argument-taking
	 * getInstance has run once.
	 */
	public static MPGPlatform getInstance()throws NotInitializedException {
		if (_instance == null)
			throw new NotInitializedException(
					"MPG Platform not initialized");
        else 
        	return _instance;
	}

	/**
	 * Creates the singleton on the first call only. Later calls log and return the same object and
	 * ignore every argument, including the listener, so another listener has to go through
	 * registerEventListener.
	 */
	public static MPGPlatform getInstance(String ipAddress, int port, int blueboxPort, String smimid, String e_cookie, String appusr,String extensionName, Context context, String ua_code, MPGPlatformInterface iFace) 
	{
		if (_instance == null) 
		{
			CustomLog.d(" Instance not found ");
			_instance = new MPGPlatform(ipAddress,port, blueboxPort, smimid, e_cookie, appusr, extensionName, context, ua_code, iFace);
		}
		else
			CustomLog.d(" Instance found ");
		return _instance;
	}

	/**
	 * Order matters: the client is created and its event listeners are registered before
	 * connectToServer opens the socket, so the onConnection event has a receiver. The connection
	 * runs on its own thread, so this returns before it completes.
	 */
	private void init(String ipAddress, int port, int blueboxPort) {
		mIpAddress = ipAddress;
		mPort = port;
		naTrack = new Utils(mContext);
		mSFSClient = new SmartFoxClient(true);
		// If blue box port is passed by the user then apply it
		if (blueboxPort != -1) {
			mSFSClient.blueBoxIpAddress = ipAddress;
			mSFSClient.blueBoxPort = blueboxPort;
		}
		registerForSFSEvents();
		registerForInternetBroadcast();
		
		// GA Tracker
		Resources res = mContext.getResources();
		String uaCode = res.getString(R.string.ga_UATracker_id);
		if (uaCode != null)
		{
			try
			{
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.startNewSession(uaCode, mContext);
				dispatchTracking();
			}catch (Exception e) {
			}
		}
		
		connectToServer("init method"); // Establish Socket connection onInit
		// Reports the game statistics call once during startup.
		trackingAPICall();
	}

	/**
	 * Stores the zone and credentials for this and later logins. If the socket is not connected,
	 * it only starts a connection and sends no login in this call; otherwise it logs in at once.
	 */
	public void quickPlay(String zoneName, String userName, String SFSPassword)
	{
		mLoginZone = zoneName;
		mLoginUsername = userName;
		mLoginPassword = SFSPassword;
		if( !mSFSClient.isConnected() )
			connectToServer("quickplay");
		else
			if( mLoginZone != null )			
				loginToZone(QUICK_PLAY);
			else
			{
				// With a null zone the login is still attempted; loginToZone then uses the
				// client's defaultZone when an earlier logOK reply has set one.
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				CustomLog.e("ATTENTION!!! ZONE NAME IS EMPTY");
				loginToZone(QUICK_PLAY);
			}
				
	}
	
	// Access API
	public List<UserInfo> getAllUsers()
	{
		return mUserList;
	}
	
	/**
	 * Parses the text as a decimal int, so non-numeric input throws NumberFormatException.
	 */
	public UserInfo getUserByPlayerId(String playerId)
	{
		return getUserByPlayerId(Integer.parseInt(playerId));
	}
	
	/**
	 * Linear search by server player id; returns null when no seated player matches.
	 */
	public UserInfo getUserByPlayerId(int playerId)
	{
		for (UserInfo user : mUserList)
		{
			if( playerId == user.getPlayerId() )
			{
				return user;
			}
		}
		return null;
	}
	
	public UserInfo getUserBySeatId(String seatId)
	{
		return getUserBySeatId(Integer.parseInt(seatId));
	}
	
	/**
	 * Seat ids come from calculateSeatId, so seat 0 is the local player; the list object itself
	 * serves as the lock.
	 */
	public UserInfo getUserBySeatId(int seatId)
	{
        synchronized (mUserList)
        {
    		for (UserInfo user : mUserList)
    		{
    			if( seatId == user.getSeatId() )
    			{
    				return user;
    			}
    		}
            return null;
        }
	}
	
	/**
	 * The literal string "null" is treated as no user instead of being parsed; any other
	 * non-numeric text throws NumberFormatException.
	 */
	public UserInfo getUserByUserId(String userId)
	{
		if( userId.equals("null") )
			return null;
		
		return getUserByUserId(Integer.parseInt(userId));
	}

	public UserInfo getUserByUserId(int userId)
	{
        synchronized (mUserList)
        {
    		for (UserInfo user : mUserList)
    		{
    			if( userId == user.getUserId() )
    			{
    				return user;
    			}
    		}
            return null;
        }
	}

	/**
	 * Matches the guid against user names ignoring case; these are the same names that key the
	 * friendship reply handled in myHandler.
	 */
	public UserInfo getUserByGuid(String guid)
    {
        synchronized (mUserList)
        {
            for (UserInfo user : mUserList)
            {
                if( user.getUserName().equalsIgnoreCase(guid) )
                {
                    return user;
                }
            }
            return null;
        }
    }
	
	public UserInfo getSelfUser()
	{
		return mSelfUser;
	}
	
	public RoomInfo getSelfRoom()
	{
		return mCurrentRoom;
	}
	
	// Register with all the events 
	private void registerForSFSEvents()
	{
		// Subscribes to every event name that handleEvent dispatches; deregisterForSFSEvents
		// removes the same set, so the two lists must stay in step.
		mSFSClient.addEventListener(SFSEvent.onConnection, this);
		mSFSClient.addEventListener(SFSEvent.onConnectionLost, this);
		mSFSClient.addEventListener(SFSEvent.onLogin, this);
		mSFSClient.addEventListener(SFSEvent.onRoomListUpdate, this);
		mSFSClient.addEventListener(SFSEvent.onJoinRoom, this);
		mSFSClient.addEventListener(SFSEvent.onJoinRoomError, this);
		mSFSClient.addEventListener(SFSEvent.onUserEnterRoom, this);
		mSFSClient.addEventListener(SFSEvent.onUserLeaveRoom, this);
		mSFSClient.addEventListener(SFSEvent.onRoomLeft, this);
		mSFSClient.addEventListener(SFSEvent.onExtensionResponse, this);
		mSFSClient.addEventListener(SFSEvent.onPublicMessage, this);
		mSFSClient.addEventListener(SFSEvent.onLogout, this);
		mSFSClient.addEventListener(SFSEvent.onObjectReceived, this);
		mSFSClient.addEventListener(SFSEvent.onZInfoReceived, this);
		mSFSClient.addEventListener(SFSEvent.onAdminMessage, this);
		mSFSClient.addEventListener(SFSEvent.onRoundTripResponse, this);


	}

	// Deregister with all the events
	private void deregisterForSFSEvents() 
	{
		// Ends the analytics session before detaching from the client.
		stopTracking();
		mSFSClient.removeEventListener(SFSEvent.onConnection, this);
		mSFSClient.removeEventListener(SFSEvent.onConnectionLost, this);
		mSFSClient.removeEventListener(SFSEvent.onLogin, this);
		mSFSClient.removeEventListener(SFSEvent.onRoomListUpdate, this);
		mSFSClient.removeEventListener(SFSEvent.onJoinRoom, this);
		mSFSClient.removeEventListener(SFSEvent.onJoinRoomError, this);
		mSFSClient.removeEventListener(SFSEvent.onUserEnterRoom, this);
		mSFSClient.removeEventListener(SFSEvent.onUserLeaveRoom, this);
		mSFSClient.removeEventListener(SFSEvent.onRoomLeft, this);
		mSFSClient.removeEventListener(SFSEvent.onExtensionResponse, this);
		mSFSClient.removeEventListener(SFSEvent.onPublicMessage, this);
		mSFSClient.removeEventListener(SFSEvent.onLogout, this);
		mSFSClient.removeEventListener(SFSEvent.onObjectReceived, this);
		mSFSClient.removeEventListener(SFSEvent.onZInfoReceived, this);
		mSFSClient.removeEventListener(SFSEvent.onAdminMessage, this);
		mSFSClient.removeEventListener(SFSEvent.onRoundTripResponse, this);


	}


	/**
	 * Connectivity changes reach mIRNetwork through the context given at construction.
	 */
	private void registerForInternetBroadcast()
	{
		CustomLog.d(" ***** Resgister for internet Broadcast **** ");
		IntentFilter mIFNetwork = new IntentFilter();
		mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mIRNetwork, mIFNetwork);
	}
	
	/**
	 * Connects on a new thread so the caller is not blocked, and the outcome arrives as an
	 * onConnection event. If connect throws, the room id is set to -1 and listeners hear
	 * INTERNET_STATE_CHANGED from that background thread; the caller string only goes to the log.
	 */
	private void connectToServer(final String caller) 
	{	
		final SmartFoxClient sfs = mSFSClient;
		new Thread()
		{
			@Override
			public void run() 
			{
				try {
			        Log.i("SmartFoxClient", "connectToServer ->" + caller);
					sfs.connect(mIpAddress, mPort);
				} catch (Exception ex) {
					CustomLog.e("Exception: " + ex);
                    mCurrentRoom.setRoomId(-1);
					trackSFSFailureEvent(null, ex.getMessage());
					for (MPGPlatformInterface mpgpi : mListeners)
						mpgpi.onConnectionLost(INTERNET_STATE_CHANGED);
				}
			}
		}.start();
	}
	
	/**
	 * Clearing defaultZone makes the next loginToZone use the zone stored by quickPlay again.
	 */
	private void actionOnLogout(){
		if (tracker != null) {
			stopTracking();
		}


        mCurrentRoom.setRoomId(-1);
        mSFSClient.defaultZone = "";
		
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onLogout();

	}
	
	/**
	 * Prefers the zone named by the server's logOK reply over the one given to quickPlay; the
	 * caller string is only logged.
	 */
	private void loginToZone(String caller) {
		Log.i("SmartFoxClient", caller);
		if( mSFSClient.defaultZone != null && ( !mSFSClient.defaultZone.equals("") ) )
		{
			CustomLog.d("loginToZone " + mSFSClient.defaultZone + ":" + mLoginUsername + " from " + caller);
			mSFSClient.login(mSFSClient.defaultZone, mLoginUsername, mLoginPassword);         
		}
		else
		{
			CustomLog.d("loginToZone " + mLoginZone + ":" + mLoginUsername + " from " + caller);
			mSFSClient.login(mLoginZone, mLoginUsername, mLoginPassword);         
		}
	}
	
	/**
	 * Exceptions from the client are logged and not rethrown; any onLogout event that follows is
	 * handled by actionOnLogout.
	 */
	public void logoutFromZone()
	{
		CustomLog.d("logoutFromZone");
		try
		{
			mSFSClient.logout();
		}
		catch(Exception e)
		{
			CustomLog.e("Exception Handled: " + e);
		}
	}
	
	// This function is the main function called from SFS when any event happens
	public void handleEvent(SFSEvent event ) 
	{	
		// Dispatches by event name; names that match no branch are ignored.
		CustomLog.d("SFS Event :::: " + event.getName());	
		if (event.getName().equals(SFSEvent.onConnection)) 
		{	
			actionOnConnection(event);
		} 
		else if (event.getName().equals(SFSEvent.onConnectionLost)) 
		{
			actionOnConnectionLost(event);
		} 
		else if (event.getName().equals(SFSEvent.onLogin)) 
		{
			actionOnLogin(event);			
		} 
		else if (event.getName().equals(SFSEvent.onLogout)) 
		{
			actionOnLogout();
		} 
		else if (event.getName().equals(SFSEvent.onRoomListUpdate)) 
		{
			actionOnRoomListUpdate();
		} 
		else if (event.getName().equals(SFSEvent.onJoinRoom)) 
		{			
			actionOnJoinRoom(event);
		} 
		else if(event.getName().equals(SFSEvent.onJoinRoomError))
		{
			actionOnJoinRoomError(event);
		}
		else if (event.getName().equals(SFSEvent.onUserEnterRoom)) 
		{
			actionOnUserEnterRoom(event);
		} 
		else if (event.getName().equals(SFSEvent.onUserLeaveRoom)) 
		{
			actionOnUserLeaveRoom(event);
		} 
		else if (event.getName().equals(SFSEvent.onRoomLeft)) 
		{	
			actionOnSelfUserLeft();
		} 
		else if (event.getName().equals(SFSEvent.onAdminMessage))
		{
			actionOnAdminMessage(event);
		}
		else if (event.getName().equals(SFSEvent.onPublicMessage)) 
		{
			actionOnPublicMessage(event);
		} 
		else if(event.getName().equals(SFSEvent.onObjectReceived))
		{
			CustomLog.d("Object Received");
			actionOnObjectReceived(event);
		}
		else if(event.getName().equals(SFSEvent.onZInfoReceived))
		{
			actionOnZInfoReceived(event);
		}
		else if (event.getName().equals(SFSEvent.onExtensionResponse)) 
		{
			CustomLog.d("On EXTENSION RESPONSE event ==== :: " + event);
			CustomLog.d("On EXTENSION RESPONSE event name == :: " + event.getName());
			CustomLog.d("On EXTENSION RESPONSE event params == :: " + event.getParams());
			CustomLog.d("On EXTENSION RESPONSE adding more logs");
			// The payload under dataObj may be an SFSObject, a JSONObject, a String or any other
			// object; each case is turned into a JSONObject, using the string form where needed,
			// so one parser serves every format.
			Object mSFSObject = event.getParams().get(dataObj);
			JSONObject jsonResponseMessage;
			// -1 means the reply names no room. Integer.parseInt throws NumberFormatException for
			// null or non-numeric text, which leaves roomid at -1, so such a reply is accepted.
			int roomid = -1;
			try{
				roomid = Integer.parseInt(event.getParams().getString(rmId));
				CustomLog.d( " Extension response :: roomId => " + roomid );
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				// Replies for a room other than the current one are dropped, for example roomId 12
				// while the current room is 15; a reply without a valid room id always passes.
				if( ( roomid != -1 ) && ( roomid != mCurrentRoom.getRoomId() ) )
				{
					CustomLog.d( "MPG Platform ExtensionResponse :: Room Id invalid" );
					return;
				}
				
				CustomLog.d("On EXTENSION RESPONSE data obj == :: " + mSFSObject);
				if(mSFSObject instanceof SFSObject)
				{
					CustomLog.d("On EXTENSION RESPONSE obj of type SFS Object");
					jsonResponseMessage = new JSONObject(((SFSObject)mSFSObject).toString());
				}
				else if(mSFSObject instanceof JSONObject)
				{
					CustomLog.d("On EXTENSION RESPONSE obj of type JSON Object");
					jsonResponseMessage = (JSONObject)mSFSObject;
				}
				else if(mSFSObject instanceof String)
				{
					CustomLog.d("On EXTENSION RESPONSE obj of type String Object");
					jsonResponseMessage = new JSONObject((String)mSFSObject);
				}
				else
				{
					jsonResponseMessage = new JSONObject(mSFSObject.toString());
				}
				CustomLog.d("On EXTENSION RESPONSE event params == :: " + jsonResponseMessage);
				// A missing _cmd raises JSONException, which is caught below, and the reply is
				// dropped without reaching any listener.
				String command = jsonResponseMessage.getString("_cmd");
				CustomLog.d("On EXTENSION RESPONSE :: event command == " + command);
				if (command.equals(logOK)) 
				{
					actionOnLogOK( jsonResponseMessage );
				}
				else if (command.equals(logKO)) 
				{
					actionOnLogKO( jsonResponseMessage );
				}
				else if (command.equals(start)) 
				{
					actionOnStart( jsonResponseMessage );
				}
				else if (command.contains(wait))
				{
					actionOnWait( jsonResponseMessage );
				}
				else if (command.contains(updateTurns))
				{
					actionOnUpdateTurns( jsonResponseMessage );
				}
				else if (command.contains(scoreUpdate))
				{
					actionOnScoreUpdate( jsonResponseMessage );
				}
				else if (command.contains(gOver))
				{
					actionOnGameOver( jsonResponseMessage );
				}
				else if (command.equals(roomInfo)) 
				{
					CustomLog.d( "MPG Platform Handle Event :: Room info received" );
					actionOnRoomInfo( jsonResponseMessage );
				}
				else if (command.equals(ping)) 
				{
					actionOnPingReceived( jsonResponseMessage );
				}
				else
				{
					// Any command that matches none of the branches above goes to the listeners as
					// received.
					actionOnOtherExtensionMessage( jsonResponseMessage );
				}
			} 
			catch (JSONException je) 
			{
				CustomLog.d("JSONException: " + je);
			}
		}  
		else if (event.getName().equals(SFSEvent.onRoundTripResponse)) 
		{
			actionOnRoundTripResponse(event);
		}
	}
	
	/**
	 * The client's success flag chooses between onConnection and
	 * onConnectionLost(CONNECTION_ERROR); this handler sends no login.
	 */
	private void actionOnConnection(SFSEvent event) {
		CustomLog.d("SFSEvent: actionOnConnection => " + event.getParams());
		if (event.getParams().getBool("success")) 
		{
			CustomLog.d("Connection OK");
			
			for (MPGPlatformInterface mpgpi : mListeners)
					mpgpi.onConnection();
			
		} 
		else 
		{
			CustomLog.d("Connection KO");
			for (MPGPlatformInterface mpgpi : mListeners)
				mpgpi.onConnectionLost(CONNECTION_ERROR);
		}
	}

	/**
	 * A round trip reply shows that the link is alive, so it cancels any pending connection-lost
	 * report.
	 */
	private void actionOnRoundTripResponse(SFSEvent event) {
		myHandler.removeMessages(MSG_CONNECTION_LOST);		
	}

	private void actionOnConnectionLost(SFSEvent event) {
		CustomLog.d("SFSEvent: actionOnConnectionLost");
		// Report the connection as lost unless a round trip response arrives within 5 seconds.
		Message msg = myHandler.obtainMessage(MSG_CONNECTION_LOST);
		msg.obj = event;
		myHandler.sendMessageDelayed(msg, 5000);
		// The probe is sent after the timeout is queued, so even a fast reply still finds the
		// message to remove.
		mSFSClient.roundTripBench();		
	}

	/**
	 * Success is only logged; the login counts as complete when the logOK extension reply arrives.
	 * On failure, the exact text "Sorry, this zone is full!" (ignoring case) maps to ZONE_FULL and
	 * is not tracked, while any other text is tracked and reported as OTHER_ZONE_ERROR.
	 */
	private void actionOnLogin(SFSEvent event) {
		CustomLog.d("SFSEvent: actionOnLogin => " + event.getParams());
		if (event.getParams().getBool("success")) 
		{
			CustomLog.d("Login Success");
		} 
		else 
		{
			CustomLog.d("Login Failure");
			if(!event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!"))
			{
				trackSFSFailureEvent(event);
			}

			for (MPGPlatformInterface mpgpi : mListeners)
			{
				if (event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!") )
					mpgpi.onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS.ZONE_FULL, event.getParams().getString("error"));
				else
					mpgpi.onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS.OTHER_ZONE_ERROR, event.getParams().getString("error"));
			}
		}
	}

	/**
	 * Each room in the client's map that is flagged limbo, such as the one addLimboRoom registers
	 * after login, becomes the current room and triggers a QuickPlay extension request with an
	 * empty object for that room.
	 */
	private void actionOnRoomListUpdate() 
	{
		CustomLog.d("SFSEvent: actionOnRoomListUpdate");
		Map<Integer, Room> roomListMap = mSFSClient.getAllRooms();
		Set<Integer> roomListKeys = roomListMap.keySet();
		Iterator<Integer> roomListIterator = roomListKeys.iterator();
		SFSObject mSFSObject;
		while(roomListIterator.hasNext()){
			final Integer roomListKey = roomListIterator.next();
			final Room oneRoom = roomListMap.get(roomListKey);
			if( oneRoom.isLimbo() )
			{
				CustomLog.d("Room is limbo");
				mSFSObject = new SFSObject();
				mCurrentRoom.setSFSRoom(oneRoom);
				sendExtensionMessage(QUICK_PLAY, mSFSObject);
			}
		}
		
		for (MPGPlatformInterface mpgpi : mListeners){
			mpgpi.onRoomListUpdate();
		}
	}

	/**
	 * Rebuilds the player list. In a game room only users whose player id lies in 1..maxUsers are
	 * seated; with 4 seats, for example, player ids 0 and 5 are skipped. The local player's entry
	 * also updates mSelfUser, the other players' names are joined as "a;b;" for one friendship
	 * lookup, and READY is sent. For the limbo room only mSelfUser is refreshed. Listeners get
	 * onPlaySuccess in both cases.
	 */
	private void actionOnJoinRoom(SFSEvent event) {
		CustomLog.d("SFSEvent: actionOnJoinRoom => " + event.getParams());
		Room current_room = (Room)event.getParams().get(room);  
		mCurrentRoom.setSFSRoom(current_room);
		// A new list rather than a cleared one, so references obtained earlier from getAllUsers
		// keep the previous room's players.
		mUserList = new ArrayList<UserInfo>();
		
		CustomLog.d("SFSEvent: actionOnJoinRoom => room id == " + mCurrentRoom.getRoomId());
		CustomLog.d("SFSEvent: actionOnJoinRoom => current_room.getUserList(): " + current_room.getUserList() + 
				" size == " + current_room.getUserList().size());

		String otherSmimid = "";

		if(DUMMY_ROOM_ID != current_room.getId() )
		{
			final int MAX_PLAYERS = mCurrentRoom.getMaxUsers(); 
			for (User user : current_room.getUserList().values() ) 
			{
				CustomLog.d("SFSEvent: actionOnJoinRoom => Max Players == " + MAX_PLAYERS);
				CustomLog.d("SFSEvent: actionOnJoinRoom => User player id == " + user.getPlayerId());
				if( ( user.getPlayerId() >= 1 ) && ( user.getPlayerId() <= MAX_PLAYERS ) )
				{
					CustomLog.d("ADDED => UserId : " + user.getId() + " mapped to playerID: " + user.getPlayerId() );
					final UserInfo next_user = new UserInfo();
					final int seatId = calculateSeatId( user.getPlayerId() );
					next_user.setSfsUser(user);
					next_user.setSeatId(seatId);
					
					mUserList.add(next_user);

					if( user.getPlayerId() == mSFSClient.playerId ) 
					{
						CustomLog.d("onJoinOK :: Setting self user details");						
						mSelfUser.setSfsUser(user);
						mSelfUser.setSeatId(seatId);
					} 
					else 
					{
                        otherSmimid = otherSmimid + user.getName() + ";";
						
					}
					
					getAvatarFromIbibo(next_user);
				}
                
			}
			
			CustomLog.d("SFSEvent: actionOnJoinRoom => Sending READY Message");
			SFSObject mSFSObject = new SFSObject();//to send the message on channel
			// The READY message carries a playerSrc field with a fixed value.
			String playerSource = "android_market";
			mSFSObject.put("playerSrc",playerSource); 
			sendExtensionMessage(READY, mSFSObject);
            
            findFriendshipDetails(otherSmimid);

		}
		else
		{
			User selfuser = current_room.getUser(mSFSClient.myUserId);
			mSelfUser.setSfsUser(selfuser);
		}
		
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onPlaySuccess();
		
		getAvatarFromIbibo(mSelfUser);
	}
	
	private void actionOnJoinRoomError(SFSEvent event)
	{
		CustomLog.d("SFSEvent: actionOnJoinRoomError => " + event.getParams());
		
		// Because the user has logged into the zone well, but if the join or create room fails
		logoutFromZone();
		
		trackSFSFailureEvent(event); // Track it as a Login Failure
		// The exact text "This room is currently full", ignoring case, maps to
		// JOIN_ROOM_FULL_ERROR; anything else, including no text, stays JOIN_ROOM_ERROR.
		String errorStr = event.getParams().getString("error");
		MPGPlatformConstants.LOGIN_FAILURE_ERRORS loginError = MPGPlatformConstants.LOGIN_FAILURE_ERRORS.JOIN_ROOM_ERROR;
		if( (errorStr != null) && (errorStr.equalsIgnoreCase("This room is currently full")) )
			loginError = MPGPlatformConstants.LOGIN_FAILURE_ERRORS.JOIN_ROOM_FULL_ERROR;
		
		for (MPGPlatformInterface mpgpi : mListeners)			
			mpgpi.onLoginFailure(loginError, event.getParams().getString("error"));				
	}
	
	/**
	 * Seats a newcomer only when the event is for the current room and the player id is within
	 * 1..maxUsers, and then raises the room's user count by one. Listeners are told for any
	 * non-limbo room, receiving an empty UserInfo when the user was not seated, and a friendship
	 * lookup runs for the newcomer's name in each such case.
	 */
	private void actionOnUserEnterRoom(SFSEvent event) {
		CustomLog.d("SFSEvent: actionOnUserEnterRoom => " + event.getParams());
		User user = (User) event.getParams().get("user");
		final UserInfo next_user = new UserInfo();
		final int roomIdOfEntrance = (Integer) event.getParams().get("roomId");
		if( roomIdOfEntrance != DUMMY_ROOM_ID )
		{
			if( mCurrentRoom.getRoomId() == roomIdOfEntrance )
			{
				final int MAX_PLAYERS = mCurrentRoom.getMaxUsers();
				if(( user.getPlayerId() >= 1 ) && ( user.getPlayerId() <= MAX_PLAYERS ))
				{
					CustomLog.d("ADDED => UserId : " + user.getId() + "mapped to playerID: " + user.getPlayerId());
                    CustomLog.d("onUserEnterRoom -> mSFSCLIENT PlayerID : " + mSFSClient.playerId );
					final int seatId = calculateSeatId(user.getPlayerId());
					next_user.setSfsUser(user);
					next_user.setSeatId(seatId);
					mUserList.add(next_user);
					mCurrentRoom.setUserCount(mCurrentRoom.getUserCount()+1);

					getAvatarFromIbibo(next_user);
				}
			}
            findFriendshipDetails( user.getName() );
			for (MPGPlatformInterface mpgpi : mListeners)
				mpgpi.onUserEnterRoom(next_user);
		}
	}

	/**
	 * Removes the first seated player with the leaving user id when the event is for the current
	 * room. Listeners get that player, or null when nothing matched or the room differs. Both ids
	 * are read through toString, so numeric and text params both parse.
	 */
	private void actionOnUserLeaveRoom(SFSEvent event) 
	{
		CustomLog.d("SFSEvent: actionOnUserLeaveRoom => " + event.getParams());
		UserInfo userLeft=null;
		final int roomIdOfLeft = Integer.parseInt(event.getParams().get(rmId).toString());
		final int userIdLeft = Integer.parseInt(event.getParams().get(userId).toString());
		if( roomIdOfLeft != DUMMY_ROOM_ID )
		{
			if( mCurrentRoom.getRoomId() == roomIdOfLeft )
			{
				for( UserInfo user : mUserList )
				{
					if( user.getUserId() == userIdLeft )
					{
						CustomLog.d("DELETED => UserId : " + userIdLeft + "mapped to playerID: " + -1 );					
						userLeft = user;
						mUserList.remove(user);
						// Stopping right after the removal keeps the for-each iterator from
						// advancing over the modified list, which would throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
			for (MPGPlatformInterface mpgpi : mListeners)
				mpgpi.onUserLeaveRoom( userLeft );
		
		}
	}
	
	/**
	 * True whenever a room id is set. The login room counts, so this is already true after logOK
	 * and before any game room is joined.
	 */
	public boolean isLoggedIn(){
		return mCurrentRoom.getRoomId() != -1;
	}
	
	public boolean isConnected(){
		return mSFSClient.isConnected();
	}
	
	/**
	 * Closes the socket on a new thread so the caller, such as the connectivity receiver, is not
	 * blocked; analytics stop first.
	 */
	public void disconnect() 
	{
		new Thread() 
		{			
		      @Override
		      public void run() 
		      {
		    	   stopTracking();
				   if (mSFSClient.isConnected())
					   mSFSClient.disconnect();
		      }
		 }.start();
	}
	
	/**
	 * Leaving a room also logs out of the zone before listeners hear onSelfLeaveRoom, so the next
	 * game needs a fresh login.
	 */
	private void actionOnSelfUserLeft() 
	{
		CustomLog.d("SFSEvent: actionOnSelfUserLeft ");
		logoutFromZone();
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onSelfLeaveRoom();
	}

	/**
	 * Forwards a chat line as a Bundle with the keys Sender and Message; the sender param has to
	 * hold a User.
	 */
	private void actionOnPublicMessage(SFSEvent event) 
	{
		CustomLog.d("SFSEvent: actionOnPublicMessage => " + event.getParams());
		User sender = (User) event.getParams().get("sender");
		String msg = event.getParams().getString("message");
		Bundle bundle = new Bundle();
		bundle.putString("Sender", sender.getName());
		bundle.putString("Message", msg);
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onPublicChatMessage(bundle);
		
	}

    /**
     * Parses the str field of the received object as JSON array text. When str is absent,
     * listeners get an empty array; a parse error skips the listeners.
     */
    @SuppressWarnings("deprecation")
	private void actionOnObjectReceived(SFSEvent event)
    {
    	CustomLog.d("Object passed to func -> :" + event.getParams().toString());
    	SFSObject obj = event.getParams().getObj("obj");
    	JSONObject jsonResponseMessage = new JSONObject();
		JSONArray array =new JSONArray();
    	try
    	{
    		jsonResponseMessage = new JSONObject(obj.toString());
    		if(jsonResponseMessage.has("str"))
    		{
    			String arrayText = jsonResponseMessage.getString("str");
    			CustomLog.d("Jsonarray string = " + arrayText);
    			 array=new JSONArray(arrayText);
    			CustomLog.d("Jsonarray = " + array);
    		}
    	
    		for (MPGPlatformInterface mpgpi : mListeners)
    			mpgpi.onObjectReceived( array );
    	}
    	catch (JSONException e) {
			e.printStackTrace(); 
		}
    	
    	
    	
    }

    /**
     * The zoneUserCount param is a comma-separated list; for example, "12,0,5" becomes [12, 0, 5].
     * One non-numeric entry, or an empty string, aborts the parse and no listener is called.
     */
    private void actionOnZInfoReceived(SFSEvent event)
    {
    	String userCountStr = event.getParams().getString("zoneUserCount");
    	CustomLog.d(" actionOnZInfoReceived :: userCount String => " + userCountStr);
    	try
    	{
        	String[] userCountArray =  userCountStr.split(",");
        	List<Integer> userCountList = new ArrayList<Integer>();
        	
        	for (String userCount : userCountArray)
        		userCountList.add(Integer.parseInt(userCount));
        	for (MPGPlatformInterface mpgpi : mListeners)
        		mpgpi.onZInfoReceived(userCountList);
    	}
    	catch(NumberFormatException e)
    	{
    		e.printStackTrace();
    	}
    }

    
    
	/************************** On Extension Messages from Server**************************************/
	private void actionOnLogOK(JSONObject jsonResponseMessage) 
	{
		// Copies the zone, room id, user id and name from the logOK reply into the client and
		// removes each key, so the JSON passed to onLoginSuccess holds only the remaining fields.
		// The self user is rebuilt from stats, score and display name. A JSONException partway
		// through leaves the fields read so far set and skips the listeners.
		CustomLog.d("SFSEvent: actionOnLogOK ");
		if (tracker != null) {
			tracker.trackEvent(trackCategory, trackActionLogin, logOK, 5) ; // category/action/label/value
		}
		try 		
		{
			if (jsonResponseMessage.has(zone)) 
			{
				mSFSClient.defaultZone = jsonResponseMessage.getString(zone);
				jsonResponseMessage.remove(zone);
			}
			if (jsonResponseMessage.has(roomId)) 
			{
				mSFSClient.activeRoomId = jsonResponseMessage.getInt(roomId);
				mCurrentRoom.setRoomId( jsonResponseMessage.getInt(roomId) );
				jsonResponseMessage.remove(roomId);
			}
			if (jsonResponseMessage.has(id)) 
			{
				mSFSClient.myUserId = jsonResponseMessage.getInt(id);
				jsonResponseMessage.remove(id);
			}
			if (jsonResponseMessage.has(name)) 
			{
				mSFSClient.myUserName = jsonResponseMessage.getString(name);
				jsonResponseMessage.remove(name);
			}
			CustomLog.d("mSFSClient.defaultZone: " + mSFSClient.defaultZone);
			CustomLog.d("mSFSClient.activeRoomId: " + mSFSClient.activeRoomId);
			CustomLog.d("mSFSClient.myUserId: " + mSFSClient.myUserId);
			CustomLog.d("mSFSClient.myUserName: " + mSFSClient.myUserName);
			
			mSelfUser = new UserInfo();
			if (jsonResponseMessage.has(stats)) 
			{
				mSelfUser.setStats( jsonResponseMessage.getString(stats) );
				jsonResponseMessage.remove(stats);
			}
			if (jsonResponseMessage.has(score)) 
			{
				mSelfUser.setScore( jsonResponseMessage.getInt(score) );
				jsonResponseMessage.remove(score);
			}
			if (jsonResponseMessage.has(displayName)) 
			{
				mSelfUser.setDisplayName( jsonResponseMessage.getString(displayName) );
				jsonResponseMessage.remove(displayName);
			}
			mSelfUser.setUserName(mSFSClient.myUserName);
			mSelfUser.setUserId(mSFSClient.myUserId);
			
			// Must come after setRoomId above, because the limbo id is the room the login placed
			// the user in; addLimboRoom then puts it into the client's room map.
			DUMMY_ROOM_ID = mCurrentRoom.getRoomId();
			addLimboRoom();
			for (MPGPlatformInterface mpgpi : mListeners)
				mpgpi.onLoginSuccess(jsonResponseMessage);
			
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnLogOK " + e);
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports LOG_KO with the reply's code, or with the word logKO when the reply has no code or
	 * it cannot be read.
	 */
	private void actionOnLogKO(JSONObject jsonResponseMessage) 
	{
		String msgCode = null;
		try 
		{
			if (jsonResponseMessage.has(code)) 
			{
				msgCode = jsonResponseMessage.getString(code);
			}
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnLogKO " + e);
			e.printStackTrace();
		}
		
		for (MPGPlatformInterface mpgpi : mListeners)
		{
			if( msgCode != null )
				mpgpi.onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS.LOG_KO, msgCode);
			else
				mpgpi.onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS.LOG_KO, logKO);

		}
	}	

	/**
	 * Marks the local player as in game and records the first turn; the t key is removed before
	 * listeners get the rest. This needs mSelfUser from an earlier logOK.
	 */
	private void actionOnStart(JSONObject jsonResponseMessage) 
	{
		mSelfUser.setInGame(true);
		if (tracker != null) {
			tracker.trackEvent(trackCategory, trackActionStart, "Games_Count", 5) ;
		}
		try 
		{
			if (jsonResponseMessage.has(nextTurn)) 
			{
				setNextTurnPlayer( jsonResponseMessage.getInt(nextTurn) );
				jsonResponseMessage.remove(nextTurn);
			}
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnStart " + e);			
			e.printStackTrace();
		}
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onGameStarted(jsonResponseMessage);
	}
	
	/**
	 * uPlaying and uWaiting are lists separated by #, and each entry starts with a user id before
	 * its first &. Seated players in the first list are marked in game and those in the second as
	 * not in game. The t turn key and both lists are removed before listeners are told.
	 */
	private void actionOnWait(JSONObject jsonResponseMessage) 
	{
		try 
		{
			if (jsonResponseMessage.has(nextTurn)) 
			{
				setNextTurnPlayer( jsonResponseMessage.getInt(nextTurn) );
				jsonResponseMessage.remove(nextTurn);
			}
			if (jsonResponseMessage.has(usersPlaying)) 
			{
				String[] playingArray = jsonResponseMessage.getString(usersPlaying).split("#");
				setUsersStatus(playingArray, true);
				jsonResponseMessage.remove(usersPlaying);
			}
			if (jsonResponseMessage.has(usersWaiting)) 
			{
				String[] waitingArray = jsonResponseMessage.getString(usersWaiting).split("#");
				setUsersStatus(waitingArray, false);
				jsonResponseMessage.remove(usersWaiting);
			}
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnWait " + e);
			e.printStackTrace();
		}
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onWait(jsonResponseMessage);
	}
	
	/**
	 * Records the next turn from t when present and removes it, then forwards the rest of the
	 * reply.
	 */
	private void actionOnUpdateTurns(JSONObject jsonResponseMessage) 
	{
		try 
		{
			if (jsonResponseMessage.has(nextTurn)) 
			{
				setNextTurnPlayer( jsonResponseMessage.getInt(nextTurn) );
				jsonResponseMessage.remove(nextTurn);
			}
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnUpdateTurns " + e);
			e.printStackTrace();
		}
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onUpdateTurns(jsonResponseMessage);
	}
	
	/**
	 * Acts only when the reply names a userId. For the local user it stores the s score and the
	 * stats and removes them; for any user it strips userId before listeners get the reply.
	 * Replies without a userId reach no listener.
	 */
	private void actionOnScoreUpdate(JSONObject jsonResponseMessage) 
	{
		try 
		{
			if (jsonResponseMessage.has(userId)) 
			{
				int userId = jsonResponseMessage.getInt(MPGPlatform.userId);
				if ( mSFSClient.myUserId == userId ) 
				{
					if (jsonResponseMessage.has(finalScore)) 
					{
						long score;
                        final Object scoreObj = jsonResponseMessage.get(finalScore);
                        final long oldScore = mSelfUser.getScore();
                        // s may arrive as text or as a JSON number; for example, "1500" and 1500
                        // both give 1500L.
                        if ( scoreObj instanceof String)
                            score = Long.parseLong((String) scoreObj);
                        else
                            score = ((Number) scoreObj).longValue();
						
						mSelfUser.setScore( score );
						jsonResponseMessage.remove(finalScore);

					}
					if (jsonResponseMessage.has(stats)) {
						mSelfUser.setStats( jsonResponseMessage.getString(stats) );
						jsonResponseMessage.remove(stats);
					}
				}
				jsonResponseMessage.remove(MPGPlatform.userId);
				for (MPGPlatformInterface mpgpi : mListeners)
					mpgpi.onScoreUpdate(jsonResponseMessage);
			} 
		} 
		catch (JSONException e) 
		{
			CustomLog.e("JSONException: actionOnScoreUpdate " + e);
			e.printStackTrace();
		}
	}
	
	private void actionOnGameOver(JSONObject jsonResponseMessage) 
	{
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onGameOver(jsonResponseMessage);
	}
    
    
    /**
     * Builds a Room from the keys i, n, mu, ms and u and stores it in the client's map under its
     * id. An array under u gives the user count by its length; an object under u gives 0. A room
     * already stored under that id keeps its variables and user list, so a refresh does not drop
     * joined users. A missing key aborts only this room.
     */
    private void addRoom( JSONObject roomJson )
    {
    	try
    	{
    		int roomId = roomJson.getInt("i");
    		int maxSpecs = roomJson.getInt("ms");
    		String roomName = roomJson.getString("n");
    		int maxUsers = roomJson.getInt("mu");
    		int specs = 0;
    		int users = 0;
    		Object userList=roomJson.get("u");
    		if(userList instanceof JSONObject){
    			users=0;
    		}
    		else if(userList instanceof JSONArray){
    			users=((JSONArray)userList).length();
    		}
    		boolean temp=true;
    		boolean game=true;
    		boolean priv=false;
    		boolean limbo=false;
    		Map<Integer, Room> roomList = mSFSClient.getAllRooms();
    		Room room = new Room( roomId, roomName, maxUsers, maxSpecs, temp, game, priv, limbo, users, specs );
    		Room oldRoom=roomList.get( room.getId() );
    		if(oldRoom!=null){
    			room.setVariables( oldRoom.getVariables() );
    			room.setUserList( oldRoom.getUserList() );
    		}
    		roomList.put( roomId, room );
    		CustomLog.d("MPG Platform addRoom :: Room added id == " + roomId);
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    	}
    }
    
    // One Room is taken by default and it is LIMBO
    
    private void addLimboRoom()
    {
		// Registers DUMMY_ROOM_ID as a limbo room with 2 max users, keeping any existing variables
		// and user list, so actionOnRoomListUpdate finds it when it scans the room map.
		Map<Integer, Room> roomList = mSFSClient.getAllRooms();
		Room room = new Room( DUMMY_ROOM_ID, "Limbo", 2, 0, true, false, false, true, 1, 0);
		Room oldRoom=roomList.get( room.getId() );
		if(oldRoom!=null){
			room.setVariables( oldRoom.getVariables() );
			room.setUserList( oldRoom.getUserList() );
		}
		roomList.put( DUMMY_ROOM_ID, room );
		CustomLog.d("MPG Platform addRoom :: Room added id == " + DUMMY_ROOM_ID);
    }
    
    /**
     * rList may hold one room object or an array of them, and each goes through addRoom; a reply
     * without rList changes nothing.
     */
    private void actionOnRoomInfo( JSONObject jsonResponseMessage )
    {
    	CustomLog.d("MPG Platform actionOnRoomInfo :: ");
    	try
    	{
    		if( jsonResponseMessage.has("rList") )
    		{
    			CustomLog.d("MPG Platform actionOnRoomInfo :: Got roomlist object");
        		Object roomList=jsonResponseMessage.get("rList"); 
    			if(roomList instanceof JSONObject){
    				JSONObject rooms=(JSONObject)roomList;
    				CustomLog.d("MPG Platform actionOnRoomInfo :: Only one room received");
    				addRoom( (JSONObject)rooms );
    			}
    			else if(roomList instanceof JSONArray){
    				JSONArray rooms=(JSONArray)roomList;
	    			CustomLog.d("MPG Platform actionOnRoomInfo :: " + rooms.length() + " rooms received");
	    			for( int i = 0; i < rooms.length(); i++ ) {
	    				CustomLog.d("MPG Platform actionOnRoomInfo :: Adding Room " + i);
	    				addRoom( rooms.getJSONObject(i) );
	    			}
    			}
    		}
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    	}
    }

	private void actionOnOtherExtensionMessage(JSONObject jsonResponseMessage) 
	{
		for (MPGPlatformInterface mpgpi : mListeners)
			mpgpi.onOtherExtensionMessage(jsonResponseMessage);
	}

	/**
	 * Example: ["1&0&0&0", "7&1&0&0"] updates users 1 and 7. Ids with no seated player are
	 * skipped, and a bad number stops processing of the rest of the array.
	 */
	private void setUsersStatus(String[] statusArray, boolean isInGame) 
	{
		try 
		{			
			for (int i = 0; i < statusArray.length; i++) 
			{
                final String userStatusString = statusArray[i].split("&")[0]; // 1&0&0&0
                final Integer userId = Integer.valueOf(userStatusString);

                for (UserInfo user : mUserList)
                {
                    if( userId == user.getUserId() )
                    {
                        user.setInGame(isInGame);
                        break;
                    }
                }
			} 			
		} 	
		catch(NumberFormatException e)
		{
			CustomLog.e("NumberFormatException: actionOnWait: setUsersStats " + e);
			e.printStackTrace();
		}
	}	

	/******************** Send Extension Messages to Server ***************************************/
	
	/********** private support functions ********************/
	private void sendExtensionMessage(String _cmd, SFSObject sendObject) 
	{
		sendExtensionMessage( _cmd, sendObject, mCurrentRoom.getRoomId() );
	}
	
	/**
	 * Sends on a new thread and swallows failures, so callers never see an error; a roomId of -1
	 * uses the overload without a room.
	 */
	private void sendExtensionMessage(final String _cmd, final SFSObject sendObject, final int roomId) 
	{
		CustomLog.d("sendExtensionMessage : " + _cmd);
		
		new Thread() 
		{			
		      @Override
		      public void run(){
		    	try
		    	{
		    		if( roomId == -1 )
		    			mSFSClient.sendXtMessage(EXTENSION_NAME, _cmd, sendObject);
		    		else
		    			mSFSClient.sendXtMessage(EXTENSION_NAME, _cmd, sendObject, roomId);
		    	}
		    	catch(Exception e)
		    	{
		    		CustomLog.e("Error in thread exception: " + e);
		    	}
		      }
		}.start();
	}
	
	/*** Public functions available to the Game **********/	
	public boolean sendGameMessage(final String _cmd, final MPGVariableBundle sendBundle, final int roomId)
	{
		// Returns false without sending when no room is set or the command is null or empty. True
		// only means the send was started on its thread. A null bundle is replaced by an empty
		// one.
		boolean result = true;
		CustomLog.d("sendGameMessage : " + _cmd);
		
		if( mCurrentRoom.getRoomId() == -1 )
			result = false;
		else if( ( _cmd == null ) || _cmd.equalsIgnoreCase("") )
			result = false;
		else if( sendBundle == null )
            sendExtensionMessage(_cmd, new MPGVariableBundle(), roomId);
		else // both _cmd and sendObject are valid
        {
            CustomLog.d("sendGameMessage : sendBundle is not null");
            sendExtensionMessage(_cmd, sendBundle, roomId);
        }
		return result;
	}
	
	public boolean sendGameMessage(String _cmd, MPGVariableBundle sendBundle)
	{
		CustomLog.d(" sendGameMessage :: sendBundle status => " + (sendBundle == null ? null : sendBundle.get("status")) );
		CustomLog.d(" sendGameMessage :: roomId => " + mCurrentRoom.getRoomId());
		// Targets the current room id.
		return sendGameMessage(_cmd, sendBundle, mCurrentRoom.getRoomId());
	}

    /**
     * Sends the bundle as a plain object to the current room rather than as an extension command;
     * returns false when no room is set.
     */
    public boolean sendGameObjectMessage( MPGVariableBundle sendBundle )
    {
        boolean result = true;
        CustomLog.d("Sending Object message to SFS");
        if( mCurrentRoom.getRoomId() == -1 )
            result =  false;
        else
        {
            mSFSClient.sendObject(sendBundle, mCurrentRoom.getRoomId() );
        	CustomLog.d("Sent Object message to SFS");
        }

        return result;
    } 
    
    // Zone info is only requested while not inside a room
    public boolean sendGameZInfoMessage(List<String> clubNames)
    {
        // Returns true once the request has been handed to the client.
        boolean result = true;
        CustomLog.d("Sending zInfo message to SFS");
        if( mCurrentRoom.getRoomId() != -1 )
            result =  false;
        else
        {
            mSFSClient.sendZInfo(clubNames);
        	CustomLog.d("zInfo Message sent to SFS");
        }

        return result;
    } 
	

	/**
	 * Replaces every earlier listener, including the one given to getInstance, with this single
	 * listener.
	 */
	public void registerEventListener(MPGPlatformInterface platInterface) {
		mListeners = new ArrayList<MPGPlatformInterface>();
		mListeners.add(platInterface);
	}

	/**
	 * Removing a listener that is not in the list does nothing.
	 */
	public void unRegisterEventListener(MPGPlatformInterface platInterface) {
		if( mListeners != null )
			mListeners.remove(platInterface);
	}
	
	/************** Protected functions, not available to the Game **************/
	private void setNextTurnPlayer( final int pId )
	{
		// Keeps the raw player id and its local seat index side by side in the room.
		mCurrentRoom.setNextTurnPlayerId(pId);
		mCurrentRoom.setNextTurnSeatId(calculateSeatId(pId));
	}

	/**
	 * Rotates player ids so the local player sits at seat 0 and the others follow in player order.
	 * With 4 seats and local player 3, player 3 gets (3+4-3)%4=0, player 4 gets 1, player 1 gets 2
	 * and player 2 gets 3. Returns -1 when the room reports -1 max users.
	 */
	private int calculateSeatId(final int userPlayerId)
	{
		final int MAX_PLAYERS = mCurrentRoom.getMaxUsers();
		if( MAX_PLAYERS != -1 )
		{
		   return ( userPlayerId + MAX_PLAYERS - mSFSClient.playerId ) % MAX_PLAYERS;
		}
		return -1;
	}
	
	/**
	 * Sends the restart command with an empty object to the current room; returns false when no
	 * room is set.
	 */
	public boolean restartGame()
	{
		boolean result = true;
		
		if( mCurrentRoom.getRoomId() == -1 )
			result =  false;
		else
        {
			SFSObject mSFSObject = new SFSObject();
		    sendExtensionMessage(reStart, mSFSObject);
        }
		return result;
	}

	/**
	 * Sends chat to the current room as a public message; returns false when no room is set.
	 */
	public boolean sendChat(String chatString){
		boolean result = true;
		
		if( mCurrentRoom.getRoomId() == -1 )
			result =  false;
		else
        {
            mSFSClient.sendPublicMessage(chatString, mCurrentRoom.getRoomId());
        }
		return result;
	}
	

	/**
	 * Only requests the leave. If the client then raises onRoomLeft, actionOnSelfUserLeft logs out
	 * of the zone.
	 */
	public boolean leaveTable()
	{
		boolean result = true;
		
		if( mCurrentRoom.getRoomId() == -1 )	
			result =  false;
		else
        {
            mSFSClient.leaveRoom(mCurrentRoom.getRoomId());
        }
		return result;	
	}
	
	
	// For find Friend
	private void findFriendshipDetails(String otherGuid)
	{
		// otherGuid may hold several names joined by semicolons, as built in actionOnJoinRoom;
		// myHandler is passed along for the reply.
		ibiboHTTPRequest.getObjectInstance().updateFriendshipDetails(SFS_S_COOKIE, otherGuid, SFS_E_COOKIE, appUser, myHandler );
	}
	
	public void sendFriendshipRequest(String otherGuid)
	{
		// The ADD_FRIEND_USER case in myHandler calls this with the friend_id from its message.
		ibiboHTTPRequest.getObjectInstance().addFriendTeenPatti(SFS_S_COOKIE, otherGuid, SFS_E_COOKIE, appUser, myHandler );
	}
	
	// Builds a dialog showing the given user's details
	public Dialog getUserProfileDialog(Activity context, View userDetails, UserInfo user)
	{
		// Returns null when no user is given. The dialog receives myHandler, so its profile and
		// add-friend messages reach the cases below.
		Dialog dialog = null;
        if( user != null )
        {
            dialog = new UserLayoutView(context, myHandler, userDetails,
                    user);
        }
		return dialog;
	}

	
	// Handler
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case ibiboHTTPRequest.FIND_FRIEND_SUCCESS:
				try {
					String getResultString = msg.getData().getString("result");										
					// Results shorter than 36 characters are ignored.
					if(getResultString.length()<36) {return;}
					// The reply maps user names to flags: "1" enables the add-friend option for
					// that player, and any other value disables it. Every seated player, matched
					// or not, is then passed to isFriend.
					JSONObject jsonResponseFindFriend = new JSONObject(getResultString);
                    if( mUserList != null )
                    {
    					Iterator<UserInfo> iterator = mUserList.iterator();
                        while (iterator.hasNext())
    					{
    						final UserInfo user = iterator.next();
    						if( jsonResponseFindFriend.has(user.getUserName()) )
    						{
    								if(jsonResponseFindFriend.get(user.getUserName()).toString().equalsIgnoreCase("1"))
    								{
    									CustomLog.d("setCanShowAddOption :: true");
    									user.setCanShowAddOption(true);
    								}
    								else
    								{
    	    								CustomLog.d("setCanShowAddOption :: false");
    									user.setCanShowAddOption(false);
    								}
    						}
    						for (MPGPlatformInterface mpgpi : mListeners)
                                mpgpi.isFriend( user );
    					}
                    }
				}
				catch (JSONException e) {
				}
				break;
				
			case ibiboHTTPRequest.ADD_FRIEND_SUCCESS:
				try {
					String getResultString2 = msg.getData().getString("result");
					JSONObject jsonResponseMessage1 = new JSONObject(getResultString2);
					
					// Success requires a result field equal to success, ignoring case; a reply
					// that cannot be parsed is reported as a failure with null JSON.
					if(jsonResponseMessage1.has("result")&&(jsonResponseMessage1.get("result").toString().equalsIgnoreCase("success")) ){
						for (MPGPlatformInterface mpgpi : mListeners)
							mpgpi.addFriend(jsonResponseMessage1, true);
					}
					else{
						for (MPGPlatformInterface mpgpi : mListeners)
							mpgpi.addFriend(jsonResponseMessage1, false);
					}
				}
				catch (JSONException e) {
					for (MPGPlatformInterface mpgpi : mListeners)
	                   mpgpi.addFriend(null, false);
				}
				break;
				
			// Fires five seconds after a connection-lost event unless a round trip reply removed
			// it; only then is the room cleared and listeners told CONNECTION_LOST.
			case MSG_CONNECTION_LOST:
				SFSEvent event = (SFSEvent) msg.obj;
                mCurrentRoom.setRoomId(-1);
				for (MPGPlatformInterface mpgpi : mListeners)
					mpgpi.onConnectionLost(CONNECTION_LOST);
				trackSFSFailureEvent( event );
				break;
			case UserLayoutView.SHOW_USER_PROFILE:
				// Opens the profile link from the message with an ACTION_VIEW intent on the stored
				// context.
				String link_url = msg.getData().getString("link_url");
				Uri uri = Uri.parse(link_url);
	    	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    	    mContext.startActivity(intent);
				break;
				
			case UserLayoutView.ADD_FRIEND_USER:
				String getOtherIdString= msg.getData().getString("friend_id");
				sendFriendshipRequest(getOtherIdString);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Either no connectivity at all, or network info that is neither connected nor connecting,
	 * ends the session: the room is cleared, the socket is closed on a thread and listeners are
	 * told INTERNET_STATE_CHANGED. A connected network is only logged, and nothing reconnects
	 * here.
	 */
	private BroadcastReceiver mIRNetwork = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			CustomLog.d("Internet State Changed BROADCAST Recieved");

			if( intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) )
			{
                mCurrentRoom.setRoomId(-1);
				disconnect();
				CustomLog.d("Internet State Changed :: No Connectivity => case 1");				 
				for (MPGPlatformInterface mpgpi : mListeners)
					mpgpi.onConnectionLost(INTERNET_STATE_CHANGED);
			}
			else
			{	
				NetworkInfo intentNw = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);	
				if( (( intentNw != null ) && ( intentNw.isConnectedOrConnecting() )))
				{
					CustomLog.d("Internet State Changed :: Active Connection");
				}
				else
				{   
                    mCurrentRoom.setRoomId(-1);
					disconnect();					
					CustomLog.d("Internet State Changed :: No Connectivity => case 2");
					for (MPGPlatformInterface mpgpi : mListeners)
						mpgpi.onConnectionLost(INTERNET_STATE_CHANGED);					
				 }
			}
		}
	};
	
    /**
     * Returns null on any failure, such as a bad URL or an unreadable image.
     */
    private Drawable LoadImageFromWeb(String url)
    {
        Drawable drawable = null;
        try 
        {
            InputStream in = (InputStream)new URL(url).getContent();
            drawable = Drawable.createFromStream(in, "src name");
            in.close();
        } 
        catch (Exception e) 
        {
        }
        
        return drawable;
    }	
    
    /**
     * Loads the avatar on a new thread and notifies listeners only when an image arrived, so
     * onAvatarReceived is called on that background thread.
     */
    private void getAvatarFromIbibo( final UserInfo user )
    {
    	new Thread()
    	{
    		@Override
    		public void run() 
    		{				
    			try 
    			{
                    final Drawable temp = LoadImageFromWeb(user.getUserImageURL());
                    if( temp != null )
                    {
                    	user.setDrawable(temp);
                        for (MPGPlatformInterface mpgpi : mListeners)
                            mpgpi.onAvatarReceived(user);
                    }
    				
    			} 
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			}
    		}
    	}.start();
    }	
    
	/**
	 * Called only from init, right after the tracker is created, so tracker is non-null here.
	 */
	private void dispatchTracking()
	{
		tracker.dispatch();
	}
	
	/**
	 * Setting the tracker to null makes later trackEvent calls, which test for null, do nothing.
	 */
	private void stopTracking()
	{
    	if (tracker != null)
    	{
    		tracker.stopSession();
    		tracker = null;
    	}
	}
	
	/**
	 * Admin messages are only logged and tracked; listeners are not told.
	 */
	private void actionOnAdminMessage(SFSEvent event) 
	{
		Log.e("error_log", "actionOnAdminMessage");
		trackSFSFailureEvent(event);
	}
	
	private void trackSFSFailureEvent( SFSEvent event )
	{
		trackSFSFailureEvent(event, null);
	}
	
	/**
	 * Picks a numeric action code from the event name, or a fixed code for the null event passed
	 * by connectToServer; events outside this list leave -1 and nothing is sent. With an event,
	 * its params string replaces msg. The report adds Utils.getipAddress() and the login user name
	 * joined as ip#user.
	 */
	private void trackSFSFailureEvent( SFSEvent event, String msg )
	{
		SFSObject sfsObj = null;
		int action = -1;

		if( event == null )
		{
			action = 16;
		}
		else
		{
			sfsObj = event.getParams();
			if (event.getName().equals(SFSEvent.onAdminMessage))
			{
				action = 11;
			}	
			else if(event.getName().equals(SFSEvent.onConnectionLost))
			{
				action = 17;
			}
			else if(event.getName().equals(SFSEvent.onLogin))
			{
				action = 18;

			}
			else if(event.getName().equals(SFSEvent.onJoinRoomError))
			{
				action = 19;
			}
			else if(event.getName().equals(SFSEvent.onExtensionResponse))
			{
				action = 20;
			}
		}
		if (sfsObj != null)
		{
			try{msg = sfsObj.toString();}catch (Exception e) {
			}
		}
		if (msg == null)
			msg = "";
		
		if( action != -1)
		{
		    naTrack.naUserTracker(action, 
				msg,
				Utils.getipAddress() + "#" + mLoginUsername);
		}
	}
	
	private void trackingAPICall()
	{
				// Reads the game id from resources and sends it with the session cookie.
				Resources res = mContext.getResources();
				// gameId
				String gameId = res.getString(R.string.TRACKING_API_GAMEID);
				
				CustomLog.d("tracking: -> Value of gameId: " + gameId);
				
				ibiboHTTPRequest.getObjectInstance().updateGameStatistics(gameId, SFS_S_COOKIE, null);
		
	}
	
	/**
	 * Downloads the large profile picture for the given id from the graph picture URL on the
	 * calling thread. It writes the image as a JPEG at quality 100 to a fixed tmp path on external
	 * storage, creating the folders, and then starts the UploadPhoto service with that path and
	 * the saved session cookie.
	 */
	public void saveProfileImage(String fbId) {
		Log.d("CANYOUDRAW", "FB Image: called");
		String fbImage_id = fbId;
		 
		URL img_value = null;
		Bitmap mIcon1 = null;
		try {
			img_value = new URL("https://graph.facebook.com/"+fbImage_id+"/picture?type=large");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			InputStream in = img_value.openConnection().getInputStream();
			mIcon1 = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	 
		String path = Environment.getExternalStorageDirectory() + "/CanYouDraw/tmp/myProfile.jpg";
		// create a File object for the parent directory
		File imageDir = new File(Environment.getExternalStorageDirectory() , "CanYouDraw/tmp/");
		
		Log.d("CANYOUDRAW", "FB Image: path of profile image " + Environment.getExternalStorageDirectory().getAbsolutePath()+ "/CanYouDraw/tmp");
		
	
		imageDir.mkdirs();
		// create a File object for the output file
		File imageFile = new File(imageDir, "myProfile.jpg");
		
		
		 
		// now attach the OutputStream to the file object, instead of a String representation
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Without the picture or the file there is nothing to save or upload.
		if (mIcon1 == null || fos == null)
			return;
		mIcon1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		
		Log.d("CANYOUDRAW", "FB Image: image saved");
		try {
			fos.flush();
			// The file is flushed and closed before the service starts, so the upload reads
			// complete data.
			fos.close();
			//Upload the Save img using UploadPhoto Service
			Intent photoUploadIntent = new Intent();
			photoUploadIntent.setClass(mContext,UploadPhoto.class);
			photoUploadIntent.putExtra("photomsg", Credentials.getSavedibiboCredentials(mContext).sCookie );
			photoUploadIntent.putExtra("isProfilePic", true); 
			photoUploadIntent.putExtra("filePath",path);
			photoUploadIntent.putExtra("from_page", "editprofile_page");
			mContext.startService(photoUploadIntent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Depth-first: children are deleted first because File.delete fails on a non-empty directory.
	 * The first failure returns false and leaves later entries in place.
	 */
	public static boolean deleteDir(File dir) {
		// Recursively delete the directory and all files in it

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		
		return dir.delete();
	}

	/**
	 * Answers a server ping with a ping command and an empty bundle for the current room; when no
	 * room is set, sendGameMessage returns false and nothing is sent.
	 */
	private void actionOnPingReceived(JSONObject jsonResponseMessage) {
		CustomLog.d("actionOnPingReceived");
		MPGVariableBundle mSFSObject = new MPGVariableBundle();
		sendGameMessage(ping, mSFSObject);
		
	}

}
