/*
 * Photo entry that Android can pass between components as a Parcelable, carrying a gallery id, a
 * source string and an optional Bitmap. writeToParcel flattens the three values and CREATOR
 * rebuilds a new instance by reading them back through the setters.
 */
package com.quaralix.mobilemoko.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class TimeLinePhoto implements Parcelable{
    /**
     * Starts as an empty string, like src, so the no-arg and two-argument constructors leave
     * non-null strings; only image starts null.
     */
    private String galleryId = "";
	private String src = "";
	private Bitmap image;
	
	public TimeLinePhoto() {}
	
	public TimeLinePhoto(String src, Bitmap image) {
        this.src = src;
        this.image = image;
    }

    public TimeLinePhoto(String galleryId, String src, Bitmap image) {
        this.galleryId = galleryId;
        this.src = src;
        this.image = image;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		// 0 means the parceled contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are positional: this order, galleryId, src, image, must match the reads in
		// createFromParcel, or fields swap.
		dest.writeString(galleryId);
		dest.writeString(src);
		dest.writeParcelable(image, flags);
	}
	
	public static final Creator<TimeLinePhoto> CREATOR = new Creator<TimeLinePhoto>() {  
	    public TimeLinePhoto createFromParcel(Parcel source) {  
	    	TimeLinePhoto timeLine = new TimeLinePhoto();  
	        timeLine.setGalleryId(source.readString());  
	        timeLine.setSrc(source.readString());  
	        // Bitmap's class loader lets readParcelable locate the Bitmap class when rebuilding
	        // the image.
	        timeLine.setImage((Bitmap)source.readParcelable(Bitmap.class.getClassLoader()));  
	        return timeLine;  
	    }  
	  
	    public TimeLinePhoto[] newArray(int size) {  
	        return new TimeLinePhoto[size];  
	    }  
	}; 
}
