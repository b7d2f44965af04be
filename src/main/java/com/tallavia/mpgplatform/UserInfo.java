/*
 * Holds one player's profile for the game UI. setSfsUser fills the name, player and user ids,
 * score, stats and display name from a SmartFox User and its variables. Callers set the avatar
 * drawable, seat, in-game flag and Facebook id separately. The first name, profile link and image
 * URLs are derived from the stored user name and display name. userGone resets most fields so the
 * object can be reused.
 */
package com.tallavia.mpgplatform;

import android.graphics.drawable.Drawable;

import it.ixnetec.smartfoxclient.data.SFSVariable;
import it.ixnetec.smartfoxclient.data.User;

import java.util.HashMap;
import java.util.Map;

public class UserInfo 
{
    private String mUserStats = "";
    private long mNewUserScore = 0;
    private boolean isInGame = false;
    private String mUserName = null;
    private String mFirstName = null;
    private String mDisplayName = null;
    private int mUserId = -1;
    private int mPlayerIndex = -1;
    private int mSeatIndex = -1;
    private Map<String, Object> mCustomVariables = new HashMap<String, Object>();
    private Map<String, SFSVariable> mSFSUserVars;
    private User mSfsUser = null;
    private boolean canAddFriend = false;
    private Drawable drawable;
    private String facebookId = null;

    public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public User getSfsUser() {
		return mSfsUser;
	}

	public void setSfsUser(User mSfsUser) {
		this.mSfsUser = mSfsUser;

		String name = mSfsUser.getName();
		setPlayerId(mSfsUser.getPlayerId());
		
		// Strips only one trailing dot: "bob." becomes "bob", and "bob.." becomes "bob.".
		if(mSfsUser.getName().endsWith(".")){
			name = (mSfsUser.getName().substring(0, mSfsUser.getName().length() -1));
		}
		setUserName(name);
		setUserId(mSfsUser.getId());
		setSFSUserVar(mSfsUser.getVariables());
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
		try{
			// indexOf returns -1 when there is no space, so substring throws and the catch keeps
			// the whole name. For example, "Ann Lee" gives "Ann", and "Ann" gives "Ann".
			mFirstName = mDisplayName.substring(0, mDisplayName.indexOf(" "));
		}catch (Exception e){
			mFirstName = mDisplayName;
		}
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public void setStats(String temp)
    {
        mUserStats = new String(temp);
    }

    public String getUserStats() 
    {
        return mUserStats;
    }

    public void setScore(long tempScore) 
    {
        mNewUserScore = tempScore;
    }

    public long getScore() 
    {
        return mNewUserScore;
    }

    public void setUserName(String name)
    {
        mUserName = name;
    }

    public String getUserName() 
    {
        return mUserName;
    }

    public String getFirstName() 
    {
        return mFirstName;
    }

    /**
     * Runs last in setSfsUser and needs the variables to hold "score", "stats" and "displayName".
     */
    private void setSFSUserVar(Map<String, SFSVariable> vars) 
    {
        mSFSUserVars = vars;
        // "score" must parse as a long. Otherwise NumberFormatException propagates out of
        // setSfsUser before the stats and display name are set.
        setScore(Long.parseLong(vars.get("score").getValue()));
        CustomLog.d("STATS :: "+vars.get("stats").getValue());
        setStats(vars.get("stats").getValue());
        setDisplayName(vars.get("displayName").getValue());
    }

    public Object getCustomVariable(String key) 
    {
        Object temp = null;
        if (mCustomVariables.containsKey(key)) 
        {
            temp = mCustomVariables.get(key);
        }
        return temp;
    }

    // false - conflict, overwrite not attempted
    // true - no conflict, new mapping made
    public boolean setCustomVariables(String key, Object value) 
    {
        // Same first-write-wins rule as the room's custom variables: an existing key, even one
        // mapped to null, is never overwritten, and false is returned.
        boolean status = false;
        if (!mCustomVariables.containsKey(key)) 
        {
            mCustomVariables.put(key, value);
            status = true;
        }
        return status;
    }

    public Map<String, SFSVariable> getSFSUserVars() 
    {
        return mSFSUserVars;
    }

    private void setPlayerId(int playerID) 
    {
        mPlayerIndex = playerID;
    }

    public int getPlayerId() 
    {
        return mPlayerIndex;
    }

    public void setSeatId(int seatID) 
    {
        mSeatIndex = seatID;
    }

    public int getSeatId() 
    {
        return mSeatIndex;
    }

    public boolean isInGame() 
    {
        return isInGame;
    }

    public void setInGame(boolean isInGame) 
    {
        this.isInGame = isInGame;
    }

    public void userGone() 
    {
    	// facebookId and the custom-variable map are kept, and the names become "" rather than
    	// their initial null.
    	mFirstName = "";
        mNewUserScore = 0;
        mPlayerIndex = -1;
        mSeatIndex = -1;
        mUserName = "";
        mUserId = -1;
        mDisplayName = "";
        mUserStats = "";
        mSFSUserVars.clear();
        isInGame = false;
        mSfsUser = null;
        canAddFriend = false;
        drawable = null;
    }
    
    public String getUserProfileLink(){
    	String urlProfile = "";
    	try{
    		// numeric user names are Facebook ids
    		long i = Long.parseLong(mUserName);
    		urlProfile = "https://touch.facebook.com/profile.php?id="+mUserName;
    	}catch (NumberFormatException e) {
    		urlProfile = "http://m.gamesite.example/mobile/profile/view/"+mUserName;
    	}
    	return urlProfile;
    }
    
    public boolean getCanShowAddOption(){
    	return canAddFriend;
    }
    
    public void setCanShowAddOption(boolean temp){
    	canAddFriend = temp;
    }
    
    public String getUserImageURL1() {
    	String userImageUrl = "";
    	try {
    		// Two checks apply: facebookId must be set and the user name must parse as a number.
    		// With facebookId "77" and name "12345", the result is the Graph picture for "77".
    		// With the same id and name "bob", parsing throws and the site avatar is used.
    		if(facebookId != null){
    			long i = Long.parseLong(mUserName);
    			userImageUrl = "http://graph.facebook.com/"+facebookId+"/picture";
    		}else{
    			userImageUrl = "http://www.gamesite.example/avatar/getAvatar/48/"+mUserName;
    		}
    	} catch (NumberFormatException e) {
    		userImageUrl = "http://www.gamesite.example/avatar/getAvatar/48/"+mUserName;
    	}
    	
    	return userImageUrl;
    }
    
    public String getUserImageURL() {
    	String userImageUrl = "";
    	
    	try {
    		// Here the numeric user name itself is used as the Graph id, and no facebookId is
    		// needed.
    		long i = Long.parseLong(mUserName);
    		userImageUrl = "http://graph.facebook.com/"+mUserName+"/picture";
    	} catch (NumberFormatException e) {
    		userImageUrl = "http://avatar.gamecdn.example/avatar/"+mUserName+"/48.jpg";
    	}
    	
    	return userImageUrl;
    }
    
    /**
     * Returns the server user id, the same value as getUserId.
     */
    public int getFaceboofId(){
    	return mUserId;
    }

	public void setFacebookId(String mFacebookId) {
		facebookId = mFacebookId;
	}
}
