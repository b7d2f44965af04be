// Stand-in for the SmartFox client library: receives the events the client dispatches.
package it.ixnetec.smartfoxclient;

public interface ISFSEventListener {
	void handleEvent(SFSEvent event);
}
