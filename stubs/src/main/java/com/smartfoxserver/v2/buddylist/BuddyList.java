// Stand-in for SmartFoxServer 2X (not the real product): a user's buddy list.
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.exceptions.SFSBuddyListException;

import java.util.List;

public interface BuddyList {
	String getOwnerName();

	List<Buddy> getBuddies();

	boolean containsBuddy(String name);

	void addBuddy(Buddy buddy) throws SFSBuddyListException;

	Buddy removeBuddy(String name);
}
