/*
 * Runs one poker table as a SmartFoxServer room extension. On init it caches room variables and
 * config settings, creates a Game and publishes it as the "game" room variable, and registers the
 * room's event and request handlers. It owns the current deck and a bounded history of earlier
 * decks, and reshuffles whenever the cards that will actually be dealt match a past deck too
 * closely. Per-player and per-seat timeout futures are kept in maps keyed by id, so each new
 * schedule replaces the pending one. init must run first, because it creates the deck, the
 * history, the scheduler reference and both task maps.
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.entity.Deck;
import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.entity.PlayerActions;
import com.ixvario.pokervelvet.events.room.PlayerToSpectatorEventHandler;
import com.ixvario.pokervelvet.events.room.SpectatorToPlayerEventHandler;
import com.ixvario.pokervelvet.events.room.UserDisconnectEventHandler;
import com.ixvario.pokervelvet.events.room.UserJoinedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLeavedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLogoutEventHandler;
import com.ixvario.pokervelvet.requests.room.BuyGiftsRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionCallRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionCheckRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionFoldRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionRaiseRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameBankRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameRebuyCancelRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameRebuyRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSeatReleaseRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSeatReserveRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSitRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSitoutRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameStandRequestHandler;
import com.ixvario.pokervelvet.requests.room.ReadySitNGoTurneyRequestHandler;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.variables.SFSRoomVariable;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;
import com.smartfoxserver.v2.extensions.SFSExtension;
import com.smartfoxserver.v2.util.TaskScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Room extension
 */
public class VelvetPokerRoomExtension extends SFSExtension {

	// == game entity ==
	private Game cachedGame;

	// == cachable room properties ==
	private int roomMaxPlayers;
	/**
	 * Resolved in init from the "gameTypeId" room variable, narrowed to a byte before lookup.
	 */
	private GameType gameType;
	/**
	 * Read from the "blindsMin" room variable; bigBlinds comes from "blindsMax".
	 */
	private int smallBlinds;
	private int bigBlinds;
	/**
	 * Seconds a player has to act; schedulePlayerTimeout adds gameLagCorrection to it.
	 */
	private int roomSpeed;

	// == deck and history ==
	private LinkedList<Deck> deckHistory;
	/**
	 * Deck being dealt; pushCurrentDeckToHistory stores this object in the history and replaces it
	 * with a clone.
	 */
	private Deck deck;

	/**
	 * Cached at the start of init and used in log prefixes.
	 */
	private int roomId;

	// == scheduler and player tasks ==
	private TaskScheduler taskScheduler;
	/**
	 * Holds at most one pending inactivity future per player id; scheduling again cancels and
	 * replaces the entry.
	 */
	private HashMap<Integer, ScheduledFuture<?>> playerTasks;
	/**
	 * Same scheme as playerTasks, keyed by seat id.
	 */
	private HashMap<Integer, ScheduledFuture<?>> seatReserveTasks;

	// == settings ==
	private int bettingRounds;
	/**
	 * Caps the total reshuffles in one shuffleAndCheckAgainstHistory call; the counter is shared
	 * across all history decks.
	 */
	private int deckMaxHistorySearches;
	/**
	 * A shuffle is rejected only when matches strictly exceed this value.
	 */
	private int deckMaxHistoryMatches;
	/**
	 * Upper bound on deckHistory entries; the oldest entry is dropped beyond it.
	 */
	private int deckHistoryLength;
	/**
	 * Loaded from "game.showdown.timeout" and used as the delay for both player ejection and game
	 * restart.
	 */
	private int gameRestartTimeout;
	private int gameLagCorrection;
	/**
	 * Delay in seconds used by scheduleRoomRemoval.
	 */
	private int roomRemovalTimeout;
	private int gameSitoutGames;
	private int showdownDelay;

	/**
	 * system message types enum
	 */
	public enum MessageType {
		ROOM, SHOWDOWN
	}

