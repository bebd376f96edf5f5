/*
 * Seats a spectator as a player. It takes the player id from the event's PLAYER_ID parameter,
 * updates the seat through PlayerSeatHandling and then the game through GamePlayHandling. A
 * failure here is not rethrown. It is logged, and the user receives an "exception" message
 * carrying code E015.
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
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class SpectatorToPlayerEventHandler extends BaseServerEventHandler {
	
	public void handleServerEvent(ISFSEvent event) throws SFSException {
		// Declared outside the try so the catch block can still address its message to this user.
		User user=null;
		try {
			VelvetPokerRoomExtension roomExtension = (VelvetPokerRoomExtension) getParentExtension();
			user = (User) event.getParameter(SFSEventParam.USER);
			Room room = (Room) event.getParameter(SFSEventParam.ROOM);
			
			String logPrefix="ROOM SpectatorToPlayerEventHandler RoomId="+room.getId()+", UserId="+user.getId()+" - ";
			trace(ExtensionLogLevel.DEBUG, logPrefix+" start");
			
			// The id comes from the event, not from the user's player_id variable.
			Integer playerId = (Integer) event.getParameter(SFSEventParam.PLAYER_ID);
			
			// update player seat
			PlayerSeatHandling.handlePlayerSeat(roomExtension, this, user, playerId);
			
			// update game
			GamePlayHandling.handleGame(roomExtension, this, user, playerId);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ROOM SpectatorToPlayerEventHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			// Because the exception is swallowed and answered with this response object, the event
			// handler itself returns normally.
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode","E015");
			send("exception",resObj, user);		
		}
		
	}
}
