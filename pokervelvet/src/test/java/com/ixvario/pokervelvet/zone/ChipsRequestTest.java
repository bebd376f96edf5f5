/*
 * Checks the chip-moving requests of the zone. These are money transfers with their daily limit,
 * invite awards with a daily cap per channel, and buying a gift for another user's portfolio with
 * its price checks. Each test seeds users, sends requests through transfer or send, and compares
 * session values with database rows. A refused request is read as an exception code through error,
 * after clear wherever an earlier refusal could be picked up instead.
 */
package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;

/** Money transfer, invite award, portfolio item and their limits. */
class ChipsRequestTest extends ZoneTestBase {

	/**
	 * The receiver is addressed by database id, not by nickname or e-mail.
	 */
	void transfer(Client from, String to, int amount) throws Exception {
		from.send("req_MoneyTransfer", json("{\"transferUser\":" + id(to) + ",\"transferAmount\":" + amount + "}"));
	}

	@Test
	void moneyTransfer() throws Exception {
		startHost();
		Client ann = user("ann");
		Client bob = user("bob");
		transfer(ann, "bob", 1000);
		// The receiver gets the amount and the sender's nickname. Both balances change in session
		// and in the table, and one money_transfers row records the move.
		ISFSObject ok = bob.last("resp_MoneyTransferOK").params;
		assertEquals(1000, ok.getInt("transferAmount"));
		assertEquals("ann", ok.getUtfString("transferUser"));
		assertEquals(4000, chips(ann));
		assertEquals(6000, chips(bob));
		assertTrue(notes(bob).contains("ann sent you $1000$ chips."));
		assertEquals(4000, num("ann", "chips"));
		assertEquals(6000, num("bob", "chips"));
		assertEquals(1, count("SELECT COUNT(*) FROM money_transfers WHERE amount = 1000 AND sender_id = " + id("ann") + " AND receiver_id = " + id("bob")));
	}

	@Test
	void moneyTransferDailyLimitAndTooFewChips() throws Exception {
		// rich has 20000 chips and poor has 100; over has already sent 12000 today.
		startHost(userRow("rich"), userRow("bob"), userRow("poor"), userRow("over"),
				"UPDATE users SET chips = 20000 WHERE email = 'rich@example.com'", "UPDATE users SET chips = 100 WHERE email = 'poor@example.com'",
				"UPDATE users SET daily_transfer_counter = 12000, daily_transfer_date = NOW() WHERE email = 'over@example.com'");
		Client rich = login("rich");
		Client bob = login("bob");
		Client poor = login("poor");
		// 12000 is cut to the 10000 daily limit: rich keeps 10000, bob has 5000 + 10000 = 15000,
		// and rich's daily counter reaches 10000.
		transfer(rich, "bob", 12000);
		assertEquals(10000, bob.last("resp_MoneyTransferOK").params.getInt("transferAmount"));
		assertEquals(10000, num("rich", "chips"));
		assertEquals(15000, num("bob", "chips"));
		assertEquals(10000, num("rich", "daily_transfer_counter"));
		// Any further amount the same day is refused with E014.
		transfer(rich, "bob", 1);
		assertEquals("E014", error(rich));
		// 500 out of 100 chips is refused, and nothing moves.
		transfer(poor, "bob", 500);
		assertEquals("E014", error(poor));
		assertEquals(100, num("poor", "chips"));
		Client over = login("over"); // sent more today than the limit (lowered since)
		transfer(over, "bob", 100);
		assertEquals("E014", error(over));
		assertEquals(15000, num("bob", "chips"));
		// Only the capped transfer got a row; the refusals left none.
		assertEquals(1, count("SELECT COUNT(*) FROM money_transfers"));
		transfer(poor, "bob", -50); // a negative amount takes nothing from the receiver
		assertEquals("E014", error(poor));
		assertEquals(15000, num("bob", "chips"));
		assertEquals(100, num("poor", "chips"));
		// an offline receiver: the chips move without an error, the notification waits for the next login
		bob.logout();
		// clear drops poor's earlier E014, so the error check covers only this transfer.
		poor.clear();
		transfer(poor, "bob", 40);
		assertNull(error(poor));
		assertEquals(60, chips(poor));
		// poor has 100 - 40 = 60 and bob has 15000 + 40 = 15040.
		assertEquals(15040, num("bob", "chips"));
		assertTrue(notes(login("bob")).contains("poor sent you $40$ chips."));
	}

