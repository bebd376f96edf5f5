package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.entity.GameSeats;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Room Request - Client-side "stand" request handler <br>
 * <br>
 * Stores the player's seat id and player id as user variables and turns the player back into a spectator <br>
 */
public class GameStandRequestHandler extends BaseClientRequestHandler {
	private VelvetPokerRoomExtension extension;

	/**
	 * Stand request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room room = extension.getParentRoom();
			int playerId = sender.getPlayerId();
			// The seats are read before the player id check, so this call runs even for a sender
			// without a player id.
			GameSeats gameSeats = extension.getCachedGame().getGameSeats();
			
			String logPrefix = "ROOM GameStandRequestHandler handleClientRequest() RoomId="+room.getId()+
					", UserId="+sender.getId()+", PlayerId="+playerId+" - ";
			extension.trace(ExtensionLogLevel.DEBUG, logPrefix+"game="+extension.getCachedGame());
			
			// An invalid player id only logs and returns. No error goes to the client, unlike the
			// sit-out and re-buy requests, which answer "E001".
			if (playerId == -1) {
				trace(ExtensionLogLevel.ERROR, 
						logPrefix+
						"playerId is invalid - should not happen because he should always be a player at this point");
				return;
			}
			
			//Reset all timeout threads
			extension.cancelPlayerTimeout(playerId);
			
			// We need to find actually seat id from which we're standing up
			int seatToStand = gameSeats.getSeatIdByPlayerIdIgnore(playerId);
			// -1 means no seat was found for this player id. It is still stored in "seat_id"
			// below, so readers of that variable can see -1.
			if (seatToStand == -1) {
				trace(ExtensionLogLevel.WARN, logPrefix+"Player stand event: SeatId=EMTPY");
			} else {
				trace(ExtensionLogLevel.DEBUG, logPrefix+"Player stand event: SeatId="+seatToStand);
			}
			// Both variables are set while the user is still a player. They hold the seat and
			// player id he is leaving, and playerId was read before the switch to spectator.
			SFSUserVariable seatIdObject = new SFSUserVariable("seat_id", seatToStand, true);
			sender.setVariable(seatIdObject);
			SFSUserVariable playerIdObject = new SFSUserVariable("player_id", playerId, true);
			sender.setVariable(playerIdObject);
			
			// Turn the player into a spectator
			getApi().playerToSpectator(sender, room, true, true);

		} catch (Exception e) {
    		trace(ExtensionLogLevel.ERROR, "ROOM GameStandRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
    		trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
				
			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
		}
	}

	

}
