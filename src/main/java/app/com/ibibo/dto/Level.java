/*
 * Holds one level's name, parameter string, type and club list, and lets Android pass it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the four fields
 * in the same order, or every field after the first mismatch decodes wrongly.
 */
package app.com.ibibo.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Level implements Parcelable {

	String levelName;
	String params;
	List<Club> clubList=new ArrayList<Club>();
	LEVEL_TYPE levelType; 
	
	public List<Club> getClubList() {
		return clubList;
	}
	public void setClubList(List<Club> clubList) {
		this.clubList = clubList;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public LEVEL_TYPE getLevelType() {
		return levelType;
	}
	public void setLevelType(LEVEL_TYPE levelType) {
		this.levelType = levelType;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(levelName);
		dest.writeString(params);
		// The type travels as its ordinal. The constructor maps it back with values()[i], so
		// reordering the enum constants changes how parcelled levels decode.
		dest.writeInt(levelType.ordinal());
		dest.writeTypedList(clubList);
			
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public Level createFromParcel(Parcel in) {
	        return new Level(in); 
	    }

	    public Level[] newArray(int size) {
	        return new Level[size];
	    }
	};
	
	public Level(Parcel in) {
	    levelName = in.readString();
	    params=in.readString();
	    levelType=LEVEL_TYPE.values()[in.readInt()];
	    // Fills the list created by the field initializer, and builds each element through
	    // Club.CREATOR.
	    in.readTypedList(clubList, Club.CREATOR);

	}
	public Level() {
	}
	/**
	 * The order of these constants is part of the parcel format, because writeToParcel stores only
	 * the ordinal.
	 */
	public enum LEVEL_TYPE
	{
		NORMAL_GAME, VIP, VARIATIONS,QUICK_PLAY,NONE;
	}
}