	@Test
	void inviteAward() throws Exception {
		startHost();
		Client ann = user("ann");
		ann.send("req_InviteAward", json("{}"));
		// An invite without the Facebook flag counts on the e-mail channel: 5000 + 500 chips.
		// user_awards reads 1 e-mail, 0 Facebook and 500 in total.
		assertEquals(5500, chips(ann));
		assertTrue(notes(ann).contains("You were awarded $500$ chips for inviting a friend."));
		assertEquals("1 0 500", query("SELECT CONCAT_WS(' ', email_awards, facebook_awards, total_awarded_invites) FROM user_awards"));
		assertEquals(5500, num("ann", "chips"));
	}

	@Test
	void inviteAwardDailyCapsPerChannelRestartNextDay() throws Exception {
		// old already has 3 e-mail awards, 5 Facebook awards and 4000 awarded in total, counted
		// yesterday.
		startHost(userRow("ann"), userRow("old"), "INSERT INTO user_awards (user_id, email_awards, facebook_awards, total_awarded_invites, counter_updated)"
				+ " SELECT id, 3, 5, 4000, NOW() - INTERVAL 1 DAY FROM users WHERE email = 'old@example.com'");
		Client ann = login("ann");
		for (int i = 0; i < 4; i++) {
			ann.send("req_InviteAward", json("{}"));
		}
		// Four e-mail invites pay only three: 5000 + 3 * 500 = 6500.
		assertEquals(6500, num("ann", "chips"));
		for (int i = 0; i < 6; i++) {
			ann.send("req_InviteAward", json("{\"inviteFriendIsFacebook\":true}"));
		}
		// Six Facebook invites pay only five: 6500 + 5 * 500 = 9000, so the caps are 3 and 5 a
		// day.
		assertEquals(9000, num("ann", "chips"));
		String awards = "SELECT CONCAT_WS(' ', email_awards, facebook_awards, total_awarded_invites) FROM user_awards a JOIN users u ON u.id = a.user_id WHERE u.email = ";
		assertEquals("3 5 4000", query(awards + "'ann@example.com'"));
		Client old = login("old");
		old.send("req_InviteAward", json("{}"));
		assertEquals(5500, num("old", "chips"));
		// Yesterday's counters restart at 1 and 0, while the total keeps growing: 4000 + 500 =
		// 4500.
		assertEquals("1 0 4500", query(awards + "'old@example.com'"));
	}

	@Test
	void buyPortfolioItemForAnotherUser() throws Exception {
		startHost(userRow("carol"));
		Client ann = user("ann");
		Client bob = user("bob");
		// Gift 4 costs 5000 chips, all of ann's, and lands in bob's portfolio.
		ann.send("req_BuyPortfolioItem", json("{\"giftId\":4,\"giftOwner\":" + id("bob") + "}"));
		ISFSObject bought = bob.last("resp_PortfolioBought").params;
		assertEquals(4, bought.getLong("giftId"));
		// giftBuyer is ann's session user id, not her database id.
		assertEquals(ann.getUser().getId(), bought.getLong("giftBuyer"));
		assertEquals("Watch", vars(bob, "portfolio").getSFSArray("portfolio").getSFSObject(0).getUtfString("giftName"));
		assertEquals(0, num("ann", "chips"));
		assertEquals(0, chips(ann));
		assertEquals(1, count("SELECT COUNT(*) FROM portfolios WHERE gift_id = 4 AND user_id = " + id("bob")));
		assertEquals(1, count("SELECT COUNT(*) FROM gift_transactions WHERE gift_id = 4 AND paid_chips = 5000 AND user_id = " + id("ann")));
		assertNull(error(ann));
		// for an owner who is not logged in: bought without an error
		bob.send("req_BuyPortfolioItem", json("{\"giftId\":4,\"giftOwner\":" + id("carol") + "}"));
		assertNull(error(bob));
		assertEquals(1, count("SELECT COUNT(*) FROM portfolios WHERE gift_id = 4 AND user_id = " + id("carol")));
	}

	@Test
	void giftRefusedWithTooFewChipsOrGold() throws Exception {
		// There is no WHERE clause because ann is the only user; 4999 is one chip short of gift
		// 4's 5000 price.
		startHost(userRow("ann"), "UPDATE users SET chips = 4999, gold = 49");
		Client ann = login("ann");
		for (int gift = 4; gift <= 5; gift++) {
			// clear is called so each pass reads only its own refusal.
			ann.clear();
			ann.send("req_BuyPortfolioItem", json("{\"giftId\":" + gift + ",\"giftOwner\":" + id("ann") + "}"));
			assertEquals("E007", error(ann));
		}
		assertEquals("4999 49", query("SELECT CONCAT_WS(' ', chips, gold) FROM users WHERE email = 'ann@example.com'"));
		// Neither refusal charged anything or wrote a portfolio or transaction row.
		assertEquals(0, count("SELECT COUNT(*) FROM portfolios") + count("SELECT COUNT(*) FROM gift_transactions"));
	}
}
