package com.quaralix.mobilemoko.utils;

/**
 * One reply of HttpUtils/HttpUtils2, handed to a screen's uiHandler: urlTag is the path as
 * requested, result is {status, body} ("200" or "999" with an error key), error the text of a
 * failed request.
 */
public class NetWorkMessage {
	public String urlTag;
	public String[] result;
	public String error;
}