	/**
	 * Reads room variables before building the Game, so those variables must exist on the room
	 * when it is created.
	 */
	@Override
	public void init() {
		// Set first because every later log prefix includes it.
		this.roomId = getParentRoom().getId();
		final String method = "ROOM VelvetPokerRoomExtension - init() - ID:" + this.roomId + " - ";

		trace(ExtensionLogLevel.INFO, method + "start");

		// cache room properties
		roomMaxPlayers = getParentRoom().getMaxUsers();
		smallBlinds = getParentRoom().getVariable("blindsMin").getIntValue();
		bigBlinds = getParentRoom().getVariable("blindsMax").getIntValue();
		roomSpeed = getParentRoom().getVariable("roomSpeed").getIntValue();
		// The integer variable is narrowed with byteValue, so only values that fit a byte map to a
		// game type as intended.
		gameType = GameType.getGameType(getParentRoom().getVariable("gameTypeId").getIntValue().byteValue());

		trace(ExtensionLogLevel.DEBUG, method + "max.players:" + this.roomMaxPlayers + " smallBlinds: " + this.smallBlinds + " bigBlinds: " + this.bigBlinds);

		// initialize settings
		this.bettingRounds = PokerVelvetConfig.getIntValue("game.betting.maxrounds");
		this.deckMaxHistorySearches = PokerVelvetConfig.getIntValue("game.deck.history.maxsearches");
		this.deckMaxHistoryMatches = PokerVelvetConfig.getIntValue("game.deck.history.maxmatches");
		this.deckHistoryLength = PokerVelvetConfig.getIntValue("game.deck.history.length");
		this.gameRestartTimeout = PokerVelvetConfig.getIntValue("game.showdown.timeout");
		this.gameSitoutGames = PokerVelvetConfig.getIntValue("game.sitout.games");
		this.roomRemovalTimeout = PokerVelvetConfig.getIntValue("room.removal.timeout");
		this.gameLagCorrection = PokerVelvetConfig.getIntValue("game.timeout.correction");
		this.showdownDelay = PokerVelvetConfig.getIntValue("game.showdown.delay");

		trace(ExtensionLogLevel.DEBUG, method + "bettingRounds:" + this.bettingRounds + " deckMaxHistorySearches: " + this.deckMaxHistorySearches + " deckMaxHistoryMatches: " + this.deckMaxHistoryMatches + ", deckHistoryLength:" + this.deckHistoryLength);

		// create new game
		Game game = new Game(this.roomMaxPlayers, this.smallBlinds, this.bigBlinds, this.gameType);
		// The game is cached before updateGame stamps it, so the cached object carries the same
		// timestamp that was published; isInSync relies on that.
		setCachedGame(game);
		updateGame(game);

		// create/initialize deck history
		this.deckHistory = new LinkedList<Deck>();
		// If this deck is empty, the first shuffleAndCheckAgainstHistory call replaces it with a
		// random deck.
		this.deck = new Deck();

		// add event and request handlers
		addEventHandler(SFSEventType.USER_LEAVE_ROOM, UserLeavedEventHandler.class);
		addEventHandler(SFSEventType.USER_DISCONNECT, UserDisconnectEventHandler.class);
		addEventHandler(SFSEventType.USER_LOGOUT, UserLogoutEventHandler.class);
		addEventHandler(SFSEventType.SPECTATOR_TO_PLAYER, SpectatorToPlayerEventHandler.class);
		addEventHandler(SFSEventType.PLAYER_TO_SPECTATOR, PlayerToSpectatorEventHandler.class);
		addEventHandler(SFSEventType.USER_JOIN_ROOM, UserJoinedEventHandler.class);

		// These request names are the command strings clients send; renaming one breaks the
		// matching client call.
		addRequestHandler("req_GameSit", GameSitRequestHandler.class);
		addRequestHandler("req_GameStand", GameStandRequestHandler.class);
		addRequestHandler("req_GameReBuy", GameRebuyRequestHandler.class);
		addRequestHandler("req_GameReBuyCancel", GameRebuyCancelRequestHandler.class);
		addRequestHandler("req_GameSitOut", GameSitoutRequestHandler.class);
		addRequestHandler("req_GameBank", GameBankRequestHandler.class);
		addRequestHandler("req_GameActionFold", GameActionFoldRequestHandler.class);
		addRequestHandler("req_GameActionCheck", GameActionCheckRequestHandler.class);
		addRequestHandler("req_GameActionCall", GameActionCallRequestHandler.class);
		addRequestHandler("req_GameActionRaise", GameActionRaiseRequestHandler.class);
		addRequestHandler("req_GameReserveSeat", GameSeatReserveRequestHandler.class);
		addRequestHandler("req_GameReleaseSeat", GameSeatReleaseRequestHandler.class);
		addRequestHandler("req_BuyGiftItems", BuyGiftsRequestHandler.class);
		addRequestHandler("req_ReadySitngoTourney", ReadySitNGoTurneyRequestHandler.class);

		trace(ExtensionLogLevel.INFO, method + "end");

		// The scheduler and task maps exist only after this point, so the schedule and cancel
		// methods must not run before init completes.
		this.taskScheduler = SmartFoxServer.getInstance().getTaskScheduler();
		this.playerTasks = new HashMap<Integer, ScheduledFuture<?>>();
		this.seatReserveTasks = new HashMap<Integer, ScheduledFuture<?>>();
	}

