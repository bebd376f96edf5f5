// Stand-in for SmartFoxServer 2X (not the real product): a player/spectator switch that could not be done.
package com.smartfoxserver.v2.exceptions;

public class SFSRoomException extends SFSException {
	public SFSRoomException(String message) {
		super(message);
	}
}
