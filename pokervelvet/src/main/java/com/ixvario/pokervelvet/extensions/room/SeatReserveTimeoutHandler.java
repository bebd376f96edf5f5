/*
 * Runnable run once a reserved seat's time is up; it decides from the cached game's seat state
 * what to do with a user who still holds that seat. If the seat is still reserved for this user,
 * the seat is released and the client gets "resp_BuyinNOK". If the seat is in re-buy for this
 * user, the player's timeout is cancelled, seat_id and player_id are set as user variables, and
 * the user is turned into a spectator. Any other state, and any exception, is only logged, so
 * nothing escapes run().
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GameSeat;
import com.ixvario.pokervelvet.entity.GameSeats;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class SeatReserveTimeoutHandler implements Runnable {

	VelvetPokerRoomExtension extension;
	Integer seatId;
	User user;

	public SeatReserveTimeoutHandler(VelvetPokerRoomExtension extension, User user, Integer seatId) {
		this.user = user;
		this.seatId = seatId;
		this.extension = extension;
	}

	@Override
	public void run() {

		String method = "ROOM "+"VelvetPokerRoomExtension - " + "SeatReserveTimeoutHandler - " + "run() - "+ "roomId="+extension.getParentRoom().getId() +", seatId=" + seatId + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, method);

		try {

			Game game = extension.getCachedGame();
			GameSeats seats = game.getGameSeats();
			GameSeat seat = seats.get(seatId);

			// Both tests are needed: a seat that was reserved again by someone else after this
			// timer was set is left untouched.
			if (seat.isReserved() && seat.isReservedByUser(user.getId())) {
				// Seat was reserved, but the user failed to pay the buy-in.
				PlayerSeatHandling.releasePlayerSeat(extension, user, true);
				extension.send("resp_BuyinNOK", null, user);
			}
			else if (seat.isReBuy() && seat.getReservedUserId() == user.getId()) {
				
				int playerId = user.getPlayerId();

				// Remove player from timeout list
				extension.cancelPlayerTimeout(user.getPlayerId());
				
				// Looks the seat up by player id, and this local hides the seatId field for the
				// rest of the branch.
				int seatId =seats.getSeatIdByPlayerId(playerId);
				extension.trace(ExtensionLogLevel.DEBUG, method + "Player stand event: SeatId="+ seatId);
				SFSUserVariable userSeatId = new SFSUserVariable("seat_id", seatId, true);
				user.setVariable(userSeatId);
				SFSUserVariable userPlayerId = new SFSUserVariable("player_id", playerId, true);
				user.setVariable(userPlayerId);
				
				extension.getApi().playerToSpectator(user, extension.getParentRoom(), true,true);
			}
			else {
				// Reached when the seat was neither reserved nor in re-buy for this user, e.g. the
				// buy-in was paid before the timer ran.
				extension.trace(ExtensionLogLevel.ERROR, method +"player seat "+ seat +" is not reserved/not in rebuy by userId="+ user.getId());
			}
		}
		catch (Exception e) {
			extension.trace(ExtensionLogLevel.ERROR, method +"Exception happened: "+ e.getMessage() +Utils.getStackTrace(e));
		}
	}

}
