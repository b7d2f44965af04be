/*
 * Wraps extension replies from the server in onExtensionResponse events and dispatches them
 * through the SmartFoxClient given at construction. The type argument decides how message is read.
 * For "xml", only an xtRes action is used, and its body content is deserialized into an SFSObject.
 * For "json", the "o" object is taken, and for "str" the message is passed through unchanged. Any
 * other type dispatches nothing.
 */
package it.ixnetec.smartfoxclient.handlers;

import it.ixnetec.smartfoxclient.SFSEvent;
import it.ixnetec.smartfoxclient.SmartFoxClient;
import it.ixnetec.smartfoxclient.data.SFSObject;
import it.ixnetec.smartfoxclient.util.SFSObjectSerializer;

import net.n3.nanoxml.IXMLElement;

import org.json.JSONObject;

public class ExtHandler implements IMessageHandler {

	private SmartFoxClient	sfs;
	
	public ExtHandler(SmartFoxClient sfs) {
	
		this.sfs = sfs;
	}

	public void handleMessage(Object message, String type)
	{
		// XML and SFSObject message format
		if (type.equals("xml"))
		{
			IXMLElement xmlObj = (IXMLElement) message;
			IXMLElement body = xmlObj.getFirstChildNamed("body");
			
			String action = body.getAttribute("action", "");
			// A missing r attribute yields the string "-1". roomId stays a string and is set only
			// for xml replies.
			String roomId = body.getAttribute("r", "-1");
			
			if (action.equals("xtRes"))
			{
				SFSObject asObj = SFSObjectSerializer.deserialize(body.getContent());
				
				SFSObject evtParams = new SFSObject();
				evtParams.put("dataObj", asObj);
				evtParams.put("type", type);
				evtParams.put("roomId", roomId);
				
				// Let's send the event
				SFSEvent evt = new SFSEvent(SFSEvent.onExtensionResponse, evtParams);
				sfs.dispatchEvent(evt);
			}
		}
		
		// JSON
		else if (type.equals("json"))
		{
			SFSObject evtParams = new SFSObject();
			// optJSONObject returns null when "o" is absent or is not an object, so dataObj may be
			// null.
			JSONObject dataObj = ((JSONObject) message).optJSONObject("o");
			
			evtParams.put("dataObj", dataObj);
			evtParams.put("type", type);
			
			// Let's send the event
			SFSEvent evt = new SFSEvent(SFSEvent.onExtensionResponse, evtParams);
			sfs.dispatchEvent(evt);
		}
		
		// Raw
		else if (type.equals("str"))
		{
			SFSObject evtParams = new SFSObject();
			
			evtParams.put("dataObj", message);
			evtParams.put("type", type);
			
			// Let's send the event
			SFSEvent evt = new SFSEvent(SFSEvent.onExtensionResponse, evtParams);
			sfs.dispatchEvent(evt);
		}
	}
}
