package com.quaralix.mobilemoko.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An upload ticket from GET /upload/token/{type}/{ext}: the key to store the file under and
 * the token the upload library sends with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {
	private String key;
	private String token;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
