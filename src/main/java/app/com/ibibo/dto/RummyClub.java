/*
 * Describes one rummy club: capacity, entry fee, prize, current player count, name, variety and
 * whether it uses real or virtual cash. It is parcelable so it can cross Android component
 * boundaries. writeToParcel and the Parcel constructor read and write the eight fields in one
 * fixed order, and that order must stay in step on both sides.
 */
package app.com.ibibo.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class RummyClub implements Parcelable {

	int playerCapacity;
	int entryFees;
	String club;
	CLUB_TYPE clubType;
	int prizeMoney;
	String name;
	int currentPlayers;
	String variety;
	public String getVariety() {
		return variety;
	}
	public void setVariety(String variety) {
		this.variety = variety;
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: capacity, fees, club, type
	 * flag, prize, name, players, variety.
	 */
	public RummyClub(Parcel in)
	{
		playerCapacity=in.readInt();
		entryFees=in.readInt();
		club=in.readString();
		// The type arrives as a flag, where 1 means REAL_CASH and any other value means
		// VIRTUAL_CASH. Because writeToParcel writes 0 for anything that is not REAL_CASH, a null
		// clubType comes back as VIRTUAL_CASH.
		if(in.readInt()==1)clubType=CLUB_TYPE.REAL_CASH;else clubType=CLUB_TYPE.VIRTUAL_CASH;
		prizeMoney=in.readInt();
		name=in.readString();
		currentPlayers=in.readInt();
		variety=in.readString();
	}
	public RummyClub() {
	}
	public int getPlayerCapacity() {
		return playerCapacity;
	}
	public void setPlayerCapacity(int playerCapacity) {
		this.playerCapacity = playerCapacity;
	}
	public int getEntryFees() {
		return entryFees;
	}
	public void setEntryFees(int entryFees) {
		this.entryFees = entryFees;
	}
	public String getClub() {
		return club;
	}
	public void setClub(String club) {
		this.club = club;
	}
	public CLUB_TYPE getClubType() {
		return clubType;
	}
	public void setClubType(CLUB_TYPE clubType) {
		this.clubType = clubType;
	}
	public int getPrizeMoney() {
		return prizeMoney;
	}
	public void setPrizeMoney(int prizeMoney) {
		this.prizeMoney = prizeMoney;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCurrentPlayers() {
		return currentPlayers;
	}
	public void setCurrentPlayers(int currentPlayers) {
		this.currentPlayers = currentPlayers;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(playerCapacity);
		out.writeInt(entryFees);
		out.writeString(club);
		// Writes 1 for REAL_CASH and 0 otherwise, matching the flag check in the constructor.
		if(clubType==CLUB_TYPE.REAL_CASH)out.writeInt(1);else out.writeInt(0);
		out.writeInt(prizeMoney);
		out.writeString(name);
		out.writeInt(currentPlayers);
		out.writeString(variety);
	}
	/**
	 * Android uses this to rebuild instances and arrays when unparcelling.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public RummyClub createFromParcel(Parcel in) {
	        return new RummyClub(in);
	    }

	    public RummyClub[] newArray(int size) {
	        return new RummyClub[size];
	    }
	};
	public enum CLUB_TYPE
	{
		VIRTUAL_CASH,REAL_CASH;
	}
}
