// Stand-in for the SmartFox client library: SFSObjects travel as their JSON text.
package it.ixnetec.smartfoxclient.util;

import it.ixnetec.smartfoxclient.data.SFSObject;

import org.json.JSONException;
import org.json.JSONObject;

public class SFSObjectSerializer {

	public static String serialize(SFSObject obj) {
		return obj.toString();
	}

	public static SFSObject deserialize(String text) {
		try {
			return SFSObject.fromJSON(new JSONObject(text));
		} catch (JSONException e) {
			return new SFSObject();
		}
	}
}
