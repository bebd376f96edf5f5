/*
 * Moves a seated user to spectator view in a poker room. It reads the user's player_id and seat_id
 * variables, then resets player_id to 0. Only when seat_id is not -1 does it pass the old player
 * id to GamePlayHandling and then to PlayerSeatHandling. Any exception is logged with its stack
 * trace and rethrown as an SFSException carrying a GENERIC_ERROR code.
 */
package com.ixvario.pokervelvet.events.room;

import com.ixvario.pokervelvet.extensions.room.GamePlayHandling;
import com.ixvario.pokervelvet.extensions.room.PlayerSeatHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class PlayerToSpectatorEventHandler extends BaseServerEventHandler {

	public void handleServerEvent(ISFSEvent event) throws SFSException {
		try {
			VelvetPokerRoomExtension roomExtension = (VelvetPokerRoomExtension) getParentExtension();
			User user = (User) event.getParameter(SFSEventParam.USER);
			Room room = (Room) event.getParameter(SFSEventParam.ROOM);
			
			String logPrefix="ROOM PlayerToSpectatorEventHandler RoomId="+room.getId()+", UserId="+user.getId()+" - ";
			// Both ids are read here, before player_id is overwritten below, so the handlers
			// further down still receive the user's old player id.
			Integer playerId = user.getVariable("player_id").getIntValue();
			Integer seatId = user.getVariable("seat_id").getIntValue();
			trace(ExtensionLogLevel.DEBUG, logPrefix+" start - leavedPlayerId="+playerId+", leaving seatId="+seatId);
			
			// update player_id variable to 0 = spectator, because now he moved from seat view to spectator view
			SFSUserVariable playerIdVariable = new SFSUserVariable("player_id", 0, true);
			user.setVariable(playerIdVariable);
			
			// A seat_id of -1 means the user held no seat, so only the variable reset applies. For
			// example, seatId 3 with playerId 7 sends 7 to both handlers.
			if (seatId != -1) {
				// user had a seat - so game data changes (like removing him from the playing players etc..)
				// game is handled BEFORE the player seat handling below
				GamePlayHandling.handleGame(roomExtension, this, user, playerId);
				
				// update player seat
				PlayerSeatHandling.handlePlayerSeat(roomExtension, this, user, playerId);
			}
		} catch (Exception e) {
			// The error data carries the exception message, and the failure is handed back to the
			// server as an SFSException rather than sent to the client.
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			throw new SFSException("ROOM PlayerToSpectatorEventHandler Error occurred: " + e.getMessage(), errData);
		}
	}
}
