/*
 * Holds an int reminder and a list of TimeLineHit replies with getters and setters. The list
 * starts empty, so getReply returns non-null until setReply is given null.
 */
package com.quaralix.mobilemoko.model;

import java.util.ArrayList;

public class TimeLineObject {
	private int reminder;
    private ArrayList<TimeLineHit> reply = new ArrayList<TimeLineHit>();

    public int getReminder() {
		return reminder;
	}

	public void setReminder(int reminder) {
		this.reminder = reminder;
	}

	public ArrayList<TimeLineHit> getReply() {
		return reply;
	}

	public void setReply(ArrayList<TimeLineHit> reply) {
		this.reply = reply;
	}
}
