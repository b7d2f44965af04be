/*
 * A data holder for one club entry that Android can pass between components as a Parcel.
 * writeToParcel and the Parcel constructor carry the four fields across, and the platform finds
 * that constructor through CREATOR.
 */
package app.com.ibibo.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable club entry of a level. The field order (display name, zone name, players, capacity)
 * must match in both directions.
 */
public class Club implements Parcelable {

	String displayName;
	String zoneName;
	int noOfPlayers;
	int maxPlayers;

	public Club() {
	}

	public Club(Parcel in) {
		displayName = in.readString();
		zoneName = in.readString();
		noOfPlayers = in.readInt();
		maxPlayers = in.readInt();
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public void setNoOfPlayers(int noOfPlayers) {
		this.noOfPlayers = noOfPlayers;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(zoneName);
		dest.writeInt(noOfPlayers);
		dest.writeInt(maxPlayers);
	}

	/**
	 * The platform looks this static field up by name to rebuild clubs from a Parcel; newArray
	 * only allocates, so every slot starts null.
	 */
	public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
		public Club createFromParcel(Parcel in) {
			return new Club(in);
		}

		public Club[] newArray(int size) {
			return new Club[size];
		}
	};
}
