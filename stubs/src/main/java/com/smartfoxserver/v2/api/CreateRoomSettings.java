// Stand-in for SmartFoxServer 2X (not the real product): the settings createRoom builds a room from
// (dynamic, hidden and the variable limit are ignored).
package com.smartfoxserver.v2.api;

import com.smartfoxserver.v2.entities.variables.RoomVariable;

import java.util.ArrayList;
import java.util.List;

public class CreateRoomSettings {
	private String name;
	private String groupId = "default";
	private int maxUsers = 20;
	private int maxSpectators;
	private boolean game;
	private List<RoomVariable> roomVariables = new ArrayList<>();
	private RoomExtensionSettings extension;

	public static class RoomExtensionSettings {
		private final String className;

		// the id is not used: the class is loaded by name
		public RoomExtensionSettings(String id, String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public int getMaxSpectators() {
		return maxSpectators;
	}

	public void setMaxSpectators(int maxSpectators) {
		this.maxSpectators = maxSpectators;
	}

	public boolean isGame() {
		return game;
	}

	public void setGame(boolean game) {
		this.game = game;
	}

	/**
	 * SmartFoxServer keeps this flag and the next two values for the new room; this stub drops
	 * them.
	 */
	public void setDynamic(boolean dynamic) {
	}

	public void setHidden(boolean hidden) {
	}

	public void setMaxVariablesAllowed(int max) {
	}

	public List<RoomVariable> getRoomVariables() {
		return roomVariables;
	}

	public void setRoomVariables(List<RoomVariable> roomVariables) {
		this.roomVariables = roomVariables;
	}

	public RoomExtensionSettings getExtension() {
		return extension;
	}

	public void setExtension(RoomExtensionSettings extension) {
		this.extension = extension;
	}
}
