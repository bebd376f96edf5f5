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
 * Room Request - Client-side "Sitout" request handler <br>
 * <br>
 * Cancels the player's timeouts, turns off his action timer and updates his seat without a buy-in amount
 */
public class GameSitoutRequestHandler extends BaseClientRequestHandler {
	private VelvetPokerRoomExtension extension;

	/**
	 * Sit-out request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room parentRoom = extension.getParentRoom();
			int playerId = sender.getPlayerId();
			String logPrefix = "ROOM GameSitoutRequestHandler handleClientRequest() RoomId="+parentRoom.getId()+
					", UserId="+sender.getId()+", PlayerId="+playerId+" - ";
			// Only the prefix is logged at debug level, which records the room, user and player
			// ids of every sit-out.
			extension.trace(ExtensionLogLevel.DEBUG, logPrefix);
			
			// Only a valid player id reaches the steps below. Timeouts are cancelled and the UI
			// action timer is turned off before the seat update. The seat is then updated with a
			// null buy-in before game handling continues.
			if (playerId == -1) {
				trace(ExtensionLogLevel.ERROR, 
						logPrefix+
						"playerId is invalid - should not happen because he should always be a player at this point");
				throw new Exception(
						logPrefix+
						"playerId is invalid - should not happen because he should always be a player at this point");
			}
			
			//Reset all timeout threads
			extension.cancelPlayerTimeout(playerId);
			
			//Reset all timeout threads
			extension.cancelPlayerTimeout(playerId);
			
			// Send the message which turning off user's idle timer on the UI
			extension.send("resp_GameActionOff", null, sender, false);
			
			// Update the player's seat without a buy-in amount
			PlayerSeatHandling.handlePlayerSeat(extension, this, sender, Integer.valueOf(playerId), null);

			// Continue the game handling for the player
			GamePlayHandling.handleGameRequest(extension, this, sender, playerId);

		} catch (Exception e) {
    		trace(ExtensionLogLevel.ERROR, "ROOM GameStandRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
    		trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
				
			// Every failure, including the invalid player id above, answers "E001". This path does
			// not call init().
			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
		}
	}
}
