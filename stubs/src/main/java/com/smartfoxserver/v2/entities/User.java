// Stand-in for SmartFoxServer 2X (not the real product): a logged-in user, its variables, its rooms and
// player ids (getPlayerId() is the id in the last joined room).
package com.smartfoxserver.v2.entities;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.entities.variables.UserVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
	private final int id;
	private final String name;
	private final ISession session;
	private final short privilegeId;
	private final Map<String, UserVariable> variables = new LinkedHashMap<>();
	final List<Room> joinedRooms = new ArrayList<>();

	public User(int id, String name, ISession session, short privilegeId) {
		this.id = id;
		this.name = name;
		this.session = session;
		this.privilegeId = privilegeId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ISession getSession() {
		return session;
	}

	public short getPrivilegeId() {
		return privilegeId;
	}

	public UserVariable getVariable(String varName) {
		return variables.get(varName);
	}

	// sets the variable without telling any client; a null value deletes it
	public void setVariable(UserVariable variable) {
		if (variable.getValue() == null) {
			variables.remove(variable.getName());
		} else {
			variables.put(variable.getName(), variable);
		}
	}

	public List<Room> getJoinedRooms() {
		return new ArrayList<>(joinedRooms);
	}

	public Room getLastJoinedRoom() {
		return joinedRooms.isEmpty() ? null : joinedRooms.get(joinedRooms.size() - 1);
	}

	public int getPlayerId() {
		Room room = getLastJoinedRoom();
		return room == null ? 0 : room.getPlayerId(this);
	}

	public String toString() {
		return "User(" + name + ", id " + id + ")";
	}
}
