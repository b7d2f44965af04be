// Stand-in for the SmartFox client library: a map of named values that prints as JSON text.
package it.ixnetec.smartfoxclient.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFSObject {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void putNumber(String key, double value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public Boolean getBool(String key) {
		Object value = values.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value));
	}

	public SFSObject getObj(String key) {
		return (SFSObject) values.get(key);
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object value = entry.getValue();
				json.put(entry.getKey(), value instanceof SFSObject ? ((SFSObject) value).toJSON() : value);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/** Objects come back as SFSObjects; arrays stay JSON arrays, as MPGPlatform reads them. */
	public static SFSObject fromJSON(JSONObject json) {
		SFSObject obj = new SFSObject();
		for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			obj.put(key, value instanceof JSONObject ? fromJSON((JSONObject) value)
					: value == JSONObject.NULL ? null : value);
		}
		return obj;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
