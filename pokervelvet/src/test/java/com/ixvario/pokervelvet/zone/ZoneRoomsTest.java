/*
 * Checks how the zone builds and resizes game rooms from room_configs. Standard tables are named
 * STD_ and sit'n'go lobbies SNG_, followed by the config id and a running index. Tests start the
 * host with changed configs, move clients in and out, and look rooms up through room.
 */
package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/** Zone start, room resizing, joining a sit'n'go. */
class ZoneRoomsTest extends ZoneTestBase {

	/**
	 * Gives null when no room has that name, which the tests use to check that a room is absent.
	 */
	Room room(String name) {
		return host.call(() -> host.getZone().getRoomByName(name));
	}

	@Test
	void zoneStartCreatesTablesFromActiveConfigsAndSetsLobbyVariables() throws Exception {
		// Config 3 has status 0 and must produce no room.
		startHost("INSERT INTO room_configs (id, status, game_type_id, game_speed, max_size, small_blinds, big_blinds, buy_in_min, buy_in_max)"
				+ " VALUES (3, 0, 1, 15, 6, 50, 100, 1000, 5000)");
		Room std = room("STD_1_1");
		Room sng = room("SNG_2_1");
		assertTrue(std.getExtension() instanceof VelvetPokerRoomExtension);
		assertEquals("1", std.getGroupId());
		assertEquals(6, std.getMaxUsers());
		assertEquals(400, std.getVariable("buyinMin").getIntValue());
		assertEquals(100, sng.getVariable("entryFee").getIntValue());
		assertNull(room("STD_3_1"));
		Message lobby = user("ann").received().stream().filter(m -> m.kind.equals("roomJoin")).findFirst().get();
		assertEquals("Lobby", lobby.room);
		// Config 3 is also left out of the lobby's config list, which holds two entries.
		assertEquals(2, lobby.params.getSFSArray("roomConfig").size());
		// The invite award, 500 chips in the default settings.
		assertEquals(500, lobby.params.getInt("inviteAwardChips"));
		assertNotNull(lobby.params.getUtfString("gameVersion"));
	}

	@Test
	void fullTableAddsAnEmptyOneAndAnEmptiedTableRemovesTheSpare() throws Exception {
		// With no WHERE clause every config holds two players, so two seated players fill a room.
		startHost("UPDATE room_configs SET max_size = 2");
		Client a = user("ann");
		Client b = user("bob");
		for (Client c : new Client[] { a, b }) {
			c.joinRoom("STD_1_1", true);
			c.send("req_GameSit", json("{\"userBuyIn\":500,\"userPlayNow\":true}"), "STD_1_1");
		}
		// A full table adds the spare STD_1_2.
		assertNotNull(room("STD_1_2"));
		a.leaveRoom("STD_1_1");
		// With one player gone the spare remains. Once STD_1_1 is empty the spare is removed and
		// the first table stays.
		assertNotNull(room("STD_1_2"));
		b.leaveRoom("STD_1_1");
		assertNull(room("STD_1_2"));
		assertNotNull(room("STD_1_1"));
		// a full sit'n'go lobby gets a new one
		for (Client c : new Client[] { a, b }) {
			c.send("req_JoinSitngoTourney", json("{\"userBuyIn\":1000}"));
		}
		// Two joins fill SNG_2_1, which adds SNG_2_2.
		assertNotNull(room("SNG_2_2"));
	}

	@Test
	void joinSitngoTourneyByBuyIn() throws Exception {
		startHost(userRow("poor"), "UPDATE users SET chips = 1099 WHERE email = 'poor@example.com'");
		Client a = user("ann");
		Client p = login("poor");
		a.send("req_JoinSitngoTourney", json("{\"userBuyIn\":500}"));
		// A buy-in of 500 is refused with E009.
		assertEquals("E009", error(a));
		p.send("req_JoinSitngoTourney", json("{\"userBuyIn\":1000}"));
		// 1099 chips is one short of the 1000 buy-in plus the entry fee of 100 seen on SNG_2_1,
		// and is refused too.
		assertEquals("E009", error(p));
		// clear is called so the checks below see only the successful join.
		a.clear();
		a.send("req_JoinSitngoTourney", json("{\"userBuyIn\":1000}"));
		assertTrue(room("SNG_2_1").containsUser(a.getUser()));
		// Joining the tourney also takes ann out of Lobby.
		assertTrue(a.received().stream().anyMatch(m -> m.kind.equals("roomLeave") && m.room.equals("Lobby")));
		assertNull(error(a));
	}
}
