/*
 * Runs the poker hands of one room: it reacts to server events and client requests, starts and
 * restarts hands, moves the turn between seats, works out each player's allowed actions, applies
 * check, fold, call and raise, and settles the pot at a fold or a showdown. All hand state lives
 * in the extension's cached Game and its GameSeats. Each change is written back with setCachedGame
 * and updateGame and then sent to clients as SFS responses. A hand starts through handleNewPlayer
 * or handlePlayerReady, then startGame, then initNextPhase. After each action, handleNextPlayer
 * chooses between notifyNextPlayer, initNextPhase, showdownGame and foldGame. When a hand ends, a
 * restart is scheduled through the extension; restartGame deals the next hand or calls endGame
 * when fewer than two players remain.
 */
package com.ixvario.pokervelvet.extensions.room;

import ca.ualberta.cs.poker.Hand;
import ca.ualberta.cs.poker.HandEvaluator;

import com.ixvario.pokervelvet.entity.Card;
import com.ixvario.pokervelvet.entity.Deck;
import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GamePhase;
import com.ixvario.pokervelvet.entity.GameSeat;
import com.ixvario.pokervelvet.entity.GameSeats;
import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.entity.PlayerAction;
import com.ixvario.pokervelvet.entity.PlayerActions;
import com.ixvario.pokervelvet.events.room.PlayerToSpectatorEventHandler;
import com.ixvario.pokervelvet.events.room.SpectatorToPlayerEventHandler;
import com.ixvario.pokervelvet.events.room.UserDisconnectEventHandler;
import com.ixvario.pokervelvet.events.room.UserJoinedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLeavedEventHandler;
import com.ixvario.pokervelvet.events.room.UserLogoutEventHandler;
import com.ixvario.pokervelvet.requests.room.GameActionCallRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionCheckRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionFoldRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameActionRaiseRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameRebuyRequestHandler;
import com.ixvario.pokervelvet.requests.room.GameSitoutRequestHandler;
import com.ixvario.pokervelvet.requests.room.ReadySitNGoTurneyRequestHandler;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSRoomVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static methods and no fields. Mutating methods synchronize on the cached Game. Java
 * monitors are reentrant, so nested calls such as handleGameAction into handleFold into foldGame
 * take the same lock again without blocking.
 */
public class GamePlayHandling {

	/**
	 * Sends a server event to the game logic according to the room's game type. The event class is
	 * tested with instanceof, and the tests are separate ifs, so a handler matching several of
	 * them would run each matching branch in order.
	 */
	public static void handleGame(VelvetPokerRoomExtension ext, BaseServerEventHandler eventHandler, User user, Integer playerId) throws Exception {
		Room room = ext.getParentRoom();		
		GameType gameType = GameType.getGameType(room);
        // At a standard table, a spectator who takes a seat may start a hand. A plain room join
        // only sends the running game state to the newcomer.
        if (gameType == GameType.STANDARD) {
            if (eventHandler instanceof SpectatorToPlayerEventHandler ) {
                handleNewPlayer(ext, user, playerId);
            }
        
            if (eventHandler instanceof UserJoinedEventHandler) {
		        handlePlayerJoins(ext, user);
            }
        } else if (gameType == GameType.SITNGO_TOURNAMENT) {
            // In a sit-and-go tournament, joining the room is itself taking a seat. The hand still
            // starts only once every seat is ready, which handlePlayerReady checks.
            if (eventHandler instanceof UserJoinedEventHandler) {
                handleNewPlayer(ext, user, playerId);
            }
        }
        // The four ways of leaving share one path for every game type. That path is a no-op unless
        // a hand is running and the leaver's seat is still in it.
        if (eventHandler instanceof PlayerToSpectatorEventHandler) {
            handlePlayerLeaves(ext, user, playerId);
        }
        
        if (eventHandler instanceof UserDisconnectEventHandler) {
            handlePlayerLeaves(ext, user, playerId);
        }
        
        if (eventHandler instanceof UserLeavedEventHandler) {
            handlePlayerLeaves(ext, user, playerId);
        }

        if (eventHandler instanceof UserLogoutEventHandler) {
            handlePlayerLeaves(ext, user, playerId);
        }
	}

    /**
     * Rebuy re-seats through handleNewPlayer, so it can start a hand at a standard table. Sit-out
     * takes the leave path, so a player sitting out mid-hand is folded. Any other request type
     * does nothing.
     */
    public static void handleGameRequest(VelvetPokerRoomExtension ext, BaseClientRequestHandler requestHandler, User user, Integer playerId) throws Exception {
        if (requestHandler instanceof GameRebuyRequestHandler) {
            handleNewPlayer(ext, user, playerId);
        } else if (requestHandler instanceof GameSitoutRequestHandler) {
            handlePlayerLeaves(ext, user, playerId);
        } else if (requestHandler instanceof ReadySitNGoTurneyRequestHandler) {
            handlePlayerReady(ext, user);
        }
    }

    /**
     * Marks the user's seat as ready for a sit-and-go tournament and starts the tournament once
     * the table is full and everyone is ready. The request is rejected with an exception for a
     * non-tournament room, an already started game, or a user without a seat.
     */
    public static void handlePlayerReady(VelvetPokerRoomExtension ext, User user) throws Exception {
        Room room = ext.getParentRoom();
        // The game type comes from the byte value of the room variable gameTypeId, not from the
        // Room overload that handleGame uses.
        GameType gameType = GameType.getGameType(room.getVariable("gameTypeId").getIntValue().byteValue());
		String method = "ROOM GamePlayHandling handlePlayerReady() RoomId="+room.getId()+", UserId="+user.getId()+", gameType="+gameType+" - ";
        Game game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        synchronized (game) {
            // The player id comes from the User object, not from an event parameter as in
            // handleNewPlayer.
            Integer playerId = user.getPlayerId();
		    ext.trace(ExtensionLogLevel.DEBUG, method+", playerId="+playerId+", Players (room)="+room.getPlayersList() + "Player seats (game)="+seats);
            Integer seatId = seats.getSeatIdByPlayerId(playerId);
		    ext.trace(ExtensionLogLevel.DEBUG, method+" seatId="+seatId);
            // All three checks run under the lock before anything is changed, so a rejected
            // request leaves the seat untouched.
            if (gameType != GameType.SITNGO_TOURNAMENT) {
                throw new Exception(method+"Cannot set player ready in a normal game!!");
            }
            if (game.isGameStarted()) {
                throw new Exception(method+"Cannot set player ready in a a started tournament game!!");
            }
            if (seatId == -1) {
                throw new Exception(method+"seat is empty!!");
            }
            // The seat is written back into the seats, the seats into the game, and the game into
            // cache and store, in the same order the other handlers use.
            GameSeat seat = seats.get(seatId);
            seat.setSitngoReady(true);
            seats.set(seatId,seat);
            game.setGameSeats(seats);
            ext.setCachedGame(game);
            ext.updateGame(game);
        }
        // Only the requesting user gets this update. Other players learn of the ready state later
        // through game broadcasts.
        ext.send("resp_PlayerUpdate", game.toSFSObject(), user, false);
		Integer activePlayersCount = seats.getActivePlayersCount(false);
		Integer readyPlayersCount = seats.getReadyPlayersCount();
		// The minimum is the room's maximum user count, so the table must be full. For example,
		// with six seats, six active players and five ready, the method returns. The sixth ready
		// request goes on to startGame.
		int minPlayersToStartGame = room.getMaxUsers();
        if (activePlayersCount < minPlayersToStartGame) {
            ext.trace(method + " tournament is not started - not enough active players in game ("+activePlayersCount+") - needed "+minPlayersToStartGame);
            return;
        }
        if (readyPlayersCount < minPlayersToStartGame) {
            ext.trace(method + " tournament is not started - not enough ready players in game ("+readyPlayersCount+") - needed "+minPlayersToStartGame);
            return;
        }
		//Start the game with enough players
		ext.trace(ExtensionLogLevel.DEBUG, method + "game starting - enough active/ready players: "+activePlayersCount+"/"+readyPlayersCount);
		// startGame checks isGameStarted again under the lock, so two last ready requests arriving
		// together start only one hand.
		startGame(ext);
    }

