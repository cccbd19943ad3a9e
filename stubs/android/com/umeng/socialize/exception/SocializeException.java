// Stand-in for com.umeng.socialize.exception.SocializeException of the share and third-party
// sign-in SDK (not served).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
