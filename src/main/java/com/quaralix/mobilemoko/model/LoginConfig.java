package com.quaralix.mobilemoko.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;

/**
 * What a login needs: the chat server's address and the account. The address is a setting, read when
 * asked for: SharedPreferences "moko_settings", keys "xmpp_host" (default R.string.xmpp_host) and
 * "xmpp_port" (default R.integer.xmpp_port). userid is the chat JID "<userid>@moko" (known after the
 * API login); username and password are the account the user signs in with.
 */
public class LoginConfig {

	private String username;
	private String password;
	private String userid;
	private boolean autoLogin;
	private boolean novisible;
	private boolean remember;

	private static SharedPreferences settings() {
		return EimApplication.getInstance().getSharedPreferences("moko_settings",
				Context.MODE_PRIVATE);
	}

	public String getXmppHost() {
		return settings().getString("xmpp_host",
				EimApplication.getInstance().getString(R.string.xmpp_host));
	}

	public int getXmppPort() {
		return settings().getInt("xmpp_port",
				EimApplication.getInstance().getResources().getInteger(R.integer.xmpp_port));
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}
}
