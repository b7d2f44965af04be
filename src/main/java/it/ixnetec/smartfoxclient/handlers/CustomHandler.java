/*
 * Turns a zInfo XML element into an onZInfoReceived event and dispatches it through the
 * SmartFoxClient given at construction. Elements with any other name are ignored.
 */
package it.ixnetec.smartfoxclient.handlers;

import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.SFSObject;

import net.n3.nanoxml.IXMLElement;

public class CustomHandler implements IMessageHandler{

	private SmartFoxClient sfs;
	
	public CustomHandler(SmartFoxClient sfs){
		this.sfs = sfs;
		
	}
	
	public void handleMessage(Object message, String type) {
	
		// The type argument is never checked, so a message that is not an IXMLElement makes this
		// cast throw.
		IXMLElement xmlData = (IXMLElement) message;
		
		if(xmlData.getName().equalsIgnoreCase("zInfo"))
		{
			String content = xmlData.getContent();
			
			SFSObject params = new SFSObject();
			// The count is kept as the raw content string and is not parsed to a number.
			params.put("zoneUserCount", content);
			
			SFSEvent evt = new SFSEvent(SFSEvent.onZInfoReceived, params);
			sfs.dispatchEvent(evt);
		}
	}
}
