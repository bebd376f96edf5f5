package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A list of seats indexed by seatId, which doubles as its own Comparator according to compareType.
 * addPlayerToSeat treats a seat as empty when its playerId is -1.
 */
public class GameSeats extends LinkedList<GameSeat> implements Comparator<GameSeat>, SerializableSFSType {

	private static final long serialVersionUID = -5099474147971455313L;
	
	// for GameSeats sort purposes
	public enum CompareType {
		MYPOT, HANDRANK
	}
	
	private CompareType compareType;
	
	/**
	 * Seats are only replaced with set() afterwards, so the seat count stays at maxPlayers.
	 */
	public GameSeats(int maxPlayers) {
		
		// initialize the list with maxPlayers empty seats
		for(int i = 0; i < maxPlayers; i++)
			this.add(new GameSeat());
	}
	
	// get list of player ids of the occupied seats
	private ArrayList<Integer> getActivePlayers(boolean inGame, boolean includeSitOut) {
		
		ArrayList<Integer> activePlayers = new ArrayList<Integer>();
		
		for (GameSeat seat : this) {
			// inGame = false ignores the in-game flag. Unless includeSitOut is set, sit-out and
			// rebuy seats are skipped.
			if (seat.isOccupied() && 
					(!inGame || seat.isInGame()) &&
					(includeSitOut || (!seat.isSitOut() && !seat.isReBuy()))) {
				activePlayers.add(seat.getPlayerId());
			}
		}
		return activePlayers;
	}
	
	// get number of occupied players
	public int getActivePlayersCount(boolean inGame) {
		return getActivePlayers(inGame, false).size();
	}
	
	// get first occupied player
	public int getFirstPlayerId(boolean inGame) throws Exception {
		
		ArrayList<Integer> activePlayers = getActivePlayers(inGame, false);
		if (activePlayers.size() == 0) {
			throw new Exception("getFirstPlayerId() - no active players where inGamPlayers=" + inGame);
		}
		return getActivePlayers(inGame, false).get(0);
	}	
	
	public int getPlayerCountNotPlayedCurrentRound() {
		
		int counter = 0;
		
		for (GameSeat seat : this) {
			// Counts players still due to act this round; all-in players are excluded because they
			// cannot act.
			if (seat.isOccupied() && 
					!seat.isSitOut() && !seat.isReBuy() && seat.isInGame() && 
					!seat.isPlayedCurrentRound() && !seat.isAllIn())
				counter++;
		}
		return counter;
	}
	
	public void setActivePlayersAsNotPlayedCurrentRound() { // playedCurrentRound
		
		for (GameSeat seat : this) {
			if (seat.isOccupied() && seat.isInGame() && !seat.isSitOut() && !seat.isReBuy()) {
				// All-in players are marked as already played, so the round does not wait for
				// them.
				if (!seat.isAllIn())
					seat.setPlayedCurrentRound(false);
				else
					seat.setPlayedCurrentRound(true);
			}
		}
	}
		
	public void addPlayerToSeat(int seat, int playerId, int gameChips, int userId) throws Exception {
		
		String METHOD = "addPlayerToSeat() - ";
		
		int occupiedByPlayerId = this.get(seat).getPlayerId();
		// Only a seat with playerId -1 can be taken; an index outside the table throws
		// IndexOutOfBoundsException.
		if (occupiedByPlayerId == -1)  
			this.set(seat, new GameSeat(playerId, gameChips, userId));
		else
			throw new Exception(METHOD + "current seat not empty, has been already taken by "+
												"playerId=" + occupiedByPlayerId);
	}
	
	public void removePlayerFromSeat(int seat, int playerId) throws Exception {
		
		String METHOD = "removePlayerFromSeat() - ";
		
		int occupiedByPlayerId = this.get(seat).getPlayerId();
		// Only the player actually sitting there can be removed. The seat is replaced with a fresh
		// GameSeat, which drops all of its state.
		if (occupiedByPlayerId == playerId)
			this.set(seat, new GameSeat());
		else
			throw new Exception(METHOD + "current seat has not been taken by "+
												"playerId="+playerId+", taken by: " + occupiedByPlayerId); 
	}

	// iterate only the players in the seats
	public void setActivePlayersAsInGame() throws Exception {
		
		String METHOD = "setActivePlayersAsInGame() - ";
		
		for (GameSeat seat : this) {

			if (seat.isOccupied() && !seat.isSitOut() && !seat.isReBuy())
				seat.resetInGameAttributes(true);
		}
	}
	
	public void setActivePlayersAsNotInGame() throws Exception {
		
		for (GameSeat seat : this) {
			
			if (seat.isOccupied() && seat.isInGame())
				seat.resetInGameAttributes(false);
			// Pots are cleared for every seat, occupied or not.
			seat.setMyPot(0);
		}
	}
	
	/**********************************************************************
	 * searches for the next occupied seat, skipping sitout and rebuy players
	 * @param startIndex
	 * @param onlyInGPlayers
	 * @return the seatId of the next active player or -1 if there are no more active players
	 * @throws Exception
	 **********************************************************************/
	public int getNextOccupiedSeatBySeatId(int startIndex, boolean onlyInGPlayers) throws Exception {
		return getNextOccupiedSeatBySeatId(startIndex, onlyInGPlayers, false, false);
	}
	
