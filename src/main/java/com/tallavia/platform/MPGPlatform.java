/*
 * Wraps a SmartFoxClient connection for a multiplayer game and turns its events into calls on
 * registered MPGPlatformInterface listeners. Construction connects on a background thread;
 * quickPlay stores credentials and logs in, either at once or from the onConnection callback once
 * the connection it started succeeds. A logOK extension reply fills in the client's identity and
 * the self UserInfo, a limbo room in the room list triggers a QuickPlay extension request, and
 * joining a room builds the user list with seat numbers relative to the local player. Extension
 * replies carry a JSON dataObj whose _cmd value picks the handler, and the login, start, wait,
 * turn and score handlers strip the keys they consume before passing the rest on.
 * registerEventListener must be called before events arrive, since the handlers iterate the
 * listener list.
 */
package com.tallavia.platform;

import android.os.Bundle;
import android.util.Log;

import it.ixnetec.smartfoxclient.ISFSEventListener;
import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSObject;
import it.ixnetec.smartfoxclient.data.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MPGPlatform implements MPGPlatformConstants, ISFSEventListener {
	//Extension related Command definition
		private final static String cmd = "_cmd";
		/**
		 * Values of the _cmd field in extension replies; handleEvent matches logOK, logKO and
		 * start exactly, and the other four by substring.
		 */
		private final static String logOK = "logOK";
		private final static String logKO = "logKO";
		private final static String start = "start";
		private final static String wait = "wait";
		private final static String updateTurns = "updateTurns";
		private final static String scoreUpdate = "sUpdate";
		private final static String gOver = "gOver";
		/*    Zone parameters keys */
		private final static String name = "name";
		private final static String id 		= "id";
		private final static String zone 	= "zone";
		/**
		 * Key in the logOK reply whose integer value is copied into the client's activeRoomId.
		 */
		private final static String roomId 	= "ei";
		/*	User object properties*/
		private final static String property = "property";
		private final static String score = "score";
		private final static String stats = "stats";
		private final static String displayName = "dName";

		private final static String userId 		= "userId";
		/**
		 * Reply keys: t holds the player id whose turn is next, uWaiting and uPlaying hold
		 * '#'-separated user entries, and s holds a score sent either as a string or as a number.
		 */
		private final static String nextTurn = "t";
		private final static String usersWaiting = "uWaiting";
		private final static String usersPlaying = "uPlaying";
		private final static String finalScore = "s";
		private final static String code    = "code";
		private final static String error    = "error";
		private final static String QuickPlay = "QuickPlay";
		private final static String room = "room";
		private final static String dataObj = "dataObj";
	
		/**
		 * Extension name passed to sendXtMessage for the QuickPlay request.
		 */
		private static final String EXTENSION_NAME = "ZoneManager2";
	private SmartFoxClient 	mSFSClient;			// SFS Client
	/**
	 * Set when quickPlay had to start a connection, so actionOnConnection knows to log in; only a
	 * successful connection clears it.
	 */
	private boolean isViaQuickPlay = false;
	/**
	 * Replaced on each onJoinRoom and null before the first join, so the lookups and the room and
	 * wait handlers that iterate it need a joined room first.
	 */
	List<UserInfo> mUserList;
	/**
	 * Null until registerEventListener runs; any handler that loops over it before then throws.
	 */
	List<MPGPlatformInterface> mListeners;
	/**
	 * Rebuilt from each logOK reply and null before the first one, which actionOnStart and
	 * actionOnScoreUpdate depend on.
	 */
	private UserInfo mSelfUser;
	/**
	 * Shared room state: the limbo room from the room list, max users for seat math, user count
	 * and the next-turn player and seat.
	 */
	private RoomInfo mCurrentRoom = new RoomInfo();
	
	private String mIpAddress;
	private int mPort;
	
	/**
	 * Saved by quickPlay so loginToZone can run later from the connection callback with the same
	 * values.
	 */
	private String mLoginZone;
	private String mLoginUsername;
	private String mLoginPassword;
	
	/**
	 * Passing -1 as the BlueBox port tells init to leave the client's BlueBox settings untouched.
	 */
	public MPGPlatform(String ipaddress, int port){
		init(ipaddress,port,-1);
	}
	public MPGPlatform(String ipaddress, int ios_port, int blueboxPort){
		init(ipaddress,ios_port,blueboxPort);
	}
	/**
	 * Listeners are registered before connectToServer starts its thread so the onConnection event
	 * from this attempt reaches handleEvent. The connection made here does not log in, because
	 * isViaQuickPlay is still false.
	 */
	private void init(String ipaddress, int ios_port, int blueboxPort)
	{
		mIpAddress = ipaddress;
		mPort = ios_port;
		//create SFS client object
		mSFSClient = new SmartFoxClient(true);
		// Only a real BlueBox port sets the BlueBox address, which reuses the main server address.
		if(blueboxPort != -1){
			mSFSClient.blueBoxIpAddress = ipaddress;
			mSFSClient.blueBoxPort = blueboxPort;
		}
		// Registers SFS client listeners
		registerForSFSEvents();
		/**
		 * Connect to server
		 */
		connectToServer();		
	}
	
	/**
	 * Logs in to the given zone, connecting to the server first if needed.
	 * @param zoneName
	 * @param userName
	 * @param SFSPassword
	 */
	public void quickPlay(String zoneName, String userName, String SFSPassword){
		// The credentials are stored first because, when the client is not yet connected,
		// loginToZone runs later from actionOnConnection.
		mLoginZone = zoneName;
		mLoginUsername = userName;
		mLoginPassword = SFSPassword;

		if(!mSFSClient.isConnected()){
			isViaQuickPlay = true;
			connectToServer();
		}
		else{
			loginToZone();
		}
	}
	
	public List<UserInfo> getAllUsers()
	{
		return mUserList;
	}
	
	/**
	 * Linear search returning the first match or null when none matches; needs mUserList to have
	 * been built by a room join.
	 */
	public UserInfo getUserByPlayerId(int playerId)
	{
		for (UserInfo user : mUserList) {
			if(playerId == user.getPlayerId())
			{
				return user;
			}
		}
		return null;
	}
	
	public UserInfo getUserByUserId(int userId)
	{
		for (UserInfo user : mUserList) {
			if(userId == user.getUserId())
			{
				return user;
			}
		}
		return null;
	}
	
	public UserInfo getSelfUser(){
		return mSelfUser;
	}
	
	public RoomInfo getSelfRoom()
	{
		return mCurrentRoom;
	}
	
	/**
	 * Each event registered here is routed by its name in handleEvent.
	 */
	private void registerForSFSEvents() 
	{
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
	}

	private void deregisterForSFSEvents() 
	{
		mSFSClient.removeEventListener(SFSEvent.onConnection, this);
		mSFSClient.removeEventListener(SFSEvent.onConnectionLost, this); 
		mSFSClient.removeEventListener(SFSEvent.onLogin, this);

		mSFSClient.removeEventListener(SFSEvent.onRoomListUpdate, this);

		mSFSClient.removeEventListener(SFSEvent.onJoinRoom, this);
		mSFSClient.removeEventListener(SFSEvent.onJoinRoomError, this);
		mSFSClient.addEventListener(SFSEvent.onUserEnterRoom, this);
		mSFSClient.addEventListener(SFSEvent.onUserLeaveRoom, this);
		mSFSClient.addEventListener(SFSEvent.onRoomLeft, this);

		mSFSClient.removeEventListener(SFSEvent.onExtensionResponse, this);

		mSFSClient.addEventListener(SFSEvent.onPublicMessage, this);

		mSFSClient.removeEventListener(SFSEvent.onLogout, this); 
	}

	/**
	 * The connect call runs on a new thread; an exception is only logged and reaches no listener,
	 * while a completed attempt is reported through the onConnection event.
	 */
	private void connectToServer()
	{
		final SmartFoxClient sfs = mSFSClient;
		new Thread() {
			@Override
			public void run() {

				try {
					sfs.connect(mIpAddress, mPort);
				} catch (Exception ex_connect) {
					Log.e("MPG_PLATFORM", "Exception: " + ex_connect);
				}
			}
		}.start();
	}
	/**
	 * Disconnects only when still connected, then notifies listeners in either case.
	 */
	private void actionOnLogout() {
		if(mSFSClient.isConnected() ){			
			mSFSClient.disconnect();	
		}
		for (MPGPlatformInterface listener : mListeners) {				
			listener.onLogout();
		}
	}

	/**
	 * Uses the credentials saved by quickPlay; the result is handled by actionOnLogin once the
	 * client raises onLogin.
	 */
	private void loginToZone(){
		Log.d("MPG_PLATFORM", "loginToZone "+mLoginZone+":"+mLoginUsername);
		mSFSClient.login(mLoginZone,mLoginUsername,mLoginPassword);
	}

	private void logoutFromZone(){
		Log.d("MPG_PLATFORM", "logoutFromZone");
		// Exceptions are logged and swallowed so the callers still go on to notify their
		// listeners.
		try{
		mSFSClient.logout();
		}catch(Exception sfse){
			Log.e("MPG_PLATFORM", "Exception Handled: "+sfse);
		} 
	}

	@Override 
	public void handleEvent(SFSEvent event) 
	{
		if (event.getName().equals(SFSEvent.onConnection)) 
		{ 
			actionOnConnection(event);
		} 
		else if (event.getName().equals(SFSEvent.onConnectionLost)) 
		{ 
			actionOnConnectionLost();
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
		else if (event.getName().equals(SFSEvent.onJoinRoomError)) 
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
		else if (event.getName().equals(SFSEvent.onPublicMessage)) 
		{ 
			actionOnPublicMessage(event);
		}  
		else if (event.getName().equals(SFSEvent.onExtensionResponse)) 
		{ 
			try{
				JSONObject json_message;
				// The payload is the string form of the dataObj parameter parsed as JSON; text
				// that is not valid JSON or has no _cmd raises JSONException, which is only logged
				// and reaches no listener.
				json_message = new JSONObject(event.getParams().get("dataObj").toString());
				String command = json_message.getString(cmd);
				
				// Checks run in this order and the later ones use contains, so a command holding
				// both wait and gOver goes to actionOnWait.
				if(command.equals(logOK)){
					actionOnLogOK(json_message);
				}else if(command.equals(logKO)){
					actionOnLogKO(json_message);
				}else if(command.equals(start)){
					actionOnStart(json_message);
				}else if(command.contains(wait)){
					actionOnWait(json_message);
				}else if(command.contains(updateTurns)){
					actionOnUpdateTurns(json_message);
				}else if(command.contains(scoreUpdate)){
					actionOnScoreUpdate(json_message);
				}else if(command.contains(gOver)){
					actionOnGameOver(json_message);
				}else			
				{
					// Any command matching none of the checks is passed through whole.
					actionOnOtherExtensionMessage(json_message);				
				}
			} 
			catch (JSONException je) {
				Log.d("MPG_PLATFORM", "JSONException: " +je );
			}
		} 
	}
	/**
	 * OnConnection event
	 * @param event
	 */
	private void actionOnConnection(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnConnection => "+event.getParams());

		// Listeners hear of the connection only when quickPlay started it; a connection started by
		// the constructor is just logged.
		if (event.getParams().getBool("success"))
		{
			Log.d("MPG_PLATFORM", "Connection OK");
			// Login is sent before listeners are told, and the flag is then cleared so a later
			// reconnection does not log in by itself.
			if(isViaQuickPlay){
				loginToZone();
				for (MPGPlatformInterface listener : mListeners) {
					listener.onConnection();
				}
				isViaQuickPlay = false;	
			}
		}
		else 
		{
			Log.d("MPG_PLATFORM", "Connection KO");
			// On failure the flag stays set, so a later successful onConnection still logs in with
			// the saved credentials.
			if(isViaQuickPlay){
				for (MPGPlatformInterface mpgpi : mListeners) {
					// CONNECTION_ERROR tells listeners the connect attempt failed; CONNECTION_LOST is
					// used for a drop of an established connection.
					mpgpi.onConnectionLost(CONNECTION_ERROR);
				}
			} 
		}
	}
	/**
	 * OnConnectionLost event
	 */
	private void actionOnConnectionLost(){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnConnectionLost");

			// Every drop of a live connection is reported with CONNECTION_LOST, whether or not
			// quickPlay made the connection.
			for (MPGPlatformInterface mpgpi : mListeners) {
				mpgpi.onConnectionLost(CONNECTION_LOST);
			}
	}
	/**
	 * OnLogin event
	 * @param event
	 */
	private void actionOnLogin(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnLogin => "+event.getParams());

		// A successful onLogin is only logged; listeners get onLoginSuccess from the logOK
		// extension reply in actionOnLogOK.
		if (event.getParams().getBool("success") == true) 
		{
			Log.d("MPG_PLATFORM", "Login Success");
		} 
		else 
		{
			Log.d("MPG_PLATFORM", "Login Failure");
			for (MPGPlatformInterface listener : mListeners) {
				// The server's error text is compared, ignoring case, with the full-zone message
				// to choose ZONE_FULL; any other text becomes OTHER_ZONE_ERROR.
				if(event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!"))
				{
					listener.onLoginFailure(LOGIN_FAILURE_ERRORS.ZONE_FULL, event.getParams().getString("error"));
				}
				else
				{
					listener.onLoginFailure(LOGIN_FAILURE_ERRORS.OTHER_ZONE_ERROR, event.getParams().getString("error"));
				}
			}
		}
	}
	/**
	 * OnRoomListUpdate event
	 */
	private void actionOnRoomListUpdate(){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnRoomListUpdate");		
		Room oneRoom;
		Map<Integer, Room> roomListMap = mSFSClient.getAllRooms();					
		Set<Integer> roomListKeys = roomListMap.keySet();
		Iterator<Integer> roomListIterator = roomListKeys.iterator();			
		while(roomListIterator.hasNext()){
			Integer roomListKey = roomListIterator.next();
			oneRoom = roomListMap.get(roomListKey);	
			// Each limbo room becomes the active room and triggers a QuickPlay request; with
			// several limbo rooms each sends one, and the last one visited stays in mCurrentRoom.
			if(oneRoom.isLimbo()){
				SFSObject mSFSObject = new SFSObject();
				mSFSClient.activeRoomId = oneRoom.getId();
				mCurrentRoom.setSFSRoom(oneRoom);
				sendExtensionMessage(XT_QUICK_PLAY, mSFSObject);
			}
		}
		for (MPGPlatformInterface listener : mListeners) {				
			listener.onRoomListUpdate();
		}
	}

	/**
	 * onJoinRoom event
	 * @param event
	 */

	private void actionOnJoinRoom(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnJoinRoom => "+event.getParams());

		Room current_room;
		int seatId;

		// The user list is rebuilt from the joined room's users rather than merged with the
		// previous one.
		current_room =  (Room)(event.getParams().get("room"));		
		mUserList = new ArrayList<UserInfo>();
		for (User user : current_room.getUserList().values()) {
			// The bound comes from mCurrentRoom, not from the joined room; if it is -1 the range
			// 1..-1 admits nobody and the list stays empty.
			int MAX_PLAYERS = mCurrentRoom.getMaxUsers();
			if((user.getPlayerId() >= 1) && (user.getPlayerId() <= MAX_PLAYERS)){
				Log.d("MPG_PLATFORM", "ADDED => UserId : "+ user.getId() + "mapped to playerID: "+user.getPlayerId() );
				UserInfo next_user2 = new UserInfo();
				// Seat numbers count from the local player; see calculateSeatId.
				seatId = calculateSeatId(user.getPlayerId());
				next_user2.setSfsUser(user);
				next_user2.setSeatId(seatId);
				// Users whose playerId is outside 1..max are not listed.
				mUserList.add(next_user2);
			}
		}

		for (MPGPlatformInterface listener : mListeners) {				
			listener.onPlaySuccess();
		}

	}

	private void actionOnJoinRoomError(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnJoinRoomError => "+event.getParams());
		//Logs out from the zone
		logoutFromZone();
		for (MPGPlatformInterface listener : mListeners) {				
			listener.onLoginFailure(LOGIN_FAILURE_ERRORS.JOIN_ROOM_ERROR, event.getParams().getString("error"));
		}
	}

	/**
	 * onUserEnterRoom event
	 * @param event
	 */

	private void actionOnUserEnterRoom(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnUserEnterRoom => "+event.getParams());
		User next_user;
		int seatId;
		int roomIdOfEntrance;	
		next_user = (User)event.getParams().get("user");  
		// Entries into rooms other than the active one change no state, but listeners are still
		// notified below.
		roomIdOfEntrance = (Integer)  event.getParams().get("roomId");	
		if(mSFSClient.activeRoomId == roomIdOfEntrance){
			int MAX_PLAYERS = mCurrentRoom.getMaxUsers();
			if((next_user.getPlayerId() >=1) && (next_user.getPlayerId() <= MAX_PLAYERS)){
				Log.d("CRICKET-CARD", "ADDED => UserId : "+ next_user.getId() + "mapped to playerID: "+next_user.getPlayerId() );
				Log.d("CRICKET-CARD", "onUserEnterRoom -> mSFSCLIENT PlayerID : "+mSFSClient.playerId );
				UserInfo next_user2 = new UserInfo();
				seatId = calculateSeatId(next_user.getPlayerId());
				next_user2.setSfsUser(next_user);
				next_user2.setSeatId(seatId);
				mUserList.add(next_user2);
				// The room's user count rises only for users admitted to the list.
				mCurrentRoom.setUserCount(mCurrentRoom.getUserCount()+1);
			}
		}

		for (MPGPlatformInterface listener : mListeners) {				
			listener.onUserEnterRoom();
		}
	}

	/**
	 * onUserLeaveRoom event
	 * @param event
	 */

	private void actionOnUserLeaveRoom(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnUserLeaveRoom => "+event.getParams());
		int userIdLeft;
		int roomIdOfLeft;

		// The ids are parsed from their string form, so the parameters may hold numbers or
		// strings.
		roomIdOfLeft = Integer.parseInt(event.getParams().get("roomId").toString());
		userIdLeft = Integer.parseInt(event.getParams().get("userId").toString());

		if(mSFSClient.activeRoomId == roomIdOfLeft){
			Iterator<UserInfo> user_iterator = mUserList.iterator();
			while(user_iterator.hasNext()){
				UserInfo user = user_iterator.next();
				if(user.getUserId() == userIdLeft){
					Log.d("CRICKET-CARD", "DELETED => UserId : "+ userIdLeft+ "mapped to playerID: -1" );
					user.userGone();
					mUserList.remove(user);
					// the list was modified, so the iterator must not be used again
					break;
				}
			}
		}

		// Listeners are notified even when the leave was in another room or the user was not in
		// the list.
		for (MPGPlatformInterface listener : mListeners) {				
			listener.onUserLeaveRoom();
		}
	}

	/**
	 * onRoomLeft event
	 */	
	private void actionOnSelfUserLeft() {
		
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnSelfUserLeft ");
		//Logged out from zone
		logoutFromZone();
		
		for (MPGPlatformInterface listener : mListeners) {				
			listener.onSelfLeaveRoom();
		}
				
	}
	
	
	/**
	 * onPublicMessage event
	 * @param event
	 */

	private void actionOnPublicMessage(SFSEvent event){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnPublicMessage => "+event.getParams());

		User sender;
		String msg;

		sender = (User)event.getParams().get("sender");
		msg = event.getParams().getString("message");
		// Listeners receive the sender's name and text under the keys Sender and Message.
		Bundle bundle = new Bundle();
		bundle.putString("Sender", sender.getName());
		bundle.putString("Message", msg);
			for (MPGPlatformInterface listener : mListeners) {				
				listener.onPublicChatMessage(bundle);
			}
		
	}

	/**
	 * LogOK event
	 * @param jsonResponseMessage
	 */
	private void actionOnLogOK(JSONObject jsonResponseMessage){
		Log.d("MPG_PLATFORM", "SFSEvent: actionOnLogOK ");

		// Every key consumed here is removed, so listeners receive only the fields this method
		// does not handle.
		try {
			if(jsonResponseMessage.has(zone)){
				mSFSClient.defaultZone= jsonResponseMessage.getString(zone);
				jsonResponseMessage.remove(zone);
			}
			if(jsonResponseMessage.has(roomId)){
				mSFSClient.activeRoomId = jsonResponseMessage.getInt(roomId);
				jsonResponseMessage.remove(roomId);
			}
			if(jsonResponseMessage.has(id)){
				mSFSClient.myUserId = jsonResponseMessage.getInt(id);
				jsonResponseMessage.remove(id);
			}
			if(jsonResponseMessage.has(name)){
				mSFSClient.myUserName = jsonResponseMessage.getString(name);
				jsonResponseMessage.remove(name);
			}
			
			// Self User information
			mSelfUser = new UserInfo();
			if(jsonResponseMessage.has(stats)){
				mSelfUser.setStats(jsonResponseMessage.getString(stats)); 
				jsonResponseMessage.remove(stats);
			}
			if(jsonResponseMessage.has(score)){
				mSelfUser.setScore(jsonResponseMessage.getInt(score));
				jsonResponseMessage.remove(score);
			}
			if(jsonResponseMessage.has(displayName)){
				mSelfUser.setDisplayName(jsonResponseMessage.getString(displayName));
				jsonResponseMessage.remove(displayName);
			}
			mSelfUser.setUserName(mSFSClient.myUserName);
			mSelfUser.setUserId(mSFSClient.myUserId);

			for (MPGPlatformInterface listener : mListeners) {
				listener.onLoginSuccess(jsonResponseMessage);
			}
		}
		catch (JSONException e) {
			Log.e("MPG_PLATFORM", "JSONException: actionOnLogOK "+ e);
			e.printStackTrace();
		}
	}

	/**
	 * LogKO event
	 * @param jsonResponseMessage
	 */
	private void actionOnLogKO(JSONObject jsonResponseMessage){
		try {
			for (MPGPlatformInterface listener : mListeners) {
				// The reply's code is passed on when present, otherwise the literal logKO text.
				if(jsonResponseMessage.has(code)){
					listener.onLoginFailure(LOGIN_FAILURE_ERRORS.LOG_KO, jsonResponseMessage.getString(code));					
				}else{
					listener.onLoginFailure(LOGIN_FAILURE_ERRORS.LOG_KO, logKO);
				}
			}
		} catch (JSONException e) {
			Log.e("MPG_PLATFORM", "JSONException: actionOnLogKO "+ e);
			e.printStackTrace();
		}
	}

	/**
	 * Start event
	 * @param jsonResponseMessage
	 */
	private void actionOnStart(JSONObject jsonResponseMessage){
		// Needs mSelfUser from an earlier logOK reply; without one this line throws before
		// listeners are told.
		mSelfUser.setInGame(true);
		try {
			 // The next-turn player is stored in mCurrentRoom, with its seat, before listeners
			 // receive the payload without the t key.
			 if(jsonResponseMessage.has(nextTurn)){
				 setNextTurnPlayer(jsonResponseMessage.getInt(nextTurn));
				 jsonResponseMessage.remove(nextTurn);
			 }
			for (MPGPlatformInterface listener : mListeners) {
				listener.onGameStarted(jsonResponseMessage);
			}
		} catch (JSONException e) {
			Log.e("MPG_PLATFORM", "JSONException: actionOnStart "+e);	
			e.printStackTrace();
		}
	}
	/**
	 * Wait event
	 * @param jsonResponseMessage
	 */
	private void actionOnWait(JSONObject jsonResponseMessage){
		
		try {			
			if(jsonResponseMessage.has(nextTurn)){
				setNextTurnPlayer(jsonResponseMessage.getInt(nextTurn));
				jsonResponseMessage.remove(nextTurn);
			}
			// Entries have the form id&rest, for example "12&a#15&b" gives users 12 and 15.
			// Playing is applied before waiting, so an id in both lists ends up not in game.
			if(jsonResponseMessage.has(usersPlaying)){
				String[] playingArray =jsonResponseMessage.getString(usersPlaying).split("#");
				setUsersStats(playingArray,true);
				jsonResponseMessage.remove(usersPlaying);
			}
			if(jsonResponseMessage.has(usersWaiting)){
				String[] waitingArray = jsonResponseMessage.getString(usersWaiting).split("#");
				setUsersStats(waitingArray,false);
				jsonResponseMessage.remove(usersWaiting);
			}
			
			for (MPGPlatformInterface listener : mListeners) {
				listener.onWait(jsonResponseMessage);
			}

		} catch (JSONException je) {
			Log.e("MPG_PLATFORM", "JSONException: actionOnWait " +je );	
			je.printStackTrace();
		}

	}
	private void actionOnUpdateTurns(JSONObject jsonResponseMessage){
		try {			
			if(jsonResponseMessage.has(nextTurn)){
				setNextTurnPlayer(jsonResponseMessage.getInt(nextTurn));
				jsonResponseMessage.remove(nextTurn);
			}
			
			for (MPGPlatformInterface listener : mListeners) {
				listener.onUpdateTurns(jsonResponseMessage);
			}
		} catch(JSONException je)
		{
			Log.e("MPG_PLATFORM", "JSONException: actionOnUpdateTurns " +je );
			je.printStackTrace();
		}
	}
	/**
	 * onScoreUpdate
	 * @param jsonResponseMessage
	 */

	private void actionOnScoreUpdate(JSONObject jsonResponseMessage){

		try {
			// Nothing happens, and no listener is told, when the reply lacks userId.
			if(jsonResponseMessage.has(userId)){
				if(mSFSClient.myUserId == jsonResponseMessage.getInt(userId)){
					if(jsonResponseMessage.has(finalScore)){
						// Only the local user's score is stored; a string "250" and a number 250
						// both become 250L.
						Object score = jsonResponseMessage.get(finalScore);
						mSelfUser.getScore();
						long parsedScore;
						if(score instanceof String){
							parsedScore = Long.parseLong((String) score);
						}else{
							parsedScore = ((Number)score).longValue();
						}
						mSelfUser.setScore(parsedScore);
						jsonResponseMessage.remove(finalScore);
					}
					if(jsonResponseMessage.has(stats)){
						mSelfUser.setStats(jsonResponseMessage.getString(stats));
						jsonResponseMessage.remove(stats);
					}
				}
				// userId is removed in every case, but s and stats stay in the payload when the
				// update is for another user.
				jsonResponseMessage.remove(userId);

				for (MPGPlatformInterface listener : mListeners) {
					listener.onScoreUpdate(jsonResponseMessage);
				}
			}

		} catch(JSONException jex)
		{
			Log.e("MPG_PLATFORM", "JSONException: actionOnScoreUpdate " +jex );
			jex.printStackTrace();
		}
	}

	/**
	 * GameOver event
	 * @param jsonResponseMessage
	 */
	private void actionOnGameOver(JSONObject jsonResponseMessage){
		// The game-over payload is passed on unchanged, and no local state is updated.
		for (MPGPlatformInterface listener : mListeners) {
			listener.onGameOver( jsonResponseMessage);
		}
	}

	private void actionOnOtherExtensionMessage(JSONObject jsonResponseMessage){
		for (MPGPlatformInterface listener : mListeners) {			
			listener.onOtherExtensionMessage( jsonResponseMessage);
		}
	}


	/**
	 * Extension Response related util methods
	 */
	private void setUsersStats(String[] statusArray, boolean isInGame)
	{
		try {
			// Only the part of each entry before the first & is used as the user id; ids not in
			// mUserList are ignored.
			for (int localuserIndex = 0; localuserIndex < statusArray.length; localuserIndex++) {

				int userId = Integer.parseInt(statusArray[localuserIndex].split("&")[0]);
				for (UserInfo user : mUserList) {
					if(userId == user.getUserId()){
						user.setInGame(isInGame);
					}
				}
			}
		}
		catch (NumberFormatException ne) {
			Log.e("MPG_PLATFORM", "NumberFormatException: actionOnWait:  setUsersStats "+ne);
			ne.printStackTrace();
		}
	}
	/**
	 * Send Extension Message to Server
	 */
	private void sendExtensionMessage(final int messageId, final SFSObject sendObject) {
		Log.d("MPG_PLATFORM", "sendExtensionMessage : "+messageId);

		// The send runs on a new thread and reads activeRoomId when it runs, not when this method
		// is called.
		new Thread() {
			@Override
			public void run() {
				try {
					// Only XT_QUICK_PLAY results in a server call; any other id is only logged.
					switch(messageId) {
					case XT_QUICK_PLAY:
						mSFSClient.sendXtMessage(EXTENSION_NAME, "QuickPlay", sendObject, mSFSClient.activeRoomId);						break;
					default :
						// Default will contain other SFS messages
						Log.d("MPG_PLATFORM", "Taking default SFS message : "+messageId);
						break;
					}
				} catch (Exception ex) {
					Log.e("MPG_PLATFORM", "Error in thread exception: "+ex);
				}
			}
		}.start();
	}
	/**
	 * A new list is created on each call, so only the listener from the latest call receives
	 * events.
	 */
	public void registerEventListener(MPGPlatformInterface platInterface) {
		mListeners = new ArrayList<MPGPlatformInterface>();
		mListeners.add(platInterface);
	}

	/**
	 * Stores both the raw player id and its seat relative to the local player.
	 */
	private void setNextTurnPlayer(int pId)
	{
		mCurrentRoom.setNextTurnPlayerId(pId);
		mCurrentRoom.setNextTurnSeatId(calculateSeatId(pId));
	}

	/**
	 * Seat is (playerId + max - own playerId) mod max. With max 4 and own playerId 2, player 2
	 * gets seat 0 and player 1 gets (1+4-2)%4 = 3. A max of -1 yields seat -1.
	 */
	private int calculateSeatId(int userPlayerId){
		int seatId;
		int MAX_PLAYERS = mCurrentRoom.getMaxUsers();
		if(MAX_PLAYERS != -1)
		{
			seatId = ((userPlayerId + MAX_PLAYERS - mSFSClient.playerId) % MAX_PLAYERS);
		}
		else
		{
			seatId = -1;
		}
		return seatId; 

	}

}