	@Override
	public void destroy() {

		// The room id is read again from the parent room rather than from the cached roomId.
		trace(ExtensionLogLevel.INFO, "ROOM VelvetPokerRoomExtension - destroy() - ID:" + getParentRoom().getId() + " start");

		super.destroy();

		trace(ExtensionLogLevel.DEBUG, "ROOM VelvetPokerRoomExtension - destroy() - ID:" + getParentRoom().getId() + " end");
	}

	/**
	 * shuffle current deck and check against deck history
	 */
	public void shuffleAndCheckAgainstHistory() {
		// Ensures a full deck, shuffles it, then compares it with each history deck on the usable
		// prefix only. Any failure is caught and logged here, so callers never see an exception
		// and the deck keeps whatever state it reached.
		final String method = "ROOM VelvetPokerRoomExtension shuffleAndCheckAgainstHistory() - ";

		try {

			trace(ExtensionLogLevel.DEBUG, method + " deck to shuffle size=" + this.deck.size());

			// An empty deck is replaced by a random one and validated; a deck with some cards but
			// fewer than DECK_SIZE is rejected, since it cannot be dealt.
			if (this.deck.size() == 0) {

				this.deck = DeckHandling.getRandomDeck();

				trace(ExtensionLogLevel.DEBUG, method + " deck after getting random deck=" + deck);

				if (!this.deck.isValid()) {
					throw new Exception("DECK IS INVALID!!!!");
				}

			} else if (this.deck.size() < Deck.DECK_SIZE) {
				throw new Exception(method + "Problem! Deck size: " + this.deck.size() + " less than DECK_SIZE (" + Deck.DECK_SIZE + ")!!");
			}

			this.deck.shuffle();

			trace(ExtensionLogLevel.DEBUG, method + " deck after shuffle=" + deck);

			// The history comparison runs only on a valid shuffled deck; an invalid one goes to
			// the error branch and the catch below.
			if (this.deck.isValid()) {

				int matches = 0;
				int numberOfChecks = 0;
				// Only the cards that will be dealt are compared; for 4 players this is 4*2+5 =
				// 13, per the formula in getUseableDeckSize.
				int useableDeckSize = getUseableDeckSize();

				for (Deck deckHist : this.deckHistory) {

					trace(ExtensionLogLevel.DEBUG, method + "check of current deck against history deck: " + deckHist);

					// With deckMaxHistorySearches = 3, checks run at counts 0 to 3; a match at
					// count 3 raises it to 4 and shuffles once more without rechecking. That
					// allows up to 4 reshuffles in total, and every later history deck skips its
					// loop.
					while (numberOfChecks <= this.deckMaxHistorySearches) {

						matches = DeckHandling.checkMatches(this.deck, deckHist, useableDeckSize);
						trace(ExtensionLogLevel.DEBUG, method + "check[" + numberOfChecks + "] checkMatches against history returned " + matches + " matches");
						if (matches > this.deckMaxHistoryMatches) {
							numberOfChecks++;
							this.deck.shuffle();
						} else {
							break;
						}
					}
					// Once the cap is passed, this warning is logged again for each remaining
					// history deck.
					if (numberOfChecks > this.deckMaxHistorySearches) {
						trace(ExtensionLogLevel.WARN, method + "Deck search against history loop exceeded max history searches (" + getDeckMaxHistorySearches() + ")");
					}
				}
			} else {
				trace(ExtensionLogLevel.ERROR, method + "invalid deck after shuffle");
				throw new Exception(method + " invalid deck after shuffle!!!");
			}

		} catch (Exception e) {
			// The error is swallowed, so the caller continues with the deck as it stands.
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}

	}

