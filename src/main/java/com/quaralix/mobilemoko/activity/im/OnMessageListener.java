/*
 * Callback contract for code that takes each incoming chat message as a Smack packet.
 */
package com.quaralix.mobilemoko.activity.im;

import org.jivesoftware.smack.packet.Message;

public interface OnMessageListener {
	public void processMessage(Message message);
}
