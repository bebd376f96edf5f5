/*
 * A task that moves everyone in the extension's game room to the room named "Lobby".
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class EjectPlayersTimedHandler implements Runnable {
	VelvetPokerRoomExtension extension;

	public EjectPlayersTimedHandler(VelvetPokerRoomExtension extension) {
		this.extension = extension;
	}

	@Override
	public void run() {
		String traceMessage = "ROOM "
				+ "VelvetPokerRoomExtension - EjectPlayersTimedHandler - run() - roomId="
				+ extension.getParentRoom().getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, traceMessage);

		/**
		 * Move all players from the game room to the lobby
		 */
		Room gameRoom = this.extension.getParentRoom();
		Room lobbyRoom = this.extension.getParentZone().getRoomByName("Lobby");

		try {
			for (User user : gameRoom.getUserList()) {
				// The arguments are: no password, not a spectator, leave the game room, fire the
				// client event and suppress the server-side join event.
				this.extension.getApi().joinRoom(user, lobbyRoom, null, false,
						gameRoom, true, false);
			}
		} catch (Exception e) {
			// Users after the failing one are not moved before the extension resets.
			extension.trace(ExtensionLogLevel.ERROR,
					traceMessage + "Exception happened: " + e.getMessage()
							+ Utils.getStackTrace(e));

			// full reset
			extension.init();
		}
	}

}
