/*
 * Serializable job-post record whose public fields are bound directly. Extra JSON properties map
 * onto it without error and unknown names are dropped. Pics holds thumb and large URL pairs for
 * the post's pictures.
 */
package com.quaralix.mobilemoko.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ignoreUnknown makes Jackson skip properties that match no field instead of throwing
 * UnrecognizedPropertyException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkInfo implements Serializable {
	private static final long serialVersionUID = 7664261919655280053L;
	public String area;
	public String start;
	public String end;
	public String title;
	public String desc;
	public String[] keywords;
	public int gender;
	public String height_begin;
	public String height_end;
	public int type;
	public long id;
	public ArrayList<Pics> pics;
	public int unitcount;
	public int days;
	public int status;// -1待审核，0待支付，20已支付，30选人中，40已选人，50拒绝
	public String pubtime;
	public long paysum;
	public long pricecount;
	public long payday;
	public String assessLevel;
	public String assess;
	public String myassess;
	public String myassessLevel;
	public String tag;
	public int pay;
	public int mcount;
	/**
	 * A boolean here, while PublishedWorkInfo keeps the same name as an int.
	 */
	public boolean canremoteinter;
	public int flag;

	public static class Pics implements Serializable {
		private static final long serialVersionUID = -8491903091734083139L;
		public String thumb;
		public String large;
	}
}
