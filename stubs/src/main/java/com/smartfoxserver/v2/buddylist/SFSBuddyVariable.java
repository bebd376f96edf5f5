// Stand-in for SmartFoxServer 2X (not the real product): a buddy variable.
package com.smartfoxserver.v2.buddylist;

public class SFSBuddyVariable implements BuddyVariable {
	private final String name;
	private final Object value;

	public SFSBuddyVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
