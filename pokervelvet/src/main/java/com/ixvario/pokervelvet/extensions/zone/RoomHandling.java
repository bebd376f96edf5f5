/*
 * Creates and removes the server-side poker rooms from stored RoomConfig rows, using the SmartFox
 * API of the given extension. getCreateRoomSettings turns a config into room settings: capacity,
 * grouping, nine public room variables and the room extension class. createRoom then adds a
 * numeric suffix to the name so that one config can back several rooms. Both create and remove log
 * failures instead of throwing, so callers learn of a failed creation only through a null return.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.dao.entity.RoomConfig;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.api.CreateRoomSettings;
import com.smartfoxserver.v2.api.CreateRoomSettings.RoomExtensionSettings;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.variables.RoomVariable;
import com.smartfoxserver.v2.entities.variables.SFSRoomVariable;
import com.smartfoxserver.v2.exceptions.SFSCreateRoomException;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;
import com.smartfoxserver.v2.extensions.SFSExtension;

import java.util.ArrayList;
import java.util.List;

public class RoomHandling {

	public static Room createRoom(RoomConfig roomConfig, SFSExtension ext, boolean fireClientEvent, boolean fireServerEvent, int suffixNum) {
		Room nroom = null;
		String method = "ZONE VelvetPokerZoneExtension - createRoom() - ";
		try {
			ext.trace(ExtensionLogLevel.DEBUG, method + "adding server room for configId:" + roomConfig.getConfigId() + "(" + roomConfig.createRoomName() + ")");
			CreateRoomSettings roomSettings = getCreateRoomSettings(roomConfig);
			// The suffix keeps room names distinct, so config name "X" with suffixNum 3 becomes
			// "X_3"; callers must pass a number not already used for that config.
			roomSettings.setName(roomSettings.getName()+"_"+suffixNum);
			// No owner is set and no user joins or leaves a room; the two flags decide whether
			// SmartFox raises client and server room-added events.
			nroom = ext.getApi().createRoom(ext.getParentZone(), roomSettings, null, false, null, fireClientEvent, fireServerEvent);
			ext.trace(ExtensionLogLevel.INFO, method + "added server room Id:" + nroom.getId() + " name:" + nroom.getName());
		} catch (SFSCreateRoomException e) {
			ext.trace(method + "problem happened during room creation - " + e.toString());
			ext.trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
		} catch (Exception e) {
			ext.trace(method + "problem happened during room creation - " + e.toString());
			ext.trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
		}
		// Null is returned when creation fails, so every caller has to check the result before
		// using it.
		return nroom;
	}

	public static void removeRoom(Room roomToRemove, SFSExtension ext, boolean fireClientEvent, boolean fireServerEvent) {
		String method = "ZONE VelvetPokerZoneExtension - removeRoom() - ";
		try {
			ext.trace(ExtensionLogLevel.DEBUG, method + "removing server room Id:" + roomToRemove.getId() + " name:" + roomToRemove.getName());
			// A failed removal is only logged, so the room may still exist after this returns.
			ext.getApi().removeRoom(roomToRemove, fireClientEvent, fireServerEvent);
			ext.trace(ExtensionLogLevel.INFO, method + "removed server room Id:" + roomToRemove.getId() + " name:" + roomToRemove.getName());
		} catch (Exception e) {
			ext.trace(method + "problem happened during room removal - id:" + roomToRemove.getId() + " name:" + roomToRemove.getName() + " - " + e.toString());
			ext.trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
		}
	}

	public static CreateRoomSettings getCreateRoomSettings(RoomConfig roomConfig) {
		CreateRoomSettings roomSettings = new CreateRoomSettings();
		// The group id is the game type value as text, so rooms of one game type share a SmartFox
		// group.
		roomSettings.setGroupId(roomConfig.getGameType().getValue()+"");//groupId equals to gameType
		// Number.byteValue narrows the size, so gameSize must be 127 or less; for example 200
		// would become -56.
		roomSettings.setMaxUsers(roomConfig.getGameSize().byteValue());
		// Spectator capacity is twice the player capacity, so a 6-seat table allows 12 spectators.
		roomSettings.setMaxSpectators(roomConfig.getGameSize().byteValue() * 2);
		roomSettings.setName(roomConfig.createRoomName());
		// A non-dynamic room is not removed automatically when it empties, so removeRoom is the
		// way to drop it.
		roomSettings.setDynamic(false);
		roomSettings.setHidden(false);
		roomSettings.setGame(true);
		// Nine variables are added below, which leaves room for one more within the limit of ten.
		roomSettings.setMaxVariablesAllowed(10);

		List<RoomVariable> roomVariableList = new ArrayList<RoomVariable>();
		// The flags mark each variable as not private, persistent and global, so clients can read
		// them while browsing rooms.
		roomVariableList.add(new SFSRoomVariable("blindsMin", roomConfig.getSmallBlinds(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("blindsMax", roomConfig.getBigBlinds(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("buyinMin", roomConfig.getBuyInMin(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("buyinMax", roomConfig.getBuyInMax(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("roomTypeId", roomConfig.getConfigId(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("roomSpeed", roomConfig.getGameSpeed(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("gameTypeId", roomConfig.getGameType().getValue(), false, true, true));
		roomVariableList.add(new SFSRoomVariable("entryFee", roomConfig.getEntryFee(), false, true, true));
		// Every new room starts with tournamentStarted false; the room extension can change it
		// later.
		roomVariableList.add(new SFSRoomVariable("tournamentStarted", false, false, true, true));

		roomSettings.setRoomVariables(roomVariableList);

		// Each created room runs its own instance of this room extension class under the id
		// velvetPokerExt.
		RoomExtensionSettings extSettings = new RoomExtensionSettings("velvetPokerExt", "com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension");

		roomSettings.setExtension(extSettings);

		return roomSettings;
	}
}
