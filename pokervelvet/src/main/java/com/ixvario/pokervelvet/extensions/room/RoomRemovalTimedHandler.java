/*
 * A task that removes the extension's own room through the server API. If that throws, the error
 * is logged and the extension is fully reset with init().
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class RoomRemovalTimedHandler implements Runnable {
	VelvetPokerRoomExtension extension;

	public RoomRemovalTimedHandler(VelvetPokerRoomExtension extension) {
		this.extension = extension;
	}

	@Override
	public void run() {
		String traceMessage = "ROOM "
				+ "VelvetPokerRoomExtension - RoomRemovalTimedHandler - run() - roomId="
				+ extension.getParentRoom().getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, traceMessage);

		/**
		 * #1 - Remove the room
		 */
		try {
			extension.getApi().removeRoom(extension.getParentRoom());
		} catch (Exception e) {
			extension.trace(ExtensionLogLevel.ERROR, traceMessage
					+ "Exception happened: " + e.getMessage()
					+ Utils.getStackTrace(e));

			// full reset
			extension.init();
		}
	}

}
