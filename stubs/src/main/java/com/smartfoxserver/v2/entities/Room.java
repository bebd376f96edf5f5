// Stand-in for SmartFoxServer 2X (not the real product): a room with its users, player ids (lowest free
// 1..maxUsers for a player, -1 for a spectator, 0 in a non-game room or outside), variables and extension.
package com.smartfoxserver.v2.entities;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.RoomVariable;
import com.smartfoxserver.v2.exceptions.SFSJoinRoomException;
import com.smartfoxserver.v2.exceptions.SFSRoomException;
import com.smartfoxserver.v2.extensions.SFSExtension;
import com.smartfoxserver.v2.standin.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {
	private final int id;
	private final String name;
	private final String groupId;
	private final int maxUsers;
	private final int maxSpectators;
	private final boolean game;
	private final Map<User, Integer> users = new LinkedHashMap<>();
	private final Map<String, RoomVariable> variables = new LinkedHashMap<>();
	private SFSExtension extension;

	public Room(int id, String name, String groupId, int maxUsers, int maxSpectators, boolean game) {
		this.id = id;
		this.name = name;
		this.groupId = groupId;
		this.maxUsers = maxUsers;
		this.maxSpectators = maxSpectators;
		this.game = game;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public boolean isGame() {
		return game;
	}

	public boolean isFull() {
		return (game ? getPlayersList() : getUserList()).size() >= maxUsers;
	}

	public SFSExtension getExtension() {
		return extension;
	}

	public void setExtension(SFSExtension extension) {
		this.extension = extension;
	}

	public List<User> getUserList() {
		return new ArrayList<>(users.keySet());
	}

	public List<User> getPlayersList() {
		return usersWhere(true);
	}

	public List<User> getSpectatorsList() {
		return usersWhere(false);
	}

	private List<User> usersWhere(boolean players) {
		List<User> list = new ArrayList<>();
		users.forEach((u, playerId) -> {
			if (players ? playerId > 0 : playerId == -1) {
				list.add(u);
			}
		});
		return list;
	}

	public List<ISession> getSessionList() {
		List<ISession> list = new ArrayList<>();
		users.keySet().forEach(u -> list.add(u.getSession()));
		return list;
	}

	public boolean containsUser(User user) {
		return users.containsKey(user);
	}

	public User getUserById(int userId) {
		return users.keySet().stream().filter(u -> u.getId() == userId).findFirst().orElse(null);
	}

	public User getUserByPlayerId(int playerId) {
		return users.entrySet().stream().filter(e -> e.getValue() == playerId).map(Map.Entry::getKey).findFirst().orElse(null);
	}

	public int getPlayerId(User user) {
		return users.getOrDefault(user, 0);
	}

	public RoomVariable getVariable(String varName) {
		return variables.get(varName);
	}

	public List<RoomVariable> getVariables() {
		return new ArrayList<>(variables.values());
	}

	public void setVariable(RoomVariable variable) {
		setVariables(List.of(variable));
	}

	// sets the variables and sends them to the users in the room; a null value deletes one
	public void setVariables(List<RoomVariable> list) {
		// SmartFoxServer 2X changes variables set on the Room object only on the server and
		// notifies clients through its API; this stub instead sends each call's changes, deleted
		// names with null values, to every user in the room.
		SFSObject update = new SFSObject();
		for (RoomVariable v : list) {
			if (v.getValue() == null) {
				variables.remove(v.getName());
			} else {
				variables.put(v.getName(), v);
			}
			update.put(v.getName(), v.getValue());
		}
		for (User u : getUserList()) {
			Message.deliver(u.getSession(), new Message("roomVars", null, name, update, null));
		}
	}

	// host use: the user enters as player or spectator and gets its player id
	public int addUser(User user, boolean asSpectator) throws SFSJoinRoomException {
		int playerId = 0;
		if (game && asSpectator) {
			if (getSpectatorsList().size() >= maxSpectators) {
				throw new SFSJoinRoomException("No spectator place left in room " + name);
			}
			playerId = -1;
		} else if (isFull()) {
			throw new SFSJoinRoomException("Room " + name + " is full");
		} else if (game) {
			playerId = freePlayerId();
		}
		users.put(user, playerId);
		user.joinedRooms.add(this);
		return playerId;
	}

	// host use: returns the player id the user had
	public int removeUser(User user) {
		user.joinedRooms.remove(this);
		Integer playerId = users.remove(user);
		return playerId == null ? 0 : playerId;
	}

	// host use: turns a spectator into a player (returns the new id) or a player into a spectator (returns the old id)
	public int switchUser(User user, boolean toSpectator) throws SFSRoomException {
		int playerId = getPlayerId(user);
		if (toSpectator) {
			if (playerId <= 0 || getSpectatorsList().size() >= maxSpectators) {
				throw new SFSRoomException(user.getName() + " cannot become a spectator in room " + name);
			}
			users.put(user, -1);
			return playerId;
		}
		if (playerId != -1 || isFull()) {
			throw new SFSRoomException(user.getName() + " cannot become a player in room " + name);
		}
		users.put(user, freePlayerId());
		return users.get(user);
	}

	private int freePlayerId() {
		int playerId = 1;
		while (users.containsValue(playerId)) {
			playerId++;
		}
		return playerId;
	}

	public String toString() {
		return "Room(" + name + ", id " + id + ")";
	}
}