	public int getNextOccupiedSeatBySeatId(int startIndex) throws Exception {
		return getNextOccupiedSeatBySeatId(startIndex, true, false, false);
	}
	
	@SuppressWarnings("static-access")
	public int getNextFreeSeatBySeatId(int startIndex) throws Exception {
		
		String METHOD = "getNextFreeSeatBySeatId() - ";
		
		// -1 is the "not found" result of the searches, so it is rejected rather than used as a
		// start.
		if (startIndex == -1)
			throw new Exception(METHOD + "provided startSeatId " + startIndex + " is invalid!");
		
		// find the next free seat after the seatId given as param
		GameSeat seat = null;
		
		// Circular walk that starts after startIndex, wraps at size() and stops before reaching
		// startIndex again. For example, with 6 seats and start 4, it checks 5, 0, 1, 2, 3.
		for (int i = startIndex + 1; i != startIndex; i++) {
			
			if (i == this.size()) {
				i = 0;
				// Needed when startIndex is 0: after wrapping, the body would otherwise inspect
				// the start seat itself.
				if (i == startIndex)
					break;
			}
			
			seat = this.get(i);
			if (!seat.isOccupied() && !seat.isReserved()) {
				return i; // next free seat
			}

		}
		return -1;
	}
	
	@SuppressWarnings("static-access")
	public int getAnyFreeSeat() throws Exception {
		
		// find the first seat that is neither occupied nor reserved
		GameSeat seat = null;
		
		for (int i = 0; i < this.size(); i++) {
		
			seat = this.get(i);
			if (!seat.isOccupied() && !seat.isReserved()) {
				return i; // any free seat
			}
		}
		return -1;
	}

	/**********************************************************************
	 * searches for the next occupied seat that matches the filters
	 * @param startIndex position from where to start the search.
	 *                   startIndex advances the search. This position is excluded from search!
	 * @param onlyInGPlayers only seats that are in game are returned
	 * @param withSitoutPlayers sitout players are returned as well
	 * @param withRebuyPlayers rebuy players are returned as well
	 * 
	 * @return the seatId of the next active player or -1 if there are no more active players.
	 * 
	 * @throws Exception
	 **********************************************************************/
	public int getNextOccupiedSeatBySeatId(int startIndex, boolean onlyInGPlayers, 
			boolean withSitoutPlayers, boolean withRebuyPlayers) throws Exception {
		
		String METHOD = "getNextOccupiedSeatBySeatId() - ";
		
		if(startIndex == -1)
			throw new Exception(METHOD + "provided startSeatId " + startIndex + " is invalid!");
		
		// find the next occupied seat after the seatId given as param
		GameSeat seat = null;
		
		// Same circular walk as getNextFreeSeatBySeatId; startIndex is never returned, even when
		// it matches.
		for (int i = startIndex + 1; i != startIndex; i++) {
			
			if (i == this.size()) {
				i = 0;
				// Stops when startIndex is 0, so the start seat is not inspected after wrapping.
				if (i == startIndex)
					break;
			}
			
			seat = this.get(i);
			if (seat.isOccupied() && (!onlyInGPlayers || seat.isInGame()) && (withSitoutPlayers || !seat.isSitOut()) && (withRebuyPlayers || !seat.isReBuy()))
					return i; // new search start index
		}
		return -1;
	}

	/**********************************************************************
	 * @return the seatId of the first free seat or -1 if there is none
	 * @throws Exception
	 **********************************************************************/
	public int getFirstFreeSeat() throws Exception {
		
		Integer resultSeatId = -1;
		
		for(int i = 0; i < this.size(); i++) {
			if(this.get(i).isOccupied()==false && this.get(i).isReserved()==false) {
				resultSeatId = i;
				break;
			}
		}
		return resultSeatId;
	}
	
