/*
 * Runs when a user joins a poker room. It resolves the room's GameType. For a SITNGO_TOURNAMENT
 * room, it takes the user's own player id, updates the seat and sends the cached game state to
 * that user as resp_PlayerUpdate. Every join then goes through GamePlayHandling with that player
 * id, which stays 0 for other game types. Errors are logged and rethrown as an SFSException with
 * GENERIC_ERROR.
 */
package com.ixvario.pokervelvet.events.room;

import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.extensions.room.GamePlayHandling;
import com.ixvario.pokervelvet.extensions.room.PlayerSeatHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class UserJoinedEventHandler extends BaseServerEventHandler {
	
	public void handleServerEvent(ISFSEvent event) throws SFSException {
		try {
			VelvetPokerRoomExtension roomExtension = (VelvetPokerRoomExtension) getParentExtension();
			User user = (User) event.getParameter(SFSEventParam.USER);
			Room room = (Room) event.getParameter(SFSEventParam.ROOM);
			GameType gameType=GameType.getGameType(room);
			String logPrefix="ROOM UserJoinedEventHandler RoomId="+room.getId()+", UserId="+user.getId()+", gameType="+gameType.toString()+" - ";
			trace(ExtensionLogLevel.DEBUG, logPrefix+" start");
						
			// 0 is the id passed to the game handler for every non-tournament room, the same value
			// PlayerToSpectatorEventHandler stores in player_id for spectators.
			Integer playerId = 0;
			if(gameType.equals(GameType.SITNGO_TOURNAMENT)){
				// In a tournament the id is read from the User itself, not from an event parameter
				// or a user variable.
				playerId = user.getPlayerId();
				trace(ExtensionLogLevel.DEBUG, logPrefix+" tournament - playerId="+playerId);
				
				// update player seat
				PlayerSeatHandling.handlePlayerSeat(roomExtension, this, user, playerId);

				// send the current game state to the joined user
				roomExtension.send("resp_PlayerUpdate", roomExtension.getCachedGame().toSFSObject(), user, false);
			}
			
			// update game
			GamePlayHandling.handleGame(roomExtension, this, user, playerId);
			
		} catch (Exception e) {
			// The message and stack trace are kept in the error data and the log before the
			// exception is rethrown to the server.
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			throw new SFSException("UserJoinedEventHandler Error occurred: " + e.getMessage(), errData);
		}
	}
}
