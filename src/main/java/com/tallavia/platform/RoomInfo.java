package com.tallavia.platform;

import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * Object that represents a room.
 * This object provides functionality to set/get custom variables.
 *
 */
public class RoomInfo {

	private Room mSFSRoom;
	/**
	 * Every int here is -1 whenever no room is set, both after construction and after onLeaveRoom.
	 */
	private int mRoomId, mUserCount, mMaxUsers, mNextTurnPlayerId, mNextTurnSeatId;
	private Map <String, Object> mCustomVariables;
	private String mRoomName;
	private Map<String, SFSVariable> mRoomVariables;


	/**
	 * Constructor for RoomInfo Object 
	 */
	public RoomInfo() {
		mRoomId 		  = -1;
		mUserCount 		  = -1;
		mMaxUsers 		  = -1;
		mNextTurnPlayerId = -1;
		mNextTurnSeatId   = -1;
		mRoomName 		  = "";
		// mRoomVariables is not created here, so getRoomVariables returns null until setSFSRoom
		// runs.
		mCustomVariables  = new HashMap<String, Object>();
	}


	/**
	 * Method to obtain the room object created by the SmartFox API 
	 * @return Room SFS Room object
	 */
	public Room getSFSRoom() {

		return mSFSRoom;
	}


	/**
	 * Method to set the room object passed by SmartFox API into a custom room object
	 * @param mSFSRoom : Room object passed by SmartFox API
	 */
	public void setSFSRoom(Room mSFSRoom) {
		this.mSFSRoom = mSFSRoom;

		// Needs a non-null room. Id, name and counts are copied as ints at this moment, so later
		// changes need another call.
		setRoomId(mSFSRoom.getId());
		setRoomName(mSFSRoom.getName());
		setMaxUsers(mSFSRoom.getMaxUsers());
		setUserCount(mSFSRoom.getUserCount());
		setRoomVariables(mSFSRoom.getVariables());
	}


	/**
	 *Method returns the room id of current room
	 *@return roomId
	 *@return -1 if the current user is not in any room
	 */
	public int getRoomId() {
		return mRoomId;
	}


	/**
	 * Method to set the room id of this room.
	 *
	 */
	private void setRoomId(int mRoomId) {
		this.mRoomId = mRoomId;
	}


	/**
	 * Method returns the number of non-spectator users in room currently
	 *@return mUserCount
	 *@return -1 if the current user is not in any room
	 */
	public int getUserCount() {
		return mUserCount;
	}


	/**
	 * Public, unlike the other setters, so the count can be updated without setting the whole room
	 * again.
	 */
	public void setUserCount(int mUserCount) {
		this.mUserCount = mUserCount;
	}


	/**
	 * Method to retrieve max user count of room. 
	 * @return mMaxUsers
	 * @return -1 if current user is not found in any room
	 */
	public int getMaxUsers() {
		return mMaxUsers;
	}


	private void setMaxUsers(int mMaxUsers) {
		this.mMaxUsers = mMaxUsers;
	}


	/**
	 * Method returns name of current room
	 * @return
	 */
	public String getRoomName() {
		return mRoomName;
	}


	/**
	 * Method to store room name
	 * @param mRoomName : Name of the room
	 */
	private void setRoomName(String mRoomName) {
		this.mRoomName = mRoomName;
	}


	public Map<String, SFSVariable> getRoomVariables() {
		return mRoomVariables;
	}


	// Keeps a copy of the passed variables
	private void setRoomVariables(Map<String, SFSVariable> mRoomVariables) {
		this.mRoomVariables = new HashMap<String, SFSVariable>(mRoomVariables);
	}


	/**
	 * Method to set custom variable of this object.  
	 * @param iKey : key(String) of the value
	 * @param iValue : the value
	 * @return true on success
	 * @return false on already added
	 */
	public boolean setCustomVariable(String iKey, Object iValue) {
		boolean lReturn = false;
		// First write wins: a second set for the same key returns false and keeps the old value.
		// Only onLeaveRoom clears the map.
		if(! mCustomVariables.containsKey(iKey)){
			lReturn = true;
			mCustomVariables.put(iKey, iValue);
		}

		return lReturn;
	}


	/**
	 * Method to get custom variable of this object.
	 * @param key key(String) of the value
	 * @return the value  
	 * @return null if key does not exists
	 */
	public Object getCustomVariable(String key) {
		Object lReturn = null;
		// A key stored with a null value and a missing key both give null.
		if(mCustomVariables.containsKey(key)){
			lReturn = mCustomVariables.get(key);
		}

		return lReturn;
	}


	/**
	 * Method returns player id of user whose turn is next, or situation called
	 * @return mNextTurnPlayerId
	 * @return -1 if the current user is not in any room
	 */
	public int getNextTurnPlayerId() {
		return mNextTurnPlayerId;
	}


	/**
	 * Method to set the value of next turn player id
	 * @param mNextTurnPlayerId : set next turn player id in current room
	 */
	public void setNextTurnPlayerId(int mNextTurnPlayerId) {
		this.mNextTurnPlayerId = mNextTurnPlayerId;
	}


	/**
	 * Method returns seat id of user whose turn is next or, situation called
	 * @return mNextTurnSeatId
	 * @return -1 if the current user is not in any room
	 */
	public int getNextTurnSeatId() {
		return mNextTurnSeatId;
	}


	/**
	 * Method to set the value of next turn seat id
	 * @param mNextTurnSeatId : set next turn seat id in current room
	 */
	public void setNextTurnSeatId(int mNextTurnSeatId) {
		this.mNextTurnSeatId = mNextTurnSeatId;
	}

	
	/**
	 * Method to clear the previous data of last leaved room.
	 * 
	 */
	public void onLeaveRoom(){
		mRoomId = -1;
		mUserCount = -1;
		mMaxUsers = -1;
		mNextTurnPlayerId = -1;
		mNextTurnSeatId = -1;
		mRoomName = "";
		// setSFSRoom must have run before this, because mRoomVariables is only created there.
		mRoomVariables.clear();
		mCustomVariables.clear();
		// Custom variables are cleared too, so a new room starts with none.
		mSFSRoom = null;
	}

}
