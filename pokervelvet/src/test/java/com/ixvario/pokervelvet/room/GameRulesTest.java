package com.ixvario.pokervelvet.room;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.entity.Game;
import com.ixvario.pokervelvet.entity.GamePhase;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/** The betting and showdown rules the table rests on, played through the clients. */
class GameRulesTest extends TableFixture {

	/**
	 * All four values go into one string so a failure shows them together. The codes, as the
	 * comments read them, are 0 fold, 1 check, 2 call and 3 raise.
	 */
	static void assertActions(Message message, String actions, int call, int minRaise, int maxRaise) {
		ISFSObject p = message.params;
		assertEquals(actions + " " + call + " " + minRaise + " " + maxRaise, p.getSFSArray("gameActionsAll").toJson() + " "
				+ p.getInt("gameActionCall") + " " + p.getInt("gameActionMinRaise") + " " + p.getInt("gameActionMaxRaise"));
	}

	@Test
	void actionsOfferedCheckOrCallRaiseBoundsAndAllIn() throws Exception {
		Client ann = sit("ann", 1000), bob = sit("bob", 400);
		// bob (small blind): fold, call 10 or raise 40 up to his stack
		assertActions(bob.last("resp_GameActionCards"), "[0,2,3]", 10, 40, 400);
		ann.send("req_GameActionCheck", null, table); // not on turn: ignored
		// Seat 1 (bob) is still on turn.
		assertEquals(1, (int) game(Game::getActiveSeatId));

		play("Call");
		// ann (big blind): fold, check or raise 40 up to what bob can match
		assertActions(ann.last("resp_GameAction"), "[0,1,3]", 0, 40, 400);
		// 30 is below the minimum raise of 40 and 500 above the maximum of 400.
		play("Raise 30", "Raise 500"); // out of bounds: ignored
		// Still the 20 of the big blind.
		assertEquals(20, (int) game(Game::getAnte));

		play("Raise 400");
		Message allIn = bob.last("resp_GameAction"); // bob can only call with all he has
		// bob had 400, and after calling the blind he has 380 left. A raise to 400 costs him 380,
		// all he has, so no raise is offered.
		assertActions(allIn, "[0,2]", 380, 0, 0);
		assertTrue(allIn.params.getBool("gameActionAllInCall"));
		play("Call"); // both all in: the board is dealt to the showdown
		assertEquals(GamePhase.SHOWDOWN, game(Game::getPhase));
	}

	@Test
	void sidePotForTheDeeperStacksAndSplitPotOnEqualHands() throws Exception {
		List<Client> p = seatPlayers(1000, 400, 600); // after the first hand: ann 1010, bob 390, carol 600
		// bob's aces win the main pot; ann and carol, equal, share the side pot
		deal("Ks Kd 7h 7c 2s Qd 4h As Ah Qc 3d");
		play("Raise 390", "Raise 600", "Call"); // bob all in, carol all in above him, ann calls
		Message end = p.get(0).last("resp_GameEnd");
		// The main pot is 3 × 390 = 1170 for bob. The side pot is 2 × 210 = 420, split between ann
		// and carol. ann ends with 1010 − 600 + 210 = 620.
		assertEquals(List.of(210, 1170, 210), ints(end, "winPot", 0, 1, 2));
		assertEquals(List.of(620, 1170, 210), ints(end, "gameChips", 0, 1, 2));
		assertEquals("Two Pair", seat(end, 0).getUtfString("handName"));
	}

	@Test
	void showdownRanksFlushOverStraightThenKickersAndSplitsTies() throws Exception {
		Client ann = sit("ann", 1000);
		sit("bob", 1000);
		// Each deck is the board's five cards, then ann's two, then bob's two.
		String[] decks = { "9h 8h 7c 2h 3d Ah 4h Ts 6s", "Ks Kd 9c 5h 2d Qc 3s Ac 3d", "As Ks Qd Jc Tc 2c 3c 2d 3h" };
		String[][] names = { { "Flush", "Straight" }, { "Pair", "Pair" }, { "Straight", "Straight" } };
		// Both put in 20, so the pot is 40 and a tie pays 20 each.
		int[][] winPots = { { 40, 0 }, { 0, 40 }, { 20, 20 } };
		for (int hand = 0; hand < 3; hand++) {
			if (hand > 0) {
				waitRestart();
			}
			deal(decks[hand]);
			checkDown();
			Message end = ann.last("resp_GameEnd");
			assertEquals(List.of(names[hand][0], names[hand][1]), List.of(seat(end, 0).getUtfString("handName"), seat(end, 1).getUtfString("handName")));
			assertEquals(List.of(winPots[hand][0], winPots[hand][1]), ints(end, "winPot", 0, 1));
		}
	}

	@Test
	void aStackShortOfTheMinimumRaiseRaisesAllIn() throws Exception {
		sit("ann", 1000);
		Client bob = sit("bob", 35); // after the small blind: 25 chips and 10 staked, short of a raise to 40
		// Both raise bounds are his whole 35, since a raise to 40 is beyond him.
		assertActions(bob.last("resp_GameActionCards"), "[0,2,3]", 10, 35, 35);
	}

	@Test
	void sitAndGoWonByTheLastPlayerNotSittingOut() throws Exception {
		Client[] p = joinSitAndGo();
		for (Client c : p) {
			c.send("req_ReadySitngoTourney", null, table);
		}
		p[0].send("req_GameSitOut", null, table); // ann, first to act, sits out: her hand is folded
		deal("2c 7d 9h Jc Ks -- -- Ah Ad 3s 4h");
		play("Raise 1000", "Call"); // bob wins carol's chips
		waitRestart();
		assertEquals(1, p[1].last("resp_WonSitngoTourney").params.getInt("tourneyPlace"));
		// ann sat out, so she gets no place message.
		assertNull(p[0].last("resp_WonSitngoTourney"));
	}

	@Test
	void blindsLargerThanTheStackPutThePlayerAllIn() throws Exception {
		Client ann = sit("ann", 15);
		sit("bob", 8); // small blind 10, big blind 20: both all in, the hand is dealt out at once
		Message start = ann.last("resp_GameStart");
		// ann (dealer, big blind heads-up) stakes 15 of 20 and bob 8 of 10. Each blind is capped
		// at the stack.
		assertEquals(List.of(15, 8), ints(start, "currentStake", 0, 1));
		assertEquals(List.of(0, 0), ints(start, "gameChips", 0, 1));
		assertTrue(seat(start, 0).getBool("allIn") && seat(start, 1).getBool("allIn"));

		List<Integer> chips = ints(ann.last("resp_GameEnd"), "gameChips", 0, 1);
		// 15 + 8: no chip is lost.
		assertEquals(23, chips.get(0) + chips.get(1));
		assertTrue(chips.get(0) >= 7, "ann gets back what bob could not match");
	}
}