	/**
	 * Push current deck to history so that the same deck is not re-used.
	 */
	public void pushCurrentDeckToHistory() {
		// Newest decks go to the head via push and the oldest leave the tail via pollLast, so the
		// size never exceeds deckHistoryLength after a push. An empty deck is not stored but is
		// still cloned.
		final String method = "ROOM VelvetPokerRoomExtension pushCurrentDeckToHistory() - ";

		trace(ExtensionLogLevel.DEBUG, method + "Deck to put to history size: " + this.deck.size() + " deck: " + this.deck.toString());

		try {
			if (this.deck.size() > 0) {
				this.deckHistory.push(deck);
				// remove old Decks from Deck history
				if (this.deckHistory.size() > this.deckHistoryLength) {
					// One removal is enough because each push adds exactly one entry.
					this.deckHistory.pollLast();
				}
			}

			// clone current deck so the history entry is not modified further
			this.deck = (Deck) deck.clone();

			trace(ExtensionLogLevel.DEBUG, method + "Deck history size after push: " + this.deckHistory.size());
			trace(ExtensionLogLevel.DEBUG, method + "Deck history: " + this.deckHistory.toString());

		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}
	}

	/**
	 * Return useable deck size. Deck size depends on number of players:<br/>
	 * useable deck = (playerCount*2)+5
	 * 
	 * @return used part of deck
	 */
	public int getUseableDeckSize() {
		// Starts from roomMaxPlayers and uses it only if reading the player list throws; otherwise
		// it counts the current players. With 6 players the result is 6*2+5 = 17.
		final String method = "ROOM VelvetPokerRoomExtension getUseableDeckSize() - ";
		int players = this.roomMaxPlayers;

		try {
			players = getParentRoom().getPlayersList().size();
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}

		// return actual players playing * 2 (they'll get 2 cards each) + 5 flop/turn/river
		return ((players * Deck.PLAYER_CARDS) + Deck.COMMUNITY_CARDS);
	}

	/**
	 * Update game timestamp and SFS room variable
	 * 
	 */
	public void updateGame(Game game) {

		// Stamps the game with the current epoch milliseconds and then publishes its serialized
		// form as the "game" room variable. Failures are only logged.
		final String method = "ROOM VelvetPokerRoomExtension - updateGame() - ";

		try {

			// set game timestamp
			game.setTimestamp(new Date().getTime());

			trace(ExtensionLogLevel.DEBUG, method + "game=" + game);

			// The serialized copy is taken after the timestamp is set, so clients receive the same
			// value that isInSync later compares against.
			getParentRoom().setVariable(new SFSRoomVariable("game", game.toSFSObject(), false, true, false));

		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}
	}

	/**
	 * check if timestamps are in sync
	 */
	public boolean isInSync(long timestamp) {
		// Exact millisecond equality: a client holding a stamp from before the latest updateGame
		// gets false.
		boolean insync = false;

		if (this.cachedGame.getTimestamp() == timestamp) {
			insync = true;
		}

		return insync;
	}

