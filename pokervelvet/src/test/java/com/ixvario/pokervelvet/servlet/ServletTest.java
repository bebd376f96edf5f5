/*
 * Exercises the web side of the zone over real HTTP. Each test starts the host with ann logged in,
 * calls get to reach the pages under /PokerVelvet on port 8080, and checks both the page and its
 * effect in the database or on ann's messages. The admin page takes an e-mail, password, command
 * and text from the ww, xx, yy and zz query parameters. The signin and callback pages drive the
 * Google OAuth consent flow, and the last test rewrites the settings file and waits for the
 * periodic reload.
 */
package com.ixvario.pokervelvet.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.TestServer;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.smartfoxserver.v2.standin.Client;

/** The servlets over HTTP (through the zone's InternalRequest) and the settings reloaded when the file changes. */
class ServletTest extends TestServer {

	Client ann;

	@BeforeEach
	void start() throws Exception {
		// The host must be running before ann is created. She later receives the admin
		// notification and the invite award.
		startHost();
		ann = user("ann");
	}

	/**
	 * Each call uses a fresh HttpClient, whose default policy follows no redirects, so the signin
	 * test sees the 302 itself instead of Google's page.
	 */
	static HttpResponse<String> get(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/PokerVelvet" + path)).build(),
				BodyHandlers.ofString());
	}

	@Test
	void adminCommandByUrlReachesTheZoneAndMissingParametersGetTheErrorPage() throws Exception {
		// Completed below with a quoted text, so the count matches only rows whose whole
		// notification text equals it.
		String sent = "SELECT COUNT(*) FROM user_notifications WHERE notification_text = ";
		// With no xx parameter the page shows the error and sends nothing.
		HttpResponse<String> page = get("/?ww=admin@pokervelvet.com&yy=notification&zz=Nope");
		assertTrue(page.body().contains("Invalid parameters!"), page.body());
		get("/?ww=admin@pokervelvet.com&xx=wrong&yy=notification&zz=Nope");
		get("/?ww=ann@example.com&xx=secret123&yy=notification&zz=Nope"); // not an admin
		// The missing, wrong and non-admin passwords together must have left no notification row.
		assertEquals(0, count(sent + "'Nope'"));

		// %20 decodes to spaces, so the stored and pushed text is 'Maintenance at noon'.
		page = get("/?ww=admin@pokervelvet.com&xx=admin&yy=notification&zz=Maintenance%20at%20noon");
		assertEquals(200, page.statusCode());
		assertFalse(page.body().contains("problem"), page.body());
		assertEquals(1, count(sent + "'Maintenance at noon'")); // every active game user: ann, not the admin
		// The notification also reaches ann live as a user-variable update, not only as a table
		// row.
		assertTrue(ann.received().stream().anyMatch(m -> m.kind.equals("userVars") && m.params.toJson().contains("Maintenance at noon")));
	}

	@Test
	void signinRedirectsToGoogleConsent() throws Exception {
		HttpResponse<String> page = get("/signin");
		assertEquals(302, page.statusCode());
		// The Optional's get() throws if the response has no Location header, which fails the
		// test.
		String location = page.headers().firstValue("Location").get();
		assertTrue(location.startsWith("https://accounts.google.com/o/oauth2/auth?"), location);
		assertTrue(location.contains("access_type=offline"), location);
		assertTrue(location.contains("client_id=pokervelvet-client-id"), location);
		assertTrue(location.contains("redirect_uri=http://localhost:8080/PokerVelvet/callback"), location);
	}

	@Test
	void callbackExchangesTheCodeAndStoresTheRefreshToken() throws Exception {
		String stored = "SELECT value FROM store_config WHERE name = 'play.refreshToken'";
		// %3C and %3E decode to angle brackets, which the page must echo escaped; an error with no
		// code stores nothing.
		HttpResponse<String> page = get("/callback?error=access_denied%3Cb%3E");
		assertTrue(page.body().contains("access_denied&lt;b&gt;"), page.body());
		assertNull(query(stored));
		page = get("/callback?code=auth-code-1");
		String token = (String) query(stored);
		assertTrue(token != null && !token.isEmpty());
		// The page confirms receipt without echoing the stored refresh token.
		assertTrue(page.body().contains("Received token") && !page.body().contains(token), page.body());
	}

	@Test
	void settingsReloadWhenTheFileChanges() throws Exception {
		// The wait is in seconds: one and a half check periods plus half a second. A 2000 ms
		// period gives 2000 / 1000 * 1.5 + 0.5 = 3.5 s, so at least one check falls after the
		// write.
		double wait = PokerVelvetConfig.getLongValue("pokervelvet.config.checkPeriod") / 1000.0 * 1.5 + 0.5;
		try {
			writeSettings("invite.friends.award.chips=777\n");
			host.waitSeconds(wait);
			ann.send("req_InviteAward", json("{}"));
			// ann's 5000 starting chips plus the overridden 777 award.
			assertEquals(5777, num("ann", "chips"));
		} finally {
			// Restoring an empty file in finally, even after a failed assertion, keeps the 777
			// override out of later tests.
			writeSettings("");
			host.waitSeconds(wait);
		}
		// With the override gone, the award falls back to 500.
		assertEquals(500, PokerVelvetConfig.getIntValue("invite.friends.award.chips"));
	}
}
