// Stand-in for SmartFoxServer 2X (not the real product): the server events the host fires to extensions.
package com.smartfoxserver.v2.core;

public enum SFSEventType {
	USER_LOGIN, USER_JOIN_ZONE, USER_LOGOUT, USER_DISCONNECT, USER_JOIN_ROOM, USER_LEAVE_ROOM,
	SPECTATOR_TO_PLAYER, PLAYER_TO_SPECTATOR, BUDDY_ADD, BUDDY_REMOVE
}
