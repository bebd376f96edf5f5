// Stand-in for SmartFoxServer 2X (not the real product): a buddy in a buddy list.
package com.smartfoxserver.v2.buddylist;

public interface Buddy {
	String getName();

	void setParentBuddyList(BuddyList buddyList);
}
