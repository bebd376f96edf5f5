/*
 * A scheduled task that plays the automatic move for a player who let their turn time run out. The
 * constructor fixes which move, check or fold, from PlayerActions at scheduling time. When the
 * task runs, the move is applied only if the cached game is still in a betting phase. The player
 * is told first, then GamePlayHandling performs the move, and the turn passes on when it returns a
 * seat. Errors cause a full reset of the extension.
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GamePhase;
import com.ixvario.pokervelvet.entity.PlayerAction;
import com.ixvario.pokervelvet.entity.PlayerActions;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class PlayerTimeoutHandler implements Runnable {
	VelvetPokerRoomExtension extension;
	Integer playerId;
	User user;
	PlayerAction inactiveAction;

	public PlayerTimeoutHandler(VelvetPokerRoomExtension extension, User user,
			Integer playerId, PlayerActions playerActions) {
		this.user = user;
		this.playerId = playerId;
		this.extension = extension;
		// The action is read once, here. Changes to the player's allowed actions after scheduling
		// do not affect what this task does.
		this.inactiveAction = playerActions.getInactiveAction();
	}

	@Override
	public void run() {
		String message = "ROOM "
				+ "VelvetPokerRoomExtension - PlayerTimeoutHandler - run() - roomId="
				+ this.extension.getParentRoom().getId() + ", playerId="
				+ this.playerId + " inactiveAction=" + inactiveAction + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message);

		/*
		 * #1 - If the game is still being played, do the autopilot action #2 -
		 * Send response to user so that they know why the check or fold
		 * happened #3 - Next player
		 */
		Integer seatId = null;
		Game myGame = this.extension.getCachedGame();

		// The task ends without effect if the game has not started or has reached FOLD, SHOWDOWN
		// or NOT_STARTED.
		if (!(myGame.isGameStarted()
				&& !myGame.getPhase().equals(GamePhase.FOLD)
				&& !myGame.getPhase().equals(GamePhase.SHOWDOWN) && !myGame
					.getPhase().equals(GamePhase.NOT_STARTED))) {
			return;
		}

		// Any inactive action other than CHECK or FOLD does nothing.
		if (inactiveAction == PlayerAction.CHECK) {
			extension.send("resp_GameAutoCheck", null, this.user, false);
			try {
				seatId = GamePlayHandling.handleCheck(extension, user,
						playerId, false);
				// A null seat from handleCheck or handleFold means no turn is handed on.
				if (seatId != null) {
					GamePlayHandling.handleNextPlayer(extension, seatId);
				}
			} catch (Exception e) {
				extension.trace(
						ExtensionLogLevel.ERROR,
						message + "Exception happened: " + e.getMessage()
								+ Utils.getStackTrace(e));

				// full reset
				extension.init();
			}
		} else if (inactiveAction == PlayerAction.FOLD) {
			extension.send("resp_GameAutoFold", null, this.user, false);

			try {
				seatId = GamePlayHandling.handleFold(extension, user,
						playerId, false);
				if (seatId != null) {
					GamePlayHandling.handleNextPlayer(extension, seatId);
				}
			} catch (Exception e) {
				extension.trace(
						ExtensionLogLevel.ERROR,
						message + "Exception happened: " + e.getMessage()
								+ Utils.getStackTrace(e));

				// full reset
				extension.init();
			}
		}
	}
}
