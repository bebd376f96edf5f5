package com.ixvario.pokervelvet.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;

import com.ixvario.pokervelvet.TestServer;
import com.ixvario.pokervelvet.entity.Card;
import com.ixvario.pokervelvet.entity.Deck;
import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/**
 * The host with the standard table of room_configs 1 (blinds 10/20, 2-second turns); players sign up with
 * 5000 chips and play through their clients; the room extension's game and deck are read and set on the host thread.
 */
abstract class TableFixture extends TestServer {

	/**
	 * Seat order for seatPlayers; the i-th name gets the i-th buy-in.
	 */
	static final String[] NAMES = { "ann", "bob", "carol", "dan" };

	String table;
	final Map<String, Client> clients = new HashMap<>();

	@BeforeEach
	void startTable() throws Exception {
		// The 2-second turns that playerTimeoutChecksOrFolds waits out with 2.3 s.
		startHost("UPDATE room_configs SET game_speed=2");
		table = host.getZone().getRoomListFromGroup("1").get(0).getName();
	}

	/** Signs up and logs in; onTurn finds the client by its user name */
	@Override
	protected Client user(String label) {
		Client client = super.user(label);
		// Keyed by the server user name, since onTurn looks players up by the room user's name.
		clients.put(client.getUser().getName(), client);
		return client;
	}

	Client spectate(String name) {
		Client client = user(name);
		client.joinRoom(table, true);
		return client;
	}

	/** ann, bob and carol join the sit'n'go table of room_configs 2 (3 seats), which becomes the table */
	Client[] joinSitAndGo() {
		// The first room of group "3", not of group "1".
		table = host.getZone().getRoomListFromGroup("3").get(0).getName();
		Client[] players = { user("ann"), user("bob"), user("carol") };
		for (Client c : players) {
			// Sent to the zone, not the room; each pays a buy-in of 1000.
			c.send("req_JoinSitngoTourney", json("{\"userBuyIn\":1000}"));
		}
		return players;
	}

	/** Joins the table and sits at the first free seat (play now) */
	Client sit(String name, int buyIn) {
		Client client = spectate(name);
		client.send("req_GameSit", json("{\"userBuyIn\":" + buyIn + ",\"userPlayNow\":true}"), table);
		return client;
	}

	/**
	 * ann, bob, ... sit at seats 0, 1, ...; the hand starts with the first two, so with more players bob (small
	 * blind) folds it (ann +10, bob -10) and all play the next hand: dealer seat 1, blinds seats 2 and 3 (or 0).
	 */
	List<Client> seatPlayers(int... buyIns) {
		List<Client> players = new ArrayList<>();
		for (int i = 0; i < buyIns.length; i++) {
			players.add(sit(NAMES[i], buyIns[i]));
		}
		if (buyIns.length > 2) {
			play("Fold");
			waitRestart();
		}
		return players;
	}

	/** Waits out the restart timeout (game.showdown.timeout, 1 s in the test settings): the next hand starts */
	void waitRestart() {
		// The 1 s timeout plus 0.3 s for the host to start the next hand.
		host.waitSeconds(1.3);
	}

	VelvetPokerRoomExtension ext() {
		return (VelvetPokerRoomExtension) host.getZone().getRoomByName(table).getExtension();
	}

	<T> T game(Function<Game, T> read) {
		// Read on the host thread, so the game is never read while the host is changing it.
		return host.call(() -> read.apply(ext().getCachedGame()));
	}

	Client onTurn() {
		return host.call(() -> {
			Game game = ext().getCachedGame();
			int playerId = game.getGameSeats().get(game.getActiveSeatId()).getPlayerId();
			return clients.get(host.getZone().getRoomByName(table).getUserByPlayerId(playerId).getName());
		});
	}

	/** Each action by the player on turn: "Check", "Call", "Fold" or "Raise 40" (raise to) */
	void play(String... actions) {
		for (String action : actions) {
			String[] words = action.split(" ");
			// onTurn is asked again for each action, so a list plays successive turns.
			onTurn().send("req_GameAction" + words[0], words.length > 1 ? json("{\"userRaise\":" + words[1] + "}") : null, table);
		}
	}

	/** Checks or calls until the hand is over */
	void checkDown() {
		while (game(g -> g.getPhase().isInGame())) {
			// Calls while the bet to match is above the active seat's stake, otherwise checks.
			play(game(g -> g.getAnte() > g.getGameSeats().get(g.getActiveSeatId()).getCurrentStake()) ? "Call" : "Check");
		}
	}

	/** Puts the cards (the board, then two a seat; "--" keeps a place) at the top of the dealt deck */
	void deal(String cards) {
		host.run(() -> {
			Deck deck = ext().getDeck();
			String[] names = cards.split(" ");
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals("--")) {
					// Suit index × 13 + rank index, with c d h s and 2..A counted from 0. For
					// example, "Ah" = 2 × 13 + 12 = 38.
					int value = "cdhs".indexOf(names[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(names[i].charAt(0));
					// Each swap takes the card from wherever it lies. A card named twice ends up
					// only at its last place.
					deck.exchange(i, deck.indexOf(new Card((byte) value)));
				}
			}
		});
	}

	List<String> deckCards(int seatId) {
		return host.call(() -> ext().getDeck().getPlayerCardsBySeatId(seatId).stream().map(Card::toString).toList());
	}

	static List<Object> cards(Message message) {
		ISFSArray array = message.params.getSFSArray("gamePlayerCards");
		List<Object> cards = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			cards.add(array.getElementAt(i));
		}
		return cards;
	}

	static ISFSObject seat(Message message, int seatId) {
		return message.params.getSFSArray("gameSeats").getSFSObject(seatId);
	}

	/** The seats' number fields in a game message */
	static List<Integer> ints(Message message, String field, int... seatIds) {
		List<Integer> values = new ArrayList<>();
		for (int seatId : seatIds) {
			values.add(seat(message, seatId).getInt(field));
		}
		return values;
	}
}
