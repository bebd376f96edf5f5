/*
 * Holds the state of one table seat, which GameSeats serializes into an SFSArray through
 * toSFSArray. A seat is empty when playerId is -1. GameSeats fills its list with no-argument
 * seats, puts in a three-argument seat when a player sits, and puts back a fresh empty seat when
 * the player leaves. Between hands GameSeats calls resetInGameAttributes to clear per-hand betting
 * and result state, while chips, pot, reservation and sit-out data stay. clone rebuilds a full,
 * separate copy through the all-fields constructor.
 */
package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

public class GameSeat implements SerializableSFSType {

	/**
	 * -1 marks an empty seat. isOccupied tests only this field, so a reserved seat with no player
	 * is still unoccupied.
	 */
	private int playerId = -1;
	private boolean inGame = false;
	private boolean reserved = false;
	/**
	 * Kept apart from the reserved flag: releaseSeat sets it back to -1, but the three-argument
	 * constructor stores a user id while leaving reserved false.
	 */
	private int reservedUserId = -1;
	private int gameChips = 0;
	/**
	 * Chips committed over the whole hand, built up through addToMyPot. resetInGameAttributes
	 * leaves it alone, and GameSeats.setActivePlayersAsNotInGame zeroes it for every seat.
	 * GameSeats sorts on it in ascending order when its compare type is MYPOT.
	 */
	private int myPot = 0;
	private int currentStake = 0; // the total amount played by the player in the round being played. Bets or Calls
	/**
	 * amountToCall, both raise bounds and canRaise are copied together from a PlayerActions by
	 * GameSeats.setPlayerActions, which also sets onTurn.
	 */
	private int amountToCall = 0;
	private int minAmountToRaise = 0;
	private int maxAmountToRaise = 0;
	private boolean canRaise = false;
	/**
	 * GameSeats.setActivePlayersAsNotPlayedCurrentRound sets this to true for all-in seats, so
	 * getPlayerCountNotPlayedCurrentRound never counts them as still to act.
	 */
	private boolean playedCurrentRound = false;
	private boolean allIn = false;
	private boolean sitOut = false;
	/**
	 * GameSeats.putSitoutPlayersAsAvailable clears sitOut and resets this counter once it equals
	 * the configured game count, and throws if it is larger.
	 */
	private int sitOutCounter = 0; // how many games the player has sitout
	private boolean reBuy = false;
	private boolean winner = false;
	private int winPot = 0;
	private String handName = "";
	/**
	 * With compare type HANDRANK, GameSeats negates the comparison, so sorting puts the highest
	 * rank first.
	 */
	private int handRank = 0;
	private boolean sitngoReady = false; // player has sit down at the tournament
	private int bankAmount = 0; // banking amount, reset together with the in-game attributes unless requested otherwise
	private boolean onTurn = false; // player currently on turn
	
	public GameSeat() {}
	
	public GameSeat(int playerId) {
		this.playerId = playerId;
	}
	
	/**
	 * Used when a player sits down. reservedUserId is set but reserved stays false, so
	 * isReservedByUser returns false for this seat, while GameSeats.getReservedSeatIdByUserId,
	 * which checks only the id, still finds it.
	 */
	public GameSeat(int playerId, int gameChips, int userId) {
		this.playerId = playerId;
		this.gameChips = gameChips;
		this.reservedUserId = userId;
	}
	
	/**
	 * Takes every field in declaration order, and clone depends on that order, so a new field must
	 * be added to both.
	 */
	public GameSeat(int playerId, boolean inGame, boolean reserved,
			int reservedUserId, int gameChips, int myPot, int currentStake,
			int amountToCall, int minAmountToRaise, int maxAmountToRaise,
			boolean canRaise, boolean playedCurrentRound, boolean allIn,
			boolean sitOut, int sitOutCounter, boolean reBuy, boolean winner,
			int winPot, String handName, int handRank, boolean sitngoReady, int bankAmount, boolean onTurn) {

		this.playerId = playerId;
		this.inGame = inGame;
		this.reserved = reserved;
		this.reservedUserId = reservedUserId;
		this.gameChips = gameChips;
		this.myPot = myPot;
		this.currentStake = currentStake;
		this.amountToCall = amountToCall;
		this.minAmountToRaise = minAmountToRaise;
		this.maxAmountToRaise = maxAmountToRaise;
		this.canRaise = canRaise;
		this.playedCurrentRound = playedCurrentRound;
		this.allIn = allIn;
		this.sitOut = sitOut;
		this.sitOutCounter = sitOutCounter;
		this.reBuy = reBuy;
		this.winner = winner;
		this.winPot = winPot;
		this.handName = handName;
		this.handRank = handRank;
		this.sitngoReady = sitngoReady;
		this.bankAmount = bankAmount;
		this.onTurn = onTurn;
	}

	/**
	 * Same as the two-argument form with resetBanking true, so bankAmount is cleared too.
	 */
	public void resetInGameAttributes(boolean inGame) {
		resetInGameAttributes(inGame, true);
	}
	
