// Stand-in for SmartFoxServer 2X (not the real product): a buddy, by user name (its parent list is not kept:
// nothing reads it).
package com.smartfoxserver.v2.buddylist;

public class SFSBuddy implements Buddy {
	private final String name;

	public SFSBuddy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParentBuddyList(BuddyList buddyList) {
	}
}
