package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GamePhase;
import com.ixvario.pokervelvet.entity.GameSeat;
import com.ixvario.pokervelvet.entity.GameSeats;
import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.events.room.PlayerToSpectatorEventHandler;
import com.ixvario.pokervelvet.events.room.SpectatorToPlayerEventHandler;
import com.ixvario.pokervelvet.events.room.UserDisconnectEventHandler;
import com.ixvario.pokervelvet.events.room.UserJoinedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLeavedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLogoutEventHandler;
import com.ixvario.pokervelvet.requests.room.GameBankRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameRebuyRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSeatReleaseRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSeatReserveRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSitoutRequestHandler;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Seat changes for one room. Each mutating method locks the cached Game, edits its GameSeats,
 * writes them back through setGameSeats, setCachedGame and updateGame, and then broadcasts
 * resp_PlayerUpdate after releasing the lock.
 */
public class PlayerSeatHandling {

	/**
	 * Dispatches by event handler type. STANDARD rooms seat a player when a spectator becomes a
	 * player; sit-n-go rooms seat on room join. The removal branches apply to both game types.
	 */
	public static void handlePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			BaseServerEventHandler serverEventHandler, User user, Integer playerId)
			throws Exception {
		Room room = gamePlayEx.getParentRoom();
		GameType gameType = GameType.getGameType(room);
		boolean addPlayer = false;
		if (gameType == GameType.STANDARD) {
			if (serverEventHandler instanceof SpectatorToPlayerEventHandler) {
				// Stale seats are cleared first so they are not taken for occupied when a seat is
				// picked.
				checkPlayersInRoom(gamePlayEx);
				addPlayerToSeat(gamePlayEx, user, playerId);
				addPlayer = true;
			}

		} else if (gameType == GameType.SITNGO_TOURNAMENT) {
			if (serverEventHandler instanceof UserJoinedEventHandler) {
				checkPlayersInRoom(gamePlayEx);
				addPlayerToSeat(gamePlayEx, user, playerId);
				addPlayer = true;
			}

		}
		if (serverEventHandler instanceof PlayerToSpectatorEventHandler) {
			removePlayerFromSeat(gamePlayEx, user, playerId);
		}
		if (serverEventHandler instanceof UserDisconnectEventHandler) {
			checkRemovePlayerFromSeat(gamePlayEx, user, playerId);
		}
		if (serverEventHandler instanceof UserLeavedEventHandler) {
			checkRemovePlayerFromSeat(gamePlayEx, user, playerId);
		}
		if (serverEventHandler instanceof UserLogoutEventHandler) {
			checkRemovePlayerFromSeat(gamePlayEx, user, playerId);
		}
		// check players at the moment when sb joins/leaves the room
		if (addPlayer == false) {
			checkPlayersInRoom(gamePlayEx);
		}

	}

	/**
	 * Client requests to reserve or release a seat; seatId is used only for a reservation.
	 */
	public static void handlePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			BaseClientRequestHandler clientRequestHandler, User user, int seatId)
			throws Exception {
		if (clientRequestHandler instanceof GameSeatReserveRequestHandler) {
			reservePlayerSeat(gamePlayEx, user, seatId, false);
		}
		if (clientRequestHandler instanceof GameSeatReleaseRequestHandler) {
			releasePlayerSeat(gamePlayEx, user, false);
		}

	}

	public static void handlePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			BaseServerEventHandler serverEventHandler, User user) throws Exception {
		if (serverEventHandler instanceof UserDisconnectEventHandler) {
			checkReleasePlayerSeat(gamePlayEx, user);
		}
	}

	/**
	 * Returns the handler's result, or false when the request type is not one of the three handled
	 * here.
	 */
	public static boolean handlePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			BaseClientRequestHandler clientRequestHandler, User user,
			Integer playerId, Integer amount) throws Exception {
		if (clientRequestHandler instanceof GameRebuyRequestHandler) {
			return handleRebuy(gamePlayEx, user, playerId, amount);
		}
		else if (clientRequestHandler instanceof GameSitoutRequestHandler) {
			return handleSitout(gamePlayEx, user, playerId);
		}
		else if (clientRequestHandler instanceof GameBankRequestHandler) {
			return handleBanking(gamePlayEx, user, playerId, amount);
		}
		return false;
	}

	/**
	 * Completes a pending re-buy. The seat must be flagged for re-buy, or this throws. If the
	 * player has too few chips, the seat is freed and false is returned. Otherwise the amount is
	 * moved from the account onto the seat.
	 */
	private static boolean handleRebuy(VelvetPokerRoomExtension gamePlayEx,
			User user, Integer playerId, Integer amount) throws Exception {
		boolean rebuyResult = true;
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling handleRebuy() " + "RoomId="
				+ room.getId() + ", UserId=" + user.getId() + ", PlayerId="
				+ playerId + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "RebuyAmount="
					+ amount);

			// find seat of player
			int seatId = seats.getSeatIdByPlayerId(playerId);
			if (seatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR,
						method + " cannot find seat of player!");
				throw new Exception(method + "cannot find seat of player!");
			}
			GameSeat seat = seats.get(seatId);

			gamePlayEx.trace(ExtensionLogLevel.DEBUG,
					method + "Player re-buys chips at his seatId=" + seatId
							+ ", seat:" + seat);

			if (seat.isReBuy() == false) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR,
						method + "user's seat is not in re-buy!");
				throw new Exception(method + "user's seat is not in re-buy!");
			}
			// check if user has chips for rebuy
			long chipStack = PlayerDataHandling.getUserChipstack(gamePlayEx, user);
			// amount is an Integer and is unboxed here, so a null amount throws
			// NullPointerException.
			if (amount > chipStack) {
				// Nothing was debited on this path, so nothing is refunded; only the seat is
				// freed.
				seats.removePlayerFromSeat(seatId, seat.getPlayerId());
				rebuyResult = false;
			}
			else {
				// user will rebuy - remove chips from his account
				PlayerDataHandling.removeChipsFromUser(gamePlayEx, user, amount);
				seat.setReBuy(false);
				seat.resetSitOutCounter();
				seat.setGameChips(seat.getGameChips() + amount);
				// store modified GameSeat object back to GameSeats object
				seats.set(seatId, seat);
				rebuyResult = true;
			}

			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send system message to room
		if (rebuyResult)
			gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " has continued the game with the re-buy " + amount, VelvetPokerRoomExtension.MessageType.ROOM );

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);

		return rebuyResult;
	}

	/**
	 * Marks the player's seat as sitting out and resets its counter. Game chips are untouched. It
	 * throws if no seat is found or the seat is already sitting out.
	 */
	private static boolean handleSitout(VelvetPokerRoomExtension gamePlayEx,
			User user, Integer playerId) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling handleSitout() " + "RoomId="
				+ room.getId() + ", UserId=" + user.getId() + ", PlayerId="
				+ playerId + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method);

			// find seat of player
			int seatId = seats.getSeatIdByPlayerId(playerId);
			if (seatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR,
						method + " cannot find seat of player!");
				throw new Exception(method + "cannot find seat of player!");
			}
			GameSeat seat = seats.get(seatId);

			if (seat.isSitOut() == true) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR,
						method + "user's seat is already sitting-out!");
				throw new Exception(method + "user's seat is already sitting-out!");
			}
			// set GameSeat object sitout values
			seat.setSitOut(true);
			seat.resetSitOutCounter();
			// store modified GameSeat object back to GameSeats object
			seats.set(seatId, seat);
			// store modified GameSeats object back to Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send system message to room
		gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " is sitting out", VelvetPokerRoomExtension.MessageType.ROOM );

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);

		return true;
	}

	/**
	 * Takes a player off the seat. In STANDARD rooms the seat's game chips go back to the account
	 * and seat_id is reset. In sit-n-go rooms the player may be rewarded and is moved to
	 * spectators. The seat is freed in both cases.
	 */
	public static void removePlayerFromSeat(VelvetPokerRoomExtension gamePlayEx,
			User user, Integer playerId) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		GameType gameType = GameType.getGameType(room.getVariable("gameTypeId")
				.getIntValue().byteValue());
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling removePlayerFromSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", PlayerId=" + playerId + ", gameType=" + gameType + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			// The player's pending timeout is cancelled before the seat changes, so it cannot fire
			// for a seat that is being freed.
			gamePlayEx.cancelPlayerTimeout(playerId);

			Integer seatId = null;
			GameSeat seat = null;

			if (gameType.equals(GameType.STANDARD)) {
				// get seat of player
				if (playerId == 0) {
					seatId = user.getVariable("seat_id").getIntValue();
				}
				seatId = seats.getSeatIdByPlayerId(playerId);
				seat = seats.get(seatId);
				// check seat information
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " Seat["
						+ seatId + "]=" + seat);
				// check playerId from seat and user variable
				if (seat.getPlayerId() != playerId) {
					gamePlayEx.trace(ExtensionLogLevel.ERROR,
							method + "seat playerId (" + seat.getPlayerId()
									+ "!= playerId from user variable!");
					throw new Exception(method
							+ "former player Id != playerId from user variable!");
				}

				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ "Player leaving: SeatId=" + seatId
						+ ", formerPlayerId=" + seat.getPlayerId());
				// check if seat is marked as occupied
				if (seat.isOccupied() == false) {
					gamePlayEx.trace(ExtensionLogLevel.ERROR, method + "seat "
							+ seatId + " is not occupied");
					throw new Exception(method + "seat " + seatId
							+ " is not occupied");
				}
				// user is not playing anymore - reset his seat id variable
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "Player "
						+ user.getName() + " left seatId " + seatId);
				// -1 marks the user as not seated, the same value the seat lookups return.
				SFSUserVariable userVar = new SFSUserVariable("seat_id", -1,
						true);
				user.setVariable(userVar);
				// add user money and free the seat
				PlayerDataHandling.addChipsToUser(gamePlayEx, user, seat.getGameChips());
				// send system message to room
				gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " has left the table", VelvetPokerRoomExtension.MessageType.ROOM );
			}
			else if (gameType.equals(GameType.SITNGO_TOURNAMENT)) {
				// check if it needs to be rewarded
				if (seats.getActivePlayersCount(false) <= 3
						&& !game.getPhase().equals(GamePhase.NOT_STARTED)) {
					// The count is taken before this seat is removed, so the leaving player
					// finishes at the current count. Example: 3 active players left gives place 3
					// and a 20% reward. Nothing is paid while the game is NOT_STARTED.
					int place = seats.getActivePlayersCount(false);
					PlayerDataHandling.rewardUser(gamePlayEx, user, place);
				}

				// get seat of player
				seatId = seats.getSeatIdByPlayerId(playerId);
				seat = seats.get(seatId);

				// check if seat is marked as occupied
				if (seat.isOccupied() == false) {
					gamePlayEx.trace(ExtensionLogLevel.ERROR, method + "seat "
							+ seatId + " is not occupied");
					throw new Exception(method + "seat " + seatId
							+ " is not occupied");
				}

				// move player to spectators
				gamePlayEx.getApi().playerToSpectator(user, room, false, false);
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "Player "
						+ user.getName() + " finishes the tournament on seatId="
						+ seatId);
				// send system message to room
				gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " finishes the tournament", VelvetPokerRoomExtension.MessageType.ROOM );

			}
			seats.removePlayerFromSeat(seatId, seat.getPlayerId());

			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);

			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);

	}

	/**
	 * For every occupied seat that is sitting out, clears the sit-out state and moves the user to
	 * spectators. seat_id and player_id are written first so they still describe the seat being
	 * left.
	 */
	public static void removeSitoutPlayersFromSeats(
			VelvetPokerRoomExtension gamePlayEx) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling removeSitoutPlayersFromSeats() "
				+ "RoomId=" + room.getId() + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			for (GameSeat seat : seats) {
				if (seat.isOccupied() && seat.isSitOut()) {
					// Each seat has its own try, so a missing user or a failed move is logged and
					// the loop goes on with the next seat.
					try {
						seat.setSitOut(false);
						seat.resetSitOutCounter();
						// The seat id is looked up again by player id instead of being taken from
						// the loop position.
						int seatId = seats.getSeatIdByPlayerId(seat.getPlayerId());
						// set seat
						User user = room.getUserByPlayerId(seat.getPlayerId());
						if (user == null) {
							throw new Exception(method + "Seat " + seat
									+ " - user doesn't exists");
						}
						SFSUserVariable userSeatId = new SFSUserVariable("seat_id",
								seatId, true);
						user.setVariable(userSeatId);
						SFSUserVariable userPlayerId = new SFSUserVariable(
								"player_id", seat.getPlayerId(), true);
						user.setVariable(userPlayerId);
						gamePlayEx.getApi()
								.playerToSpectator(user, room, true, true);

					} catch (Exception e) {
						gamePlayEx.trace(ExtensionLogLevel.ERROR, method
								+ e.getMessage());
					}
				}
			}

			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);

			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
	}
	
	/**
	 * Same as the sit-out sweep, but for seats waiting on a re-buy. Each affected user also gets
	 * resp_PlayerReBuyCancel.
	 */
	public static void removeRebuyPlayersFromSeats(
			VelvetPokerRoomExtension gamePlayEx) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling removeRebuyPlayersFromSeats() "
				+ "RoomId=" + room.getId() + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			for (GameSeat seat : seats) {
				if (seat.isOccupied() && seat.isReBuy()) {
					try {
						seat.setReBuy(false);
						int seatId = seats.getSeatIdByPlayerId(seat.getPlayerId());
						// set seat
						User user = room.getUserByPlayerId(seat.getPlayerId());
						if (user == null) {
							throw new Exception(method + "Seat " + seat
									+ " - user doesn't exists");
						}
						gamePlayEx.trace(ExtensionLogLevel.INFO, method
								+ "Removing ReBuy player from seat: SeatId=" + seatId);
						SFSUserVariable userSeatId = new SFSUserVariable("seat_id",
								seatId, true);
						user.setVariable(userSeatId);
						SFSUserVariable userPlayerId = new SFSUserVariable(
								"player_id", seat.getPlayerId(), true);
						user.setVariable(userPlayerId);
						gamePlayEx.getApi()
								.playerToSpectator(user, room, true, true);

						// send rebuy cancel response to this player
						gamePlayEx.send("resp_PlayerReBuyCancel", null, user,
								false);

					} catch (Exception e) {
						gamePlayEx.trace(ExtensionLogLevel.ERROR, method
								+ e.getMessage());
					}
				}
			}

			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);

			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
	}

	/**
	 * Frees a seat when a user disconnects, leaves or logs out. It returns quietly for spectators:
	 * the lookup throws, gives -1, or the player id is 0. It throws when the seat is empty or
	 * belongs to someone else.
	 */
	private static void checkRemovePlayerFromSeat(
			VelvetPokerRoomExtension gamePlayEx, User user, Integer leavedPlayerId)
			throws Exception {
		Room room = gamePlayEx.getParentRoom();
		GameType gameType = GameType.getGameType(room.getVariable("gameTypeId")
				.getIntValue().byteValue());
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling checkRemovePlayerFromSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", LeavedPlayerId=" + leavedPlayerId + " ,gameType=" + gameType
				+ " - ";

		gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "PlayerId (event)="
				+ leavedPlayerId);

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			Integer seatId = null;
			// get seatId of the leaving player
			try {
				// A thrown lookup is read as "was a spectator" and ends the method before any seat
				// change.
				seatId = seats.getSeatIdByPlayerId(leavedPlayerId);
			}
			// case when seat_id doesn't exist - person was a spectator
			catch (Exception e) {
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "SeatId by playerId "
						+ leavedPlayerId + " of user " + user.getName()
						+ " doesn't exist");
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "The user "
						+ user.getName() + " was spectator");

				return;
			}

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "PlayerId (user)="
					+ leavedPlayerId);
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "SeatId =" + seatId);

			// if value is null throw exception
			if (seatId == null) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method
						+ "SeatId user variable value is null");
				throw new Exception(method + "seatId user variable value is null");
			}
			// if value is -1 return - it was not a player
			if (seatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ "SeatId is empty (not player)");
				return;
			}
			// if playerId value is 0 return - it was not a player
			if (leavedPlayerId == 0) {
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ "playerId is zero(not player)");
				return;
			}

			// The timeout is cancelled only after the spectator checks, so spectators never touch
			// player timers.
			gamePlayEx.cancelPlayerTimeout(leavedPlayerId);

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			// get seat of player
			GameSeat seat = seats.get(seatId);
			// check seat information
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " Seat[" + seatId
					+ "]=" + seat);
			// check if seat is marked as occupied
			if (seat.isOccupied() == false) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method + "seat " + seatId
						+ " is already not occupied");
				throw new Exception(method + "seat " + seatId
						+ " is already not occupied");
			}
			// check if the leaving player was really sitting on this seatId
			if (leavedPlayerId != seat.getPlayerId()) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method
						+ "leaved playerId was not at the seatId=" + seatId);
				throw new Exception(method
						+ "leaved playerId was not at the seatId=" + seatId);
			}
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "Player leaving: SeatId="
					+ seatId + ", formerPlayerId=" + leavedPlayerId);
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "Player "
					+ user.getName() + " left seatId " + seatId);
			// add back money that player has before leaving
			if (gameType.equals(GameType.STANDARD)) {
				PlayerDataHandling.addChipsToUser(gamePlayEx, user, seat.getGameChips());
			}
			else if (gameType.equals(GameType.SITNGO_TOURNAMENT)) {
				// check if it needs to be rewarded
				if (seats.getActivePlayersCount(false) <= 3
						&& !game.getPhase().equals(GamePhase.NOT_STARTED)) {
					int place = seats.getActivePlayersCount(false);
					PlayerDataHandling.rewardUser(gamePlayEx, user, place);
				}
			}
			gamePlayEx.cancelPlayerTimeout(seat.getPlayerId());
			// reset seat to default zero seat
			seats.removePlayerFromSeat(seatId, seat.getPlayerId());
			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);

			// send system message to room
			gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " has left the table", VelvetPokerRoomExtension.MessageType.ROOM );

			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
	}

	/**
	 * Seats a player and charges them. STANDARD uses the user's reservation, falling back to the
	 * first free seat, and charges the buyInAmount user variable. Sit-n-go takes the first free
	 * seat of a game that has not started and charges buyinMin plus entryFee.
	 */
	private static void addPlayerToSeat(VelvetPokerRoomExtension gamePlayEx,
			User user, Integer playerId) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		GameType gameType = GameType.getGameType(room.getVariable("gameTypeId")
				.getIntValue().byteValue());
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling addPlayerToSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", gameType=" + gameType + " - ";

		// get buy in amount from player
		Integer buyInAmount = user.getVariable("buyInAmount")
				.getIntValue();

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			if (gameType == GameType.STANDARD) {

				// find reserved seat where requested user reserved
				int reservedSeatId = seats.getReservedSeatIdByUserId(user.getId());
				// The reservation timer is cancelled before the seat is checked, so a reservation
				// being turned into a seat cannot expire midway.
				gamePlayEx.cancelSeatReserveTimeout(reservedSeatId);
				if (reservedSeatId == -1) {
					// cannot find seat with reserved user id!!
					reservedSeatId = seats.getFirstFreeSeat();
					gamePlayEx.trace(
							ExtensionLogLevel.WARN,
							method + " cannot find reserved seat for user - "
									+ "seating player to other seatId:"
									+ reservedSeatId + " !");

					if (reservedSeatId == -1) {
						gamePlayEx.trace(ExtensionLogLevel.WARN, method
								+ "cannot find any available seat for player!");
						return;
					}
				}

				// get seat on which player and reserved
				GameSeat reservedSeat = seats.get(reservedSeatId);
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " found reserved seat ["
						+ reservedSeatId + "]=" + reservedSeat);

				// check if seat is not occupied by somebody else
				if (reservedSeat.isOccupied()) {
					// find user of player
					int seatUserId = room.getUserByPlayerId(reservedSeat.getPlayerId())
							.getId();
					// The same player already sitting here is a no-op; nothing is charged again.
					if (reservedSeat.getPlayerId() == user.getPlayerId()) {
						gamePlayEx.trace(ExtensionLogLevel.WARN,
								method + "SeatId " + reservedSeatId
										+ " is already occupied by the current playerId "
										+ reservedSeat.getPlayerId() + ", userId="
										+ seatUserId);
						return;
					}
					gamePlayEx.trace(ExtensionLogLevel.WARN, method + "SeatId "
							+ reservedSeatId + " is occupied by another playerId "
							+ reservedSeat.getPlayerId() + ", userId=" + seatUserId);
					// take the first free seat instead
					reservedSeatId = seats.getFirstFreeSeat();
					if (reservedSeatId == -1) {
						gamePlayEx.trace(ExtensionLogLevel.WARN, method
								+ "cannot find any available seat for player!");
						return;
					}
				}
				// check if user has chips for buy-in
				long chipStack = PlayerDataHandling.getUserChipstack(gamePlayEx, user);
				// On too few chips the reservation is given back and nothing is charged.
				if (buyInAmount > chipStack) {
					// let user release his seat - cannot sit at it
					gamePlayEx.trace(ExtensionLogLevel.WARN, method + "user chipstack "
							+ chipStack + " is less than buy in amount "
							+ buyInAmount);
					releasePlayerSeat(gamePlayEx, user, false);
					return;
				}
				else {
					// take chips from user
					PlayerDataHandling.removeChipsFromUser(gamePlayEx, user, buyInAmount);
				}

				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ "Player sits at reserved seatId=" + reservedSeatId);
				// The seat starts with exactly the charged buy-in as game chips and records the
				// user id for later checks.
				seats.addPlayerToSeat(reservedSeatId, playerId, buyInAmount,
						user.getId());
			}
			else if (gameType == GameType.SITNGO_TOURNAMENT) {

				// Players can join a tournament only before it starts; a started game throws.
				if (game.isGameStarted()) {
					throw new Exception(method
							+ "Cannot add player to a started tournament game!!");
				}

				// find first free seat
				int freeSeatId = seats.getFirstFreeSeat();
				// no free seat found - user leaves the room
				if (freeSeatId == -1) {
					gamePlayEx.trace(ExtensionLogLevel.ERROR, method
							+ " cannot find any free seat for user - leaving room!");
					// When the tournament table is full, the user is taken out of the room instead
					// of being left without a seat.
					gamePlayEx.getApi().leaveRoom(user, room, true, true);
					return;
				}

				// get free seat on which player joined
				GameSeat freeSeat = seats.get(freeSeatId);
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ " found next free seat [" + freeSeatId + "]=" + freeSeat);
				// check if user has chips for buy-in + entry fee
				buyInAmount = room.getVariable("buyinMin")
						.getIntValue();
				int entryFee = room.getVariable("entryFee")
						.getIntValue();
				int totalAmount = buyInAmount + entryFee;

				long chipStack = PlayerDataHandling.getUserChipstack(gamePlayEx, user);
				if (totalAmount > chipStack) {
					// user cannot sit - leave the room
					gamePlayEx.trace(ExtensionLogLevel.ERROR, method
							+ "user chipstack " + chipStack
							+ " is less than buy in amount + entry fee "
							+ totalAmount + ", leavingRoom");
					// A user who cannot pay buy-in plus fee is removed from the room, and nothing
					// is charged.
					gamePlayEx.getApi().leaveRoom(user, room, true, true);
					return;
				}
				else {
					// take chips from user
					PlayerDataHandling.removeChipsFromUser(gamePlayEx, user, totalAmount);
				}

				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ "Player sits at next free seatId=" + freeSeatId);
				seats.addPlayerToSeat(freeSeatId, playerId, buyInAmount,
						user.getId());
			}

			// store seats object back to
			// game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send system message to room
		gamePlayEx.sendSystemMessage("Player " + user.getVariable("$nickname").getStringValue() + " has joined the table with the buy in " + buyInAmount, VelvetPokerRoomExtension.MessageType.ROOM );

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
	}

	/**
	 * Reserves a seat. Returns true on success and then starts the reservation timeout, which runs
	 * outside the lock. Returns false when no seat is found or the user already holds a
	 * reservation.
	 */
	public static boolean reservePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			User user, int seatId, boolean playNow) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling reservePlayerSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", SeatId=" + seatId + ", playNow=" + playNow + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);

			// A specific seat was requested. If it is reserved or occupied, the next free seat
			// after it is used instead.
			if (playNow == false) {
				// get the seat from which a player requested a join
				GameSeat requestedSeat = seats.get(seatId);

				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ " RequestedSeat[" + seatId + "]=" + requestedSeat);

				// check if chosen seat is OK: it is not occupied and not
				// reserved by somebody else
				boolean seatCorrect = true;

				// check if player did not already reserve a seat
				int reservedSeatId = seats.getReservedSeatIdByUserId(user.getId());
				// A user may hold only one reservation at a time.
				if (reservedSeatId != -1) {
					gamePlayEx.trace(ExtensionLogLevel.WARN, method
							+ "Player choose seat but already reserved another seat!");
					return false;
				}

				// check if nobody reserved it in the meantime
				if (requestedSeat.isReserved()) {
					gamePlayEx.trace(ExtensionLogLevel.WARN, method
							+ "Player choose seat which is already reserved!");
					seatCorrect = false;
				}
				// check if nobody occupied it in the meantime
				if (requestedSeat.isOccupied()) {
					gamePlayEx.trace(ExtensionLogLevel.WARN, method
							+ "Player choose seat which is already occupied!");
					seatCorrect = false;
				}
				// if player requested seat is not correct - reserve next free
				// seat
				if (seatCorrect == false) {
					// This may return -1 when no later seat is free, which leads to the failure
					// path below.
					seatId = seats.getNextFreeSeatBySeatId(seatId);
				}
			}
			// play now - reserve any free seat
			else {
				// get next free seat
				seatId = seats.getAnyFreeSeat();
				// get free seat on which player joined
				GameSeat requestedSeat = seatId == -1 ? null : seats.get(seatId);
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
						+ " Found next free seat [" + seatId + "]="
						+ requestedSeat);
			}

			// no free seat found
			if (seatId == -1) {
				// only when a specific seat was requested
				if (playNow == false) {
					// send error reponse back to player
					gamePlayEx.send("resp_ReserveSeatNOK", null, user);
				}
				return false;
			}
			// remember user by reserving the seat
			seats.reserveSeat(seatId, user.getId());

			// store modified GameSeats object back to Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// schedule task for user who reserved a seat - he has to join game
		// before reservation runs out
		gamePlayEx.scheduleReserveSeatTimeout(user, seatId);

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
		return true;
	}

	/**
	 * Gives up the user's reservation. It throws when the user holds none or when the seat is
	 * already occupied. When fromReserveSeatTimeout is true, the reservation timeout is not
	 * cancelled.
	 */
	public static void releasePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			User user, boolean fromReserveSeatTimeout) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling unreservePlayerSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", fromReserveSeatTimeout=" + fromReserveSeatTimeout + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);
			// find reserved seat where requested user reserved
			int reservedSeatId = seats.getReservedSeatIdByUserId(user.getId());
			if (reservedSeatId == -1) {
				// cannot find seat with reserved user id!!
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method
						+ "cannot find reserved seat for user!");
				throw new Exception(method
						+ "cannot find reserved seat for user");
			}
			// if not coming from reservation timeout - cancel the task
			if (fromReserveSeatTimeout == false) {
				gamePlayEx.cancelSeatReserveTimeout(reservedSeatId);
			}
			// get seat on which player and reserved
			GameSeat reservedSeat = seats.get(reservedSeatId);
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " found reserved seat ["
					+ reservedSeatId + "]=" + reservedSeat);

			// check if seat is already occupied
			if (reservedSeat.isOccupied()) {
				// find user of player
				int seatUserId = room.getUserByPlayerId(reservedSeat.getPlayerId())
						.getId();
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method + "SeatId "
						+ reservedSeatId
						+ " is occupied by another playerId "
						+ reservedSeat.getPlayerId() + ", userId=" + seatUserId);
				throw new Exception(method + "SeatId=" + reservedSeatId
						+ " is occupied by another playerId "
						+ reservedSeat.getPlayerId() + ", userId=" + seatUserId);
			}
			// not occupied - we can safely reset
			seats.releaseSeat(reservedSeatId);

			// store modified
			// GameSeats object back
			// to Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);

	}

	/**
	 * A lenient release used on disconnect. A user without a reservation just returns, and the
	 * seat is released without the occupied check.
	 */
	private static void checkReleasePlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			User user) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling checkReleasePlayerSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId() + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " PlayerSeats="
					+ seats);
			// find reserved seat where requested user reserved
			int reservedSeatId = seats.getReservedSeatIdByUserId(user.getId());
			if (reservedSeatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method
						+ " cannot find reserved seat!");
				return;
			}
			// get seat on which player and reserved
			GameSeat reservedSeat = seats.get(reservedSeatId);
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " found reserved seat ["
					+ reservedSeatId + "]=" + reservedSeat);

			seats.releaseSeat(reservedSeatId);

			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);

	}

	/**
	 * Requires a player to re-buy. The seat is found by the user's own player id, and the chips by
	 * the dbID variable. Below the minimum buy-in, the user gets resp_PlayerLostChips and is
	 * removed from the seat. Otherwise the seat is flagged for re-buy with a deadline.
	 */
	public static void forceRebuyPlayerSeat(VelvetPokerRoomExtension gamePlayEx,
			User user, int playerId) throws Exception {
		Room room = gamePlayEx.getParentRoom();

		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling forceRebuyPlayerSeat() "
				+ "RoomId=" + room.getId() + ", UserId=" + user.getId()
				+ ", PlayerId=" + playerId + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();
			// find seat of player
			int seatId = seats.getSeatIdByPlayerId(user.getPlayerId());
			if (seatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR, method
						+ " cannot find seat of player!");
				throw new Exception(method + "cannot find seat of player!");
			}
			//obtain chips of player
			UserDao dao = new UserDao();
			// dbID is stored as a double and narrowed to the long id used by the DAO.
			UserData userData = dao.findById(user.getVariable("dbID").getDoubleValue().longValue());
			int minBuyIn = room.getVariable("buyinMin").getIntValue();
			//check if equal to or greater than minimum buy-in
			if (userData.getChips() < minBuyIn) {
				gamePlayEx.trace(ExtensionLogLevel.DEBUG, method	+ "player has not enough chips (" 
						+ userData.getChips() + " for rebuy - min.buy-in is " + minBuyIn);				
				// send player Lost chips response to user
				gamePlayEx.send("resp_PlayerLostChips", null, user, false);
				// Java monitors are reentrant, so the synchronized block inside
				// removePlayerFromSeat does not block this thread.
				removePlayerFromSeat(gamePlayEx, user, playerId);
				return;
			}
				
			GameSeat seat = seats.get(seatId);
			// set rebuy variable
			seat.setReBuy(true);

			// store seat back to seats
			seats.set(seatId, seat);
			// store modified GameSeats object back to Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);
			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + " SeatId="
					+ seats.get(seatId) + ", PlayerSeats=" + seats);

			// schedule task for user(player) who is required to re-buy
			gamePlayEx.scheduleReserveSeatTimeout(user, seatId);

		}

		// send response to user that he has to re-buy
		gamePlayEx.send("resp_PlayerReBuy", null, user, false);

		// send serialized room to all players
		gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
				room.getUserList(), false);
	}

	/**
	 * Only records the amount on the seat. No chips move and nothing is broadcast. Returns true
	 * whenever the seat is found.
	 */
	private static boolean handleBanking(VelvetPokerRoomExtension gamePlayEx,
			User user, Integer playerId, Integer amount) throws Exception {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling handleBanking() " + "RoomId="
				+ room.getId() + ", UserId=" + user.getId() + ", PlayerId="
				+ playerId + " - ";

		Game game = gamePlayEx.getCachedGame();

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			gamePlayEx.trace(ExtensionLogLevel.DEBUG, method + "BankAmount="
					+ amount);

			// find seat of player
			int seatId = seats.getSeatIdByPlayerId(playerId);
			if (seatId == -1) {
				gamePlayEx.trace(ExtensionLogLevel.ERROR,
						method + " cannot find seat of player!");
				throw new Exception(method + "cannot find seat of player!");
			}
			GameSeat seat = seats.get(seatId);

			gamePlayEx.trace(ExtensionLogLevel.DEBUG,
					method + "Player banking chips at his seatId=" + seatId
							+ ", seat:" + seat);

			seat.setBankAmount(amount);
			// store modified GameSeat object back to GameSeats object
			seats.set(seatId, seat);
			// store modified
			// GameSeats object back to
			// Game object
			game.setGameSeats(seats);
			gamePlayEx.setCachedGame(game);
			gamePlayEx.updateGame(game);

		}

		return true;

	}

	/**
	 * Resets occupied seats whose player and user no longer match the room, for example after
	 * someone has left. It saves and broadcasts only when something changed, and it never throws.
	 */
	public static void checkPlayersInRoom(VelvetPokerRoomExtension gamePlayEx) {
		Room room = gamePlayEx.getParentRoom();
		// ROOM PlayerSeatHandling
		final String method = "ROOM PlayerSeatHandling checkPlayersInRoom() "
				+ "RoomId=" + room.getId() + " - ";

		Game game = gamePlayEx.getCachedGame();
		boolean seatsUpdated = false;

		synchronized (game) {

			GameSeats seats = game.getGameSeats();

			for (int seatId = 0; seatId < seats.size(); seatId++) {

				GameSeat seat = seats.get(seatId);
				if (seat.isOccupied()) {
					int playerId = seat.getPlayerId();
					// user who sits at the seat
					int userId = seat.getReservedUserId();

					Integer userIdByPlayerId = null;
					if (room.getUserByPlayerId(playerId) != null) {
						userIdByPlayerId = room.getUserByPlayerId(playerId).getId();
					}

					User playerByUserId = room.getUserById(userId);
					Integer playerIdByUserId = null;
					if (playerByUserId != null) {
						playerIdByUserId = playerByUserId.getPlayerId();
					}
					
					// Order matters: playerByUserId is null-tested first, and when it is non-null
					// playerIdByUserId is set, so the unboxing comparisons never meet null. A
					// player id of -1 counts as no longer a player.
					if ((playerByUserId == null)
							|| (userIdByPlayerId == null)
							|| (playerIdByUserId == -1)
							|| (playerId != playerIdByUserId)) {

						gamePlayEx.trace(ExtensionLogLevel.DEBUG, method
								+ " wrong player/user information on seat: " + seat
								+ "  playerId=" + playerId + ", userId=" + userId
								+ ", userIdByPlayerId=" + userIdByPlayerId
								+ ", playerIdByUserId=" + playerIdByUserId);

						// The seat is replaced with a default GameSeat; no chips are credited back
						// here.
						seats.set(seatId, new GameSeat());
						seatsUpdated = true;
					}

				}
			}

			if (seatsUpdated) {
				game.setGameSeats(seats);
				gamePlayEx.setCachedGame(game);
				gamePlayEx.updateGame(game);
			}
		}

		if (seatsUpdated) {
			gamePlayEx.send("resp_PlayerUpdate", game.toSFSObject(),
					room.getUserList(), false);
		}
	}

}
