// Stand-in for SmartFoxServer 2X (not the real product): the permission a login sets in the session's "$permission" property.
package com.smartfoxserver.v2.security;

public enum DefaultPermissionProfile {
	GUEST(0), STANDARD(1), MODERATOR(2), ADMINISTRATOR(3);

	private final short id;

	DefaultPermissionProfile(int id) {
		this.id = (short) id;
	}

	public short getId() {
		return id;
	}
}
