/*
 * Reply entry passed as a Parcelable: a system time string, the reply text and the replying
 * MokoUser. writeToParcel writes the three values in order and CREATOR reads them back in that
 * order into a fresh instance built with the no-arg constructor.
 */
package com.quaralix.mobilemoko.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeLineReply implements Parcelable{
    private String systime;
	private String text;
	private MokoUser user;
	
	/**
	 * Leaves all three fields null; CREATOR fills them through the setters.
	 */
	public TimeLineReply() {}

    public TimeLineReply(String systime, String text, MokoUser user) {
        this.systime = systime;
        this.text = text;
        this.user = user;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public MokoUser getUser() {
		return user;
	}
	
	public void setUser(MokoUser user){
		this.user=user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(systime);
		dest.writeString(text);
		// This call requires MokoUser to implement Parcelable; it is written last, matching the
		// final read in createFromParcel.
		dest.writeParcelable(user, flags);
	}
	
	public static final Creator<TimeLineReply> CREATOR = new Creator<TimeLineReply>() {  
	    public TimeLineReply createFromParcel(Parcel source) {  
	    	// Reads follow the write order, systime, text, then user; reordering either side puts
	    	// strings in the wrong fields.
	    	TimeLineReply timeLineReply = new TimeLineReply();
            timeLineReply.setSystime(source.readString());
	    	timeLineReply.setText(source.readString());  
	    	// MokoUser's class loader is passed so readParcelable can find and rebuild that type.
	    	timeLineReply.setUser((MokoUser)source.readParcelable(MokoUser.class.getClassLoader()));
	        return timeLineReply;  
	    }  
	  
	    public TimeLineReply[] newArray(int size) {  
	        return new TimeLineReply[size];  
	    }  
	}; 
}
