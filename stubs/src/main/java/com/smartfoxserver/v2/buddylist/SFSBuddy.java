// Stand-in for SmartFoxServer 2X (not the real product): a buddy, by user name.
package com.smartfoxserver.v2.buddylist;

public class SFSBuddy implements Buddy {
	private final String name;
	private BuddyList parentBuddyList;

	public SFSBuddy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public BuddyList getParentBuddyList() {
		return parentBuddyList;
	}

	public void setParentBuddyList(BuddyList buddyList) {
		this.parentBuddyList = buddyList;
	}

	public String toString() {
		return "Buddy(" + name + ")";
	}
}
