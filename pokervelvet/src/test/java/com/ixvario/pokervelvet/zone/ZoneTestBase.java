package com.ixvario.pokervelvet.zone;

import static com.ixvario.pokervelvet.TestServer.json;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;

import com.ixvario.pokervelvet.TestServer;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Host;
import com.smartfoxserver.v2.standin.Message;

/** Host per test; users are named by label, e-mail label@example.com, password secret123 (5000 chips when inserted). */
abstract class ZoneTestBase {

	static final String DATA = "{\"registerGuest\":false}";

	Host host;

	@AfterEach
	void stopHost() {
		if (host != null) {
			host.stop();
		}
	}

	/** Signs up and logs in. */
	Client user(String label) {
		return TestServer.signUpAndLogin(host, label, label + "@example.com");
	}

	/** Logs in a user that is already in the database. */
	Client login(String label) {
		return login(label, DATA);
	}

	Client login(String label, String loginData) {
		Client c = host.client(label);
		c.login(label + "@example.com", "secret123", json(loginData));
		return c;
	}

	static String userRow(String label) {
		return "INSERT INTO users (email, password, nickname, chips) VALUES ('" + label + "@example.com', 'secret123', '" + label + "', 5000)";
	}

	static long num(String sql) throws Exception {
		return ((Number) TestServer.query(sql)).longValue();
	}

	static Object col(String column, String label) throws Exception {
		return TestServer.query("SELECT " + column + " FROM users WHERE email='" + label + "@example.com'");
	}

	static long id(String label) throws Exception {
		return ((Number) col("id", label)).longValue();
	}

	/** The last update of one of the client's own user variables, as the client received it. */
	static ISFSObject vars(Client c, String key) {
		String me = c.getLabel() + "@example.com";
		List<Message> list = c.received();
		for (int i = list.size() - 1; i >= 0; i--) {
			Message m = list.get(i);
			if (m.kind.equals("userVars") && me.equals(m.text) && m.params.containsKey(key)) {
				return m.params;
			}
		}
		return null;
	}

	static double chips(Client c) {
		return vars(c, "chips").getDouble("chips");
	}

	/** The texts of the client's unread notifications, as last received. */
	static String notes(Client c) {
		ISFSArray a = vars(c, "notifications").getSFSArray("notifications");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < a.size(); i++) {
			text.append(a.getSFSObject(i).getUtfString("notifyText")).append('\n');
		}
		return text.toString();
	}

	static String error(Client c) {
		Message m = c.last("exception");
		return m == null ? null : m.params.getUtfString("exceptionCode");
	}

	/** What the host logs while the action runs. */
	static String log(Runnable action) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}
}