	/**
	 * Clears per-hand betting, turn and showdown state. Identity, reservation, gameChips, myPot,
	 * sitOut, sitOutCounter, reBuy and sitngoReady are left as they are, so chips and sit-out
	 * tracking carry over from hand to hand.
	 */
	public void resetInGameAttributes(boolean inGame, boolean resetBanking) {
		this.inGame = inGame;
		this.currentStake = 0;
		this.amountToCall = 0;
		this.minAmountToRaise = 0;
		this.maxAmountToRaise = 0;
		this.canRaise = false;
		this.playedCurrentRound = false;
		this.allIn = false;
		this.winner = false;
		this.winPot = 0;
		// After a reset handName is null rather than the empty string it starts with, and toString
		// prints it as null.
		this.handName = null;
		this.handRank = 0;
		if(resetBanking)
			this.bankAmount = 0;
		this.onTurn = false;
	}
	
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public boolean isInGame() {
		return inGame;
	}
	public void setInGame(boolean inGame) {
		this.inGame = inGame;
	}
	public boolean isOccupied() {
		if(playerId != -1)
			return true;
		else
			return false;
	}
	
	public void reserveSeat(int userId) {
		reserved = true;
		reservedUserId = userId;
	}
	
	public void releaseSeat() {
		reserved = false;
		reservedUserId = -1;
	}
	
	public int getReservedUserId() {
		return reservedUserId;
	}
	
	public boolean isReserved() {
		return reserved;
	}
	
	/**
	 * True only when the flag is set and the id matches; an id stored without the flag does not
	 * count.
	 */
	public boolean isReservedByUser(int userId) {
		if(reserved && reservedUserId == userId)
			return true;
		else
			return false;
	}
	public int getGameChips() {
		return gameChips;
	}
	public void setGameChips(int gameChips) {
		this.gameChips = gameChips;
	}
	
	public int getMyPot() {
		return myPot;
	}
	public void setMyPot(int myPot) {
		this.myPot = myPot;
	}
	
	public void addToMyPot(int amount) {
		this.myPot += amount;
	}
	public int getCurrentStake() {
		return currentStake;
	}
	public void setCurrentStake(int currentStake) {
		this.currentStake = currentStake;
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

	public boolean isPlayedCurrentRound() {
		return playedCurrentRound;
	}

	public void setPlayedCurrentRound(boolean playedCurrentRound) {
		this.playedCurrentRound = playedCurrentRound;
	}

	public boolean isAllIn() {
		return allIn;
	}

	public void setAllIn(boolean allIn) {
		this.allIn = allIn;
	}

	public boolean isSitOut() {
		return sitOut;
	}

	public void setSitOut(boolean sitOut) {
		this.sitOut = sitOut;
	}

	public int getSitOutCounter() {
		return sitOutCounter;
	}

	/**
	 * Called once per game for each occupied sit-out seat by GameSeats.incrementSitoutCounters.
	 */
	public void incrementSitOutCounter() {
		this.sitOutCounter++;
	}

	public void resetSitOutCounter() {
		this.sitOutCounter = 0;
	}
	
	public boolean isReBuy() {
		return reBuy;
	}

	public void setReBuy(boolean reBuy) {
		this.reBuy = reBuy;
	}

	public boolean isWinner() {
		return winner;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}

	public int getWinPot() {
		return winPot;
	}

	public void setWinPot(int winPot) {
		this.winPot = winPot;
	}

	public String getHandName() {
		return handName;
	}

	public void setHandName(String handName) {
		this.handName = handName;
	}

	public int getHandRank() {
		return handRank;
	}

	public void setHandRank(int handRank) {
		this.handRank = handRank;
	}

	public boolean isSitngoReady() {
		return sitngoReady;
	}

	public void setSitngoReady(boolean sitngoReady) {
		this.sitngoReady = sitngoReady;
	}

	public int getBankAmount() {
		return bankAmount;
	}

	public void setBankAmount(int bankAmount) {
		this.bankAmount = bankAmount;
	}

	public boolean isOnTurn() {
		return onTurn;
	}
	
	public void setOnTurn(boolean onTurn) {
		this.onTurn = onTurn;
	}

	/**
	 * Lists all 23 fields, with onTurn placed after currentStake rather than in declaration order.
	 */
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("GameSeat [playerId=").append(playerId).append(", inGame=")
				.append(inGame).append(", reserved=").append(reserved)
				.append(", reservedUserId=").append(reservedUserId)
				.append(", gameChips=").append(gameChips).append(", myPot=")
				.append(myPot).append(", currentStake=").append(currentStake)
				.append(", onTurn=").append(onTurn)
				.append(", amountToCall=").append(amountToCall)
				.append(", minAmountToRaise=").append(minAmountToRaise)
				.append(", maxAmountToRaise=").append(maxAmountToRaise)
				.append(", canRaise=").append(canRaise)
				.append(", playedCurrentRound=").append(playedCurrentRound)
				.append(", allIn=").append(allIn).append(", sitOut=")
				.append(sitOut).append(", sitOutCounter=").append(sitOutCounter)
				.append(", reBuy=").append(reBuy).append(", winner=")
				.append(winner).append(", winPot=").append(winPot)
				.append(", handName=").append(handName).append(", handRank=")
				.append(handRank).append(", sitngoReady=").append(sitngoReady)
				.append(", bankAmount=").append(bankAmount)
				.append("]");
		return builder.toString();
	}

	/**
	 * Every field is a primitive or an immutable String, so later changes to the copy never reach
	 * the original. The class does not implement Cloneable; this is a plain method that returns a
	 * new object.
	 */
	public GameSeat clone() {
		
		return new GameSeat(playerId, inGame, reserved, reservedUserId, gameChips, myPot,
				currentStake, amountToCall, minAmountToRaise, maxAmountToRaise, canRaise, 
				playedCurrentRound, allIn, sitOut, sitOutCounter, reBuy, winner, winPot, 
				handName, handRank, sitngoReady, bankAmount, onTurn);
	}

}
