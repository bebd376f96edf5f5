// Stand-in for SmartFoxServer 2X (not the real product): a room the user could not join.
package com.smartfoxserver.v2.exceptions;

public class SFSJoinRoomException extends SFSException {
	public SFSJoinRoomException(String message) {
		super(message);
	}
}
