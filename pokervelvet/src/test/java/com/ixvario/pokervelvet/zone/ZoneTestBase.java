package com.ixvario.pokervelvet.zone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.ixvario.pokervelvet.TestServer;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Message;

/** Each test starts its host; users inserted by userRow have 5000 chips. */
abstract class ZoneTestBase extends TestServer {

	/**
	 * The email is the label at example.com, which the helpers below use to find the row and the
	 * client's own updates.
	 */
	static String userRow(String label) {
		return "INSERT INTO users (email, password, nickname, chips) VALUES ('" + label + "@example.com', 'secret123', '" + label + "', 5000)";
	}

	static long id(String label) throws Exception {
		return num(label, "id");
	}

	/** The last update of one of the client's own user variables, as the client received it. */
	static ISFSObject vars(Client c, String key) {
		String me = c.getLabel() + "@example.com";
		List<Message> list = c.received();
		for (int i = list.size() - 1; i >= 0; i--) {
			Message m = list.get(i);
			// m.text names the user whose variables changed, so updates about roommates are
			// skipped; null when none has the key.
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
			// One text per line.
			text.append(a.getSFSObject(i).getUtfString("notifyText")).append('\n');
		}
		return text.toString();
	}

	static String error(Client c) {
		Message m = c.last("exception");
		// Code of the newest exception message, null when there is none.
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
			// System.err is restored even if the action throws.
			System.setErr(err);
		}
		return out.toString();
	}
}
