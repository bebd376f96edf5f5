// Stand-in for an SFS2X client connection (not the real product): its session (hash id and properties),
// the requests an SFS2X client sends, run on the host thread and waited for, and every message it received.
package com.smartfoxserver.v2.standin;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.api.SFSApi;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSJoinRoomException;
import com.smartfoxserver.v2.exceptions.SFSLoginException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Client implements ISession {
	private final Host host;
	private final String label;
	private final List<Message> received = new CopyOnWriteArrayList<>();
	private volatile String hashId = newHashId();
	private Map<String, Object> properties = new HashMap<>();

	Client(Host host, String label) {
		this.host = host;
		this.label = label;
	}

	private static String newHashId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getHashId() {
		return hashId;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public String getLabel() {
		return label;
	}

	public User getUser() {
		return host.call(() -> zone().getUserBySession(this));
	}

	// the password is sent as MD5 hex of the session's hash id followed by the password
	public boolean login(String userName, String password, ISFSObject loginData) {
		String encrypted = SFSApi.md5(hashId + password);
		return host.call(() -> {
			if (zone().getUserBySession(this) != null) {
				receive(new Message("loginError", null, null, null, "already logged in"));
				return false;
			}
			try {
				zone().getApi().login(this, userName, encrypted, loginData);
				return true;
			} catch (SFSLoginException e) {
				receive(new Message("loginError", null, null, null, e.getMessage() + (e.getErrorData() == null ? "" : " " + e.getErrorData())));
				return false;
			}
		});
	}

	// leaves the last joined room, as the client's join request does
	public void joinRoom(String roomName, boolean asSpectator) {
		host.run(() -> {
			User user = loggedIn();
			Room room = zone().getRoomByName(roomName);
			if (user != null && room == null) {
				receive(new Message("roomJoinError", null, roomName, null, "no such room"));
			} else if (user != null) {
				try {
					zone().getApi().joinRoom(user, room, null, asSpectator, user.getLastJoinedRoom());
				} catch (SFSJoinRoomException e) {
					receive(new Message("roomJoinError", null, roomName, null, e.getMessage()));
				}
			}
		});
	}

	public void leaveRoom(String roomName) {
		host.run(() -> {
			User user = loggedIn();
			Room room = zone().getRoomByName(roomName);
			if (user != null && room != null) {
				zone().getApi().leaveRoom(user, room);
			}
		});
	}

	public void send(String cmd, ISFSObject params) {
		send(cmd, params, null);
	}

	// to the zone extension, or to the extension of a joined room
	public void send(String cmd, ISFSObject params, String roomName) {
		host.run(() -> {
			User user = loggedIn();
			if (user == null) {
				return;
			}
			Room room = roomName == null ? null : zone().getRoomByName(roomName);
			if (roomName != null && (room == null || !room.containsUser(user) || room.getExtension() == null)) {
				receive(new Message("error", cmd, roomName, null, "not joined to a room with an extension"));
				return;
			}
			(room == null ? zone().getExtension() : room.getExtension()).handleClientRequest(cmd, user, params);
		});
	}

	public void addBuddy(String name) {
		host.run(() -> {
			User user = loggedIn();
			if (user != null) {
				zone().getBuddyListManager().addBuddy(user, name);
			}
		});
	}

	public void removeBuddy(String name) {
		host.run(() -> {
			User user = loggedIn();
			if (user != null) {
				zone().getBuddyListManager().removeBuddy(user, name);
			}
		});
	}

	public void logout() {
		host.run(() -> {
			User user = loggedIn();
			if (user != null) {
				zone().getApi().logout(user);
			}
		});
	}

	// the connection is lost; the next login opens a new session
	public void disconnect() {
		host.run(() -> {
			User user = zone().getUserBySession(this);
			if (user != null) {
				zone().getApi().disconnectUser(user);
			}
			receive(new Message("disconnect", null, null, null, null));
			hashId = newHashId();
			properties = new HashMap<>();
		});
	}

	public List<Message> received() {
		return new ArrayList<>(received);
	}

	// the last response with that command, or null
	public Message last(String cmd) {
		List<Message> list = received();
		for (int i = list.size() - 1; i >= 0; i--) {
			if ("response".equals(list.get(i).kind) && cmd.equals(list.get(i).cmd)) {
				return list.get(i);
			}
		}
		return null;
	}

	public void clear() {
		received.clear();
	}

	void receive(Message message) {
		received.add(message);
		System.out.println(label + ": " + message);
	}

	private Zone zone() {
		return host.getZone();
	}

	private User loggedIn() {
		User user = zone().getUserBySession(this);
		if (user == null) {
			receive(new Message("error", null, null, null, "not logged in"));
		}
		return user;
	}
}
