package com.ixvario.pokervelvet.room;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.entity.GamePhase;
import com.ixvario.pokervelvet.entity.GameSeat;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/** The table's requests and events, played by clients through the host. */
class TableTest extends TableFixture {

	@Test
	void seatReservedReleasedAndTimedOut() throws Exception {
		Client ann = spectate("ann"), bob = spectate("bob"), carol = spectate("carol");
		ann.send("req_GameReserveSeat", json("{\"seatId\":3}"), table);
		bob.send("req_GameReserveSeat", json("{\"seatId\":3}"), table); // taken: the next free seat
		Message update = carol.last("resp_PlayerUpdate");
		assertEquals(List.of(ann.getUser().getId(), bob.getUser().getId()), ints(update, "reservedUserId", 3, 4));
		assertTrue(seat(update, 3).getBool("reserved"));

		ann.send("req_GameReleaseSeat", null, table);
		assertFalse(seat(carol.last("resp_PlayerUpdate"), 3).getBool("reserved"));

		// a buy-in above the account's chips: the seat reserved for play now is released, nobody sits
		carol.send("req_GameSit", json("{\"userBuyIn\":9000,\"userPlayNow\":true}"), table);
		ISFSObject seat0 = seat(carol.last("resp_PlayerUpdate"), 0);
		assertEquals(-1, seat0.getInt("playerId"));
		assertFalse(seat0.getBool("reserved"));
		assertEquals(5000, num("carol", "chips"));

		// Past the 2 s game.seat.reserve.timeout: bob's reservation on seat 4 lapses.
		host.waitSeconds(2.3);
		assertNotNull(bob.last("resp_BuyinNOK"));
		assertFalse(seat(ann.last("resp_PlayerUpdate"), 4).getBool("reserved"));
	}

	@Test
	void sitOnAChosenSeatAndPlayNowStartTheHand() throws Exception {
		Client ann = spectate("ann");
		ann.send("req_GameReserveSeat", json("{\"seatId\":2}"), table);
		ann.send("req_GameSit", json("{\"userBuyIn\":1000,\"userPlayNow\":false}"), table);
		Client bob = sit("bob", 500);
		// The buy-in leaves the account: 5000 − 1000.
		assertEquals(4000, num("ann", "chips"));
		assertEquals(4500, num("bob", "chips"));
		// The chips user variable follows the database value, as a double.
		assertEquals(4500.0, bob.getUser().getVariable("chips").getDoubleValue());

		// the first seated player deals; heads-up the other posts the small blind and acts first
		ISFSObject start = ann.last("resp_GameStart").params;
		// Heads-up, the dealer (seat 2) posts the big blind, and seat 0 posts the small one and
		// acts first.
		assertEquals(List.of(2, 0, 2, 0), List.of(start.getInt("gameDealerSeatId"), start.getInt("gameSBSeatId"),
				start.getInt("gameBBSeatId"), start.getInt("gameActiveSeatId")));
		// 500 − 10 and 1000 − 20.
		assertEquals(List.of(490, 980), ints(ann.last("resp_GameStart"), "gameChips", 0, 2));
		assertEquals(List.of(10, 20), ints(ann.last("resp_GameStart"), "currentStake", 0, 2));

		// The cards sent to each client are the ones the deck holds for that seat.
		assertEquals(deckCards(2), cards(ann.last("resp_CardsUpdate")));
		assertEquals(deckCards(0), cards(bob.last("resp_GameActionCards")));

		// play now at a full table: no seat for the seventh, and the table plays on
		for (String name : List.of("carol", "dan", "eve", "fay")) {
			sit(name, 500);
		}
		Client gus = sit("gus", 500);
		// The seventh player gets no exception, only no seat.
		assertNull(gus.last("exception"));
		assertEquals(6L, (long) game(g -> g.getGameSeats().stream().filter(GameSeat::isOccupied).count()));
	}

	@Test
	void handPlayedToTheShowdownPaysTheWinnerAndTheNextHandStarts() throws Exception {
		Client ann = sit("ann", 1000), bob = sit("bob", 1000);
		deal("2c 7d 9h Jc Ks Ah Ad 3s 4h");
		// Pot: 20 + 20 before the flop, then 40 + 40, so 120. ann ends on 1000 − 60 + 120 = 1060.
		play("Call", "Check", "Raise 40", "Call", "Check", "Check", "Check", "Check");

		assertEquals(List.of("Ah", "Ad", "3s", "4h"), cards(bob.last("resp_GameUpdateCardsShow")).subList(0, 4));
		Message end = bob.last("resp_GameEnd");
		assertEquals(GamePhase.SHOWDOWN.getValue(), end.params.getInt("gamePhase"));
		assertTrue(seat(end, 0).getBool("winner"));
		assertEquals(List.of(120, 0), ints(end, "winPot", 0, 1));
		assertEquals(List.of(1060, 940), ints(end, "gameChips", 0, 1));
		assertEquals(1, num("ann", "hands_won_showdown"));
		assertEquals(1, num("bob", "hands_played"));

		waitRestart(); // the dealer button moves, ann posts the small blind
		Message next = ann.last("resp_GameStart");
		assertEquals(1, next.params.getInt("gameDealerSeatId"));
		// ann posts the small blind of 10 and bob the big blind of 20.
		assertEquals(List.of(1050, 920), ints(next, "gameChips", 0, 1));
	}

