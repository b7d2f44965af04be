/*
 * Carries one client event as a name paired with an SFSObject of parameters; handlers such as
 * CustomHandler and ExtHandler build one and pass it to SmartFoxClient.dispatchEvent. The public
 * constants supply the names. Each constant's value equals its own field name except
 * onModeratorMessage, whose value is "onModMessage".
 */
package it.ixnetec.smartfoxclient;

import it.ixnetec.smartfoxclient.data.SFSObject;

/**
 * 
 * Event data object passed to the callback function.
 * 
 */
public class SFSEvent
{
    
    public static final String onConnection = "onConnection";
    
    public static final String onConnectionLost = "onConnectionLost";
    
    public static final String onLogin = "onLogin";
    
    public static final String onLogout = "onLogout"; 
    
    public static final String onRandomKey = "onRandomKey";
    
    public static final String onObjectReceived = "onObjectReceived";
    
    public static final String onPublicMessage = "onPublicMessage";
    
    public static final String onPrivateMessage = "onPrivateMessage";
    
    /**
     * Unlike the other constants, this value is not the field name, so comparing an event name
     * against the literal "onModeratorMessage" would not match.
     */
    public static final String onModeratorMessage = "onModMessage";
    
    public static final String onAdminMessage = "onAdminMessage";
    
    public static final String onRoomListUpdate = "onRoomListUpdate";
    
    public static final String onRoomAdded = "onRoomAdded";
    
    public static final String onRoomDeleted = "onRoomDeleted";
    
    public static final String onRoomVariablesUpdate = "onRoomVariablesUpdate";
    
    public static final String onConfigLoadSuccess = "onConfigLoadSuccess";
    
    public static final String onConfigLoadFailure = "onConfigLoadFailure";
    
    public static final String onBuddyList = "onBuddyList";
    
    public static final String onBuddyListError = "onBuddyListError";
    
    public static final String onBuddyListUpdate = "onBuddyListUpdate";
    
    public static final String onBuddyPermissionRequest = "onBuddyPermissionRequest";
    
    public static final String onBuddyRoom = "onBuddyRoom";
    
    public static final String onPlayerSwitched = "onPlayerSwitched";
    
    public static final String onJoinRoom = "onJoinRoom";
    
    public static final String onJoinRoomError = "onJoinRoomError";
    
    public static final String onUserEnterRoom = "onUserEnterRoom";
    
    public static final String onUserLeaveRoom = "onUserLeaveRoom";
    
    public static final String onRoomLeft = "onRoomLeft";
    
    public static final String onCreateRoomError = "onCreateRoomError";
    
    public static final String onUserCountChange = "onUserCountChange";
    
    public static final String onRoundTripResponse = "onRoundTripResponse";
    
    public static final String onSpectatorSwitched = "onSpectatorSwitched";
    
    public static final String onDebugMessage = "onDebugMessage";
    
    public static final String onUserVariablesUpdate = "onUserVariablesUpdate";
    
    /**
     * CustomHandler fires this when a zInfo element arrives, putting the element's text under
     * "zoneUserCount".
     */
    public static final String onZInfoReceived = "onZInfoReceived";
    
    /**
     * ExtHandler uses this name for every extension reply, whether the payload arrived as xml,
     * json or str.
     */
    public static final String onExtensionResponse = "onExtensionResponse";

    /**
     * Assigned only in the constructor, and the class has no setter.
     */
    private SFSObject params;
    private String name;
    
    /**
     * Constructor
     * 
     * @param name
     *            the event type
     * @param params
     *            parameters holding data
     */
    public SFSEvent(String name, SFSObject params)
    {
        this.name = name;
        this.params = params;
    }
    
    /**
     * 
     * @return String type of the event
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * 
     * @return Object contained in the event
     */
    public SFSObject getParams()
    {
        return params;
    }
    
    public String toString()
    {
        // Calls params.toString() directly, so an event built with null params throws
        // NullPointerException here, while a null name just prints as "null".
        return "Type: " + name + "\nParams: " + params.toString();
    }
}
