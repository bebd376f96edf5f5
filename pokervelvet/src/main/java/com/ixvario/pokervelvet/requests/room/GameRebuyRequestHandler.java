/*
 * Handles a client re-buy: it reads the "userBuyIn" amount, requires the sender to hold a player
 * id, then calls PlayerSeatHandling.handlePlayerSeat with that amount to re-seat him. When that
 * call returns true, control passes to GamePlayHandling.handleGameRequest so the game continues
 * for this player. A false result answers the client with "exception" code E002, while a bad
 * amount or any thrown exception answers with E001. Unlike the seat reserve and release handlers,
 * the catch here does not call extension.init().
 */
package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.extensions.room.GamePlayHandling;
import com.ixvario.pokervelvet.extensions.room.PlayerSeatHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Room Request - Client-side "re-buy" request handler <br>
 * <br>
 * Re-seats the player with the requested re-buy amount and continues the game for him.
 * If the re-buy fails, the client gets the "E002" exception code.
 */
public class GameRebuyRequestHandler extends BaseClientRequestHandler {
	/**
	 * Reassigned at the start of every request from the parent extension.
	 */
	private VelvetPokerRoomExtension extension;

	/**
	 * Rebuy request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room parentRoom = extension.getParentRoom();
			int playerId = sender.getPlayerId();
			String logPrefix = "ROOM GameRebuyRequestHandler handleClientRequest() RoomId="+parentRoom.getId()+", UserId="+sender.getId()+", PlayerId="+playerId+" - ";
			
			// The boxed Integer is kept so that a missing key can be caught as null before it is
			// unboxed into rebuyAmount.
			Integer requestedRebuy = params.getInt("userBuyIn");
			// Zero passes this check and goes on to the re-seat call; only a missing or negative
			// value is refused. For example, -5 sends E001 and returns before any seat is touched.
			if (requestedRebuy == null || requestedRebuy < 0) {
				trace(ExtensionLogLevel.WARN, logPrefix+"Player Re-Buy event: invalid re-buy amount");
				ISFSObject errorObject = new SFSObject();
				errorObject.putUtfString("exceptionCode", "E001");
				send("exception", errorObject, sender);
				return;
			}
			int rebuyAmount = requestedRebuy;
			trace(ExtensionLogLevel.INFO, logPrefix+"Player Re-Buy event: ReBuyAmount="+rebuyAmount);
			
			// A player id of -1 is treated as "not a player". Throwing sends control to the catch,
			// so the client gets E001 and no re-seat is tried.
			if (playerId == -1) {
				trace(ExtensionLogLevel.ERROR, 
						logPrefix+
						"playerId is invalid - should not happen because he should always be a player at this point");
				throw new Exception(
						logPrefix+
						"playerId is invalid - should not happen because he should always be a player at this point");
			}
			
			//Re-Buy case - re-seat the player with the re-buy amount
			boolean reseatResult = PlayerSeatHandling.handlePlayerSeat(extension, this, sender, playerId, rebuyAmount);
			
			//If re-seat happen successfully - we're ready for the new hand
			if (reseatResult) {
				// Reached only after the re-seat succeeded, so game handling runs against the new
				// seat state.
				GamePlayHandling.handleGameRequest(extension, this, sender, playerId);
			} else {
				trace(ExtensionLogLevel.WARN, 
						"ROOM GameSitRequestHandler handleClientRequest() player has not enough chips for rebuy!");
				ISFSObject errorObject = new SFSObject();
				errorObject.putUtfString("exceptionCode", "E002");
				// E002 is separate from E001, so the client can tell a refused re-buy apart from a
				// malformed or failed request.
				send("exception", errorObject, sender);
			}
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ROOM GameSitRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
		}
	}
	
}
