// Stand-in for SmartFoxServer 2X (not the real product): the server API an extension's getApi() returns.
// It changes the zone and its rooms, tells the clients, and then fires the server events to the room's
// extension and the zone extension. All of it runs on the host thread.
package com.smartfoxserver.v2.api;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.core.ISFSEventParam;
import com.smartfoxserver.v2.core.SFSEvent;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.exceptions.SFSCreateRoomException;
import com.smartfoxserver.v2.exceptions.SFSJoinRoomException;
import com.smartfoxserver.v2.exceptions.SFSLoginException;
import com.smartfoxserver.v2.exceptions.SFSRoomException;
import com.smartfoxserver.v2.extensions.SFSExtension;
import com.smartfoxserver.v2.security.DefaultPermissionProfile;
import com.smartfoxserver.v2.standin.Message;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.smartfoxserver.v2.core.SFSEventParam.*;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFSApi {
	private static final Logger log = LoggerFactory.getLogger(SFSApi.class);

	private final Zone zone;

	public SFSApi(Zone zone) {
		this.zone = zone;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// what a client sends as password: MD5 hex of the session's hash id followed by the password
	public boolean checkSecurePassword(ISession session, String originalPassword, String encryptedPassword) {
		return originalPassword != null && md5(session.getHashId() + originalPassword).equalsIgnoreCase(encryptedPassword);
	}

	public User getUserByName(String name) {
		return zone.getUserByName(name);
	}

	// host use: runs the USER_LOGIN handler (its SFSLoginException refuses the login), adds the user with the
	// session's $permission, loads the buddy list and fires USER_JOIN_ZONE
	public User login(ISession session, String userName, String password, ISFSObject loginData) throws SFSLoginException {
		try {
			zone.getExtension().handleServerEvent(event(SFSEventType.USER_LOGIN, LOGIN_NAME, userName, LOGIN_PASSWORD, password, SESSION, session, LOGIN_IN_DATA, loginData));
		} catch (SFSLoginException e) {
			throw e;
		} catch (Exception e) {
			log.error("USER_LOGIN handler failed", e);
			throw new SFSLoginException("Login failed: " + e, null);
		}
		int id = zone.nextUserId();
		String name = userName == null || userName.isEmpty() ? "Guest#" + id : userName;
		if (zone.getUserByName(name) != null) {
			throw new SFSLoginException("User already logged in: " + name, null);
		}
		Object permission = session.getProperty("$permission");
		short privilegeId = permission instanceof DefaultPermissionProfile ? ((DefaultPermissionProfile) permission).getId() : DefaultPermissionProfile.GUEST.getId();
		User user = new User(id, name, session, privilegeId);
		zone.addUser(user);
		deliver(user, "login", null, null, null, name + " (user id " + id + ", privilege " + privilegeId + ")");
		zone.getBuddyListManager().loadBuddyList(user);
		dispatch(zone.getExtension(), SFSEventType.USER_JOIN_ZONE, USER, user);
		return user;
	}

	public void logout(User user) {
		deliver(user, "logout", null, null, null, null);
		removeUser(user, SFSEventType.USER_LOGOUT);
	}

	// host use: the user's connection is lost
	public void disconnectUser(User user) {
		removeUser(user, SFSEventType.USER_DISCONNECT);
	}

	// takes the user out of every room and the zone, then fires the event alone: the zone extension gets every
	// room the user was in, each room's extension its own room
	private void removeUser(User user, SFSEventType type) {
		List<Room> rooms = user.getJoinedRooms();
		Map<Room, Integer> playerIds = new HashMap<>();
		for (Room room : rooms) {
			playerIds.put(room, room.removeUser(user));
		}
		zone.removeUser(user);
		for (Room room : rooms) {
			dispatch(room.getExtension(), type, USER, user, JOINED_ROOMS, List.of(room), PLAYER_IDS_BY_ROOM, playerIds);
		}
		dispatch(zone.getExtension(), type, USER, user, JOINED_ROOMS, rooms, PLAYER_IDS_BY_ROOM, playerIds);
	}

	// the owner, joinIt and roomToLeave arguments are not used (the project passes null/false)
	public Room createRoom(Zone zone, CreateRoomSettings settings, User owner, boolean joinIt, Room roomToLeave, boolean fireClientEvent, boolean fireServerEvent) throws SFSCreateRoomException {
		// fireClientEvent and fireServerEvent are ignored as well: SmartFoxServer fires ROOM_ADDED
		// when asked, while this stub fires no event and tells no client.
		if (zone.getRoomByName(settings.getName()) != null) {
			throw new SFSCreateRoomException("Room name already taken: " + settings.getName());
		}
		Room room = new Room(zone.nextRoomId(), settings.getName(), settings.getGroupId(), settings.getMaxUsers(), settings.getMaxSpectators(), settings.isGame());
		room.setVariables(settings.getRoomVariables());
		zone.addRoom(room);
		if (settings.getExtension() != null) {
			try {
				SFSExtension extension = (SFSExtension) Class.forName(settings.getExtension().getClassName()).getDeclaredConstructor().newInstance();
				extension.setParentZone(zone);
				extension.setParentRoom(room);
				room.setExtension(extension);
				extension.init();
			} catch (Exception e) {
				zone.removeRoom(room);
				throw new SFSCreateRoomException("Room extension of " + room.getName() + " failed: " + e);
			}
		}
		return room;
	}

	public void removeRoom(Room room) {
		removeRoom(room, true, true);
	}

	// the users in the room are taken out of it (no events), then the room's extension is destroyed
	public void removeRoom(Room room, boolean fireClientEvent, boolean fireServerEvent) {
		// fireServerEvent is ignored; SmartFoxServer would fire ROOM_REMOVED, while this stub only
		// destroys the room's extension.
		zone.removeRoom(room);
		for (User user : room.getUserList()) {
			room.removeUser(user);
			if (fireClientEvent) {
				deliver(user, "roomRemove", null, room, null, null);
			}
		}
		if (room.getExtension() != null) {
			try {
				room.getExtension().destroy();
			} catch (Exception e) {
				log.error("Room extension destroy failed: " + room, e);
			}
		}
	}

	// as the client's join request: leaves the last joined room
	public void joinRoom(User user, Room room) throws SFSJoinRoomException {
		joinRoom(user, room, null, false, user.getLastJoinedRoom());
	}

	public void joinRoom(User user, Room room, String password, boolean asSpectator, Room roomToLeave) throws SFSJoinRoomException {
		joinRoom(user, room, password, asSpectator, roomToLeave, true, true);
	}

	// joins, then leaves roomToLeave (if not null); USER_JOIN_ROOM fires after the leave's USER_LEAVE_ROOM
	public void joinRoom(User user, Room room, String password, boolean asSpectator, Room roomToLeave, boolean fireClientEvent, boolean fireServerEvent) throws SFSJoinRoomException {
		// The password is never checked in this stub; SmartFoxServer refuses a wrong password for
		// a protected room with an SFSJoinRoomException.
		if (room.containsUser(user)) {
			throw new SFSJoinRoomException(user.getName() + " already joined " + room.getName());
		}
		int playerId = room.addUser(user, asSpectator);
		if (fireClientEvent) {
			SFSObject variables = new SFSObject();
			room.getVariables().forEach(v -> variables.put(v.getName(), v.getValue()));
			deliver(user, "roomJoin", null, room, variables, "player id " + playerId);
		}
		if (roomToLeave != null && roomToLeave != room) {
			leaveRoom(user, roomToLeave, fireClientEvent, fireServerEvent);
		}
		if (fireServerEvent) {
			fireRoomEvent(room, SFSEventType.USER_JOIN_ROOM, USER, user, ROOM, room);
		}
	}

	public void leaveRoom(User user, Room room) {
		leaveRoom(user, room, true, true);
	}

	public void leaveRoom(User user, Room room, boolean fireClientEvent, boolean fireServerEvent) {
		if (!room.containsUser(user)) {
			return;
		}
		int playerId = room.removeUser(user);
		if (fireClientEvent) {
			deliver(user, "roomLeave", null, room, null, null);
		}
		if (fireServerEvent) {
			fireRoomEvent(room, SFSEventType.USER_LEAVE_ROOM, USER, user, ROOM, room, PLAYER_ID, playerId);
		}
	}

	public void spectatorToPlayer(User user, Room room, boolean fireClientEvent, boolean fireServerEvent) throws SFSRoomException {
		int playerId = room.switchUser(user, false);
		if (fireClientEvent) {
			deliver(user, "spectatorToPlayer", null, room, null, "player id " + playerId);
		}
		if (fireServerEvent) {
			fireRoomEvent(room, SFSEventType.SPECTATOR_TO_PLAYER, USER, user, ROOM, room, PLAYER_ID, playerId);
		}
	}

	public void playerToSpectator(User user, Room room, boolean fireClientEvent, boolean fireServerEvent) throws SFSRoomException {
		int playerId = room.switchUser(user, true);
		if (fireClientEvent) {
			deliver(user, "playerToSpectator", null, room, null, "was player id " + playerId);
		}
		if (fireServerEvent) {
			fireRoomEvent(room, SFSEventType.PLAYER_TO_SPECTATOR, USER, user, ROOM, room, PLAYER_ID, playerId);
		}
	}

	public void setUserVariables(User user, List<UserVariable> variables) {
		setUserVariables(user, variables, true, false);
	}

	// the visible variables go to the user and to everyone sharing a room with it
	public void setUserVariables(User user, List<UserVariable> variables, boolean fireClientEvent, boolean fireServerEvent) {
		// fireServerEvent is ignored: SmartFoxServer fires USER_VARIABLES_UPDATE to the extensions
		// when it is true, and this stub never does.
		SFSObject update = new SFSObject();
		for (UserVariable v : variables) {
			user.setVariable(v);
			if (!v.isHidden()) {
				update.put(v.getName(), v.getValue());
			}
		}
		if (!fireClientEvent || update.size() == 0) {
			return;
		}
		Set<User> recipients = new LinkedHashSet<>();
		recipients.add(user);
		user.getJoinedRooms().forEach(r -> recipients.addAll(r.getUserList()));
		for (User recipient : recipients) {
			deliver(recipient, "userVars", null, null, update, user.getName());
		}
	}

	public void sendExtensionResponse(String cmd, ISFSObject params, User recipient, Room room, boolean useUDP) {
		// useUDP is ignored; every response takes the same delivery path.
		deliver(recipient, "response", cmd, room, params == null ? new SFSObject() : params, null);
	}

	public void sendModeratorMessage(User sender, String message, ISFSObject params, Collection<ISession> recipients) {
		for (ISession session : recipients) {
			Message.deliver(session, new Message("moderator", null, null, params, message));
		}
	}

	private void deliver(User user, String kind, String cmd, Room room, ISFSObject params, String text) {
		if (user != null) {
			Message.deliver(user.getSession(), new Message(kind, cmd, room == null ? null : room.getName(), params, text));
		}
	}

	private void fireRoomEvent(Room room, SFSEventType type, Object... params) {
		dispatch(room.getExtension(), type, params);
		dispatch(zone.getExtension(), type, params);
	}

	// host use: an event to one extension; the handler's exception is logged
	public void dispatch(SFSExtension extension, SFSEventType type, Object... params) {
		if (extension == null) {
			return;
		}
		try {
			extension.handleServerEvent(event(type, params));
		} catch (Exception e) {
			log.error(type + " handler of " + extension.getClass().getSimpleName() + " failed", e);
		}
	}

	private static SFSEvent event(SFSEventType type, Object... params) {
		Map<ISFSEventParam, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put((ISFSEventParam) params[i], params[i + 1]);
		}
		return new SFSEvent(type, map);
	}
}
