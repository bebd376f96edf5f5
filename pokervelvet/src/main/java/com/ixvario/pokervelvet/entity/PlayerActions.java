/*
 * Holds the options offered to one player on a turn: the allowed moves, the amount to call, the
 * raise range and two flags. Callers fill it through the setters and then serialize it.
 * toSFSObject writes into a fresh object, while addToSFSObject writes into an existing reply so
 * one message can carry other data too. setPlayerActions keeps the caller's list itself, so later
 * changes to that list show up in the next serialization.
 */
package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

public class PlayerActions {
	private List<PlayerAction> playerActions;
	/**
	 * Starts as null and is not part of the serialized form; only toString shows it.
	 */
	private PlayerAction inactiveAction;
	private int amountToCall;
	private int minAmountToRaise;
	private int maxAmountToRaise;
	private boolean canRaise;
	private boolean allInCall;
	
	/**
	 * The defaults describe a turn with nothing allowed: an empty move list, zero amounts and both
	 * flags false.
	 */
	public PlayerActions() {
		playerActions = new ArrayList<PlayerAction>();
		inactiveAction = null;
		amountToCall = 0;
		minAmountToRaise = 0;
		maxAmountToRaise = 0;
		canRaise = false;
		allInCall = false;
	}

	public List<PlayerAction> getPlayerActions() {
		return playerActions;
	}

	public void setPlayerActions(List<PlayerAction> playerActions) {
		this.playerActions = playerActions;
	}

	public PlayerAction getInactiveAction() {
		return inactiveAction;
	}

	public void setInactiveAction(PlayerAction inactiveAction) {
		this.inactiveAction = inactiveAction;
	}

	public int getAmountToCall() {
		return amountToCall;
	}

	public void setAmountToCall(int amountToCall) {
		this.amountToCall = amountToCall;
	}

	public int getMinAmountToRaise() {
		return minAmountToRaise;
	}

	public void setMinAmountToRaise(int minAmountToRaise) {
		this.minAmountToRaise = minAmountToRaise;
	}

	public int getMaxAmountToRaise() {
		return maxAmountToRaise;
	}

	public void setMaxAmountToRaise(int maxAmountToRaise) {
		this.maxAmountToRaise = maxAmountToRaise;
	}

	public boolean isCanRaise() {
		return canRaise;
	}

	public void setCanRaise(boolean canRaise) {
		this.canRaise = canRaise;
	}

	public boolean isAllInCall() {
		return allInCall;
	}

	public void setAllInCall(boolean allInCall) {
		this.allInCall = allInCall;
	}

	public ISFSObject toSFSObject() {
		// Same output as addToSFSObject, written into a newly created object.
		return addToSFSObject(SFSObject.newInstance());
	}

	/**
	 * Null entries in the list are skipped, so [FOLD, null, CALL] goes out as codes [0, 2], and an
	 * empty list still yields an empty array. Keys that already exist in sfsObj under these names
	 * are replaced. The same object is returned for chaining.
	 */
	public ISFSObject addToSFSObject(ISFSObject sfsObj) {
		SFSArray array = SFSArray.newInstance();
		for(PlayerAction action: this.playerActions) {
			if (action != null) {
				array.addInt(action.getValue());
			}
		}
		sfsObj.putSFSArray("gameActionsAll", array);
		sfsObj.putInt("gameActionCall", this.amountToCall);
		sfsObj.putInt("gameActionMinRaise", this.minAmountToRaise);
		sfsObj.putInt("gameActionMaxRaise", this.maxAmountToRaise);
		sfsObj.putBool("gameActionCanRaise", this.canRaise);
		sfsObj.putBool("gameActionAllInCall", this.allInCall);
		
		
		return sfsObj;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PlayerActions [playerActions=");
		builder.append(playerActions);
		builder.append(", inactiveAction=");
		builder.append(inactiveAction);
		builder.append(", amountToCall=");
		builder.append(amountToCall);
		builder.append(", minAmountToRaise=");
		builder.append(minAmountToRaise);
		builder.append(", maxAmountToRaise=");
		builder.append(maxAmountToRaise);
		builder.append(", canRaise=");
		builder.append(canRaise);
		builder.append(", allInCall=");
		builder.append(allInCall);
		builder.append("]");
		return builder.toString();
	}
}
