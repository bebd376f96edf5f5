// Stand-in for SmartFoxServer 2X (not the real product): a buddy list that could not be loaded.
package com.smartfoxserver.v2.exceptions;

public class SFSBuddyListNotFoundException extends SFSException {
	public SFSBuddyListNotFoundException(String message) {
		super(message);
	}
}
