// Stand-in for SmartFoxServer 2X (not the real product): the permission a login sets in the session's "$permission" property.
package com.smartfoxserver.v2.security;

public enum DefaultPermissionProfile {
	GUEST, STANDARD;

	public short getId() {
		return (short) ordinal();
	}
}