	/**********************************************************************
	 * @param playerId the player to look for
	 * 
	 * @return the seatId taken by the player.
	 * 
	 * @throws Exception if no seat is taken by the player
	 **********************************************************************/
	public int getSeatIdByPlayerId(int playerId) throws Exception {
		
		String METHOD = "getSeatIdByPlayerId() - ";
		
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getPlayerId() == playerId)
				return i;
		}
		throw new Exception(METHOD + "couldn't find any seat with playerId=" + playerId);
	}
	
	public int getSeatIdByPlayerIdIgnore(int playerId) throws Exception {
		
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getPlayerId() == playerId)
				return i;
		}
		// Same search as getSeatIdByPlayerId, but returns -1 instead of throwing.
		return -1;
	}
	
	public void reserveSeat(int seatId, int userId) throws Exception {
		
		String METHOD = "reserveSeat() - seatId=" + seatId + ", userId=" + userId + " - ";
		
		GameSeat seat = this.get(seatId);
		
		// get() throws for an out-of-range index, so this check only catches a null element.
		if (seat == null) {
			throw new Exception(METHOD + "couldn't find seatId");
		}
		
		seat.reserveSeat(userId);
		// The seat object is mutated in place; set() stores the same instance again.
		this.set(seatId, seat);
	}

	public void releaseSeat(int seatId) throws Exception {
		
		String METHOD = "releaseSeat() - seatId=" + seatId + " - ";
		
		GameSeat seat = this.get(seatId);
		
		if (seat == null) {
			throw new Exception(METHOD + "couldn't find seatId");
		}
		
		seat.releaseSeat();
		this.set(seatId, seat);
	}
	
	public int getReservedSeatIdByUserId(int userId) {
		
		for (int i = 0; i < this.size(); i++) {
			if(this.get(i).getReservedUserId() == userId)
				return i;
		}
		return -1;
	}
	
	// get the last ingame player id
	public int getRemainingPlayerId() throws Exception {
		
		 return getRemainingPlayerId(true);
	}
	
	// get the last ingame player id
	public int getRemainingPlayerId(boolean ingameOnly) throws Exception {
		
		String METHOD = "getRemainingPlayerId() - ";
		
		// Exactly one active player is required; zero, or two or more, throw.
		int activePlayersCount = getActivePlayersCount(ingameOnly);
		if (activePlayersCount != 1)
			throw new Exception(METHOD + " player count is " + activePlayersCount);
			
		for (GameSeat seat : this) {
			if (seat.isOccupied() && (!ingameOnly || seat.isInGame()) && !seat.isSitOut() && !seat.isReBuy()) return seat.getPlayerId(); 
		}
		throw new Exception(METHOD + " not found remaining player ");
	}
	
	// player turn
	public void setPlayerActions(int seatId, PlayerActions playerAction) throws Exception {
		
		String METHOD = "setPlayerActions() - ";
		
		GameSeat seat = this.get(seatId);
		if (seat == null) throw new Exception(METHOD + "seatId=" + seatId + "not found!");
		else {
			seat.setAmountToCall(playerAction.getAmountToCall());
			seat.setMinAmountToRaise(playerAction.getMinAmountToRaise());
			seat.setMaxAmountToRaise(playerAction.getMaxAmountToRaise());
			seat.setCanRaise(playerAction.isCanRaise());
			seat.setOnTurn(true);
			this.set(seatId, seat);
		}
	}

	/**
	 * serializes all seats into an SFSArray
	 */
	@SuppressWarnings("unchecked")
	public ISFSArray toSFSArray() {
		
		SFSArray sfsa = SFSArray.newInstance();
		
		for (GameSeat seat : this) {
			// Seats are serialized in seatId order, so an element's index in the array is its
			// seatId.
			sfsa.addClass(seat);
		}
		return sfsa;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GameSeats:\n");
		
		if (this.size() == 0)
			return sb.append("[]").toString();
		
		for (GameSeat seat : this) {
			sb.append(seat.toString() + "\n");
		}
		return sb.toString();
	}
	
	/**
	 * set the sitout players back to available when they've sit out the requested games
	 * and reset their sitout counter
	 * @param sitOutGames
	 * @throws Exception if a sitout counter is larger than sitOutGames
	 */
	public void putSitoutPlayersAsAvailable(int sitOutGames) throws Exception {
		
		String METHOD = "putSitoutPlayersAsAvailable() - ";
		
		for (GameSeat seat : this) {
			if (seat.isOccupied() && seat.isSitOut()) {
				// The counter is reset before the check below, so a seat released here is not
				// tested against its old count.
				if (seat.getSitOutCounter() == sitOutGames) {
					seat.setSitOut(false);
					seat.resetSitOutCounter();
				}
				if (seat.getSitOutCounter() > sitOutGames) {
					throw new Exception(METHOD + "sitout counter for seat " + 
							seat.toString() +" is larger than "+ sitOutGames + " !");
				}
			}
		}
	}
	
	/**
	 * for all occupied sitout players, increment the sitoutCounter
	 */
	public void incrementSitoutCounters() {
		
		for (GameSeat seat : this) {
			if (seat.isOccupied() && seat.isSitOut())
				seat.incrementSitOutCounter();
		}
	}
	
	public int getReadyPlayersCount() {

		int result = 0;

		for (GameSeat seat : this) {
			// Counts every seat whose ready flag is set, without checking whether it is occupied.
			if (seat.isSitngoReady())
				result++;
		}
		return result;
	}

	public CompareType getCompareType() {
		return compareType;
	}

	public void setCompareType(CompareType compareType) {
		this.compareType = compareType;
	}

	public int compare(GameSeat seat1, GameSeat seat2) {
		
		if (this.getCompareType() == CompareType.MYPOT) {
			// Ascending by myPot, smallest pot first.
			return new Integer(seat1.getMyPot()).compareTo(new Integer(seat2.getMyPot()));
		}
		else if (this.getCompareType() == CompareType.HANDRANK) {
			// Negated to sort descending: for ranks 3 and 7, the 7 comes first.
			return -1 * new Integer(seat1.getHandRank()).compareTo(new Integer(seat2.getHandRank()));
		}
		// With no compareType set, all seats compare equal, so a stable sort leaves the order
		// unchanged.
		return 0;
	}
}