	/**
	 * set cached game
	 */
	public void setCachedGame(Game game) {
		// Only replaces the reference; call updateGame to stamp and publish the new game.
		this.cachedGame = game;
	}

	/**
	 * get cached game
	 */
	public Game getCachedGame() {
		return this.cachedGame;
	}

	/**
	 * @return the deckHistory
	 */
	public LinkedList<Deck> getDeckHistory() {
		// Returns the live list, so changes made by callers affect later history checks.
		return deckHistory;
	}

	/**
	 * @param deckHistory
	 *            the deckHistory to set
	 */
	public void setDeckHistory(LinkedList<Deck> deckHistory) {
		this.deckHistory = deckHistory;
	}

	/**
	 * @return the deck
	 */
	public Deck getDeck() {
		return deck;
	}

	/**
	 * @param deck
	 *            the deck to set
	 */
	public void setDeck(Deck deck) {
		// The next shuffleAndCheckAgainstHistory works on this deck; a partially filled deck makes
		// that call log an error.
		this.deck = deck;
	}

	/**
	 * @return the roomId
	 */
	public int getRoomId() {
		return this.roomId;
	}

	/**
	 * @param roomId
	 *            the roomId to set
	 */
	public void setRoomId(int roomId) {
		// Changes only the cached id used in logs, not the parent room.
		this.roomId = roomId;
	}

	/**
	 * @return the roomMaxPlayers
	 */
	public int getRoomMaxPlayers() {
		return this.roomMaxPlayers;
	}

	/**
	 * @return the smallBlinds
	 */
	public int getSmallBlinds() {
		return this.smallBlinds;
	}

	/**
	 * @return the bigBlinds
	 */
	public int getBigBlinds() {
		return this.bigBlinds;
	}

	/**
	 * @return the roomSpeed
	 */
	public int getRoomSpeed() {
		return this.roomSpeed;
	}

	/**
	 * @return the taskScheduler
	 */
	public TaskScheduler getTaskScheduler() {
		return this.taskScheduler;
	}

	/**
	 * @param taskScheduler
	 *            the taskScheduler to set
	 */
	public void setTaskScheduler(TaskScheduler taskScheduler) {
		// Replacing this affects only tasks scheduled afterwards; futures already in the maps stay
		// bound to the old scheduler.
		this.taskScheduler = taskScheduler;
	}

	/**
	 * @return the bettingRounds
	 */
	public int getBettingRounds() {
		return this.bettingRounds;
	}

	/**
	 * @param bettingRounds
	 *            the bettingRounds to set
	 */
	public void setBettingRounds(int bettingRounds) {
		this.bettingRounds = bettingRounds;
	}

	/**
	 * @return the deckMaxHistorySearches
	 */
	public int getDeckMaxHistorySearches() {
		return this.deckMaxHistorySearches;
	}

	/**
	 * @param deckMaxHistorySearches
	 *            the deckMaxHistorySearches to set
	 */
	public void setDeckMaxHistorySearches(int deckMaxHistorySearches) {
		this.deckMaxHistorySearches = deckMaxHistorySearches;
	}

	/**
	 * @return the deckMaxHistoryMatches
	 */
	public int getDeckMaxHistoryMatches() {
		return this.deckMaxHistoryMatches;
	}

	/**
	 * @param deckMaxHistoryMatches
	 *            the deckMaxHistoryMatches to set
	 */
	public void setDeckMaxHistoryMatches(int deckMaxHistoryMatches) {
		this.deckMaxHistoryMatches = deckMaxHistoryMatches;
	}

	/**
	 * @return the deckHistoryLength
	 */
	public int getDeckHistoryLength() {
		return this.deckHistoryLength;
	}

	/**
	 * @param deckHistoryLength
	 *            the deckHistoryLength to set
	 */
	public void setDeckHistoryLength(int deckHistoryLength) {
		this.deckHistoryLength = deckHistoryLength;
	}

	/**
	 * @return the gameRestartTimeout
	 */
	public int getGameRestartTimeout() {
		// Used by both scheduleEjectPlayers and scheduleGameRestart.
		return this.gameRestartTimeout;
	}

