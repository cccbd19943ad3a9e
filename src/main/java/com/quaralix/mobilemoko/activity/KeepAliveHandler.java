/*
 * Answers a broadcast by starting a background thread that reconnects the shared XMPP connection
 * from XmppConnectionManager if needed and sends an available presence. Nothing happens unless
 * MainActivity.isInstanced() returns true.
 */
package com.quaralix.mobilemoko.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaralix.mobilemoko.manager.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class KeepAliveHandler extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (MainActivity.isInstanced()) {
			Log.d("moko", "MainActivity.isInstanced()");
			// onReceive runs on the main thread, where Android forbids network I/O, so connecting
			// and sending run on a separate thread; each broadcast starts its own thread.
			new Thread(){
				public void run() {
					try {

						// 发包，Ping一下服务器
						XMPPConnection connection = null;
						{
							connection = XmppConnectionManager.getInstance()
									.getConnection();
							Log.d("moko", "connection.isConnected() is " + connection.isConnected());
					        if (!connection.isConnected()) {
					        	connection.connect();
					        }
					        connection.sendPacket(new Presence(Presence.Type.available));
							Log.d("moko", "connection.isAuthenticated() is " + connection.isAuthenticated());
					        Thread.sleep(2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
}
