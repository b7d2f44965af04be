// Stand-in for the SmartFox client library: a handler of one kind of server message.
package it.ixnetec.smartfoxclient.handlers;

public interface IMessageHandler {
	void handleMessage(Object message, String type);
}