	/**
	 * @param timeout
	 *            the gameRestartTimeout to set
	 */
	public void setGameRestartTimeout(int timeout) {
		this.gameRestartTimeout = timeout;
	}

	/**
	 * @return the showdownDelay
	 */
	public int getShowdownDelay() {
		return showdownDelay;
	}

	/**
	 * @return the gameSitoutGames
	 */
	public int getGameSitoutGames() {
		return this.gameSitoutGames;
	}

	/**
	 * @param gameSitoutGames
	 *            the gameSitoutGames to set
	 */
	public void setGameSitoutGames(int gameSitoutGames) {
		this.gameSitoutGames = gameSitoutGames;
	}

	/**
	 * @return the gameLagCorrection
	 */
	public int getGameLagCorrection() {
		return this.gameLagCorrection;
	}

	/**
	 * @param gameLagCorrection
	 *            the gameLagCorrection to set
	 */
	public void setGameLagCorrection(int gameLagCorrection) {
		this.gameLagCorrection = gameLagCorrection;
	}

	/**
	 * schedule player inactivity task
	 */
	public void schedulePlayerTimeout(User user, Integer playerId, PlayerActions playerActions) {
		// Any pending timeout for this player is cancelled first, so one player has at most one
		// active timer. The delay is roomSpeed plus the lag correction, for example 20 + 2 = 22
		// seconds. The log line reports roomSpeed alone.
		final String method = "ROOM VelvetPokerRoomExtension - schedulePlayerTimeout() - playerId=" + playerId + " - ";

		if (this.playerTasks.get(playerId) != null) {
			cancelPlayerTimeout(playerId);
		}
		// get room speed+latency correction
		int playerTimeout = getRoomSpeed() + this.gameLagCorrection;

		// set future:
		ScheduledFuture<?> playerTimeoutFuture = this.taskScheduler.schedule(new PlayerTimeoutHandler(this, user, playerId, playerActions), playerTimeout, TimeUnit.SECONDS);
		// Overwrites the map entry, keeping only the newest future for the player.
		this.playerTasks.put(playerId, playerTimeoutFuture);

		trace(ExtensionLogLevel.DEBUG, method + "scheduled task " + playerActions + " after a " + getRoomSpeed() + " seconds!");
	}

	/**
	 * Schedule a seat reservation timeout.
	 */
	public void scheduleReserveSeatTimeout(User user, Integer seatId) {
		// Follows the same replace-then-schedule pattern as schedulePlayerTimeout, keyed by seat
		// instead of player.
		final String method = "ROOM VelvetPokerRoomExtension - scheduleReserveSeatTimeout() - userId=" + user.getId() + " , seatid=" + seatId + " - ";

		if (this.seatReserveTasks.get(seatId) != null) {
			cancelSeatReserveTimeout(seatId);
		}

		// Read from config on each call rather than cached in init.
		int seatReserveTimeout = PokerVelvetConfig.getIntValue("game.seat.reserve.timeout");

		// set future:
		ScheduledFuture<?> seatReserveFuture = this.taskScheduler.schedule(new SeatReserveTimeoutHandler(this, user, seatId), seatReserveTimeout, TimeUnit.SECONDS);
		this.seatReserveTasks.put(seatId, seatReserveFuture);

		trace(ExtensionLogLevel.DEBUG, method + "scheduled seat reserve timeout after a " + seatReserveTimeout + " seconds!");
	}

	/**
	 * cancel pending player inactivity task
	 */
	public boolean cancelPlayerTimeout(Integer playerId) {
		// Returns false when no future is registered. Otherwise it returns the result of
		// cancel(true), which may interrupt a running task and is false if the task already
		// finished; the map entry is removed in both cases.
		final String method = "ROOM VelvetPokerRoomExtension - cancelPlayerTimeout() - roomId=" + getRoomId() + ", playerId=" + playerId + " - ";

		ScheduledFuture<?> playerTimeoutFuture = this.playerTasks.get(playerId);

		if (playerTimeoutFuture == null) {
			trace(ExtensionLogLevel.WARN, method + "no such task in task list");
			return false;
		}

		boolean result = playerTimeoutFuture.cancel(true);
		this.playerTasks.remove(playerId);

		trace(ExtensionLogLevel.DEBUG, method + "cancel task result=" + result);

		return result;
	}

