// Stand-in for SmartFoxServer 2X (not the real product): the host's checked exception, with optional error data.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	private final SFSErrorData errorData;

	public SFSException(String message) {
		this(message, null);
	}

	public SFSException(String message, SFSErrorData errorData) {
		super(message);
		this.errorData = errorData;
	}

	public SFSErrorData getErrorData() {
		return errorData;
	}
}
