// Stand-in for SmartFoxServer 2X (not the real product): the zone's buddy list manager. It creates the
// storage class the zone file names, loads a user's list at login (not for guests, who get no buddy list),
// with the offline buddies' variables when the zone file allows them, and on a client's add or remove
// changes the list, saves it and fires BUDDY_ADD / BUDDY_REMOVE to the zone extension.
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.buddylist.storage.BuddyStorage;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSBuddyListException;
import com.smartfoxserver.v2.security.DefaultPermissionProfile;
import com.smartfoxserver.v2.standin.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyListManager {
	private static final Logger log = LoggerFactory.getLogger(BuddyListManager.class);

	private final Zone zone;
	private final BuddyStorage storage;
	private final boolean offlineVariables;
	private final Map<String, BuddyList> lists = new HashMap<>();

	public BuddyListManager(Zone zone, String storageClass, boolean offlineVariables) {
		this.zone = zone;
		this.offlineVariables = offlineVariables;
		try {
			storage = (BuddyStorage) Class.forName(storageClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Buddy storage not loaded: " + storageClass, e);
		}
		storage.setBuddyListManager(this);
		storage.init();
	}

	public boolean allowOfflineBuddyVariables() {
		return offlineVariables;
	}

	public void destroy() {
		storage.destroy();
	}

	public void loadBuddyList(User user) {
		if (user.getPrivilegeId() == DefaultPermissionProfile.GUEST.getId()) {
			return;
		}
		BuddyList list;
		try {
			list = storage.loadList(user.getName());
		} catch (Exception e) {
			log.error("Buddy list of " + user.getName() + " not loaded", e);
			list = new SFSBuddyList(user.getName(), this);
		}
		lists.put(user.getName(), list);
		SFSArray buddies = new SFSArray();
		for (Buddy buddy : list.getBuddies()) {
			SFSObject item = new SFSObject();
			// A buddy counts as online whenever a user of that name is in this zone;
			// SmartFoxServer 2X also lets a connected user mark itself offline in buddy lists,
			// which this stub ignores.
			boolean online = zone.getUserByName(buddy.getName()) != null;
			item.putUtfString("name", buddy.getName());
			item.putBool("online", online);
			if (!online && offlineVariables) {
				SFSObject variables = new SFSObject();
				try {
					storage.getOfflineVariables(buddy.getName()).forEach(v -> variables.put(v.getName(), v.getValue()));
				} catch (IOException e) {
					log.error("Offline variables of " + buddy.getName() + " not loaded", e);
				}
				item.putSFSObject("variables", variables);
			}
			buddies.addSFSObject(item);
		}
		SFSObject params = new SFSObject();
		params.putSFSArray("buddies", buddies);
		Message.deliver(user.getSession(), new Message("buddyList", null, null, params, null));
	}

	public void addBuddy(User owner, String buddyName) {
		BuddyList list = lists.get(owner.getName());
		Buddy buddy = new SFSBuddy(buddyName);
		try {
			if (list == null) {
				throw new SFSBuddyListException("No buddy list for " + owner.getName());
			}
			list.addBuddy(buddy);
			storage.saveList(list);
		} catch (SFSBuddyListException | IOException e) {
			Message.deliver(owner.getSession(), new Message("buddyError", null, null, null, e.getMessage()));
			return;
		}
		Message.deliver(owner.getSession(), new Message("buddyAdd", null, null, null, buddyName));
		zone.getApi().dispatch(zone.getExtension(), SFSEventType.BUDDY_ADD, SFSEventParam.USER, owner, SFSBuddyEventParam.BUDDY, buddy);
	}

	public void removeBuddy(User owner, String buddyName) {
		BuddyList list = lists.get(owner.getName());
		Buddy buddy = list == null ? null : list.removeBuddy(buddyName);
		try {
			if (buddy == null) {
				throw new SFSBuddyListException(buddyName + " is not a buddy of " + owner.getName());
			}
			storage.saveList(list);
		} catch (SFSBuddyListException | IOException e) {
			Message.deliver(owner.getSession(), new Message("buddyError", null, null, null, e.getMessage()));
			return;
		}
		Message.deliver(owner.getSession(), new Message("buddyRemove", null, null, null, buddyName));
		zone.getApi().dispatch(zone.getExtension(), SFSEventType.BUDDY_REMOVE, SFSEventParam.USER, owner, SFSBuddyEventParam.BUDDY, buddy);
	}
}
