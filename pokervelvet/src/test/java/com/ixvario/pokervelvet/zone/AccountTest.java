package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/** Sign-up, login, zone join, buddies; login rules. */
class AccountTest extends ZoneTestBase {

	static String row(String label) throws Exception {
		return (String) query("SELECT CONCAT_WS(' ', chips, gold, guest, facebookUser, nickname) FROM users WHERE email='" + label + "@example.com'");
	}

	@Test
	void signUpOfUserAndGuestWithAwardsAndEmail() throws Exception {
		startHost();
		// Sign-up needs a session, so g first logs in with empty credentials.
		Client g = host.client("g");
		g.login("", "", null);
		// log captures the output produced while signing up, where the sign-up e-mail text
		// appears.
		String mail = log(() -> signUp(g, "ann", false));
		assertTrue(g.last("$SignUp").params.getBool("success"));
		assertTrue(mail.contains("Sign-up e-mail to: ann@example.com, from: noreply@pokervelvet.com"), mail);
		assertTrue(mail.contains("You have been awarded 5000 chips and 5 gold."), mail);
		// A guest account gets 2000 chips, no gold and guest = 1, against 5000 chips and 5 gold
		// for a full account.
		signUp(g, "gus", true);
		assertEquals("5000 5 0 0 ann", row("ann"));
		assertEquals("2000 0 1 0 gus", row("gus"));
	}

	@Test
	void loginByPasswordAsGuestAndByFacebook() throws Exception {
		startHost();
		Client ann = user("ann");
		// A password login gets privilege 1 here; the credential-free login below gets 0.
		assertEquals(1, ann.getUser().getPrivilegeId());
		assertTrue(notes(ann).contains("Welcome! You were awarded $5000$ chips and %5% gold."));
		assertNotNull(col("ann", "last_login"));
		assertNotNull(col("ann", "date_registered"));
		// without login data: guest access
		Client anon = host.client("anon");
		assertTrue(anon.login("", "", null));
		assertEquals(0, anon.getUser().getPrivilegeId());
		// a guest account
		signUp(anon, "gus", true);
		// The guest account logs in with registerGuest set in its login data.
		Client gus = login("gus", "{\"registerGuest\":true}");
		assertTrue(notes(gus).contains("Welcome! You were awarded $2000$ chips."));
		// A second, plain login of gus ends with no user on the client.
		assertNull(login("gus").getUser());
		// Facebook: the first login registers the user and fetches the avatar
		Client fab = host.client("fab");
		String fb = "{\"registerGuest\":false,\"registerFacebook\":true,\"registerNickname\":\"Fab\",\"password\":\"fbpass\"}";
		// The first Facebook login creates the account itself, with 10000 chips, 10 gold and
		// facebookUser = 1. It also saves a fetched avatar as <id>.jpg, whose file size matches
		// the bytes in the avatar variable.
		assertTrue(fab.login("fab@example.com", "fbpass", json(fb)));
		assertEquals("10000 10 0 1 Fab", row("fab"));
		long id = id("fab");
		assertEquals(id + ".jpg", col("fab", "avatar_file_name"));
		byte[] avatar = vars(fab, "avatar").getSFSObject("avatar").getByteArray("avatar");
		assertTrue(avatar.length > 0);
		assertEquals(avatar.length, Files.size(Path.of(PokerVelvetConfig.getStringValue("avatar.folder"), id + ".jpg")));
		assertTrue(notes(fab).contains("Welcome! You were awarded $10000$ chips and %10% gold."));
		fab.logout();
		// Logging in again with the same Facebook data must reuse the row, not register a second
		// one.
		assertTrue(fab.login("fab@example.com", "fbpass", json(fb)));
		assertEquals(1L, count("SELECT COUNT(*) FROM users WHERE email='fab@example.com'"));
	}

	@Test
	void loginRefusedForWrongPasswordOrUnknownUser() throws Exception {
		startHost(userRow("ann"));
		Client c = host.client("ann");
		// A wrong password and an unknown e-mail each fail with their own loginError message, and
		// neither sets last_login.
		assertFalse(c.login("ann@example.com", "wrong", json(DATA)));
		assertFalse(c.login("nobody@example.com", "secret123", json(DATA)));
		assertNull(c.getUser());
		assertEquals(2, c.received().stream().filter(m -> m.kind.equals("loginError")).count());
		assertNull(col("ann", "last_login"));
	}

