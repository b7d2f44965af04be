package com.tallavia.platform;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 
 * This Interface should be implemented to get call back from
 * the multiplayer platform
 * 
 *
 */
public interface MPGPlatformInterface {
	
	
	/**
	 * This method will be called when connections between platform and SFS is established successfully
	 */
	void onConnection();
	
	
	/**
	 * This method will be called when connections are lost.
	 * @param reason It tells why connection may have lost 
	 * 
	 */
	void onConnectionLost(int reason);
	
	
	/**This method will be called when login is successfull.
	 * @param obj 
	 * 
	 */
	void onLoginSuccess(JSONObject obj);

	

	/**
	 * This method will be called on failure of Log in 
	 * @param message Message that should be displayed to user
	 * @param errorType Here will be an {@link MPGPlatformConstants.LOGIN_FAILURE_ERRORS} from {@link MPGPlatformConstants}
	 */
	void onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS errorType, String message);
	

	/**
	 * This method will be called on logout .
	 */
	 void onLogout();
	
	
	
	/**
	 *This method will be called when updated room list is received 
	 */
	void onRoomListUpdate();
	


	/**This method will be called when a public message is received in the room the User 
	 * currently in.
	 * @param message 

	 */
	void onPublicChatMessage(Bundle message);
	

	/**
	 * Takes no arguments, so which user entered has to be looked up elsewhere.
	 */
	void onUserEnterRoom();

	
	/**
	 * This method will be called when a successful play request has been sent 
	 */
	void onPlaySuccess();
	
	
	/**This method will be called when some extension message is received.
	 * @param obj
	 */
	void onOtherExtensionMessage(JSONObject obj);
	
	
	

	/**
	 * Receives the game start data as a JSON object; its parsing is left to the implementer.
	 */
	void onGameStarted(JSONObject obj);


	/**
	 * Receives turn data as JSON; RoomInfo keeps next-turn player and seat ids, both -1 outside a
	 * room.
	 */
	void onUpdateTurns(JSONObject obj);

	/**
	 * No payload, unlike onSelfLeaveRoom's counterpart callbacks that carry JSON; only the event
	 * itself is signalled.
	 */
	void onUserLeaveRoom();
	
	
	
	/**This method will be called when requested player will leave.
	 */
	void onSelfLeaveRoom();
	
	/**
	 * This method will be called when manual wait status changes. 
	 * Each one of the connected players might be on wait.
	 * @param obj
	 */
	void onWait(JSONObject obj);
	
	
	/**
	 * This method will be called when game over packet is received.
	 * @param obj game over data
	 */
	void onGameOver(JSONObject obj);
	
	
	/**
	 * This method will be called when Score update packet is received
	 * @param obj
	 */
	void onScoreUpdate(JSONObject obj);
	
}
