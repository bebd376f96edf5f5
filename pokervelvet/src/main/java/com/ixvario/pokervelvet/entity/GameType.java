/*
 * Maps the byte ids stored with a room to the three game types, each with a display name and a
 * three-letter code. A static map, built once at class load from all constants, backs both
 * lookups, so an unknown id yields null.
 */
package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.Room;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GameType {

	STANDARD((byte)1, "Standard"),
	SHOOTOUT_TOURNAMENT((byte)2, "Shoot-out tournament"),
	SITNGO_TOURNAMENT((byte)3, "Sit'n'go tournament");
	
	private byte value = 0;
	private String name = null;
	
	private static final Map<Byte, GameType> lookup = new HashMap<Byte, GameType>();
	
	static {
		for (GameType gameType : EnumSet.allOf(GameType.class))
			lookup.put(gameType.getValue(), gameType);
	}
		
	private GameType(byte value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public byte getValue() {
		return this.value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static GameType getGameType(byte typeId) {
		return lookup.get(typeId);
	}
	
	public static GameType getGameType(Room room) {
		// Reads the room variable gameTypeId as an int and narrows it to a byte, so a value of 3
		// resolves to SITNGO_TOURNAMENT.
		return lookup.get(room.getVariable("gameTypeId").getIntValue().byteValue());
	}
	
	public String getShortName() {
		
		switch(this) {
		case STANDARD: return "STD";
		case SHOOTOUT_TOURNAMENT : return "SOT";
		case SITNGO_TOURNAMENT: return "SNG";
		// Never reached while each of the three constants has its own case.
		default: return null;
		}
	}
}
