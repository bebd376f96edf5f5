// Stand-in for SmartFoxServer 2X (not the real product): a user's buddy list (adding a buddy twice is refused).
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.exceptions.SFSBuddyListException;

import java.util.ArrayList;
import java.util.List;

public class SFSBuddyList implements BuddyList {
	private final String ownerName;
	private final List<Buddy> buddies = new ArrayList<>();

	/**
	 * The manager argument is ignored, so unlike SmartFoxServer 2X no maximum list size is
	 * enforced.
	 */
	public SFSBuddyList(String ownerName, BuddyListManager buddyListManager) {
		this.ownerName = ownerName;
	}

	public List<Buddy> getBuddies() {
		return new ArrayList<>(buddies);
	}

	public void addBuddy(Buddy buddy) throws SFSBuddyListException {
		if (buddies.stream().anyMatch(b -> b.getName().equals(buddy.getName()))) {
			throw new SFSBuddyListException(buddy.getName() + " is already in the buddy list of " + ownerName);
		}
		buddies.add(buddy);
	}

	public Buddy removeBuddy(String name) {
		Buddy buddy = buddies.stream().filter(b -> b.getName().equals(name)).findFirst().orElse(null);
		buddies.remove(buddy);
		return buddy;
	}
}
