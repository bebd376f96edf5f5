/*
 * Holds the state of one poker game at a table (its seats, phase, dealer, blind and active seat
 * indices, pot, blind sizes and the last player action) and sends it to clients as a
 * SmartFoxServer object. The constructor puts the game in NOT_STARTED with every seat index at -1
 * and an empty pot. During play, callers update the fields through the setters, call collectStakes
 * to sweep per-seat stakes into the pot, and call determineMaxRealRaise to cap a raise. The fields
 * are package-private, so other classes in this package can read and write them without the
 * accessors.
 */
package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

import java.util.LinkedList;
import java.util.List;

public class Game implements SerializableSFSType {

	/**
	 * Not set by the constructor, so it stays 0 until setTimestamp is called.
	 */
	long timestamp;

	GameSeats gameSeats;

	GamePhase phase;
	GameType gameType;
	boolean gameStarted;

	/**
	 * Seat ids are indices into gameSeats; -1 means no seat has been chosen yet.
	 */
	int dealerSeatId;
	int activeSeatId;
	int pot;
	/**
	 * Incremented by increasePhaseBettingRound; callers reset it through the setter when they need
	 * to.
	 */
	int phaseBettingRound;

	int ante;
	int smallBlind;
	int bigBlind;

	int smallBlindSeatId;
	int bigBlindSeatId;
	boolean allIn;
	int playerActionSeatId;
	PlayerAction playerActionType;

