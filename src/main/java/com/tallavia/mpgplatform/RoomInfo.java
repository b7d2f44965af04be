/*
 * Keeps a client-side snapshot of the current game room. setSFSRoom copies the id, name, capacity,
 * user count, limbo flag and variable map from a SmartFox Room, while callers set the turn ids and
 * custom variables themselves. onLeaveRoom returns every field to its empty value, so the same
 * object can be filled again for another room.
 */
package com.tallavia.mpgplatform;

import it.ixnetec.smartfoxclient.data.Room;
import it.ixnetec.smartfoxclient.data.SFSVariable;

import java.util.HashMap;
import java.util.Map;

public class RoomInfo 
{
    /**
     * -1 means no room is held, and onLeaveRoom writes these values back.
     */
    private int mRoomId = -1;
    private int mUserCount = -1;
    private int mMaxUsers = -1;
    private int mNextTurnPlayerId = -1;
    private int mNextTurnSeatId = -1;
    private String mRoomName = "";
    private Map<String, Object> mCustomVariables = new HashMap<String, Object>();
    private Room mSFSRoom;
    /**
     * Null until the first setSFSRoom call.
     */
    private Map<String, SFSVariable> mRoomVariables;
    private boolean isLimbo = true;

    public Room getSFSRoom() 
    {
        return mSFSRoom;
    }

    public void setSFSRoom(Room mSFSRoom) 
    {
        this.mSFSRoom = mSFSRoom;
        // mSFSRoom must be non-null. Values are read only once here, so later room updates show up
        // only after another setSFSRoom call.
        setRoomId(mSFSRoom.getId());
        setRoomName(mSFSRoom.getName());
        setMaxUsers(mSFSRoom.getMaxUsers());
        setUserCount(mSFSRoom.getUserCount());
        setLimbo(mSFSRoom.isLimbo());
        setRoomVariables(mSFSRoom.getVariables());
    }

    public int getRoomId() 
    {
        return mRoomId;
    }

    public void setRoomId(int mRoomId) 
    {
        this.mRoomId = mRoomId;
    }

    public int getUserCount() 
    {
        return mUserCount;
    }

    public void setUserCount(int mUserCount) 
    {
        this.mUserCount = mUserCount;
    }

    public int getMaxUsers() 
    {
        return mMaxUsers;
    }

    private void setMaxUsers(int mMaxUsers) 
    {
        this.mMaxUsers = mMaxUsers;
    }

    public boolean isLimbo() 
    {
        return isLimbo;
    }

    public void setLimbo(boolean isLimbo) 
    {
        this.isLimbo = isLimbo;
    }

    public String getRoomName() 
    {
        return mRoomName;
    }

    private void setRoomName(String mRoomName) 
    {
        this.mRoomName = mRoomName;
    }

    public Map<String, SFSVariable> getRoomVariables() 
    {
        return mRoomVariables;
    }

    private void setRoomVariables(Map<String, SFSVariable> mRoomVariables) 
    {
        // The HashMap copy gives this object its own key set, but the SFSVariable entries are
        // shared with the room's map.
        this.mRoomVariables = new HashMap<String, SFSVariable>(mRoomVariables);
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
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
    public boolean setCustomVariable(String key, Object value) 
    {
        boolean status = false;
        // First write wins: set("x",1) then set("x",2) return true then false, and "x" keeps 1.
        if (!mCustomVariables.containsKey(key)) 
        {
            mCustomVariables.put(key, value);
            status = true;
        }
        return status;
    }

    public int getNextTurnPlayerId() 
    {
        return mNextTurnPlayerId;
    }

    public void setNextTurnPlayerId(int mNextTurnPlayerId) 
    {
        this.mNextTurnPlayerId = mNextTurnPlayerId;
    }

    public int getNextTurnSeatId() 
    {
        return mNextTurnSeatId;
    }

    public void setNextTurnSeatId(int mNextTurnSeatId) 
    {
        this.mNextTurnSeatId = mNextTurnSeatId;
    }

    public void onLeaveRoom() 
    {
        mMaxUsers = -1;
        mNextTurnPlayerId = -1;
        mNextTurnSeatId = -1;
        mRoomId = -1;
        mRoomName = "";
        mUserCount = -1;
        // Clearing the custom map lets setCustomVariable accept the same keys again in the next
        // room.
        mRoomVariables.clear();
        mCustomVariables.clear();
        mSFSRoom = null;
        isLimbo = true;
    }
}
