// Stand-in for SmartFoxServer 2X (not the real product): a room that could not be created.
package com.smartfoxserver.v2.exceptions;

public class SFSCreateRoomException extends SFSException {
	public SFSCreateRoomException(String message) {
		super(message);
	}
}
