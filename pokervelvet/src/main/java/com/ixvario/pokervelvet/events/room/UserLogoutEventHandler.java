/*
 * Cleans up after a user logs out, handling each room the user had joined, in the same steps as
 * UserDisconnectEventHandler. In each game room, the player id is looked up in the event's
 * PLAYER_IDS_BY_ROOM map. A seated player's timeout is cancelled, and then the game and the seat
 * are updated with that id. A spectator, marked by -1, only goes through the seat handler's
 * overload without a player id. An exception in any room ends the loop and is rethrown as an
 * SFSException with GENERIC_ERROR.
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
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.List;
import java.util.Map;

public class UserLogoutEventHandler extends BaseServerEventHandler {
	
	public void handleServerEvent(ISFSEvent event) throws SFSException {
		try {
			VelvetPokerRoomExtension roomExtension = (VelvetPokerRoomExtension) getParentExtension();
			User user = (User) event.getParameter(SFSEventParam.USER);
			// Unchecked cast: the event carries a List of Room under JOINED_ROOMS, and rooms are
			// handled in list order.
			List<Room> joinedRooms = (List<Room>) event.getParameter(SFSEventParam.JOINED_ROOMS);
			for (Room room : joinedRooms) {
				String logPrefix="ROOM UserLogoutEventHandler RoomId="+room.getId()+", UserId="+user.getId()+" - ";
				trace(ExtensionLogLevel.DEBUG, logPrefix+" start");

				if (room.isGame()) {
					// The map is keyed by the Room object and is fetched once per game room inside
					// the loop.
					Map<Room, Integer> playerIdsInRooms = (Map<Room, Integer>) event.getParameter(SFSEventParam.PLAYER_IDS_BY_ROOM);
					Integer playerId = playerIdsInRooms.get(room);
					// A value of -1 means the user was only watching this room. Any other id, for
					// example 2, takes the seated path.
					if (playerId != -1) {
						// The timeout is cancelled before the game handler runs, so the timeout is
						// stopped before the game changes.
						roomExtension.cancelPlayerTimeout(playerId);
						trace(ExtensionLogLevel.DEBUG, logPrefix+" PlayerId leaved=" + playerId);
						GamePlayHandling.handleGame(roomExtension, this, user, playerId);
						PlayerSeatHandling.handlePlayerSeat(roomExtension, this, user, playerId);
					} else {
						// Spectators still reach seat handling, through the overload that takes no
						// player id.
						PlayerSeatHandling.handlePlayerSeat(roomExtension, this, user);
						trace(ExtensionLogLevel.DEBUG, logPrefix+" PlayerId leaved is spectator (ignored)");
					}
				}
			}
		} catch (Exception e) {
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			throw new SFSException("ROOM UserLeavedEventHandler Error occurred: " + e.getMessage(), errData);
		}
	}
}
