package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.TestServer;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.standin.Client;

/** Job 21: the servlets' InternalRequest (admin notification, Play refresh token), as the servlets call it. */
class InternalRequestTest extends ZoneTestBase {

	void internal(String user, String password, String command, String parameter) {
		SFSObject params = new SFSObject();
		params.putUtfString("username", user);
		params.putUtfString("password", password);
		params.putUtfString("command", command);
		params.putUtfString("parameter", parameter);
		host.getZone().getExtension().handleClientRequest("InternalRequest", null, params);
	}

	@Test
	void adminNotificationAndRefreshToken() throws Exception {
		host = TestServer.start(userRow("bob"));
		Client ann = user("ann");
		String sent = "SELECT COUNT(*) FROM user_notifications WHERE notification_text = ";
		internal("admin@pokervelvet.com", "wrong", "notification", "Nope");
		internal("ann@example.com", "secret123", "notification", "Nope");
		assertEquals(0, num(sent + "'Nope'"));
		internal("admin@pokervelvet.com", "admin", "notification", "Tables open tonight");
		assertTrue(notes(ann).contains("Tables open tonight"));
		// every active game user, online or not; not the admin
		assertEquals(2, num(sent + "'Tables open tonight'"));
		assertEquals(0, num(sent + "'Tables open tonight' AND user_id = 1"));
		internal("ignored", "ignore", "refreshtoken", "refresh-9");
		assertEquals("refresh-9", TestServer.query("SELECT value FROM store_config WHERE name = 'play.refreshToken'"));
	}
}
