/*
 * Holds one contact's data: id, display name, an optional photo URI and bitmap, a list of numbers
 * or addresses, a pinyin spelling of the name, and SIP, buddy and user-id values. Each constructor
 * sets a different subset of fields. Every constructor except the one taking a boolean sets
 * isSipContact to false. Id, name and the two photo fields have no setters, so only a constructor
 * fixes them, while pinyin name, SIP flag, nubmer, isbuddy and userid can change later through
 * setters.
 */
package com.quaralix.mobilemoko.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class Contact implements Serializable {

	/**
	 * Fixed stream version; changing it makes bytes serialized with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3790717505065723499L;
	private String name;
	private String id;
	/**
	 * Transient, like photo below: Java serialization skips both, so they are null on a
	 * deserialized Contact.
	 */
	private transient Uri photoUri;
	private transient Bitmap photo;
	private List<String> numerosOrAddresses;
	private String pinYinName;
	private String nubmer;
	private boolean isSipContact;
	
	private int isbuddy;
	private String userid;

	public Contact(String id, String name) {		
		this.id = id;
		this.name = name;
		this.photoUri = null;
		isSipContact = false;
	}
	
	public Contact(String id, String name, Uri photoUri) {		
		this.id = id;
		this.name = name;
		this.photoUri = photoUri;
		this.photo = null;
		isSipContact = false;
	}
	
	public Contact(String id, String name, Uri photoUri, Bitmap photo) {		
		this.id = id;
		this.name = name;
		this.photoUri = photoUri;
		this.photo = photo;
		isSipContact = false;
	}

	public Contact(String id, String name, String pinyinname) {
		this.id = id;
		this.name = name;
		this.pinYinName = pinyinname;
		isSipContact = false;
	}

	public Contact(String id, String name, String pinyinname, boolean issipcontact) {
		this.id = id;
		this.name = name;
		this.pinYinName = pinyinname;
		isSipContact = issipcontact;
	}

	/**
	 * Sets only the pinyin name; id and name stay null, so toString on such a contact returns an
	 * empty string.
	 */
	public Contact(String pinyinname) {
		this.pinYinName = pinyinname;
		isSipContact = false;
	}

	public String getID() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public Uri getPhotoUri() {
		return this.photoUri;
	}
	public Bitmap getPhoto() {
		return this.photo;
	}

	/**
	 * Builds the list on first call and returns that same mutable list afterwards, so callers can
	 * add to it in place and never receive null, even after deserialization left the field unset.
	 */
	public List<String> getNumerosOrAddresses() {
		if (numerosOrAddresses == null) {
			numerosOrAddresses = new ArrayList<String>();
		}
		return numerosOrAddresses;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String namestring) {
		 pinYinName = namestring;
	}

	public void setIsSipContact(boolean issipcontact) {
		 isSipContact = issipcontact;
	}

	public boolean isSipContact() {
		return isSipContact;
	}

	public String getNubmer() {
		return nubmer;
	}

	public void setNubmer(String nubmer) {
		this.nubmer = nubmer;
	}

	@Override
	public String toString() {
		// A null or empty name yields "" rather than the text "null".
		if (TextUtils.isEmpty(this.name)) {
			return "";
		} else {
			return name;
		}
	}

	public int getIsbuddy() {
		return isbuddy;
	}

	public void setIsbuddy(int isbuddy) {
		this.isbuddy = isbuddy;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
