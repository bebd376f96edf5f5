/*
 * A task that restarts the game through GamePlayHandling. If the restart throws, the error is
 * logged and the room extension is fully reset with init().
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class GameRestartTimedHandler implements Runnable {
	VelvetPokerRoomExtension extension;

	public GameRestartTimedHandler(VelvetPokerRoomExtension extension) {
		this.extension = extension;
	}

	@Override
	public void run() {
		String message = "ROOM "
				+ "VelvetPokerRoomExtension - GameRestartTimedHandler - run() - roomId="
				+ extension.getParentRoom().getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message);

		try {
			GamePlayHandling.restartGame(extension);
		} catch (Exception e) {
			extension.trace(ExtensionLogLevel.ERROR,
					message + "Exception happened: " + e.getMessage()
							+ Utils.getStackTrace(e));

			// full reset
			extension.init();
		}
	}

}
