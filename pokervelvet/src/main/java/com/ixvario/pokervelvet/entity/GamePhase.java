package com.ixvario.pokervelvet.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GamePhase {
	/**
	 * Values must stay consecutive, since getNextGamePhase steps by value + 1 and the lookup map
	 * is keyed by value.
	 */
	NOT_STARTED(0, false), BLINDS(1, true), FLOP(2, true), TURN(3, true), RIVER(4, true), SHOWDOWN(5, false), FOLD(6, false);
	
	private int value;
	private boolean inGame;
	private static final Map<Integer, GamePhase> lookup = new HashMap<Integer, GamePhase>();
	static {
		for (GamePhase r : EnumSet.allOf(GamePhase.class)) {
			lookup.put(r.getValue(), r);
		}
	}
	
	/**
	 * Get the value of the GamePhase object
	 * 
	 * @return the states value
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 * @param inGame
	 */
	private GamePhase(int value, boolean inGame) {
		this.value = value;
		this.inGame = inGame;
	}
	
	/**
	 * Get the GamePhase by its value
	 * 
	 * @param value - the value of the enum object
	 * 
	 * @return the GamePhase
	 */
	public static GamePhase getGamePhase(int value) {
		// An unknown value returns null.
		return lookup.get(value);
	}
	
	/**
	 * Verify whether the GamePhase matches the last phase or not
	 * 
	 * @return true if the phase is the last
	 */
	public boolean isLastPhase() {
		// Only SHOWDOWN counts as last; FOLD does not.
		if (this == SHOWDOWN) {
			return true;
		}
		return false;
	}

	/**
	 * Verify whether the GamePhase is active or not
	 * 
	 * @return true if the phase is active
	 */
	public boolean isInGame() {
		return this.inGame;
	}
	
	/**
	 * Retrieves the next GamePhase for current GamePhase
	 * 
	 * @return the next GamePhase
	 */
	public GamePhase getNextGamePhase() {
		if(this != SHOWDOWN) {
			// SHOWDOWN is excluded so it never advances to FOLD. FOLD itself yields null because
			// no phase has value 7.
			return lookup.get(value + 1);
		}
		return null;
	}
}
