// Stand-in for SmartFoxServer 2X (not the real product): the zone built from the zone file, with its
// rooms, users, extension, buddy list manager and settings (getSetting: the zone file's keys).
package com.smartfoxserver.v2.entities;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.api.SFSApi;
import com.smartfoxserver.v2.buddylist.BuddyListManager;
import com.smartfoxserver.v2.extensions.SFSExtension;
import com.smartfoxserver.v2.standin.Host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class Zone {
	private final String name;
	private final Properties settings;
	private final Host host;
	private final SFSApi api = new SFSApi(this);
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	private final List<User> users = new ArrayList<>();
	private SFSExtension extension;
	private BuddyListManager buddyListManager;
	private volatile boolean active;
	private int lastRoomId;
	private int lastUserId;

	public Zone(Properties settings, Host host) {
		this.name = settings.getProperty("name");
		this.settings = settings;
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public String getSetting(String key) {
		return settings.getProperty(key);
	}

	public Host getHost() {
		return host;
	}

	public SFSApi getApi() {
		return api;
	}

	public SFSExtension getExtension() {
		return extension;
	}

	public void setExtension(SFSExtension extension) {
		this.extension = extension;
	}

	public BuddyListManager getBuddyListManager() {
		return buddyListManager;
	}

	public void setBuddyListManager(BuddyListManager buddyListManager) {
		this.buddyListManager = buddyListManager;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Room getRoomById(int id) {
		return rooms.get(id);
	}

	public Room getRoomByName(String roomName) {
		return rooms.values().stream().filter(r -> r.getName().equals(roomName)).findFirst().orElse(null);
	}

	public List<Room> getRoomList() {
		return new ArrayList<>(rooms.values());
	}

	public List<Room> getRoomListFromGroup(String groupId) {
		return rooms.values().stream().filter(r -> r.getGroupId().equals(groupId)).collect(Collectors.toList());
	}

	public User getUserByName(String userName) {
		return users.stream().filter(u -> u.getName().equals(userName)).findFirst().orElse(null);
	}

	public User getUserBySession(ISession session) {
		return users.stream().filter(u -> u.getSession() == session).findFirst().orElse(null);
	}

	public List<User> getUserList() {
		return new ArrayList<>(users);
	}

	// host use
	public int nextRoomId() {
		return ++lastRoomId;
	}

	public int nextUserId() {
		return ++lastUserId;
	}

	public void addRoom(Room room) {
		rooms.put(room.getId(), room);
	}

	public void removeRoom(Room room) {
		rooms.remove(room.getId());
	}

	public void addUser(User user) {
		users.add(user);
	}

	public void removeUser(User user) {
		users.remove(user);
	}
}
