/*
 * When a user logs out of the zone, the handler goes through every room the user had joined and
 * hands each game room, with the user, to RoomResizing.roomResize. Any failure is logged and
 * rethrown as an SFSException.
 */
package com.ixvario.pokervelvet.events.zone;

import com.ixvario.pokervelvet.extensions.zone.RoomResizing;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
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

import java.util.Iterator;
import java.util.List;

public class UserLogoutEventHandler extends BaseServerEventHandler {

	/**
	 * Handles a user logging out of the zone
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleServerEvent(ISFSEvent event) throws SFSException {
		try {

			VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
			User user = (User) event.getParameter(SFSEventParam.USER);

			/**
			 * 1. Get list of rooms the user joined. 2. Check each room. 3. If
			 * game room, resize it
			 */
			List<Room> joinedRooms = (List<Room>) event
					.getParameter(SFSEventParam.JOINED_ROOMS);

			Room room = null;
			String message = null;
			// The list comes from the event's JOINED_ROOMS parameter. A null list throws here and
			// is handled by the catch below like any other error.
			for (Iterator<Room> iterator = joinedRooms.iterator(); iterator
					.hasNext();) {
				room = iterator.next();
				message = "ZONE UserLogoutEventHandler " + "RoomId="
						+ room.getId() + ", UserId=" + user.getId() + " - ";
				trace(ExtensionLogLevel.DEBUG, message + " start");

				// Non-game rooms are skipped. roomResize gets this handler and the zone extension
				// as well as the room and the user.
				if (room.isGame()) {
					RoomResizing.roomResize(room, user, this, extension);
				}
			}

		} catch (Exception e) {
			// Errors are logged with a full stack trace, then wrapped with GENERIC_ERROR. An
			// exception in one room ends the loop, so later rooms in the list are not resized.
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			throw new SFSException(
					"ZONE UserLogoutEventHandler Error occurred: "
							+ e.getMessage(), errData);
		}
	}
}