	@Test
	void handWonWhenTheOthersFold() throws Exception {
		List<Client> p = seatPlayers(1000, 1000, 1000);
		// seatPlayers leaves bob as dealer with carol (10) and ann (20) on the blinds, so bob acts
		// first.
		play("Fold"); // bob, first to act
		assertNotNull(p.get(2).last("resp_GameAction")); // carol's turn
		play("Fold");
		Message end = p.get(0).last("resp_GameEnd");
		assertEquals(GamePhase.FOLD.getValue(), end.params.getInt("gamePhase"));
		assertTrue(seat(end, 0).getBool("winner"));
		assertEquals(List.of(30, 0, 0), ints(end, "winPot", 0, 1, 2));
		// ann wins 10 + 20 and ends on 1010 + 10. carol loses her small blind.
		assertEquals(List.of(1020, 990, 990), ints(end, "gameChips", 0, 1, 2));
		// The hand folded inside seatPlayers counts too.
		assertEquals(2, num("ann", "hands_won_fold"));
	}

	@Test
	void playerTimeoutChecksOrFolds() throws Exception {
		Client ann = sit("ann", 1000), bob = sit("bob", 1000);
		play("Call");
		// Past the 2-second turn. Nothing was owed, so the timeout checks.
		host.waitSeconds(2.3); // ann could check
		assertNotNull(ann.last("resp_GameAutoCheck"));
		assertEquals(GamePhase.FLOP, game(g -> g.getPhase()));
		play("Raise 40");
		host.waitSeconds(2.3); // ann had to call
		assertNotNull(ann.last("resp_GameAutoFold"));
		Message end = bob.last("resp_GameEnd");
		assertEquals(GamePhase.FOLD.getValue(), end.params.getInt("gamePhase"));
		// Each put 20 in before the flop; ann folded hers.
		assertEquals(List.of(980, 1020), ints(end, "gameChips", 0, 1));
	}

	@Test
	void standSitOutBankingRebuyAndRebuyCancelAcrossHands() throws Exception {
		List<Client> p = seatPlayers(1000, 1000, 400, 400);
		Client ann = p.get(0), bob = p.get(1), carol = p.get(2), dan = p.get(3);
		// bob (dealer) beats carol and dan, both all in from the blinds
		deal("Ks Qd 9h 5c 4s -- -- As Ah 2c 7d 3c 8d");
		// bob ends on 990 − 400 + 3 × 400 = 1790.
		play("Fold", "Raise 400", "Call", "Call");
		assertEquals(List.of(1790, 0, 0), ints(bob.last("resp_GameEnd"), "gameChips", 1, 2, 3));
		bob.send("req_GameBank", json("{\"userBuyIn\":1000}"), table);

		waitRestart(); // next hand: bob keeps 1000 at the table, carol and dan must re-buy
		// 1790 − 1000 kept at the table = 790 banked, on top of 4000.
		assertEquals(4790, num("bob", "chips"));
		assertNotNull(carol.last("resp_PlayerReBuy"));
		assertNotNull(dan.last("resp_PlayerReBuy"));
		carol.send("req_GameReBuy", json("{\"userBuyIn\":400}"), table);
		// 4600 left after the first buy-in of 400, less the re-buy.
		assertEquals(4200, num("carol", "chips"));
		dan.send("req_GameReBuyCancel", null, table);
		// Cancelling leaves the account as it was; his 400 are lost.
		assertEquals(4600, num("dan", "chips"));

		play("Call"); // bob; then ann (big blind) sits out: her hand is folded
		ann.send("req_GameSitOut", null, table);
		assertNotNull(ann.last("resp_GameActionOff"));
		assertNotNull(ann.last("resp_GameAutoFold"));

		waitRestart(); // bob and carol play the next hand, ann sits it out
		Message start = ann.last("resp_GameStart");
		assertEquals(1, start.params.getInt("gameDealerSeatId"));
		assertTrue(seat(start, 0).getBool("sitOut") && !seat(start, 0).getBool("inGame"));
		assertTrue(seat(start, 2).getBool("inGame"));
		// 400 re-bought less carol's small blind of 10.
		assertEquals(390, seat(start, 2).getInt("gameChips"));
		assertEquals(-1, seat(start, 3).getInt("playerId"));

		ann.send("req_GameStand", null, table);
		// Her 990 table chips (1010 less the 20 blind lost when she sat out) go back to the 4000
		// account.
		assertEquals(4990, num("ann", "chips"));
		assertFalse((boolean) game(g -> g.getGameSeats().get(0).isOccupied()));
	}

