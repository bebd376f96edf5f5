// Stand-in for SmartFoxServer 2X (not the real product): a room variable (the private, persistent and global flags are ignored).
package com.smartfoxserver.v2.entities.variables;

public class SFSRoomVariable implements RoomVariable {
	private final String name;
	private final Object value;

	public SFSRoomVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public SFSRoomVariable(String name, Object value, boolean isPrivate, boolean isPersistent, boolean isGlobal) {
		this(name, value);
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
