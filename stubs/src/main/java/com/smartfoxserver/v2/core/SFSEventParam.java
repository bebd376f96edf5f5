// Stand-in for SmartFoxServer 2X (not the real product): the event parameters the host sets.
package com.smartfoxserver.v2.core;

public enum SFSEventParam implements ISFSEventParam {
	ROOM, USER, SESSION, LOGIN_NAME, LOGIN_PASSWORD, LOGIN_IN_DATA, PLAYER_ID, JOINED_ROOMS, PLAYER_IDS_BY_ROOM
}
