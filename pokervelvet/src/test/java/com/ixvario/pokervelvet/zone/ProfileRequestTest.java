/*
 * Checks the profile requests a user sends about herself. Each request ann sends must change her
 * user variable and the matching users column, or be refused with an error code; ann logs in
 * before every test. The migration test adds two guest accounts to show that a guest can convert
 * only her own account into a full one. The ping test checks a request that gets no reply.
 */
package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.standin.Client;

/** The profile requests, notifications read, nickname, guest migration, ping. */
class ProfileRequestTest extends ZoneTestBase {

	Client ann;

	@BeforeEach
	void start() throws Exception {
		startHost();
		ann = user("ann");
	}

	@Test
	void setStatus() throws Exception {
		ann.send("req_UserSetStatus", json("{\"userStatus\":\"away\"}"));
		assertEquals("away", vars(ann, "userStatus").getUtfString("userStatus"));
		assertEquals("away", col("ann", "user_status"));
		// Without userStatus the request is refused with E003.
		ann.send("req_UserSetStatus", json("{}"));
		assertEquals("E003", error(ann));
	}

	@Test
	void setLocation() throws Exception {
		ann.send("req_UserSetLocation", json("{\"userLocation\":\"Paris\"}"));
		assertEquals("Paris", vars(ann, "location").getUtfString("location"));
		assertEquals("Paris", col("ann", "location"));
	}

	@Test
	void updateAvatar() throws Exception {
		byte[] image = { 1, 2, 3, 4 };
		ISFSObject params = new SFSObject();
		params.putByteArray("userAvatar", image);
		ann.send("req_ProfileUpdateAvatar", params);
		long id = id("ann");
		// The bytes go unchanged into the avatar variable and into <db id>.jpg in the avatar
		// folder, and that file name is stored on the row.
		assertArrayEquals(image, vars(ann, "avatar").getSFSObject("avatar").getByteArray("avatar"));
		assertEquals(id + ".jpg", col("ann", "avatar_file_name"));
		assertArrayEquals(image, Files.readAllBytes(Path.of(PokerVelvetConfig.getStringValue("avatar.folder"), id + ".jpg")));
	}

	@Test
	void updateProfile() throws Exception {
		ann.send("req_ProfileUpdate", json("{\"userName\":\"Ann\",\"userSurname\":\"Lee\",\"userShowAvatar\":false}"));
		ISFSObject v = vars(ann, "surname");
		assertEquals("Ann", v.getUtfString("name"));
		assertEquals("Lee", v.getUtfString("surname"));
		assertFalse(v.getBool("showAvatar"));
		// showAvatar false is stored as 0.
		assertEquals("Ann Lee 0", query("SELECT CONCAT_WS(' ', name, surname, show_avatar) FROM users WHERE email='ann@example.com'"));
	}

	@Test
	void setNotificationsRead() throws Exception {
		// ann starts with one unread notification.
		assertEquals(1, vars(ann, "notifications").getSFSArray("notifications").size());
		ann.send("req_SetNotificationsRead", null);
		assertEquals(0, vars(ann, "notifications").getSFSArray("notifications").size());
		// Marking read sets is_read on the row instead of deleting it.
		assertEquals(0, count("SELECT COUNT(*) FROM user_notifications WHERE is_read = FALSE"));
		assertEquals(1, count("SELECT COUNT(*) FROM user_notifications WHERE is_read = TRUE"));
	}

	@Test
	void changeNickname() throws Exception {
		ann.send("req_ChangeNickname", json("{\"userNickname\":\"Annie\"}"));
		assertNotNull(ann.last("resp_ChangeNicknameOK"));
		assertEquals("Annie", vars(ann, "$nickname").getUtfString("$nickname"));
		assertEquals("Annie", col("ann", "nickname"));
	}

	@Test
	void migrateGuestAccountWithAward() throws Exception {
		Client g = host.client("g");
		// An empty login gives the session needed to sign up both guests.
		g.login("", "", null);
		signUp(g, "gus", true);
		signUp(g, "hal", true);
		Client gus = login("gus", "{\"registerGuest\":true}");
		gus.send("req_MigrateAccount", json("{\"email\":\"gary@example.com\",\"password\":\"newpass99\",\"registerNickname\":\"Gary\","
				+ "\"migratedGuestAccount\":\"hal@example.com\"}")); // another guest's account
		// Migrating another guest's account is refused with E013, and hal's row stays as created.
		assertEquals("E013", error(gus));
		assertEquals("2000 0 1 hal", query("SELECT CONCAT_WS(' ', chips, gold, guest, nickname) FROM users WHERE email='hal@example.com'"));
		gus.send("req_MigrateAccount", json("{\"email\":\"gary@example.com\",\"password\":\"newpass99\",\"registerNickname\":\"Gary\","
				+ "\"migratedGuestAccount\":\"gus@example.com\"}"));
		assertNotNull(gus.last("resp_MigrateGuestOK"));
		// The guest row becomes gary with the new password and nickname and guest 0. It gains the
		// award: 2000 + 3000 = 5000 chips and 0 + 3 = 3 gold.
		assertEquals("5000 3 0 Gary newpass99", query("SELECT CONCAT_WS(' ', chips, gold, guest, nickname, password) FROM users WHERE email='gary@example.com'"));
		// gus's e-mail no longer exists, so the account was renamed, not copied.
		assertEquals(0, count("SELECT COUNT(*) FROM users WHERE email='gus@example.com'"));
		assertEquals(1, count("SELECT COUNT(*) FROM user_notifications n JOIN users u ON u.id = n.user_id WHERE u.email='gary@example.com'"
				+ " AND notification_text = 'Your account is registered! You were awarded $3000$ chips and %3% gold.'"));
		// a registered (not guest) account is not migrated
		ann.send("req_MigrateAccount", json("{\"email\":\"x@example.com\",\"password\":\"p\",\"registerNickname\":\"X\",\"migratedGuestAccount\":\"ann@example.com\"}"));
		assertEquals("E013", error(ann));
	}

	@Test
	void pingIsHandledWithoutAnswer() {
		// clear comes first, so any message found afterwards would be a reply to the ping.
		ann.clear();
		String log = log(() -> ann.send("req_Ping", null));
		assertTrue(ann.received().isEmpty());
		assertFalse(log.contains("req_Ping"), log);
	}
}
