// Stand-in for SmartFoxServer 2X (not the real product): a user's buddy list.
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.exceptions.SFSBuddyListException;

import java.util.List;

public interface BuddyList {
	List<Buddy> getBuddies();

	void addBuddy(Buddy buddy) throws SFSBuddyListException;

	Buddy removeBuddy(String name);
}
