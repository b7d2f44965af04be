/*
 * Callbacks through which the platform hands events to the game: login, connection, room
 * membership, game progress, scores, friends, chat and avatars. Most calls pass the payload as a
 * JSONObject or JSONArray, and the game reads the fields from it.
 */
package com.tallavia.mpgplatform;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MPGPlatformInterface {

	/**
	 * Called when a user's avatar data is received.
	 * 
	 * @param userInfo The user whose avatar was received
	 */
	public void onAvatarReceived(UserInfo userInfo);

	public void onLoginSuccess(JSONObject obj);

	public void onObjectReceived(JSONArray obj);

	/**
	 * The failure reason is one of the LOGIN_FAILURE_ERRORS constants from MPGPlatformConstants,
	 * and errorMsg carries the accompanying text.
	 */
	public void onLoginFailure(MPGPlatformConstants.LOGIN_FAILURE_ERRORS errorId, String errorMsg);

	/**
	 * Called when the room list changes.
	 */
	public void onRoomListUpdate();

	public void onUserEnterRoom(UserInfo user);

	public void onUserLeaveRoom(UserInfo user);

	public void onGameOver(JSONObject obj);

	public void onGameStarted(JSONObject obj);

	public void onWait(JSONObject obj);

	public void onPlaySuccess();

	public void onUpdateTurns(JSONObject obj);

	public void onScoreUpdate(JSONObject obj);

	public void isFriend(UserInfo friend);

	public void addFriend(JSONObject obj, boolean success);

	public void onConnectionLost(int msgType);

	public void onOtherExtensionMessage(JSONObject obj);

	public void onPublicChatMessage(Bundle b);

	/**
	 * Receives the ids as a list of Integer values.
	 */
	public void onZInfoReceived(List<Integer> ids);

	public void onSelfLeaveRoom();

	public void onLogout();

	public void onConnection();
}