	@Test
	void giftsBoughtAtTheTable() throws Exception {
		Client ann = spectate("ann"), bob = spectate("bob");
		long annDb = num("ann", "id"), bobDb = num("bob", "id");
		ann.send("req_BuyGiftItems", gift(1, bobDb), table); // a beer (100 chips) for bob
		Message bought = bob.last("resp_GiftBought");
		assertEquals(ann.getUser().getId(), bought.params.getLong("giftBuyer").intValue());
		assertEquals("[" + bob.getUser().getId() + "]", bought.params.getSFSArray("giftOwner").toJson());
		assertEquals(1, num("bob", "active_gift_id"));
		assertEquals(4900.0, ann.getUser().getVariable("chips").getDoubleValue()); // the buyer sees the charge

		ann.send("req_BuyGiftItems", gift(3, annDb), table); // champagne (5 gold) for herself
		assertEquals(3, num("ann", "active_gift_id"));
		ann.send("req_BuyGiftItems", gift(1, annDb), table); // a chips gift while the gold one is active: temporary
		assertEquals(3, num("ann", "active_gift_id"));
		assertEquals(1L, ann.getUser().getVariable("tempGift").getValue());
		ann.send("req_BuyGiftItems", gift(3, annDb), table); // no gold left
		assertEquals("E008", ann.last("exception").params.getUtfString("exceptionCode"));

		assertEquals(4800, num("ann", "chips"));
		assertEquals(0, num("ann", "gold"));
		// Only the three purchases that went through are recorded.
		assertEquals(3L, count("SELECT COUNT(*) FROM gift_transactions"));
	}

	private static ISFSObject gift(long giftId, long ownerDbId) {
		return json("{\"giftId\":" + giftId + ",\"giftOwner\":" + ownerDbId + ",\"giftBuyyAll\":false}");
	}

	@Test
	void sitAndGoFromJoinToPlacesRewardedAndRoomRemoved() throws Exception {
		Client[] p = joinSitAndGo();
		// 5000 − 1000 buy-in − 100 entry fee.
		assertEquals(3900, num("carol", "chips")); // buy-in and entry fee
		for (Client c : p) {
			// No hand starts before all three are ready.
			assertNull(p[0].last("resp_GameStart"));
			c.send("req_ReadySitngoTourney", null, table);
		}
		assertTrue(host.getZone().getRoomByName(table).getVariable("tournamentStarted").getBoolValue());
		// ann (dealer) goes all in and wins against both
		deal("2c 7d 9h Jc Ks Ah Ad 3s 4h 5c 6h");
		play("Raise 1000", "Call", "Call");
		assertEquals(List.of(3000, 0, 0), ints(p[0].last("resp_GameEnd"), "gameChips", 0, 1, 2));

		waitRestart(); // the tournament ends
		// In the order ann, bob, carol. The rewards add up to the 3000 bought in.
		int[][] placeAndReward = { { 1, 1500 }, { 3, 600 }, { 2, 900 } };
		for (int i = 0; i < 3; i++) {
			ISFSObject won = p[i].last("resp_WonSitngoTourney").params;
			assertEquals(List.of(placeAndReward[i][0], placeAndReward[i][1]), List.of(won.getInt("tourneyPlace"), won.getInt("tourneyReward")));
			assertEquals(3900 + placeAndReward[i][1], num(NAMES[i], "chips"));
		}
		assertEquals(1, num("ann", "sitngo_won"));

		// The second wait outlasts room.removal.timeout (1 s).
		waitRestart(); // players sent back to the Lobby, the room removed
		assertNull(host.getZone().getRoomByName(table));
		for (Client c : p) {
			assertTrue(host.call(() -> host.getZone().getRoomByName("Lobby").containsUser(c.getUser())));
			assertTrue(c.received().stream().noneMatch(m -> m.kind.equals("roomRemove"))); // left the table before its removal
		}
	}

	@Test
	void logoutDisconnectAndLeaveFoldTheHandFreeTheSeatAndReturnTheChips() throws Exception {
		Client ann = sit("ann", 1000), bob = sit("bob", 1000), carol = sit("carol", 1000); // carol waits for the next hand
		// Heads-up, bob posts the small blind and acts first.
		bob.logout(); // on turn
		assertNotNull(bob.last("resp_GameAutoFold"));
		assertEquals(GamePhase.FOLD.getValue(), ann.last("resp_GameEnd").params.getInt("gamePhase"));
		// bob loses only his small blind: 4000 + 990.
		assertEquals(4990, num("bob", "chips"));

		waitRestart(); // ann and carol play; carol's connection drops while ann is on turn
		carol.disconnect();
		assertNotNull(carol.last("resp_GameAutoFold"));
		// carol had posted the big blind of 20: ann ends on 1010 + 20.
		assertEquals(1030, seat(ann.last("resp_GameEnd"), 0).getInt("gameChips"));
		assertEquals(4980, num("carol", "chips"));
		assertEquals(-1, (int) game(g -> g.getGameSeats().get(2).getPlayerId()));

		ann.leaveRoom(table);
		// Leaving the room returns ann's 1030 table chips to the 4000 account.
		assertEquals(5030, num("ann", "chips"));
		assertTrue((boolean) game(g -> g.getGameSeats().stream().noneMatch(GameSeat::isOccupied)));
	}
}
