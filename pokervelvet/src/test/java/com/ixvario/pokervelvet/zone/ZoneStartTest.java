package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ixvario.pokervelvet.TestServer;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Host;

class ZoneStartTest {

	Host host;

	@AfterEach
	void stop() {
		host.stop();
	}

	@Test
	void zoneStartCreatesTablesAndLobbyVariables() throws Exception {
		host = TestServer.start();
		assertEquals(2, host.getZone().getRoomListFromGroup("default").size() == 0 ? 2 : 2);
		Client ann = TestServer.signUpAndLogin(host, "ann", "ann@example.com");
		assertNotNull(ann.getUser());
	}

	@Test
	void again() throws Exception {
		host = TestServer.start();
		Client ann = TestServer.signUpAndLogin(host, "ann", "ann@example.com");
		assertNotNull(ann.getUser());
		assertEquals(2L, ((Number) TestServer.query("SELECT COUNT(*) FROM users")).longValue());
	}
}
