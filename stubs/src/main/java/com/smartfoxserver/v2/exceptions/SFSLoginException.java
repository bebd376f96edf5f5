// Stand-in for SmartFoxServer 2X (not the real product): thrown by the USER_LOGIN handler to refuse a login.
package com.smartfoxserver.v2.exceptions;

public class SFSLoginException extends SFSException {
	public SFSLoginException(String message, SFSErrorData errorData) {
		super(message, errorData);
	}
}
