package com.quaralix.mobilemoko.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The upload host's answer to a finished upload: the key the file is stored under and the URL
 * it is served from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QiniuFile {
	private String key;
	private String url;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
