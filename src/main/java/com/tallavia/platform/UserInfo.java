package com.tallavia.platform;

import it.ixnetec.smartfoxclient.data.SFSVariable;
import it.ixnetec.smartfoxclient.data.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Object that represents a user. This object provides functionality to set/get custom variables.
 *
 */
public class UserInfo {

	private User  	   				mSfsUser;
	private String     				mUserName;
	private String 	   				mDisplayName;
	private String     				mFirstName;
	private String 	   				mUserStats;
	private Map<String, SFSVariable> mSFSUserVars;
	private Map<String, Object>     mCustomVariables;
	private int 					mPlayerIndex;
	private int 					mSeatIndex;
	private int         			mUserId;
	private long        			mNewUserScore;
	private boolean 	   			isInGame;


	/**
	 * mSFSUserVars stays null until setSfsUser runs, and userGone relies on it being set.
	 */
	public UserInfo() {

		mUserStats   	 = "";
		mNewUserScore	 = 0;
		isInGame     	 = false;
		mUserName    	 = null;
		mFirstName   	 = null;
		mDisplayName 	 = null;
		mUserId      	 = -1;
		mPlayerIndex 	 = -1;
		mSeatIndex   	 = -1;
		mSfsUser 		 = null;
		mCustomVariables = new HashMap<String, Object>();

	}

	/**
	 * Method to retrieve the user object created by SmartFox API
	 * @return SFSUser object
	 */
	public User getSfsUser() {

		return mSfsUser;
	}


	/**
	 * Method to set user object passed by SFS API in a custom user object
	 * @param mSfsUser : SFS User Object
	 */
	public void setSfsUser(User mSfsUser) {
		this.mSfsUser = mSfsUser;
		// setSFSUserVar runs last. If it throws on a missing variable, the player id, name and
		// user id are already set.
		setPlayerId(mSfsUser.getPlayerId());
		setUserName(mSfsUser.getName());
		setUserId(mSfsUser.getId());
		setSFSUserVar(mSfsUser.getVariables());
	}


	/**
	 * Method to get the Display Name of User
	 * @return Name as string
	 */
	public String getDisplayName() {
		return mDisplayName;
	}


	/**
	 * Method to set the Display Name of user
	 * @param mDisplayName : Name of the user in string
	 */
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}


	/**
	 * Method to get the Id of user
	 * @return User ID
	 */
	public int getUserId() {
		return mUserId;
	}


	/**
	 * Method to set the User ID provided by SFS
	 * @param  mUserId : The user ID given by SFS
	 */
	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}


	public void setStats(String temp) {
		// A null argument throws here.
		this.mUserStats = new String(temp);
	}


	public String getUserStats() {
		return mUserStats;
	}


	public void setScore(long tempScore) {
		mNewUserScore = tempScore;
	}


	public long getScore() {
		return mNewUserScore;
	}


	public void setUserName(String name) {
		mUserName = name;
		try {
			// Keeps the text before the first space, so "Ravi Kumar" gives "Ravi". With no space,
			// indexOf is -1, substring throws and the full name is used. A null name leaves
			// mFirstName null.
			mFirstName =  name.substring(0 , name.indexOf(" "));

		} catch (Exception e) {
			mFirstName = name;
		}
	}


	/**
	 * Method to get the name of user
	 * @return String user name
	 */
	public String getUserName() {
		return mUserName;
	}


	public String getFirstName() {
		return mFirstName;
	}


	private void setSFSUserVar(Map<String, SFSVariable> vars) {
		mSFSUserVars = new HashMap<String, SFSVariable>();
		// The passed map itself is kept, not the new empty one.
		mSFSUserVars = vars;
		// Requires the "score", "stats" and "displayName" variables. A missing one or a score that
		// is not a long throws.
		setScore(Long.parseLong(vars.get("score").getValue()));
		setStats(vars.get("stats").getValue());
		setDisplayName(vars.get("displayName").getValue());	
	}


	/**
	 * Method to get the value for custom variable for the key specified
	 * @return Object of the value specified by key, else would return null
	 */
	public Object getCustomVariable(String key) {

		Object lReturn = null;
		if(mCustomVariables.containsKey(key)){
			lReturn = mCustomVariables.get(key);
		}

		return lReturn;

	}


	/**
	 * This method can be used to store any custom variable for user
	 * @return If variable could be set , it will return true
	 */
	public boolean setCustomVariables(String key, Object value){

		boolean lReturn = false;
		// First write wins. A repeated key returns false and keeps the old value. userGone does
		// not clear these.
		if(! mCustomVariables.containsKey(key)){
			lReturn = true;
			mCustomVariables.put(key, value);
		}

		return lReturn;

	}


	/**
	 * Method to get all the variable values stored for particular user
	 * @return sfs user variable
	 */
	public Map<String, SFSVariable> getSFSUserVars() {

		return mSFSUserVars;

	}


	private void setPlayerId(int playerID) {
		this.mPlayerIndex = playerID;
	}


	/**
	 * Method to get the player id of the user
	 * @return Player Id of User
	 */
	public int getPlayerId() {
		return mPlayerIndex;
	}


	public void setSeatId(int seatID) {
		mSeatIndex = seatID;
	}
	
	/**
	 * Method to retrieve seat index of user
	 * @return seat index 
	 */
	public int getSeatId() {
		return mSeatIndex;
	}


	public boolean isInGame() {
		return isInGame;
	}


	public void setInGame(boolean isInGame) {
		this.isInGame = isInGame;
	}
	
	/**
	 * Resets strings to "" rather than the constructor's null. Custom variables survive. Needs
	 * setSfsUser to have run first.
	 */
	public void userGone(){
		mFirstName      = "";
		mNewUserScore   = 0;
		mPlayerIndex 	= -1;
		mSeatIndex   	= -1;
		mUserName  		= "";
		mUserId 		= -1;
		mDisplayName    = "";
		mUserStats  	= "";
		mSFSUserVars.clear();
		isInGame 		= false;
		mSfsUser 		= null;
	}
}