	/**
	 * Seats a new active player. At a standard table it also starts a hand once two active players
	 * are present. If this is the first active player, it makes their seat the dealer, because
	 * startGame throws when no dealer is set.
	 */
	public static void handleNewPlayer(VelvetPokerRoomExtension ext, User user, Integer playerId) throws Exception {
        Room room = ext.getParentRoom();
        GameType gameType = GameType.getGameType(room.getVariable("gameTypeId").getIntValue().byteValue());
		String method = "ROOM GamePlayHandling handleNewPlayer() RoomId="+room.getId()+", UserId="+user.getId()+", gameType="+gameType+" - ";
        Game game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();

		Integer activePlayersCount = 0;
        synchronized (game) {
		    ext.trace(ExtensionLogLevel.DEBUG, method+"PlayerId (event)="+playerId);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"game="+game);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Players (room)="+room.getPlayersList());
	
			// A running hand is not joined midway. A tournament refuses the player with an
			// exception, while a standard table returns and the player waits for restartGame,
			// which puts active seats into the next hand.
			if (game.isGameStarted()) {
                if (gameType == GameType.SITNGO_TOURNAMENT) {
                    throw new Exception(method+"Cannot add player to a started tournament game!!");
                }
				ext.trace(method+" game is already started - player "+playerId+" skips this hand!!");
				return;
			}
	        //Get number of active players in game
			activePlayersCount = seats.getActivePlayersCount(false);
			// The count passes false to getActivePlayersCount, the same form restartGame and
			// endGame use to count seated players regardless of whether they are in a hand.
			ext.trace(method+" active players="+activePlayersCount);
	        // Check if we need to define a dealer as well
	        if (activePlayersCount == 1) {
	            // With exactly one active player, the newcomer must be that player, so their seat
	            // becomes the dealer. A second arrival finds the count at two and does not touch
	            // the dealer.
	            Integer seatId = seats.getSeatIdByPlayerId(playerId);
                if (seatId == -1) {
                    throw new Exception("Cannot set dealer seatId as empty seat!");
                }
	            game.setDealerSeatId(seatId);
			    ext.trace(method+" dealer set to playerId="+playerId + ", seatId="+seatId);
                ext.setCachedGame(game);
                ext.updateGame(game);
	        }
        }
        // Tournaments never start here. They wait for every seat to report ready through
        // handlePlayerReady.
        if (gameType != GameType.SITNGO_TOURNAMENT) {
            // For example, the first player sits down: the count is 1, so only the dealer is set.
            // A second player brings it to 2 and startGame runs.
            int minPlayersToStartGame = 2;
            if (activePlayersCount < minPlayersToStartGame) {
                ext.trace(method + " game is not started - not enough players in game ("+activePlayersCount+") - needed "+minPlayersToStartGame);
                return;
            }
        
            //Start the game with enough players
            ext.trace(ExtensionLogLevel.DEBUG, method+"game starting - enough players: "+activePlayersCount);

            startGame(ext);
        }
	}

    /**
     * Handles a player leaving a seat or the room during a hand. If their seat is still in the
     * hand, it forces a fold. It only passes the turn on when the leaver was the one to act.
     */
    private static void handlePlayerLeaves(VelvetPokerRoomExtension ext, User user, Integer leavedPlayerId) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling handlePlayerLeaves() RoomId="+room.getId()+", UserId="+user.getId()+" - ";
        Game game = ext.getCachedGame();
        synchronized (game) {
            GameSeats seats = game.getGameSeats();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"PlayerId (event)="+leavedPlayerId);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Player seats (game)="+seats);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Players (room)="+room.getPlayersList());
		
			// Before a hand starts, a departure needs no game action here. Seat cleanup is left to
			// the seat handling code.
			if (!game.isGameStarted()) {
				ext.trace(method+" game has not been started - ignored");
				return;
			}
			// Once the phase is FOLD or SHOWDOWN the pot is already settled, so folding now would
			// change nothing.
			if (game.getPhase().equals(GamePhase.FOLD) || game.getPhase().equals(GamePhase.SHOWDOWN)) {
				ext.trace(method+" game has been finished - ignored");
				return;
			}
			// The seat is found with getSeatIdByPlayerIdIgnore, not the getSeatIdByPlayerId lookup
			// used elsewhere. A result of -1 means no seat was found.
			Integer seatId = seats.getSeatIdByPlayerIdIgnore(leavedPlayerId);
			if (seatId == -1) {
				ext.trace(ExtensionLogLevel.WARN, method+" seatId of player is EMPTY SEAT!");
				return;
			}
		
			GameSeat seat = seats.get(seatId);
			ext.trace(ExtensionLogLevel.DEBUG, method+" found player seat - " + seat);
			// isGameStarted was already checked above. The seat's isInGame separates a live hand
			// from a folded or sitting-out seat.
			if (game.isGameStarted() && seat.isInGame()) {
				//force a fold
				ext.trace(ExtensionLogLevel.DEBUG, method+" intiating fold for player");
				// The leaving user is told their hand was folded automatically before the fold is
				// applied.
				ext.send("resp_GameAutoFold", null, user, false);
				
				//WE NEED FOLD WITHOUT NEXTPLAYER NOTIFICATION
				boolean wasOnTurn = false;
				// The on-turn state is read before handleFold changes the seat.
				if (seat.isOnTurn()) wasOnTurn = true;
				seatId = handleFold(ext, user, leavedPlayerId, false);
				// handleFold returns null when the fold ended the hand through foldGame, and then
				// no turn is passed. If the leaver was not on turn, the player already on turn
				// keeps it.
				if (seatId != null && wasOnTurn) {
					handleNextPlayer(ext, seatId);
				}
			} else {
				ext.trace(ExtensionLogLevel.DEBUG, method+" noting to do - seat is not in game");
			}
        }
	}

	/**
	 * Catches up a spectator joining a running standard hand. It broadcasts the game state, waits
	 * for the configured lag, then sends this user the community cards visible in the current
	 * phase.
	 */
	private static void handlePlayerJoins(VelvetPokerRoomExtension ext, User user) throws Exception {
        Room room = ext.getParentRoom(); 
		String method = "ROOM GamePlayHandling handlePlayerJoins() RoomId="+room.getId()+", UserId="+user.getId()+" - ";
        Game game = ext.getCachedGame();

        synchronized (game) {
            GameSeats seats = game.getGameSeats();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Player seats (game)="+seats);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Players (room)="+room.getPlayersList());
	
			// Before a hand starts there are no cards or hand state to catch up on.
			if (!game.isGameStarted()) {
				ext.trace(method+" game has not been started - ignored");
				return;
			}
        }
        //Do some delay for sending the messages to spectator, we need to make sure spectator has change state.
        ext.send("resp_GameUpdate", game.toSFSObject(), room.getUserList(), false);
        // The lag setting is in seconds; multiplying by 1000 gives the milliseconds Thread.sleep
        // expects. The calling thread is blocked for that long.
        Thread.sleep(ext.getGameLagCorrection()*1000);
		// A null list and an empty list both mean no community cards for this phase, and then
		// nothing is sent.
		List<Card>communityCards = ext.getDeck().getCommunityCardsByPhase(game.getPhase());
        ISFSObject sfsCommCards = SFSObject.newInstance();
        boolean showCommunityCards = false;
		if (communityCards != null) {
            if (communityCards.size() > 0) {
                showCommunityCards = true;
                sfsCommCards.putSFSArray("gameCommunityCards", Card.toSFSArray(communityCards));
                ext.send("resp_CardsUpdate", sfsCommCards, user, false);
            }
        }
		ext.trace(ExtensionLogLevel.DEBUG,method+"showCommunityCards:"+showCommunityCards);
	}

	/**
	 * Moves the hand forward after seatId has acted. It ends the hand without a restart when fewer
	 * than two seats remain in it. It advances to the next phase, or to showdown, when the game is
	 * all-in or every player has acted this round. Otherwise it gives the turn to the next
	 * occupied seat.
	 */
	public static void handleNextPlayer(VelvetPokerRoomExtension ext, Integer seatId) throws Exception {
		
        //Check players in room (validate leavers)
        PlayerSeatHandling.checkPlayersInRoom(ext);

        Room room = ext.getParentRoom();

        // Grab the game
        Game game = ext.getCachedGame();
        //Check for enough players to restart a game, if not, fold the game without restart
        GameSeats seats = game.getGameSeats();

        // The true argument makes this a count of seats still in the hand, as opposed to the false
        // form that counts seated players. Leavers pruned just above can drop it below two.
        if (seats.getActivePlayersCount(true) < 2) {
		    ext.trace(ExtensionLogLevel.DEBUG, "ROOM GamePlayHandling handleNextPlayer() RoomId="+room.getId()+" total players after checkPlayers not enough -> foldGame (no restart)");
            ext.trace(ExtensionLogLevel.DEBUG, "ROOM GamePlayHandling handleNextPlayer() RoomId="+room.getId()+", game=" + game.toString());
            foldGame(ext, false);
            return;
        }
        //Check if the game has been finished with next player
        synchronized (game) {
            //Calculate the current phase and new phase
            GamePhase gamePhase = game.getPhase();
            //Calculate the next seat
            Integer nextSeatId = seats.getNextOccupiedSeatBySeatId(seatId);
            // The next player in the current round is the next occupied seat after the one that
            // just acted.
            GameSeat nextSeat = seats.get(nextSeatId);
            Integer nextPlayerId = nextSeat.getPlayerId();
            // Each new betting round starts from the first occupied seat after the dealer found
            // with these three flags. This player is used only when the phase advances.
            Integer firstSeatId = seats.getNextOccupiedSeatBySeatId(game.getDealerSeatId(), true, false, false);
            GameSeat firstSeat = seats.get(firstSeatId);
            Integer firstPlayerId = firstSeat.getPlayerId();
            // Zero means every active player has acted since the round began or since the last
            // raise. handleRaise marks all other active seats as not played, so a raise reopens
            // the round.
            int playerCountNotPlayedCurrentRound = seats.getPlayerCountNotPlayedCurrentRound();
            String method = "ROOM GamePlayHandling handleNextPlayer() RoomId="+room.getId()+", currentSeatId="+seatId+", nextSeatId="+nextSeatId+", gamePhase="+gamePhase+", bettingRound="+game.getPhaseBettingRound()+", playerCountNotPlayedCurrentRound="+playerCountNotPlayedCurrentRound+" - ";

            // For example, three players on a street: A checks, B checks, C checks, the count
            // reaches zero and the next phase begins. If B raised instead, A and C are marked
            // unplayed again, the count is 2, and the turn goes to C.
            if (game.isAllIn() || playerCountNotPlayedCurrentRound == 0) {
                GamePhase nextGamePhase = gamePhase.getNextGamePhase();
                //Finish the game if it is the last phase
                if (nextGamePhase.isLastPhase()) {
		            // If the phase after the current one is the last phase, the hand is settled by
		            // showdown instead of dealing another street.
		            ext.trace(ExtensionLogLevel.DEBUG, method + " finishing the game");
                    showdownGame(ext);
                } else {
		            // With start false, initNextPhase collects the stakes into the pot and resets
		            // the ante instead of posting blinds.
		            ext.trace(ExtensionLogLevel.DEBUG, method + " initiating next game phase with: firstSeatId="+firstSeatId+", firstSeat="+firstSeat);
                    //Send unnotified seats potential community card and potential turn notification request to player.
                    initNextPhase(ext, nextGamePhase, firstPlayerId, false);
                }
            } else {
                //Pass the turn to the next player in the current betting round
		        ext.trace(ExtensionLogLevel.DEBUG, method + " notifying next player with: nextSeatId="+nextSeatId+", nextSeat="+nextSeat);
                // The next player gets a fresh action set. That player may be skipped in turn if
                // they have left or are all-in.
                notifyNextPlayer(ext, nextPlayerId);
            }
        }
	}

	/**
	 * Gives the turn to playerId. A seat whose user has left is removed, and an all-in seat is
	 * skipped; both recurse into handleNextPlayer from that seat. Otherwise the method moves the
	 * active-seat token, broadcasts it, computes the player's actions, stores them on the seat and
	 * schedules the turn timeout.
	 */
	private static void notifyNextPlayer(VelvetPokerRoomExtension ext, Integer playerId) throws Exception {
        Room room = ext.getParentRoom();
        String method = "ROOM GamePlayHandling notifyNextPlayer() RoomId="+room.getId()+", playerId="+playerId+" - ";

        Game game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        Integer activeSeatId = seats.getSeatIdByPlayerId(playerId);
        GameSeat seat = seats.get(activeSeatId); 
        User player = room.getUserByPlayerId(playerId);
        ext.trace(ExtensionLogLevel.DEBUG, method+"activePlayerSeat:"+seat + ", playerId="+playerId+", user="+player + " phaseBettingRound="+game.getPhaseBettingRound());
        // Each recursive handleNextPlayer call first prunes leavers and rechecks the remaining
        // count. A hand with only one seat left therefore ends through foldGame instead of
        // looping.
        if (player == null) {
            // Potentially the player has left
            ext.trace(ExtensionLogLevel.ERROR, method + "playerId="+playerId+", activeSeatId="+activeSeatId+", user is NULL!! " + player+", game:"+game + ", players="+room.getPlayersList());
            game.getGameSeats().removePlayerFromSeat(activeSeatId, playerId);
            handleNextPlayer(ext, activeSeatId);
            return;
        }
        // An all-in seat has no chips left to bet, so its turn is passed on without a message.
        if (seat.isAllIn()) {
            handleNextPlayer(ext, activeSeatId);
            return;
        }
        // Place the token on current seat
        game.setActiveSeatId(activeSeatId);
        // The token move is cached, stored and broadcast before the actions are computed, so all
        // clients see whose turn it is first.
        ext.setCachedGame(game);
        ext.updateGame(game);
        ext.send("resp_GameUpdate", game.toSFSObject(), room.getUserList(), false);

        // Get the actions required
        PlayerActions actions = getPlayerActions(game, activeSeatId, ext.getBettingRounds());
        // The actions are stored on the seat because handleCall compares its amount to call with
        // the stored value, and handleRaise checks the raise against the stored minimum and
        // maximum.
        seats.setPlayerActions(activeSeatId, actions);
        ext.setCachedGame(game);
        ext.updateGame(game);
        ext.trace(ExtensionLogLevel.DEBUG, method+"actions"+actions.toString()+" sent to playerId: "+playerId + " (user: "+player.getName()+"), seatId="+activeSeatId);
        // Only the player on turn gets the action set. The timeout scheduled next is cancelled by
        // handleGameAction when the player answers.
        ext.send("resp_GameAction", actions.toSFSObject(), player, false);
        // Schedule the timeout job if configured
        ext.schedulePlayerTimeout(room.getUserByPlayerId(playerId), playerId, actions);
	}

	/**
	 * Starts a phase of the hand. With start true it posts the small blind for playerId's seat and
	 * the big blind for the next occupied seat, then gives the first action to the seat after
	 * that. With start false it collects stakes, resets the ante and may switch to all-in mode.
	 * Then every seated player gets their cards and the player to act gets their actions; in
	 * all-in mode it recurses to run out the board.
	 */
	private static void initNextPhase(VelvetPokerRoomExtension ext, GamePhase nextGamePhase, Integer playerId, boolean start) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling initNextPhase() RoomId="+room.getId()+", activeplayerId="+playerId+", nextGamePhase="+nextGamePhase+" - ";
        Game game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        Integer activeSeatId = seats.getSeatIdByPlayerId(playerId);
        GameSeat activeSeat = seats.get(activeSeatId); 
        ext.trace(ExtensionLogLevel.DEBUG, method+"activePlayerSeat:"+activeSeat);
        // playerId must hold an occupied seat that is still in the hand, otherwise the method
        // throws before changing anything.
        if (activeSeat.getPlayerId() == -1 || !activeSeat.isInGame()) throw new Exception(method + "player seat "+activeSeat+" is invalid!");

        // Both modes begin with every active seat owing an action in the new round.
        seats.setActivePlayersAsNotPlayedCurrentRound();

        if (!start) {
            // A new street has no bet to match, so the ante goes to 0 and the raise counter
            // restarts. The chips of the previous street are moved into the pot.
            game.setAnte(0);
            game.setPhaseBettingRound(0);
            collectStakes(ext, room, game);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Next round started - active seatId="+activeSeat);
            // When fewer than two seats still owe an action, no betting is possible. The hand goes
            // all-in: the active seat is marked played and the rest of the streets are dealt
            // without action messages.
            if (seats.getPlayerCountNotPlayedCurrentRound() < 2) {
                //Game is all-in mode
		        ext.trace(ExtensionLogLevel.DEBUG, method+"Game goes to All-In mode!!!");
                game.setAllIn(true);
                activeSeat.setPlayedCurrentRound(true);
                seats.set(activeSeatId, activeSeat);
            }
        } else {
            GameSeat sm = seats.get(activeSeatId);
            // A stack at or below the blind goes all-in. For example, with a small blind of 10, a
            // seat with 8 chips posts 8 and ends with 0, and a seat with exactly 10 also goes
            // all-in. A seat with 50 posts 10 and keeps 40.
            if (sm.getGameChips() <= game.getSmallBlind()) {
                sm.setAllIn(true);
                sm.setCurrentStake(sm.getGameChips());
                sm.setMyPot(sm.getGameChips());
                sm.setGameChips(0);
            } else {
                sm.setCurrentStake(game.getSmallBlind());
                sm.setMyPot(game.getSmallBlind());
                sm.setGameChips(sm.getGameChips() - sm.getCurrentStake());
            }
            game.setSmallBlindSeatId(activeSeatId);
            seats.set(activeSeatId,sm);
            //Find next player - Big Blind
            activeSeatId = seats.getNextOccupiedSeatBySeatId(activeSeatId);
            // The big blind is the next occupied seat after the small blind, and it takes the same
            // short-stack rule.
            GameSeat bb = seats.get(activeSeatId);
            // For example, with a big blind of 20, a seat holding 20 or fewer chips posts
            // everything and is marked all-in.
            if (bb.getGameChips() <= game.getBigBlind()) {
                bb.setAllIn(true);
                bb.setCurrentStake(bb.getGameChips());
                bb.setMyPot(bb.getGameChips());
                bb.setGameChips(0);
            } else {
                bb.setCurrentStake(game.getBigBlind());
                bb.setMyPot(game.getBigBlind());
                bb.setGameChips(bb.getGameChips() - bb.getCurrentStake());
            }
            game.setBigBlindSeatId(activeSeatId);
            bb.setPlayedCurrentRound(false);
            seats.set(activeSeatId,bb);
            // The ante is the amount every caller must match, so it starts at the big blind.
            // Betting round 1 counts the blind as the first bet toward the raise limit that
            // getPlayerActions enforces.
            game.setAnte(game.getBigBlind());
            game.setPhaseBettingRound(1);
            // Before the flop, the first player to act sits after the big blind.
            activeSeatId = seats.getNextOccupiedSeatBySeatId(activeSeatId);
            ext.trace(ExtensionLogLevel.DEBUG, method+"Game started - active seatId="+activeSeat);
        }
        // Move the token and cache and save changes to game
        game.setActiveSeatId(activeSeatId);
        // The previous hand's or street's last action is cleared so clients do not show it again
        // in the new phase.
        game.setPhase(nextGamePhase);
        game.setPlayerActionSeatId(-1);
        game.setPlayerActionType(PlayerAction.NONE);
        ext.setCachedGame(game);
        ext.updateGame(game);
		
        // GameStart marks a new deal to clients. Later streets send a plain GameUpdate.
        if (start) 
            ext.send("resp_GameStart", game.toSFSObject(), room.getUserList(), false);
        else 
            ext.send("resp_GameUpdate", game.toSFSObject(), room.getUserList(), false);
		ext.trace(ExtensionLogLevel.DEBUG, method + "game:"+game);
        // This is the player id at the seat chosen above: the seat after the big blind on a deal,
        // or the playerId seat on later streets. The loop below uses it to pick which seat gets
        // actions.
        int activePlayerId = seats.get(activeSeatId).getPlayerId();
		// The community cards are looked up for the phase being entered, not for the phase that
		// just ended.
		List<Card>communityCards = ext.getDeck().getCommunityCardsByPhase(nextGamePhase);
        boolean showCommunityCards = false;
		ISFSObject sfsCommCards = SFSObject.newInstance();	
		if (communityCards != null) {	
            if (communityCards.size() > 0) {
                showCommunityCards = true;
                sfsCommCards.putSFSArray("gameCommunityCards", Card.toSFSArray(communityCards));
            }
        }
	    // gameCardDealt equals start, so receivers can tell a fresh deal of hole cards from the
	    // reveal of a street.
	    sfsCommCards.putBool("gameCardDealt", start);
		ext.trace(ExtensionLogLevel.DEBUG,method+"showCommunityCards:"+showCommunityCards);
		// Send relevant notification to players
		// Variation for those in the centre of the action
        boolean activePlayerAllIn = false;
		// Seats are visited in index order. Each occupied seat's user gets exactly one card
		// message in this loop.
		for (int seatId = 0; seatId < seats.size(); seatId ++) {
            GameSeat seat = seats.get(seatId);
            if (!seat.isOccupied()) continue;
            Integer seatPlayerId = seat.getPlayerId();
            User player = room.getUserByPlayerId(seatPlayerId);
            //Send the data to player
            if (seat.isInGame()) {
                // Send the player's own cards
                List<Card>playerCards = ext.getDeck().getPlayerCardsBySeatId(seatId);
                ISFSObject sfso = SFSObject.newInstance();
                sfso.putSFSArray("gamePlayerCards", Card.toSFSArray(playerCards));
                // The game has community cards, send them too
                if (showCommunityCards) {
                    sfso.putSFSArray("gameCommunityCards", Card.toSFSArray(communityCards));
                }
                sfso.putBool("gameCardDealt", start);
                ext.trace(ExtensionLogLevel.DEBUG, method+"cards "+playerCards.toString()+" sent to playerId: "+seatPlayerId + " (user: "+player.getName()+")");
                // Is the seat the active player, add the token
                //If all players in game are all in, no action messages are sent
                if (!game.isAllIn() && (seat.getPlayerId() == activePlayerId)) {
                    // An active seat that is already all-in, for example the big blind that posted
                    // its whole stack, cannot act. It gets its cards only and is passed over after
                    // the loop.
                    if (!seat.isAllIn()) {
                        PlayerActions actions = getPlayerActions(game, activeSeatId, ext.getBettingRounds());
                        seats.setPlayerActions(seatId, actions);
                        ext.setCachedGame(game);
                        ext.updateGame(game);
                        sfso = actions.addToSFSObject(sfso);
                //ALSO GET THE PLAYER ACTIONS HERE AND COMBINE WITH GAME OBJECT
                        ext.trace(ExtensionLogLevel.DEBUG, method+"actions"+actions.toString()+" sent to playerId: "+playerId + " (user: "+player.getName()+"), seatId="+seatId);
                        // Cards and actions go out in one resp_GameActionCards message. The other
                        // seats get resp_CardsUpdate.
                        ext.send("resp_GameActionCards", sfso, player, false);
                        // Schedule the timeout job if configured
                        ext.schedulePlayerTimeout(room.getUserByPlayerId(activePlayerId), activePlayerId, actions);
                    } else {
                        ext.send("resp_CardsUpdate", sfso, player, false);
                        // The flag makes the method call handleNextPlayer after the loop, so the
                        // turn moves past this seat.
                        activePlayerAllIn = true;
                    }
                } else {
                    ext.send("resp_CardsUpdate", sfso, player, false);
                }
            } else {
                // Send seated players out of the hand the community cards. Dont send if we don't have any
                if (start||showCommunityCards) {
                    // Seated players not in the hand get only the shared cards. On a deal they are
                    // sent even when there are no community cards, with gameCardDealt true.
                    ext.send("resp_CardsUpdate", sfsCommCards, player, false);
                }
            }
        }

        // Send the spectatorswhich cards have dropped
        if (start||showCommunityCards) {
            // Spectators get the same shared payload as seated players who are not in the hand.
            ext.send("resp_CardsUpdate", sfsCommCards, room.getSpectatorsList(), false);
        }

        // In all-in mode this recursion steps through the remaining phases until handleNextPlayer
        // reaches showdown. For an all-in active seat, it simply passes the turn.
        if (game.isAllIn() || activePlayerAllIn) {
            handleNextPlayer(ext, activeSeatId);
        }
	}

	/**
	 * Builds the action set for the seat on turn from the ante, the seat's stake and chips, and
	 * the raise limit in bettingRounds. Fold is always offered. Check is offered when nothing is
	 * owed, call when something is. Raise is offered unless the raise limit is reached or a call
	 * would already use all the seat's chips.
	 */
	private static PlayerActions getPlayerActions(Game game, Integer activeSeatId, int bettingRounds) throws Exception {
		boolean canCheck = false;
		boolean canCall = false;
		PlayerActions playerActions = new PlayerActions();
		ArrayList<PlayerAction> actions = new ArrayList<PlayerAction>();
        GameSeats seats = game.getGameSeats();
        GameSeat seat = seats.get(activeSeatId);
        //Determine if raise is possible
        boolean canRaise = true;
        // Each raise calls increasePhaseBettingRound, so reaching the configured count closes
        // raising for the rest of the street.
        if (game.getPhaseBettingRound() == bettingRounds) {
            // No more raises are possible
            canRaise = false;
        }
        // An ante of 0 happens only on a fresh street. Nothing is owed, so the minimum bet is the
        // big blind, or the whole stack when the seat holds less.
        if (game.getAnte() == 0) {
            // No bet has been placed so check or bet
            canCheck = true;
            canCall = false;
            playerActions.setAmountToCall(0);
            // For example, with a big blind of 20 and a seat holding 15, the only bet possible is
            // 15, which is all-in.
            if (seat.getGameChips() < game.getBigBlind()) {//Not enough chips for min raise -> player is ALL-IN!!!
                playerActions.setMinAmountToRaise(seat.getGameChips());
            } else {
                playerActions.setMinAmountToRaise(game.getBigBlind());
            }
            playerActions.setMaxAmountToRaise(seat.getGameChips());
        } else {
            // A bet has been placed
            int amountToCall = game.getAnte()-seat.getCurrentStake();
            // The ante is the highest stake on the street, so a seat's stake above it means
            // inconsistent state, and the method throws.
            if (amountToCall < 0) {
                throw new Exception("getPlayerActions() - Amount to call "+amountToCall+" is less than zero!");
            }
            // A seat that already matches the ante, such as the big blind when nobody raised, may
            // check instead of calling.
            if (game.getAnte() == seat.getCurrentStake()) {
                // We can check, so the player has put in enough chips already
                canCheck = true;
                canCall = false;
            } else {
                // No, we can't check so we must call then
                canCheck = false;
                canCall = true;
                // A call that needs all of the seat's chips becomes an all-in call and leaves no
                // room to raise. For example, ante 40, stake 10, chips 25: the call is capped at
                // 25 and raise is withdrawn.
                if (seat.getGameChips() <= amountToCall) {//Not enough chips for min raise so player is ALL-IN!!!
                    canRaise = false;
                    amountToCall = seat.getGameChips();
                    playerActions.setAllInCall(true);
                } else {
                    playerActions.setAllInCall(false);
                }
                playerActions.setAmountToCall(amountToCall);
            }
            if (canRaise) {
                //If all cases,calculate the raise values(can check and call)
                int minRaise = 2*game.getAnte();//Main bet
                // Raise bounds are set only when chips remain after calling. When checking is
                // allowed the amount owed is 0, so any chips qualify.
                if (seat.getGameChips() > amountToCall) {//If can call
                    // Raises are expressed as the total stake to reach. For example, ante 40,
                    // stake 10, chips 100: the minimum raise is 80 and the maximum is 110. With
                    // chips 50 the maximum is 60, which is below 80, so the minimum drops to 60 as
                    // well, an all-in raise.
                    int maxRealRaise = seat.getGameChips()+seat.getCurrentStake();//Raise to: all the chips with the stake
                    if (maxRealRaise < minRaise) {//If can call but not enough for  a raise -> player is ALL-IN!!!
                        playerActions.setMinAmountToRaise(maxRealRaise);
                    } else {
                        playerActions.setMinAmountToRaise(minRaise);
                    }
                    playerActions.setMaxAmountToRaise(seat.getGameChips()+seat.getCurrentStake());
                }
            }
        }
        //If max raise is higher than allowed max amount -> cut it to the max amount allowed for raise
        int maxRealRaise = game.determineMaxRealRaise(activeSeatId);
        // The game-wide limit from determineMaxRealRaise can only lower the maximum raise, never
        // raise it.
        if (maxRealRaise < playerActions.getMaxAmountToRaise()) {
            playerActions.setMaxAmountToRaise(maxRealRaise);
        }

		// Apply the actions to the player actions object we'll send back

		actions.add(PlayerAction.FOLD);

		// Exactly one of check and call is offered after fold, and raise is added last when
		// allowed.
		if (canCheck) {
			actions.add(PlayerAction.CHECK);
			// The inactive action is check when checking is allowed and fold otherwise.
			playerActions.setInactiveAction(PlayerAction.CHECK);
		} else {
			// Make fold the other option
			playerActions.setInactiveAction(PlayerAction.FOLD);
		}

		if (canCall) {
			actions.add(PlayerAction.CALL);
		}

		if (canRaise) {
			actions.add(PlayerAction.RAISE);
		}
		playerActions.setCanRaise(canRaise);
		playerActions.setPlayerActions(actions);

		return playerActions;
	}

	/**
	 * Starts the first hand at the table. It activates the tournament flag when needed,
	 * reshuffles, puts active seats into the hand, and posts blinds starting from the seat after
	 * the dealer. It requires a dealer to be set already and throws otherwise.
	 */
	private static void startGame(VelvetPokerRoomExtension ext) throws Exception {
        Room room = ext.getParentRoom();
		Game game;
		String method = "ROOM GamePlayHandling startGame() RoomId="+room.getId() + " - ";
		game = ext.getCachedGame();
        synchronized (game) {
            // Callers check isGameStarted before calling, but only this check runs under the lock,
            // so concurrent callers start one hand at most.
            if (game.isGameStarted()) {//Another caller started it since its own check
                return;
            }
            GameSeats seats = game.getGameSeats();
            //Activate Tournament if game is of such a type
            GameType gameType = GameType.getGameType(room.getVariable("gameTypeId").getIntValue().byteValue());
            // The room variable tournamentStarted is set only for sit-and-go games.
            if (gameType == GameType.SITNGO_TOURNAMENT) {
                room.setVariable(new SFSRoomVariable("tournamentStarted", Boolean.TRUE));
            }
            //Render shuffling once more in the case if there is no 5 shuffled cards set that is not used in history
            ext.shuffleAndCheckAgainstHistory();
            //All active players are in game mode now
            seats.setActivePlayersAsInGame();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"Player seats playing (game)="+seats.getActivePlayersCount(true));
            //The dealer must have been defined before the game starts
            if (game.getDealerSeatId() == -1) {//Dealer not defined
                // The dealer is set by handleNewPlayer for the first player or by endGame for the
                // last remaining one. Without it the small blind seat cannot be found.
                ext.trace(ExtensionLogLevel.ERROR, method+"Dealer not defined!");
                throw new Exception(method+"Game started - dealer not defined!");
            }

            ext.trace(ExtensionLogLevel.DEBUG, method+"dealerSeatId="+game.getDealerSeatId() + " seat:" + seats.get(game.getDealerSeatId()));
            //Define first player seat
            int activeSeatId = seats.getNextOccupiedSeatBySeatId(game.getDealerSeatId());
            // The small blind is the first occupied seat after the dealer, and that player is
            // passed to initNextPhase.
            int activePlayerId = seats.get(activeSeatId).getPlayerId();
            // The started flag is cached and stored before the blinds are posted, so the checks in
            // handleNewPlayer and handlePlayerLeaves already see a running hand.
            game.setGameStarted(true);
            ext.setCachedGame(game);
            ext.updateGame(game); 
            //Use init phase to do the blind calculation and small/big blind fetching
            initNextPhase(ext, GamePhase.BLINDS, activePlayerId, true);
        }
	}

    /**
     * Prepares and deals the next hand. It first settles each seat's bank amount against the
     * player's account and handles busted seats. It then frees sit-out seats, ends the game if
     * fewer than two players remain, and otherwise archives the deck, reshuffles, moves the dealer
     * button one occupied seat on and posts new blinds.
     */
    public static void restartGame(VelvetPokerRoomExtension ext) throws Exception {
        Room room = ext.getParentRoom();
        GameType gameType = GameType.getGameType(room.getVariable("gameTypeId").getIntValue().byteValue());
        String method = "ROOM GamePlayHandling restartGame() RoomId="+room.getId()+", gameType="+gameType+" - ";
        Game game = ext.getCachedGame();
        synchronized (game) {
            GameSeats seats = game.getGameSeats();
            User player = null;

            // Every seat is visited, occupied or not. The bank step needs a positive bank amount,
            // and the bust step needs an occupied seat.
            for (GameSeat seat : seats) {
                // A positive bank amount is the stack a seat should start the hand with. Chips
                // above it go to the player's account, and any shortfall is drawn from the
                // account.
                if (seat.getBankAmount() > 0) {
                    player = room.getUserByPlayerId(seat.getPlayerId());
                    long chipStack = PlayerDataHandling.getUserChipstack(ext, player);
                    // The difference is end stack minus bank amount. For example, with a bank of
                    // 1000, a stack of 1500 banks 500 and the seat is set back to 1000.
                    int bankAmount = seat.getGameChips() - seat.getBankAmount(); 
                    if (bankAmount > 0) { // end chips amount higher than available bank amount -> money banked to player account
                        seat.setGameChips(seat.getBankAmount());
                        PlayerDataHandling.addChipsToUser(ext, player, bankAmount);
                        String message = "Player "+player.getVariable("$nickname").getStringValue()+" is banking the amount of "+Utils.shortFormat(bankAmount);
                        ext.sendSystemMessage(message, VelvetPokerRoomExtension.MessageType.ROOM);
                        ext.trace(ExtensionLogLevel.DEBUG, method+message);
                    } else if (bankAmount < 0) { // end chips amount lower than available bank amount -> money withdrawn from player account
                        //player doesn't have enough money for buy in as planned
                        bankAmount = - bankAmount;
                        // A shortfall is limited to what the account holds. For example, with a
                        // bank of 1000 and a stack of 600, the seat needs 400; an account of 250
                        // gives 250 and the seat starts at 850.
                        if (chipStack < bankAmount) {
                            bankAmount = (int)chipStack;
                        }
                        // Because of the cap above, the withdrawal can never take the account
                        // below zero. The int cast cannot overflow since the value is below an int
                        // amount.
                        seat.setGameChips(seat.getGameChips() + bankAmount);
                        PlayerDataHandling.removeChipsFromUser(ext, player, bankAmount);
                        String message = "Player "+player.getVariable("$nickname").getStringValue()+" is withdrawing the amount of "+Utils.shortFormat(bankAmount);
                        ext.sendSystemMessage(message, VelvetPokerRoomExtension.MessageType.ROOM);
                        ext.trace(ExtensionLogLevel.DEBUG, method+message);
                    }
                } 
                // An occupied seat with no chips that is not already flagged for rebuy has busted.
                if (seat.isOccupied() && seat.getGameChips() == 0 && !seat.isReBuy()) {
                    player = room.getUserByPlayerId(seat.getPlayerId());
                    if (gameType == GameType.STANDARD) {
                        // Each busted seat is handled in its own try block, so one failure is
                        // logged and the rest of the table is still processed.
                        try {
                            PlayerSeatHandling.forceRebuyPlayerSeat(ext, player, seat.getPlayerId());
                        } catch (Exception e) {
                            ext.trace(ExtensionLogLevel.ERROR, method+"exception happened during force rebuy!", e);
                        }
                    } else if (gameType.equals(GameType.SITNGO_TOURNAMENT)) {  
                        // In a tournament a busted player is eliminated and removed from the seat
                        // instead of rebuying.
                        try {  // not equipped chips -> player is leaving the tournament!
                            PlayerSeatHandling.removePlayerFromSeat(ext, player, seat.getPlayerId());
                        } catch (Exception e) {
                            ext.trace(ExtensionLogLevel.ERROR, method+"exception happened during remove player from seat!", e);
                        }
                    }
                }
            }
            // GRAB GAME CLEAN AGAIN
            game = ext.getCachedGame();
            // The re-fetched seats include the changes made by the rebuy and removal calls above.
            seats = game.getGameSeats();
            // Sit-out seats are released according to the configured sit-out game count, and the
            // counters of players still sitting out then go up by one.
            seats.putSitoutPlayersAsAvailable(ext.getGameSitoutGames());
            seats.incrementSitoutCounters(); //increment counters of players sitting out for all players who were in their seats in this round
            // Fewer than two seated players cannot play, so endGame resets or closes the table and
            // no hand is dealt.
            if (seats.getActivePlayersCount(false) < 2) {
                ext.trace(ExtensionLogLevel.DEBUG, method+" not enough players to restart game!");
                endGame(ext);
                return;
            }
            // The previous hand's in-game flags are cleared, the used deck is archived, and only
            // then are the active seats put back into the new hand.
            seats.setActivePlayersAsNotInGame();
            ext.pushCurrentDeckToHistory();
            //Render shuffling once more in the case if there is no 5 shuffled cards set that is not used in history
            ext.shuffleAndCheckAgainstHistory();
            //All active players are in game mode immediately now
            seats.setActivePlayersAsInGame();
            // The button moves to the next occupied seat found with the false flag. A result of -1
            // throws before the game is changed.
            int previousDealerSeatId = game.getDealerSeatId();
            //Move the dealer button to the next occupied seat
            int newDealerSeatId = seats.getNextOccupiedSeatBySeatId(previousDealerSeatId, false);
            if (newDealerSeatId == -1) {
                throw new Exception("Game cannot be started - newDealerSeatId is empty!");
            }
            game.setDealerSeatId(newDealerSeatId);
            int newDealerPlayerId = seats.get(newDealerSeatId).getPlayerId();
            // A player id of 0 at the new dealer seat is treated as empty and stops the restart.
            if (newDealerPlayerId == 0) {
                throw new Exception("Game cannot be started - newDealerPlayerId is empty!");
            }
            //Define first player seat
            int activeSeatId = seats.getNextOccupiedSeatBySeatId(game.getDealerSeatId(), false);
            int activePlayerId = seats.get(activeSeatId).getPlayerId();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"previousDealerSeatId: "+previousDealerSeatId+", newDealerPlayerId="+newDealerPlayerId+", newDealerSeatId="+newDealerSeatId);

            // The pot and all-in mode are reset so the new hand starts with no pot and with
            // betting open.
            game.setPot(0);
            game.setAllIn(false);
            game.setGameStarted(true);
            ext.setCachedGame(game);
            ext.updateGame(game); 
            //Use init phase to do the blind calculation and small/big blind fetching
            initNextPhase(ext, GamePhase.BLINDS, activePlayerId, true);
        }
    }

    /**
     * Settles a hand that reached the last phase. It collects stakes, ranks each remaining hand
     * with HandEvaluator, and reveals all hole cards. It splits the chips into side pots by
     * contribution and pays each pot to its best hand, splitting it between players with equal
     * ranks. After the showdown delay it announces the end and schedules a restart.
     */
    private static void showdownGame(VelvetPokerRoomExtension ext) throws Exception {
        Room room = ext.getParentRoom();
        Game game = ext.getCachedGame();
		synchronized (game) {
            GameSeats seats = game.getGameSeats();
            // The phase is set before collectStakes so the broadcast pot update carries SHOWDOWN.
            game.setPhase(GamePhase.SHOWDOWN);
            collectStakes(ext, room, game);
            ext.setCachedGame(game);
            ext.updateGame(game); 
		    String method = "ROOM GamePlayHandling showdownGame() RoomId="+room.getId()+"gamePhase="+game.getPhase()+" - ";
		    ext.trace(ExtensionLogLevel.DEBUG, method+"game:"+game);
            HashMap<Integer, GameSeat>seatLookupByPlayerId = new HashMap<Integer, GameSeat>();
		    ArrayList<GameSeat>multipotSeats = new ArrayList<GameSeat>();
            // Only occupied seats still in the hand are ranked and take part in the pots. Folded
            // contributions are added separately below.
            for (int seatId = 0; seatId < seats.size(); seatId++) {
                GameSeat seat = seats.get(seatId);
                User user = room.getUserByPlayerId(seat.getPlayerId());
                // Check that the player has not folded. No dealt cards in hand = player not playing
                if (seat.isOccupied() && seat.isInGame()) {
                    //Count the hand here only when going into SHOWDOWN
                    PlayerDataHandling.incrementHandsPlayed(ext, user);
                    //Get the cards
                    List<Card>playerHand = new ArrayList<Card>();
                    // A hand is the seat's hole cards plus the community cards of the RIVER phase.
                    playerHand.addAll(ext.getDeck().getPlayerCardsBySeatId(seatId));
                    playerHand.addAll(ext.getDeck().getCommunityCardsByPhase(GamePhase.RIVER));
                    //Create a poker hand
                    Hand hand = new Hand(playerHand);
                    //Retrieve hand rank
                    int handRank = HandEvaluator.rankHand(hand);
                    // The short name is shown in the win message, and the numeric rank drives the
                    // winner comparison.
                    seat.setHandName(HandEvaluator.shortname_hand(handRank));
                    seat.setHandRank(handRank);
		            ext.trace(ExtensionLogLevel.DEBUG, method+user.getName()+" has hand " + HandEvaluator.name_hand(handRank) + " rank: "+ handRank + " hand:"+hand);
                    // Clones go into the pot lists so that sorting and the per-pot lists never
                    // change the seats. Winnings are credited to the original seats through the
                    // player id lookup.
                    multipotSeats.add(seat.clone());
                    seatLookupByPlayerId.put(seat.getPlayerId(), seat);
                }
            }
            //Send all cards to players, including the cardholders
            List<Card>allcards = new ArrayList<Card>(room.getMaxUsers());
            for (int seatId = 0; seatId < seats.size(); seatId++) {
                GameSeat seat = seats.get(seatId);	
			    // Seats out of the hand get two null placeholders, so the list still holds a slot
			    // for every seat in index order.
			    List<Card>cards = new ArrayList<Card>(Deck.PLAYER_CARDS);
                if (seat.isOccupied() && seat.isInGame()) {
                    cards = ext.getDeck().getPlayerCardsBySeatId(seatId);
                } else {
                    cards.add(null);
                    cards.add(null);
                }
                allcards.addAll(cards);
            }
            ISFSObject sfso = game.toSFSObject();
            sfso.putSFSArray("gamePlayerCards", Card.toSFSArray(allcards));
		    ext.trace(ExtensionLogLevel.DEBUG, method+"cards "+allcards.toString()+" sent to all players");
            ext.send("resp_GameUpdateCardsShow", sfso, room.getUserList(), false);

            // Chips put in by players who folded belong to the pot, but those players can win
            // nothing.
            int sharedPot = 0;

            //First filter out the folded players
            for (GameSeat seat : seats) {
                // isInGame is false for folded seats as well as for empty or sitting-out ones. All
                // of their recorded contributions are summed here.
                if (!seat.isInGame()) sharedPot = sharedPot + seat.getMyPot();
            }
		    ext.trace(ExtensionLogLevel.DEBUG, method+"sharedPot="+sharedPot);
            //Sort MYPOT for lowest to highest
		    seats.setCompareType(GameSeats.CompareType.MYPOT);
            // The comparator set to MYPOT orders the clones by contribution, lowest first, as the
            // layering below needs.
            Collections.sort(multipotSeats, seats);

		    ext.trace(ExtensionLogLevel.DEBUG, method+"inGameSeats after sort: "+multipotSeats);

		    ArrayList<Integer>pots = new ArrayList<Integer>();
		    ArrayList<ArrayList<GameSeat>>potPlayers = new ArrayList<ArrayList<GameSeat>>();

            int currentMultiPot = 0;
            int currentPlayerPot = 0;
            ArrayList<GameSeat>currentPlayers = new ArrayList<GameSeat>();	
		    // Each distinct contribution level opens a new pot. The per-player size of that pot is
		    // the level minus the sum of the earlier per-player sizes. For example, A 50, B 100, C
		    // 100 gives pots [50, 50] with players [[A, B, C], [B, C]].
		    for (int i = 0; i < multipotSeats.size(); i++) {
                GameSeat seat = multipotSeats.get(i);
                if (i == 0) {
                    currentMultiPot = seat.getMyPot();
                    currentPlayerPot = seat.getMyPot();
                    currentPlayers.add(seat);
                } else if (seat.getMyPot() != currentPlayerPot) {
                    // The pot that was just closed is recorded with everyone who reached its
                    // level.
                    pots.add(currentMultiPot); //First pot always
                    potPlayers.add(currentPlayers);
                    // pots still holds per-player sizes at this point, so subtracting their sum
                    // leaves only this level's extra amount.
                    currentMultiPot = seat.getMyPot() - getTotalOfPots(pots); //Second is always adding pot difference
                    currentPlayerPot = seat.getMyPot();
                    currentPlayers = new ArrayList<GameSeat>();
                    currentPlayers.add(seat);	
                    addToPreviousPlayers(potPlayers, seat);
                } else {
                    currentPlayers.add(seat);	
                    addToPreviousPlayers(potPlayers, seat);
                }
            }
            // The last open pot is closed after the loop, so a single contribution level gives
            // exactly one pot.
            pots.add(currentMultiPot);
            potPlayers.add(currentPlayers);	

            // Make every entry into a multiple of player count
            for (int i = 0; i < pots.size(); i++) {
                // Each per-player size is multiplied by the number of players who share it. In the
                // example, [50, 50] becomes [150, 100], which adds up to the 250 contributed. The
                // folded chips are then added to the first pot, the only one every showdown player
                // is eligible for.
                pots.set(i, pots.get(i)*potPlayers.get(i).size());
            }

            // Add the shared pot to everyone
            pots.set(0, pots.get(0)+sharedPot);

            //Multipots are used to determin the win pots for the players
            seats.setCompareType(GameSeats.CompareType.HANDRANK);

            // With HANDRANK set, each pot's players are sorted so that the winner is read from the
            // head of each list.
            for(ArrayList<GameSeat>singlePotPlayers : potPlayers) {
                Collections.sort(singlePotPlayers, seats);
            }	

		    ext.trace(ExtensionLogLevel.DEBUG, method+"multi pots after multipot sort: "+pots);	
		    ext.trace(ExtensionLogLevel.DEBUG, method+"players after multipot sort: "+potPlayers);

            // Each pot is paid on its own. A player who contributed less cannot win the higher
            // pots they were not part of.
            for (int potId = 0; potId < pots.size(); potId++) {
                currentMultiPot = pots.get(potId);
                currentPlayers = potPlayers.get(potId);
                GameSeat currentSeat = currentPlayers.get(0);
                ArrayList<Integer>winPlayerIds = new ArrayList<Integer>();
                // Winners are the leading players whose rank equals the first player's. The scan
                // stops at the first different rank.
                Integer winRank = currentSeat.getHandRank();
                winPlayerIds.add(currentSeat.getPlayerId());
                if (currentPlayers.size() > 1) { //first add playerid for all with same handrank
                    for (int i = 1; i < currentPlayers.size(); i++) {
                        currentSeat = currentPlayers.get(i);
                        if (currentSeat.getHandRank() != winRank) {
                            break;	
                        } else {
                            winPlayerIds.add(currentSeat.getPlayerId());
                        }
                    }
                }
                // The pot is split evenly between the tied winners with integer division.
                int potShares = winPlayerIds.size();

                for (Integer playerId : winPlayerIds) {
                    GameSeat winSeat = seatLookupByPlayerId.get(playerId);
                    // Winnings add up across pots, so one player can collect both the main pot and
                    // side pots.
                    winSeat.setWinPot(winSeat.getWinPot()+(currentMultiPot/potShares));
                }	
            }
            // Only seats with winnings get chips, the winner flag, a showdown win in their stats,
            // and a room message.
            for (GameSeat seat : seats) {
                if (seat.getWinPot() > 0) {
                    User winner = room.getUserByPlayerId(seat.getPlayerId());
                    seat.setGameChips(seat.getGameChips()+seat.getWinPot());
                    seat.setWinner(true);
                    PlayerDataHandling.incrementHandsWonShowdown(ext, winner);
		            ext.trace(ExtensionLogLevel.DEBUG, method+"Player "+winner.getName() + " wins with " + seat.getHandName() + " pot: "+ seat.getWinPot());
                    ext.sendSystemMessage("Player "+winner.getVariable("$nickname").getStringValue()+" wins with " + seat.getHandName() + " pot: "+ seat.getWinPot(), VelvetPokerRoomExtension.MessageType.SHOWDOWN);
                }
            }
            ext.setCachedGame(game);
            ext.updateGame(game); 
        }
        // The delay runs after the lock is released, so other handlers are not held up while
        // players look at the revealed cards.
        Thread.sleep(ext.getShowdownDelay()*1000);
        //Attempt to restart and turn back to roomextension control (either set restart or fold)
        ext.send("resp_GameEnd", game.toSFSObject(), room.getUserList(), false);
        // The next hand is not dealt here. It is scheduled through the extension.
        ext.scheduleGameRestart();
    }

    /**
     * A player who contributed more is eligible for every lower pot, so the seat is added to every
     * earlier pot's player list.
     */
    private static void addToPreviousPlayers(ArrayList<ArrayList<GameSeat>>players, GameSeat seat) {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).add(seat);
        }
    }

    /**
     * Adds up the per-player pot sizes recorded so far. The caller subtracts this total from a
     * contribution to get the next pot size.
     */
    private static int getTotalOfPots(ArrayList<Integer>pots) {
        int sum = 0;
        for (Integer pot : pots) sum = sum + pot;
        return sum;
    }
	
	/**
	 * Ends a hand in which at most one seat is left in play. The remaining player gets the whole
	 * pot without a showdown. With restart set, the next hand is scheduled.
	 */
	private static void foldGame(VelvetPokerRoomExtension ext, boolean restart) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling foldGame() RoomId="+room.getId()+", restart="+restart+" - ";
        Game game = ext.getCachedGame();

		synchronized (game) {
            GameSeats seats = game.getGameSeats();
            // The FOLD phase makes handlePlayerLeaves ignore later departures for this hand.
            game.setPhase(GamePhase.FOLD);
            game.setAnte(0);
            game.setPhaseBettingRound(0);
            collectStakes(ext, room, game);
            // getRemainingPlayerId gives the one seat still in the hand. Its user may have left
            // the room, which the null check below handles.
            Integer winPlayerId = seats.getRemainingPlayerId();
            User winner = room.getUserByPlayerId(winPlayerId);
            int winSeatId = seats.getSeatIdByPlayerId(winPlayerId);
            // A missing user cannot receive the pot. The seat is removed instead, and the pot is
            // not paid out here.
            if (winner != null) {
                ext.trace(ExtensionLogLevel.DEBUG, method+"winPlayerId="+winPlayerId + ", winSeatId="+winSeatId + ", winnerUser="+winner +", game:"+game);
                ext.sendSystemMessage("Game has been finished - player "+winner.getVariable("$nickname").getStringValue()+" wins (all fold)", VelvetPokerRoomExtension.MessageType.ROOM);
                GameSeat winSeat = game.getGameSeats().get(winSeatId);	
                winSeat.setWinner(true);
                winSeat.setHandName(null);
                // The winner gets the whole collected pot. The pot is zeroed afterwards so it is
                // not paid twice.
                winSeat.setWinPot(game.getPot());			
                winSeat.setGameChips(winSeat.getGameChips()+game.getPot());
		        ext.trace(ExtensionLogLevel.DEBUG, method+"Seat "+winSeat + " receives the pot "+ game.getPot());
                game.getGameSeats().set(winSeatId,winSeat);
                game.setPot(0);
                PlayerDataHandling.incrementHandsWonFold(ext, winner);
                PlayerDataHandling.incrementHandsPlayed(ext, winner);
            } else {
                // A seat id of -1 means there is no remaining seat to clear.
                if (winSeatId != -1) {
                    ext.trace(ExtensionLogLevel.ERROR, method+"winPlayerId="+winPlayerId + ", winSeatId="+winSeatId + ", winnerUser is NULL!! " + winner +", game:"+game + ", players="+room.getPlayersList());
                    game.getGameSeats().removePlayerFromSeat(winSeatId, winPlayerId);
                }
            }
            ext.setCachedGame(game);
            ext.updateGame(game); 
		}
        
        ext.send("resp_GameEnd", game.toSFSObject(), room.getUserList(), false);
        // handleFold asks for a restart only when more than one seated player remains.
        // handleNextPlayer never asks for one.
        if (restart) {
            ext.scheduleGameRestart();
        }
    }

    /**
     * Runs when too few players remain to deal a hand. A tournament ends: the last player is
     * removed, and ejecting players and removing the room are scheduled. At a standard table the
     * game goes back to its not-started state, with the dealer set for a lone remaining player,
     * and sitting-out and rebuy seats are cleared.
     */
    private static void endGame(VelvetPokerRoomExtension ext) throws Exception {
        // The finished hand's deck goes into the history that reshuffles are checked against.
        ext.pushCurrentDeckToHistory();
        Room room = ext.getParentRoom();
        GameType gameType = GameType.getGameType(room.getVariable("gameTypeId").getIntValue().byteValue());
		String method = "ROOM GamePlayHandling endGame() RoomId="+room.getId()+", gameType="+gameType+" - ";
        Game game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        synchronized (game) {
            seats.setActivePlayersAsNotInGame();
            int activePlayerCount = seats.getActivePlayersCount(false); //not isInGame() -> all who are not out of game (does not use ACTIVE HERE!!!)
		    ext.trace(ExtensionLogLevel.DEBUG, method+"activePlayerCount="+activePlayerCount);
            // The count is taken after all in-game flags are cleared, so it counts seated players,
            // not hands.
            if (gameType.equals(GameType.SITNGO_TOURNAMENT)) {
                if (activePlayerCount == 1) {
	    		    ext.trace(ExtensionLogLevel.DEBUG, method+"seats="+seats);
	                // With one player left the tournament has a winner, and that player's seat is
	                // emptied before the room is closed.
	                int playerId = seats.getRemainingPlayerId(false); //not isInGame() -> last remaining player
	                int seatId = seats.getSeatIdByPlayerId(playerId);
	                User player = room.getUserByPlayerId(playerId);
	                //Remove the player from seat 
	                PlayerSeatHandling.removePlayerFromSeat(ext, player, playerId);
		            ext.trace(ExtensionLogLevel.DEBUG, method+"SIT'N'GO - removing last remaining player "+player+", seatId="+seatId + " from game!");
                }
                // Both tournament steps are scheduled, not run at once, and they apply whether or
                // not a last player was removed.
                ext.scheduleEjectPlayers();
                ext.scheduleRoomRemoval();
            } else {
                // A lone remaining player becomes dealer because handleNewPlayer assigns a dealer
                // only when the count is one. When a second player joins, the count is two, so the
                // dealer must already be set for startGame's check to pass.
                if (activePlayerCount == 1) {//Setting up the last player to be the dealer
                    int playerId = seats.getFirstPlayerId(false); //not isInGame() -> last remaining player
		            int seatId = seats.getSeatIdByPlayerId(playerId);
                    game.setDealerSeatId(seatId);
                } else {
                    // With no player or several players, the dealer is cleared. The next first
                    // player to sit down gets it through handleNewPlayer.
                    game.setDealerSeatId(-1);
                }
		        //Remove all the sit out players from seats
                PlayerSeatHandling.removeSitoutPlayersFromSeats(ext);
                // Sitting-out seats and rebuy seats are released before the game goes back to not
                // started.
                PlayerSeatHandling.removeRebuyPlayersFromSeats(ext);
                // These resets return the table to the state that handleNewPlayer and startGame
                // expect before a first hand.
                game.setGameStarted(false);
                game.setPhase(GamePhase.NOT_STARTED);
                game.setAllIn(false);
		        game.setPlayerActionSeatId(-1);
                game.setActiveSeatId(-1);
		        game.setPlayerActionType(PlayerAction.NONE);
                game.setPot(0);
            }
            ext.setCachedGame(game);
            ext.updateGame(game);
        }
        ext.send("resp_GameUpdate", game.toSFSObject(), room.getUserList(), false);
    }

    /**
     * Applies a player's check, fold, call or raise request. The request is ignored unless the
     * player's seat is on turn. The player's timeout is cancelled, the request is sent to the
     * matching handler, and the turn passes on when the handler accepted the action.
     */
    public static void handleGameAction(VelvetPokerRoomExtension ext, BaseClientRequestHandler requestHandler, User user, Integer playerId, Integer amount) throws Exception {
        Game currentGame = ext.getCachedGame();
        synchronized (currentGame) {
            GameSeats currentSeats = currentGame.getGameSeats();
            Integer playerSeatId = currentSeats.getSeatIdByPlayerId(playerId);
            // A request from a player with no seat or not on turn is only logged. This also covers
            // a request that arrives after a timeout has already acted.
            if (playerSeatId == -1 || !currentSeats.get(playerSeatId).isOnTurn()) {
                ext.trace(ExtensionLogLevel.WARN, "ROOM GamePlayHandling handleGameAction() RoomId="+ext.getParentRoom().getId()+", UserId="+user.getId()+", PlayerId="+playerId+", seatId="+playerSeatId+" - player is not on turn - request ignored!!");
                return;
            }
            // the action is taken under the same lock as the on-turn check, so one turn takes one action
            boolean cancelInvalid = !ext.cancelPlayerTimeout(playerId);
            Integer seatId = null;
            if (requestHandler instanceof GameActionCheckRequestHandler) {
                seatId = handleCheck(ext, user, playerId, cancelInvalid);
            } else if (requestHandler instanceof GameActionFoldRequestHandler) {
                seatId = handleFold(ext, user, playerId, cancelInvalid);
            } else if (requestHandler instanceof GameActionCallRequestHandler) {
                seatId = handleCall(ext, user, playerId, cancelInvalid);
            } else if (requestHandler instanceof GameActionRaiseRequestHandler) {
                seatId = handleRaise(ext, user, playerId, amount, cancelInvalid);
            }
            // A null seat means the action was rejected or the hand ended with a fold, and in both
            // cases the turn stays where it is.
            if (seatId != null) handleNextPlayer(ext, seatId);
        }
    }

    /**
     * Records a check by the seat on turn. The seat is marked played and taken off turn, the game
     * records CHECK as the last action, and the seat id is returned for handleNextPlayer.
     */
    public static Integer handleCheck(VelvetPokerRoomExtension ext, User user, Integer playerId, boolean cancelInvalid) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling handleCheck() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId="+playerId+", cancelInvalid="+cancelInvalid+" - ";

        Game game = ext.getCachedGame();
		synchronized (game) {
            GameSeats seats = game.getGameSeats();
            Integer seatId = seats.getSeatIdByPlayerId(playerId);
            GameSeat playerSeat = seats.get(seatId);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"player seatId= "+seatId+", " + " playerSeat:" + playerSeat);
            // Actions outside a betting phase, such as after a fold or at showdown, are ignored
            // and return null.
            if (!game.getPhase().isInGame()) {
		        ext.trace(ExtensionLogLevel.WARN, method+ " game phase " + game.getPhase().toString() + " is not in game - check request ignored!!");
                return null;
            }
            // Marking the seat played lowers the count that handleNextPlayer uses to close the
            // round.
            playerSeat.setPlayedCurrentRound(true);
            playerSeat.setOnTurn(false);
            seats.set(seatId, playerSeat);
            game.setPlayerActionSeatId(seatId);
            game.setPlayerActionType(PlayerAction.CHECK);
            ext.setCachedGame(game);
            ext.updateGame(game);
            ext.sendSystemMessage("Player "+user.getVariable("$nickname").getStringValue()+" checks", VelvetPokerRoomExtension.MessageType.ROOM);
            // The returned seat is the position from which handleNextPlayer searches for the next
            // occupied seat.
            return seatId;
        }
	}

    /**
     * Removes the player's seat from the hand after moving its current stake into the pot. If
     * fewer than two seats are left in the hand, it ends the hand through foldGame and returns
     * null. Otherwise it returns the seat id so the turn can move on.
     */
    public static Integer handleFold(VelvetPokerRoomExtension ext, User user, Integer playerId, boolean cancelInvalid) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling handleFold() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId="+playerId+", cancelInvalid="+cancelInvalid+" - ";
		Game game;
		game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        Integer seatId = seats.getSeatIdByPlayerId(playerId);
		synchronized (game) {
            GameSeat playerSeat = seats.get(seatId);
            GamePhase gamePhase = game.getPhase();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"gamePhase="+gamePhase+", player seatId= "+seatId+", "+" playerSeat:"+playerSeat);
            // A fold outside a betting phase changes nothing and returns null.
            if (!game.getPhase().isInGame()) {
		        ext.trace(ExtensionLogLevel.WARN, method+ " game phase " + game.getPhase().toString() + " is not in game - fold request ignored!!");
                return null;
            }
            // Add the current player stake to the pif pot, otherwise we lose those chips
            if (playerSeat.getCurrentStake() > 0) {
                game.addToPot(playerSeat.getCurrentStake());
            }
            // After the reset, the seat no longer counts among the seats in the hand that
            // getActivePlayersCount(true) counts.
            playerSeat.resetInGameAttributes(false, false);
            seats.set(seatId, playerSeat);
            game.setPlayerActionSeatId(seatId);
            game.setPlayerActionType(PlayerAction.FOLD);
            ext.setCachedGame(game);
            ext.updateGame(game);
        }
        ext.sendSystemMessage("Player "+user.getVariable("$nickname").getStringValue()+" folds!", VelvetPokerRoomExtension.MessageType.ROOM);

        // The folder's hand is counted here. The fold winner is counted in foldGame and showdown
        // players in showdownGame.
        PlayerDataHandling.incrementHandsPlayed(ext, user);
        //Game alone => stop the game and return flag
        if (seats.getActivePlayersCount(true) < 2) {
            // Restart only when more than one player is still seated. For example, with three
            // seated and two in the hand, a fold leaves one in the hand and three seated, so a
            // restart is scheduled. If the other seats have left, the game is folded without a
            // restart.
            if (seats.getActivePlayersCount(false) > 1) {
		        ext.trace(ExtensionLogLevel.DEBUG, method+" total players after fold enough -> foldGame (restart)");
                foldGame(ext, true);
            } else {
		        ext.trace(ExtensionLogLevel.DEBUG, method+" total players after fold not enough -> foldGame (no restart)");
                foldGame(ext, false);
            }
            // Returning null tells handleGameAction and handlePlayerLeaves not to pass the turn,
            // because foldGame already ended the hand.
            return null;
        }
        return seatId;
    }

    /**
     * Matches the ante for the seat on turn, capped at the seat's chips. A seat left with no chips
     * goes all-in. The seat is marked played, CALL is recorded, and the new state is broadcast.
     */
    private static Integer handleCall(VelvetPokerRoomExtension ext, User user, Integer playerId, boolean cancelInvalid) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling handleCall() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId="+playerId+", cancelInvalid="+cancelInvalid+" - ";
		Game game;
		game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        Integer seatId = seats.getSeatIdByPlayerId(playerId);
        GameSeat playerSeat = seats.get(seatId);
		synchronized (game) {
            GamePhase gamePhase = game.getPhase();
		    ext.trace(ExtensionLogLevel.DEBUG, method+"gamePhase="+gamePhase + ", player seatId= "+seatId+", "+" playerSeat:" + playerSeat);
            if (!game.getPhase().isInGame()) {
		        ext.trace(ExtensionLogLevel.WARN, method+ " game phase " + game.getPhase().toString() + " is not in game - call request ignored!!");
                return null;
            }
            // The amount is recomputed from the game state instead of trusting the value stored
            // when the actions were offered.
            int amountToCall = game.getAnte() - playerSeat.getCurrentStake();
            // A difference from the offered amount is only logged. The recomputed amount is the
            // one that is charged.
            if (amountToCall != playerSeat.getAmountToCall()) {
		        ext.trace(ExtensionLogLevel.WARN, method+"gamePhase="+gamePhase + ", player seatId= "+seatId+", "+" playerSeat:" + playerSeat + " calculated amountToCall="+amountToCall+" is different than player actions amount to call:"+playerSeat.getAmountToCall()); 
            }
            // Nothing is owed when the stake already matches the ante, so the call is ignored and
            // the turn does not move.
            if (amountToCall <= 0) {
		        ext.trace(ExtensionLogLevel.WARN, method+" current stake: "+playerSeat.getCurrentStake()+" less or equal than game ante: "+game.getAnte()+", amount to call :"+amountToCall+" invalid - ignored!");
                return null;
            }
            // A short stack calls for what it has. For example, ante 40, stake 10, chips 20: the
            // seat pays 20, reaches a stake of 30 and is marked all-in below.
            if (playerSeat.getGameChips() < amountToCall) {
                amountToCall = playerSeat.getGameChips();	
            }

            // Add money to the pot
            playerSeat.setCurrentStake(playerSeat.getCurrentStake() + amountToCall);
            playerSeat.addToMyPot(amountToCall);
            playerSeat.setGameChips(playerSeat.getGameChips() - amountToCall);
		    ext.trace(ExtensionLogLevel.DEBUG, method+"gamePhase="+gamePhase + ", player seatId= "+seatId+", "+" playerSeat:" + playerSeat + " amountToCall="+amountToCall + ", playerSeat="+playerSeat.toString());
            // At zero chips the seat is all-in, and notifyNextPlayer skips it from now on.
            if (playerSeat.getGameChips() == 0) {
                // Set the player to ALL IN
                playerSeat.setAllIn(true);
            }
            // This player can no longer play on this round
            playerSeat.setPlayedCurrentRound(true);
            playerSeat.setOnTurn(false);
            seats.set(seatId, playerSeat);
            game.setPlayerActionSeatId(seatId);
            game.setPlayerActionType(PlayerAction.CALL);
            ext.setCachedGame(game);
            ext.updateGame(game);
        }
        ext.sendSystemMessage("Player "+user.getVariable("$nickname").getStringValue()+" calls "+playerSeat.getAmountToCall(), VelvetPokerRoomExtension.MessageType.ROOM);
        // The state is broadcast here so clients see the new stake before handleNextPlayer moves
        // the turn.
        ext.send("resp_GameUpdate", game.toSFSObject(), room.getUserList(), false);
        return seatId;
	}

    /**
     * Raises the seat's stake to raiseToAmount, the new total bet, not the increment. The request
     * is checked against the bounds stored on the seat and against the seat's chips. The raise
     * then becomes the new ante, the betting round counter goes up, and every other active seat
     * must act again.
     */
    private static Integer handleRaise(VelvetPokerRoomExtension ext, User user, Integer playerId, Integer raiseToAmount, boolean cancelInvalid) throws Exception {
        Room room = ext.getParentRoom();
		String method = "ROOM GamePlayHandling handleRaise() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId="+playerId+", raiseToAmount="+raiseToAmount+", cancelInvalid="+cancelInvalid+" - ";
		Game game;
		game = ext.getCachedGame();
        GameSeats seats = game.getGameSeats();
        Integer seatId = seats.getSeatIdByPlayerId(playerId);
        GameSeat playerSeat = seats.get(seatId);
        GamePhase gamePhase = game.getPhase();
        // The increment is computed before the lock from the seat's current stake. For example, a
        // stake of 10 and a raise to 100 take 90 chips.
        int raiseAmount = raiseToAmount - playerSeat.getCurrentStake();
		synchronized (game) {
		    ext.trace(ExtensionLogLevel.DEBUG, method+"gamePhase="+gamePhase + ", player seatId= "+seatId+", "+" playerSeat:" + playerSeat + ", raiseToAmount="+raiseToAmount);
            // Every rejection below returns null before anything changes, so the player stays on
            // turn until their timeout.
            if (!game.getPhase().isInGame()) {
		        ext.trace(ExtensionLogLevel.WARN, method+ " game phase " + game.getPhase().toString() + " is not in game - raise request ignored!!");
                return null;
            }
            //check if ante (the overall bet) is smaller than players current stake then invalid
            if (game.getAnte() < playerSeat.getCurrentStake()) {
		        ext.trace(ExtensionLogLevel.WARN, method+"game ante " + game.getAnte() + " is smaller than player current stake: " + playerSeat.getCurrentStake());
                return null;
            }
            // The bounds were stored on the seat by notifyNextPlayer or initNextPhase from
            // getPlayerActions.
            if (raiseToAmount < playerSeat.getMinAmountToRaise() || raiseToAmount > playerSeat.getMaxAmountToRaise()) {
		        ext.trace(ExtensionLogLevel.WARN, method+"raise amount is not between the boundary min: "+playerSeat.getMinAmountToRaise() + " and max: "+playerSeat.getMaxAmountToRaise());
                return null;
            }
            // The target may not exceed chips plus stake. For example, a stake of 10 with 200
            // chips allows raising to at most 210.
            if (raiseToAmount > (playerSeat.getGameChips() + playerSeat.getCurrentStake())) { // cannot raise more than with the chips I own plus current stake
		        ext.trace(ExtensionLogLevel.WARN, method+"amount to raise: " + raiseToAmount+ " is larger than game chips: " + playerSeat.getGameChips());
                return null;
            }
            // The stake, the contribution total and the chips all change by the same increment, so
            // each seat's contribution stays consistent with its stack.
            playerSeat.setCurrentStake(raiseToAmount);
            // Add money to the pot
            playerSeat.addToMyPot(raiseAmount);
            // The raise this time is now the new ante. Note raising is adding to both the regular bet and then the ANTE
            //Ante works this way because we add with raise to both the current stake of the player
            //And we also carry the value forward with ANTE, so that call and check calculations know how to 
            //Handle this with regards to the entire pot

            game.setAnte(raiseToAmount);
            // For example, ante 40, stake 10, chips 200, raise to 100: the ante becomes 100, the
            // seat keeps 110, and callers now owe 100 minus their stake.
            playerSeat.setGameChips(playerSeat.getGameChips() - raiseAmount);

            if (playerSeat.getGameChips() == 0) {
                // Set the player to ALL IN
                playerSeat.setAllIn(true);
            }
            // The counter goes up before the reset below. getPlayerActions stops offering raises
            // once it reaches the configured number of betting rounds.
            game.increasePhaseBettingRound();

            // Mark the current player as played this round, anyone else hasn't. This is necessary being another payer can raise
            seats.setActivePlayersAsNotPlayedCurrentRound();
            //Overwrite for current player, because he did play, even by raising
            playerSeat.setPlayedCurrentRound(true);
            playerSeat.setOnTurn(false);
            seats.set(seatId, playerSeat);
            game.setPlayerActionSeatId(seatId);
            game.setPlayerActionType(PlayerAction.RAISE);
            ext.setCachedGame(game);
            ext.updateGame(game);
        }
        // Unlike a call, a raise sends no game update here. Clients learn of it through the next
        // player's notification from handleNextPlayer.
        ext.sendSystemMessage("Player "+user.getVariable("$nickname").getStringValue()+" raises to "+raiseToAmount, VelvetPokerRoomExtension.MessageType.ROOM);
		ext.trace(ExtensionLogLevel.DEBUG, method+"gamePhase="+gamePhase + ", player seatId= "+seatId+", "+" playerSeat:" + playerSeat);
        return seatId;
	}

    /**
     * Used when a street ends, at showdown and at a fold-out to move all current stakes into the
     * pot and tell every user in the room.
     */
    private static void collectStakes(VelvetPokerRoomExtension ext, Room room, Game game) { // send game pot update for stake collect
        // game.collectStakes returns the seat ids whose stakes moved. They are sent with the new
        // pot total and the phase value.
        List<Integer>seatsCollected = game.collectStakes();
        ISFSObject pot = SFSObject.newInstance();
        pot.putInt("gamePot", game.getPot());
        pot.putInt("gamePhase", game.getPhase().getValue());
        pot.putIntArray("gameStakeSeats", seatsCollected);
        ext.send("resp_StakesCollect", pot, room.getUserList(), false);
    }
}