	@Test
	void lostChipsHelpTwiceThenNoneAndDailyBonus() throws Exception {
		// l0, l1 and l2 have no chips and lost-chips counters of 0, 1 and 2; day has 100 chips and
		// last logged in a day ago.
		String broke = "INSERT INTO users (email, password, nickname, chips, lost_chips_counter, date_registered, last_login) VALUES ";
		startHost(broke + "('l0@example.com', 'secret123', 'l0', 0, 0, NOW(), NOW()), ('l1@example.com', 'secret123', 'l1', 0, 1, NOW(), NOW()),"
				+ "('l2@example.com', 'secret123', 'l2', 0, 2, NOW(), NOW()), ('day@example.com', 'secret123', 'day', 100, 0, NOW(), NOW() - INTERVAL 1 DAY)");
		Client l0 = login("l0");
		// Counter 0 gives 2000 chips of help and raises the counter to 1. Counter 1 gives 1000,
		// and counter 2 gives nothing and stays at 2.
		assertEquals(2000, chips(l0));
		assertTrue(notes(l0).contains("You ran out of chips: here are $2000$ chips to help you."));
		assertEquals(1, num("l0", "lost_chips_counter"));
		Client l1 = login("l1");
		assertEquals(1000, chips(l1));
		assertTrue(notes(l1).contains("You ran out of chips again: here are $1000$ more chips."));
		assertEquals(0, chips(login("l2")));
		assertEquals(2, num("l2", "lost_chips_counter"));
		Client day = login("day");
		long bonus = (long) chips(day) - 100;
		// The daily bonus is one of 1000, 2000, 3000 or 4000, so the test derives it from the
		// chips instead of fixing it.
		assertTrue(bonus == 1000 || bonus == 2000 || bonus == 3000 || bonus == 4000, "bonus " + bonus);
		assertTrue(notes(day).contains("Your daily bonus: $" + bonus + "$ chips."));
		assertEquals(100 + bonus, num("day", "chips"));
		// That login set last_login to today, so logging in again the same day adds no second
		// bonus.
		day.logout();
		assertEquals(100 + bonus, chips(login("day")));
	}

	@Test
	void zoneJoinSetsVariablesJoinsLobbyAndSendsProducts() throws Exception {
		// Gift 4 seeded into ann's portfolio shows up by name, Watch, in her zone variables.
		startHost(userRow("ann"), "INSERT INTO portfolios (user_id, gift_id) SELECT id, 4 FROM users WHERE email='ann@example.com'");
		Client ann = login("ann");
		ISFSObject v = vars(ann, "dbID");
		// dbID travels as a double and must equal the users row id.
		assertEquals(id("ann"), v.getDouble("dbID").longValue());
		assertEquals("ann", v.getUtfString("$nickname"));
		assertEquals(0, v.getSFSObject("avatar").getByteArray("avatar").length);
		assertEquals("Watch", v.getSFSArray("portfolio").getSFSObject(0).getUtfString("giftName"));
		assertEquals(1, v.getSFSArray("notifications").size());
		// host.call returns whether the Lobby room holds ann's user.
		assertTrue(host.call(() -> host.getZone().getRoomByName("Lobby").containsUser(ann.getUser())));
		Message products = ann.last("resp_ProductListUpdate");
		// The product message lists 5 gifts and 2 gift groups, with the 10000-chip in-app product
		// first.
		assertEquals(5, products.params.getSFSArray("giftList").size());
		assertEquals(2, products.params.getSFSArray("giftGroupList").size());
		assertEquals("com.ixvario.pokervelvet.chips10000", products.params.getSFSArray("inAppProductList").getElementAt(0));
	}

	@Test
	void buddyAddAndRemoveNotifyAndStoreTheFriendship() throws Exception {
		startHost();
		Client ann = user("ann");
		Client bob = user("bob");
		String friends = "SELECT COUNT(*) FROM user_friends WHERE user_id=" + id("ann") + " AND friend_id=" + id("bob");
		// Adding notifies the buddy and inserts one user_friends row for the pair ann, bob.
		ann.addBuddy("bob@example.com");
		assertTrue(notes(bob).contains("ann added you as a buddy."));
		assertEquals(1, count(friends));
		// the list and the offline variables load from the database at login
		bob.disconnect();
		ann.logout();
		// clear drops earlier messages, so the buddyList found next is the one sent on this login.
		ann.clear();
		ann.login("ann@example.com", "secret123", json(DATA));
		Message list = ann.received().stream().filter(m -> m.kind.equals("buddyList")).findFirst().get();
		ISFSObject buddy = list.params.getSFSArray("buddies").getSFSObject(0);
		assertEquals("bob@example.com", buddy.getUtfString("name"));
		assertEquals("bob", buddy.getSFSObject("variables").getUtfString("$nickname"));
		// bob is disconnected here, so his nickname and 5000 chips come from the stored offline
		// variables.
		assertEquals(5000, buddy.getSFSObject("variables").getLong("$chips"));
		bob.login("bob@example.com", "secret123", json(DATA));
		// Removal notifies bob and deletes the row.
		ann.removeBuddy("bob@example.com");
		assertTrue(notes(bob).contains("ann removed you from the buddies."));
		assertEquals(0, count(friends));
		// a buddy who is not logged in is stored and removed too
		bob.logout();
		// With bob logged out, adding and removing still insert and delete the row.
		ann.addBuddy("bob@example.com");
		assertEquals(1, count(friends));
		ann.removeBuddy("bob@example.com");
		assertEquals(0, count(friends));
	}
}
