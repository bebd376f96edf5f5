package com.ixvario.pokervelvet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Host;

/**
 * Base of the tests: starts the stand-in host with the real zone extension on a database freshly loaded from the
 * shipped schema and seed, with the shipped settings (stand-in addresses and short timeouts), and stops it after
 * each test. Users are named by label: e-mail label@example.com, password secret123.
 */
public abstract class TestServer {

	/**
	 * No database name here, so startHost can drop and recreate the pokervelvet database; query
	 * appends the name.
	 */
	static final String DB = "jdbc:mariadb://127.0.0.1:3306/";

	/**
	 * The leading newline keeps the first key off the last line of standin.properties. The 2 s
	 * seat reserve and 1 s showdown timeouts are what the tests' 2.3 s and 1.3 s waits outlast.
	 */
	static final String TEST_SETTINGS = "\npokervelvet.config.checkPeriod=200\ngame.seat.reserve.timeout=2\ngame.showdown.timeout=1\n"
			+ "game.showdown.delay=0\ngame.timeout.correction=0\nroom.removal.timeout=1\ngame.gifts.animation.duration=0\n";

	/**
	 * The default login data for a registered, non-guest account.
	 */
	protected static final String DATA = "{\"registerGuest\":false}";

	protected Host host;

	@AfterEach
	protected void stopHost() {
		// Null when startHost threw before Host.start.
		if (host != null) {
			host.stop();
		}
	}

	/** Fresh database (the extra SQL runs after the seed), settings written, host started. */
	protected void startHost(String... extraSql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS pokervelvet");
			st.execute("CREATE DATABASE pokervelvet");
			st.execute("USE pokervelvet");
			for (String file : new String[] { "src/main/resources/schema.sql", "src/main/resources/seed.sql" }) {
				// Whole-line "--" comments go first, so a ';' inside one cannot split a statement.
				// No statement may hold ';' inside a literal.
				for (String sql : Files.readString(Path.of(file)).replaceAll("(?m)^--.*$", "").split(";")) {
					// The text after the last ';' and the lines left by removed comments are
					// blank.
					if (!sql.isBlank()) {
						st.execute(sql);
					}
				}
			}
			// Runs after the seed, so it can change or add to seeded rows.
			for (String sql : extraSql) {
				st.execute(sql);
			}
		}
		// Written before Host.start so the host reads the test settings when it starts.
		writeSettings("");
		host = Host.start("config/VelvetPoker.zone.properties");
	}

	/** Writes the shipped settings, the stand-in addresses, the test settings and the given lines. */
	protected static void writeSettings(String extra) throws Exception {
		Path settings = Path.of(PokerVelvetConfig.PROPERTIES_FULL_PATH);
		String text = Files.readString(Path.of("config/pokervelvet.properties")) + Files.readString(Path.of("config/standin.properties"))
				+ TEST_SETTINGS + extra;
		Files.createDirectories(settings.getParent());
		// An unchanged file is left untouched, so a host watching it sees no change to reload.
		if (!Files.exists(settings) || !Files.readString(settings).equals(text)) {
			Files.writeString(settings, text);
		}
	}

	/** The first column of the first row, or null. */
	protected static Object query(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB + "pokervelvet", "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// Null when there is no row.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	protected static long count(String sql) throws Exception {
		// Throws NullPointerException on no row or a NULL value.
		return ((Number) query(sql)).longValue();
	}

	/** A column of the user's row. */
	protected static Object col(String label, String column) throws Exception {
		return query("SELECT " + column + " FROM users WHERE email='" + label + "@example.com'");
	}

	protected static long num(String label, String column) throws Exception {
		return ((Number) col(label, column)).longValue();
	}

	protected static ISFSObject json(String json) {
		return SFSObject.newFromJsonData(json);
	}

	/** The client (logged in, as guest or not) sends the sign-up. */
	protected static void signUp(Client client, String label, boolean guest) {
		client.send("$SignUp", json("{\"email\":\"" + label + "@example.com\",\"password\":\"secret123\",\"registerGuest\":" + guest
				+ ",\"registerNickname\":\"" + label + "\"}"));
	}

	/** Signs up through a guest connection, then logs in. */
	protected Client user(String label) {
		Client guest = host.client(label + "-signup");
		// Empty name and password give a guest login, which may send $SignUp.
		guest.login("", "", null);
		signUp(guest, label, false);
		// The sign-up connection is dropped before the label's own client logs in under the same
		// account.
		guest.disconnect();
		return login(label);
	}

	/** Logs in a user that is already in the database. */
	protected Client login(String label) {
		return login(label, DATA);
	}

	protected Client login(String label, String loginData) {
		Client client = host.client(label);
		// loginData must be JSON, parsed by SFSObject.newFromJsonData.
		client.login(label + "@example.com", "secret123", json(loginData));
		return client;
	}
}
