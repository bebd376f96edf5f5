// Stand-in for SmartFoxServer 2X (not the real product): the storage class the zone file names for buddy lists.
package com.smartfoxserver.v2.buddylist.storage;

import com.smartfoxserver.v2.buddylist.BuddyList;
import com.smartfoxserver.v2.buddylist.BuddyListManager;
import com.smartfoxserver.v2.buddylist.BuddyVariable;
import com.smartfoxserver.v2.exceptions.SFSBuddyListNotFoundException;

import java.io.IOException;
import java.util.List;

public interface BuddyStorage {
	void init();

	void destroy();

	BuddyList loadList(String ownerName) throws SFSBuddyListNotFoundException, IOException;

	void saveList(BuddyList buddyList) throws IOException;

	List<BuddyVariable> getOfflineVariables(String buddyName) throws IOException;

	void setBuddyListManager(BuddyListManager buddyListManager);
}
