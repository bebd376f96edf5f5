/*
 * Handles a player who declines to rebuy and leaves the table: it requires a player slot, looks up
 * that player's seat in the cached game's seats, stores the seat id and player id as user
 * variables on the user, and then turns the user into a spectator of the room. The order matters
 * because the seat lookup depends on the player id, which must still be the user's when it runs.
 * On any exception the user gets an E001 "exception" message and init() runs again on the room
 * extension.
 */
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

public class GameRebuyCancelRequestHandler extends BaseClientRequestHandler
{
	/**
	 * Kept as a field so the catch block can reach the extension for init().
	 */
	private VelvetPokerRoomExtension extension;
	
	@Override
	public void handleClientRequest(User user, ISFSObject params)
	{
		try
		{
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room room = extension.getParentRoom();
			
			int playerId = user.getPlayerId();
			
			String method = "ROOM GameRebuyCancelRequestHandler handleClientRequest() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId=" + playerId + " - ";
			
			trace(ExtensionLogLevel.INFO, method+"Player Cancel's Re-Buy event / stands from table"  );
			
			// A user without a player slot reports -1; the thrown exception is handled by the E001
			// path below.
			if(playerId == -1)
			{
				//should -never- happen, since user already took a seat
				trace(ExtensionLogLevel.ERROR, method+"playerId is invalid - should not happen because he should always be a player at this point");
				throw new Exception(method+"playerId is invalid - should not happen because he should always be a player at this point");
			}
			
			// The seats come from the extension's cached game, so the lookup reflects the state
			// the extension already holds, not a fresh load.
			GameSeats seats = extension.getCachedGame().getGameSeats();
			
			// Found through the player id, so it has to happen while the user is still a player,
			// before playerToSpectator below.
			int seatId = seats.getSeatIdByPlayerId(playerId);
			
			trace(ExtensionLogLevel.INFO, method+"Player cancel-rebuy (leave table) event: SeatId="+seatId);
			
			/*keep seat and player ids on the user before turning him into a spectator*/
			SFSUserVariable userSeatId = new SFSUserVariable("seat_id", seatId, true);
			// Set directly on the User object, not through getApi().setUserVariables as the gift
			// handler does.
			user.setVariable(userSeatId);
			
			SFSUserVariable userPlayerId = new SFSUserVariable("player_id", playerId, true);
			user.setVariable(userPlayerId);
			
			// The two true flags ask SmartFoxServer to fire both the client event and the server
			// event for the switch from player to spectator.
			getApi().playerToSpectator(user, room, true, true);
		}
		catch(Exception e){
			
			trace(ExtensionLogLevel.ERROR, "ROOM GameSitRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			
			ISFSObject errorObj = new SFSObject();
			errorObj.putUtfString("exceptionCode", "E001");
			send("exception", errorObj, user);
			
			// Runs after the E001 reply, so a failed leave both informs the user and sets the room
			// extension up again.
			extension.init();
		}		
	}
	
}
