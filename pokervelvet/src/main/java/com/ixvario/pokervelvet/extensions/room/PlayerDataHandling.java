/*
 * Static helpers that change or read a player's stored chips and statistics. Each one makes a new
 * UserDao, loads the UserData by the user's name used as an email, changes the data, persists it
 * with update(), and then pushes the matching user variables. Those variables are sent with the
 * client event fired and the server event suppressed.
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.List;

public class PlayerDataHandling {

	/**
	 * No lower or upper bound is checked on chipsToAdd. The resource variables are pushed only
	 * after update() returns.
	 */
	public static void addChipsToUser(VelvetPokerRoomExtension extension,
			User user, long chipsToAdd) throws Exception {
		final Room room = extension.getParentRoom();
		UserDao userDao = new UserDao();
		final UserData userData = userDao.findByEmail(user.getName());
		final long myChipStack = userData.getChips();

		String message = "ROOM "
				+ "PlayerDataHandling addChipsToUser() RoomId="
				+ room.getId()
				+ ", UserId="
				+ user.getId()
				+ ", chipStack="
				+ myChipStack
				+ " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message + "chips to add:"
				+ chipsToAdd);

		userData.addChips(chipsToAdd);
		userDao.update();

		extension.getApi().setUserVariables(user,
				userData.getUserResourceVariables(), true, false);
	}

	public static void removeChipsFromUser(VelvetPokerRoomExtension extension,
			User user, long chipsToRemove) throws Exception {
		final Room room = extension.getParentRoom();
		UserDao userDao = new UserDao();
		final UserData userData = userDao.findByEmail(user.getName());
		final long myChipStack = userData.getChips();

		String message = "ROOM "
				+ "PlayerDataHandling removeChipsFromUser() RoomId="
				+ room.getId()
				+ ", UserId="
				+ user.getId()
				+ ", chipStack="
				+ myChipStack
				+ " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message + "chips to remove:"
				+ chipsToRemove);

		// A removal equal to the whole stack is allowed and leaves zero chips. Asking to remove
		// 600 from 500 throws before anything is changed or persisted.
		if (chipsToRemove > myChipStack) {
			throw new Exception(message
					+ "chips to remove is more than a chipstack");
		}

		userData.removeChips(chipsToRemove);
		userDao.update();

		extension.getApi().setUserVariables(user,
				userData.getUserResourceVariables(), true, false);
	}

	/**
	 * Only stat variables are pushed here, since the chip count is unchanged.
	 */
	public static void incrementHandsPlayed(
			VelvetPokerRoomExtension extension, User user) throws Exception {
		final Room room = extension.getParentRoom();

		String message = "ROOM " + "PlayerDataHandling incrementPlayedHands() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message);

		UserDao userDao = new UserDao();
		UserData userData = userDao.findByEmail(user.getName());
		userData.incrementHandsPlayed();
		userDao.update();

		extension.getApi().setUserVariables(user,
				userData.getUserStatVariables(), true, false);
	}

	public static void incrementHandsWonFold(
			VelvetPokerRoomExtension extension, User user) throws Exception {
		final Room room = extension.getParentRoom();

		String message = "ROOM "
				+ "PlayerDataHandling incrementHandsWonFold() " + "RoomId="
				+ room.getId() + ", UserId=" + user.getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message);

		UserDao userDao = new UserDao();
		UserData userData = userDao.findByEmail(user.getName());
		userData.incrementHandsWonFold();
		userDao.update();

		extension.getApi().setUserVariables(user,
				userData.getUserStatVariables(), true, false);
	}

	public static void incrementHandsWonShowdown(
			VelvetPokerRoomExtension extension, User user) throws Exception {
		final Room room = extension.getParentRoom();
		UserDao userDao = new UserDao();
		UserData userData = userDao.findByEmail(user.getName());

		String message = "ROOM "
				+ "PlayerDataHandling incrementHandsWonShowdown() " + "RoomId="
				+ room.getId() + ", UserId=" + user.getId() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message);

		userData.incrementHandsWonShowdown();
		userDao.update();

		extension.getApi().setUserVariables(user,
				userData.getUserStatVariables(), true, false);
	}

	public static long getUserChipstack(VelvetPokerRoomExtension extension,
			User user) throws Exception {
		final Room room = extension.getParentRoom();
		String message = "ROOM " + "getUserChipstack " + "RoomId="
				+ room.getId() + ", Username=" + user.getName() + " - ";
		extension.trace(ExtensionLogLevel.DEBUG, message + " start");

		UserData userData = null;
		long userChips = 0;

		// The exception is logged here and rethrown unchanged, so callers still see the original
		// failure.
		try {
			UserDao userDao = new UserDao();
			userData = userDao.findByEmail(user.getName());
			userChips = userData.getChips();
		} catch (Exception e) {
			extension.trace(ExtensionLogLevel.ERROR, message
					+ "exception happened: " + e.getLocalizedMessage());
			extension.trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));

			throw e;
		}

		return userChips;
	}

	/**
	 * Pays a sit-and-go finisher a share of the notional prize pool. A first place also counts as
	 * a sit-and-go win.
	 */
	public static void rewardUser(VelvetPokerRoomExtension extension,
			User user, int place) throws Exception {
		final Room room = extension.getParentRoom();
		UserDao userDao = new UserDao();
		final UserData userData = userDao.findByEmail(user.getName());
		final int buyIn = room.getVariable("buyinMin").getIntValue();

		String message = "ROOM " + "PlayerDataHandling rewardUser() RoomId="
				+ room.getId() + ", UserId=" + user.getId() + ", place=" + place
				+ ", buyIn=" + buyIn + " - ";

		// The pool is the room capacity times the room variable "buyinMin". For example, 6 seats
		// at a 1000 buy-in give 6000.
		final int totalFunds = room.getMaxUsers() * buyIn;
		int reward = 0;

		// The shares are 50, 30 and 20 percent. The multiplication happens before the integer
		// division, so 6000 pays 3000, 1800 and 1200. Any other place leaves the reward at 0.
		switch (place) {
		case 1:
			reward = 50 * totalFunds / 100;
			break;
		case 2:
			reward = 30 * totalFunds / 100;
			break;
		case 3:
			reward = 20 * totalFunds / 100;
			break;
		}

		extension.trace(ExtensionLogLevel.DEBUG, message + "rewarding chips:"
				+ reward);

		userData.addChips(reward);

		if (place == 1) {
			userData.incrementSitNGoWon();
		}

		// The client message is sent before update(), so a failed save still leaves the player
		// told of the reward.
		ISFSObject response = new SFSObject();
		response.putInt("tourneyPlace", place);
		response.putInt("tourneyReward", reward);
		extension.send("resp_WonSitngoTourney", response, user, false);

		userDao.update();
		// Stat and resource variables are merged so that one setUserVariables call updates both
		// the win count and the chips.
		final List<UserVariable> userVars = userData.getUserStatVariables();
		userVars.addAll(userData.getUserResourceVariables());

		extension.getApi().setUserVariables(user, userVars,
				true, false);
	}
}