	/**
	 * cancel seat reservation task
	 */
	public boolean cancelSeatReserveTimeout(Integer seatId) {
		// Works like cancelPlayerTimeout but on seatReserveTasks.
		final String method = "ROOM VelvetPokerRoomExtension - cancelSeatReserveTimeout() - roomId=" + getRoomId() + ", seatId=" + seatId + " - ";

		ScheduledFuture<?> seatReserveFuture = this.seatReserveTasks.get(seatId);

		if (seatReserveFuture == null) {
			trace(ExtensionLogLevel.WARN, method + "no such task in task list");
			return false;
		}

		boolean result = seatReserveFuture.cancel(true);
		this.seatReserveTasks.remove(seatId);

		trace(ExtensionLogLevel.DEBUG, method + "cancel task result=" + result);

		return result;
	}

	/**
	 * schedule room removal
	 */
	public void scheduleRoomRemoval() {
		// The future is not kept, so this class has no way to cancel a scheduled room removal.
		final String method = "ROOM VelvetPokerRoomExtension - scheduleRoomRemoval() - roomId=" + getRoomId();

		// set future:
		this.taskScheduler.schedule(new RoomRemovalTimedHandler(this), this.roomRemovalTimeout, TimeUnit.SECONDS);
		trace(ExtensionLogLevel.DEBUG, method + "scheduled task");
	}

	/**
	 * schedule eject players
	 */
	public void scheduleEjectPlayers() {
		// Uses gameRestartTimeout as its delay, the same as scheduleGameRestart; like room
		// removal, the future is not kept.
		final String method = "ROOM VelvetPokerRoomExtension - scheduleEjectPlayers() - roomId=" + getRoomId();

		// set future:
		this.taskScheduler.schedule(new EjectPlayersTimedHandler(this), this.gameRestartTimeout, TimeUnit.SECONDS);
		trace(ExtensionLogLevel.DEBUG, method + "scheduled task");
	}

	/**
	 * schedule game restart
	 */
	public void scheduleGameRestart() {
		final String method = "ROOM VelvetPokerRoomExtension - scheduleGameRestart() - roomId=" + getRoomId();

		// set future:
		this.taskScheduler.schedule(new GameRestartTimedHandler(this), this.gameRestartTimeout, TimeUnit.SECONDS);
		trace(ExtensionLogLevel.DEBUG, method + "scheduled task");
	}

	/**
	 * send system messages to room
	 * 
	 * @param message to sent
	 * @param type of message
	 */
	public void sendSystemMessage(String message, MessageType type) {
		// Each message type is gated by its own boolean config key; an unmatched type leaves
		// sendMessage false.
		final String method = "ROOM VelvetPokerRoomExtension - sendSystemMessage() - roomId=" + getRoomId();
		boolean sendMessage = false;

		switch (type) {
		case ROOM:
			sendMessage = PokerVelvetConfig.getBoolValue("game.chat.events.room");
			break;
		case SHOWDOWN:
			sendMessage = PokerVelvetConfig.getBoolValue("game.chat.events.showndown");
			break;
		default:
			break;
		}

		if (sendMessage) {
			// Skips sending when the room has no sessions, which is logged as having no
			// recipients.
			if (getParentRoom().getSessionList().size() > 0) {
				// Goes out as a moderator message to every session in the room, with no sender
				// user and no extra parameters.
				getApi().sendModeratorMessage(null, message, null, getParentRoom().getSessionList());
				trace(ExtensionLogLevel.DEBUG, method + "sent moderator message: " + message);
			} else {
				trace(ExtensionLogLevel.DEBUG, method + "not sent moderator message (not enough recipients): " + message);
			}
		}
	}
}
