// Stand-in for SmartFoxServer 2X (not the real product): a buddy list change that could not be done.
package com.smartfoxserver.v2.exceptions;

public class SFSBuddyListException extends SFSException {
	public SFSBuddyListException(String message) {
		super(message);
	}
}
