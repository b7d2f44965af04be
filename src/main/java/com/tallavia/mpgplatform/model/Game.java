/*
 * Represents one game read from a JSON object whose keys are the string constants below, or built
 * from just an id and a package name. The source JSON object is kept, so asJson and asJsonString
 * hand back exactly what was parsed, and the package name lives in a nested PlatformSpecificInfo
 * record. Equality uses the id when both sides have one and otherwise falls back to the package
 * name.
 */
package com.tallavia.mpgplatform.model;

import android.content.Context;
import android.widget.ImageView;

import com.tallavia.mpgplatform.GameManager;

import org.json.JSONObject;

public class Game {

	// ATTRIBUTES

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ICON = "icon";
	public static final String BRIEF_DESCRIPTION = "brief_desc";
	public static final String DESCRIPTION = "desc";
	public static final String DEVELOPER = "developer";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String PLATFORM_SPECIFIC_INFO = "platform_specific_info";

	public String id;
	public String name;
	public String icon;
	public String briefDesc;
	public String description;
	public String downloadUrl;
	/**
	 * Set by both constructors, so getPackage and equals can dereference it without a null check.
	 */
	private PlatformSpecificInfo platformSpecificInfo;
	/**
	 * Stays null for games built from an id and package name, which makes asJson and asJsonString
	 * return null for them.
	 */
	private JSONObject jsonObject;

	// METHODS

	public Game(String _id, String pkgName) {
		// Only the id and package name are set here; name, icon, descriptions and download URL
		// stay null.
		this.id = _id;
		platformSpecificInfo = new PlatformSpecificInfo(null);
		platformSpecificInfo.packageName = pkgName;
	}

	public Game(JSONObject jsonObj) {
		if (jsonObj == null) {
			throw new IllegalArgumentException("jsonObj can not be null");
		}
		jsonObject = jsonObj;
		// optString with a null fallback leaves a field null when its key is absent, rather than
		// setting an empty string.
		id = jsonObj.optString(ID, null);
		name = jsonObj.optString(NAME, null);
		icon = jsonObj.optString(ICON, null);
		briefDesc = jsonObj.optString(BRIEF_DESCRIPTION, null);
		description = jsonObj.optString(DESCRIPTION, null);
		downloadUrl = jsonObj.optString(DOWNLOAD_URL, null);
		// A missing platform_specific_info object still yields an info record, just with a null
		// package name.
		platformSpecificInfo = new PlatformSpecificInfo(
				jsonObject.optJSONObject(PLATFORM_SPECIFIC_INFO));
	}

	public String getPackage() {
		return platformSpecificInfo.packageName;
	}

	public void loadImage(Context ctx, ImageView imageView) {
		GameManager.getInstance().loadImage(ctx, imageView, this);
	}

	public JSONObject asJson() {
		return jsonObject;
	}

	public String asJsonString() {
		return jsonObject != null ? jsonObject.toString() : null;
	}



	public static class Developer {
		public static final String NAME = "name";

		public String name;

		public Developer(JSONObject jsonObject) {
			if (jsonObject != null) {
				name = jsonObject.optString(NAME, null);
			}
		}

		public String toString() {
			return "Developer [name=" + name + "]";
		}
	}

	public static class PlatformSpecificInfo {
		public static final String PACKAGE_NAME = "package_name";

		public String packageName;

		public PlatformSpecificInfo(JSONObject jsonObject) {
			if (jsonObject != null) {
				packageName = jsonObject.optString(PACKAGE_NAME, null);
			}
		}

		@Override
		public String toString() {
			return "PlatformSpecificInfo [packageName=" + packageName + "]";
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (this == obj) {
				result = true;
			} else if (obj instanceof PlatformSpecificInfo) {
				PlatformSpecificInfo other = (PlatformSpecificInfo) obj;
				// Only a non-empty package name on the other record can match; if it is null or
				// empty the result is false.
				if (other.packageName != null && other.packageName.length() != 0) {
					result = other.packageName.equals(packageName);
				}
			}

			return result;
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj instanceof Game) {
			Game other = (Game) obj;

			// Example: ids "7" and "7" are equal; if either id is null or empty, as with games
			// built from a package name, the package names decide instead.
			if (other.id != null
					&& other.id.length() != 0
					&& this.id != null
					&& this.id.length() != 0) {
				result = other.id.equals(this.id);
			} else {
				result = other.platformSpecificInfo.equals(this.platformSpecificInfo);
			}
		}

		return result;
	} 

	@Override
	public String toString() {
		return "Game [id=" + id + ", name=" + name + ", icon=" + icon + ", downloadUrl="
				+ downloadUrl + ", platformSpecificInfo=" + platformSpecificInfo + "]";
	}  

}