	/**
	 * Constructor
	 * 
	 * @param maxPlayers
	 *            - the maximum number of seats
	 * @param smallBlind
	 *            - the starting small blind of the game
	 * @param bigBlind
	 *            - the starting big blind of the game
	 * @param gameType
	 *            - the game type
	 */
	public Game(int maxPlayers, int smallBlind, int bigBlind, GameType gameType) {

		// Creates the seat container for maxPlayers seats; the loops in collectStakes and
		// determineMaxRealRaise walk it by index.
		this.gameSeats = new GameSeats(maxPlayers);
		this.phase = GamePhase.NOT_STARTED;
		this.gameStarted = false;
		this.dealerSeatId = -1;
		this.activeSeatId = -1;
		this.pot = 0;
		this.phaseBettingRound = 0;
		this.ante = 0;
		this.smallBlind = smallBlind;
		this.bigBlind = bigBlind;
		this.smallBlindSeatId = -1;
		this.bigBlindSeatId = -1;
		this.allIn = false;
		// NONE with seat -1 means no player has acted yet; toSFSObject needs a non-null action
		// type because it calls getValue on it.
		this.playerActionType = PlayerAction.NONE;
		this.playerActionSeatId = -1;
		this.gameType = gameType;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the gameSeats
	 */
	public GameSeats getGameSeats() {
		return this.gameSeats;
	}

	/**
	 * @param gameSeats
	 *            the gameSeats to set
	 */
	public void setGameSeats(GameSeats gameSeats) {
		this.gameSeats = gameSeats;
	}

	/**
	 * @return the phase
	 */
	public GamePhase getPhase() {
		return this.phase;
	}

	/**
	 * @param phase
	 *            the phase to set
	 */
	public void setPhase(GamePhase phase) {
		this.phase = phase;
	}

	/**
	 * @return the gameType
	 */
	public GameType getGameType() {
		return this.gameType;
	}

	/**
	 * @param gameType
	 *            the gameType to set
	 */
	public void setGameType(GameType gameType) {
		this.gameType = gameType;
	}

	/**
	 * @return the gameStarted
	 */
	public boolean isGameStarted() {
		return this.gameStarted;
	}

	/**
	 * @param gameStarted
	 *            the gameStarted to set
	 */
	public void setGameStarted(boolean gameStarted) {
		this.gameStarted = gameStarted;
	}

	/**
	 * @return the allIn
	 */
	public boolean isAllIn() {
		return this.allIn;
	}

	/**
	 * @param allIn
	 *            the allIn to set
	 */
	public void setAllIn(boolean allIn) {
		this.allIn = allIn;
	}

	public int getDealerSeatId() {
		return dealerSeatId;
	}

	public void setDealerSeatId(int dealerSeatId) {
		this.dealerSeatId = dealerSeatId;
	}

	public int getActiveSeatId() {
		return activeSeatId;
	}

	public void setActiveSeatId(int activeSeatId) {
		this.activeSeatId = activeSeatId;
	}

	public int getPot() {
		return pot;
	}

	public void setPot(int pot) {
		this.pot = pot;
	}

	public int getPhaseBettingRound() {
		return phaseBettingRound;
	}

	public void setPhaseBettingRound(int phaseBettingRound) {
		this.phaseBettingRound = phaseBettingRound;
	}

	/**
	 * Adds one to the round counter without checking any upper limit.
	 */
	public void increasePhaseBettingRound() {
		this.phaseBettingRound++;
	}

	public int getAnte() {
		return ante;
	}

	public void setAnte(int ante) {
		this.ante = ante;
	}

	public int getSmallBlind() {
		return smallBlind;
	}

	public void setSmallBlind(int smallBlind) {
		this.smallBlind = smallBlind;
	}

	public int getBigBlind() {
		return bigBlind;
	}

	public void setBigBlind(int bigBlind) {
		this.bigBlind = bigBlind;
	}

	public int getSmallBlindSeatId() {
		return smallBlindSeatId;
	}

	public void setSmallBlindSeatId(int smallBlindSeatId) {
		this.smallBlindSeatId = smallBlindSeatId;
	}

	public int getBigBlindSeatId() {
		return bigBlindSeatId;
	}

	public void setBigBlindSeatId(int bigBlindSeatId) {
		this.bigBlindSeatId = bigBlindSeatId;
	}

	public int getPlayerActionSeatId() {
		return this.playerActionSeatId;
	}

	public void setPlayerActionSeatId(int playerActionSeatId) {
		this.playerActionSeatId = playerActionSeatId;
	}

	public PlayerAction getPlayerActionType() {
		return this.playerActionType;
	}

	public void setPlayerActionType(PlayerAction playerActionType) {
		this.playerActionType = playerActionType;
	}

	/**
	 * Any game type other than STANDARD counts as a tournament; gameType must be non-null or
	 * equals throws a NullPointerException.
	 */
	public boolean isTournamentGame() {
		return !this.gameType.equals(GameType.STANDARD);
	}

	public void addToPot(int stake) {
		this.pot += stake;
	}

	/**
	 * Moves every positive stake from occupied, in-game seats into the pot and returns the indices
	 * of the seats that paid, in seat order. Example: seats 0 and 2 are in game with stakes 20 and
	 * 50, seat 1 is in game with stake 0, and the pot is 100; the pot becomes 170 and the method
	 * returns [0, 2].
	 */
	public List<Integer> collectStakes() {

		GameSeat seat;

		List<Integer> seatCollected = new LinkedList<Integer>();

		for (int i = 0; i < this.getGameSeats().size(); i++) {
			seat = this.getGameSeats().get(i);
			if (seat.isOccupied() && seat.isInGame()) {
				// Seats with a zero stake are skipped, so the returned list holds only seats that
				// actually added chips.
				if (seat.getCurrentStake() > 0) {
					this.addToPot(seat.getCurrentStake());
					seat.setCurrentStake(0);
					seatCollected.add(i);
				}
			} else {
				// Stakes on empty or out-of-game seats are set to zero without being added to the
				// pot.
				seat.setCurrentStake(0);
			}
		}
		return seatCollected;
	}

	/**
	 * The keys here are the names the receiving side reads, so renaming one changes the message
	 * format. Phase and action are sent as their int values, not as enum names.
	 */
	public ISFSObject toSFSObject() {
		ISFSObject sfsObj = SFSObject.newInstance();
		sfsObj.putSFSArray("gameSeats", this.gameSeats.toSFSArray());
		sfsObj.putLong("gameTimestamp", this.timestamp);
		sfsObj.putInt("gamePhase", this.phase.getValue());
		sfsObj.putBool("gameStarted", this.gameStarted);
		sfsObj.putInt("gameDealerSeatId", this.dealerSeatId);
		sfsObj.putInt("gameActiveSeatId", this.activeSeatId);
		sfsObj.putInt("gamePot", this.pot);
		sfsObj.putInt("gameBettingRnd", this.phaseBettingRound);
		sfsObj.putInt("gameAnte", this.ante);
		sfsObj.putInt("gameSmallBlind", this.smallBlind);
		sfsObj.putInt("gameBigBlind", this.bigBlind);
		sfsObj.putInt("gameSBSeatId", this.smallBlindSeatId);
		sfsObj.putInt("gameBBSeatId", this.bigBlindSeatId);
		sfsObj.putBool("gameAllIn", this.allIn);
		sfsObj.putInt("gameActionSeatId", this.playerActionSeatId);
		sfsObj.putInt("gameActionType", this.playerActionType.getValue());
		return sfsObj;
	}

	/**
	 * The nested gameSeats output comes last because it can be long.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Game [");
		builder.append("timestamp=").append(this.timestamp).append(", ");
		builder.append("phase=").append(this.phase).append(", ");
		builder.append("gameType=").append(this.gameType).append(", ");
		builder.append("gameStarted=").append(this.gameStarted).append(", ");
		builder.append("dealerSeatId=").append(this.dealerSeatId).append(", ");
		builder.append("activeSeatId=").append(this.activeSeatId).append(", ");
		builder.append("pot=").append(this.pot).append(", ");
		builder.append("phaseBettingRound=").append(this.phaseBettingRound).append(", ");
		builder.append("ante=").append(this.ante).append(", ");
		builder.append("smallBlind=").append(this.smallBlind).append(", ");
		builder.append("bigBlind=").append(this.bigBlind).append(", ");
		builder.append("smallBlindSeatId=").append(this.smallBlindSeatId).append(", ");
		builder.append("bigBlindSeatId=").append(this.bigBlindSeatId).append(", ");
		builder.append("allIn=").append(this.allIn).append(", ");
		builder.append("playerActionSeatId=").append(this.playerActionSeatId).append(", ");
		builder.append("playerActionType=").append(this.playerActionType).append(", ");
		builder.append("gameSeats=").append(this.gameSeats).append("]");
		return builder.toString();
	}

	/**
	 * 
	 * Finds the maximum real raise that can be done, i.e. the largest sum of
	 * chips and current stake among the other seats
	 * 
	 * @param activeSeatId
	 *            - the id of the seat that calls the method
	 * 
	 * @return the maximum real raise
	 */
	public int determineMaxRealRaise(Integer activeSeatId) {

		// Scans every seat except activeSeatId, occupied or not, and keeps the largest sum of game
		// chips plus current stake. Example: with active seat 1, seat 0 holding 300 chips and a 50
		// stake, and seat 2 holding 100 chips and no stake, the result is 350. It returns 0 when
		// no other seat has a positive total, and a null activeSeatId throws a
		// NullPointerException when it is unboxed for the comparison.
		int maxRealRaise = 0;
		int currentRealRaise = 0;
		GameSeat seat;
		for (int i = 0; i < this.gameSeats.size(); i++) {
			if (i != activeSeatId) {
				seat = this.gameSeats.get(i);
				currentRealRaise = (seat.getGameChips() + seat.getCurrentStake());
				if (currentRealRaise > 0 && currentRealRaise > maxRealRaise) {
					maxRealRaise = currentRealRaise;
				}
			}
		}
		return maxRealRaise;
	}
}
