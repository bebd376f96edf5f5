package com.ixvario.pokervelvet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.standin.Client;
import com.smartfoxserver.v2.standin.Host;

/**
 * Starts the stand-in host with the real zone extension on a database freshly loaded from the shipped
 * schema and seed, with the shipped settings (stand-in addresses and short table timeouts).
 */
public final class TestServer {

	static final String DB = "jdbc:mariadb://127.0.0.1:3306/";

	static final String TEST_SETTINGS = "\ngame.seat.reserve.timeout=2\ngame.showdown.timeout=1\ngame.showdown.delay=0\n"
			+ "game.timeout.correction=0\nroom.removal.timeout=1\ngame.gifts.animation.duration=0\n";

	private TestServer() {
	}

	/** Fresh database (the extra SQL runs after the seed), settings written, host started. */
	public static Host start(String... extraSql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS pokervelvet");
			st.execute("CREATE DATABASE pokervelvet");
			st.execute("USE pokervelvet");
			for (String file : new String[] { "src/main/resources/schema.sql", "src/main/resources/seed.sql" }) {
				for (String sql : Files.readString(Path.of(file)).replaceAll("(?m)^--.*$", "").split(";")) {
					if (!sql.isBlank()) {
						st.execute(sql);
					}
				}
			}
			for (String sql : extraSql) {
				st.execute(sql);
			}
		}
		writeSettings("");
		return Host.start("config/VelvetPoker.zone.properties");
	}

	/** Writes the shipped settings, the stand-in addresses, the test timeouts and the given lines. */
	public static void writeSettings(String extra) throws Exception {
		Path settings = Path.of(PokerVelvetConfig.PROPERTIES_FULL_PATH);
		String text = Files.readString(Path.of("config/pokervelvet.properties")) + Files.readString(Path.of("config/standin.properties"))
				+ TEST_SETTINGS + extra;
		Files.createDirectories(settings.getParent());
		if (!Files.exists(settings) || !Files.readString(settings).equals(text)) {
			Files.writeString(settings, text);
		}
	}

	/** The first column of the first row, or null. */
	public static Object query(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB + "pokervelvet", "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	public static ISFSObject json(String json) {
		return SFSObject.newFromJsonData(json);
	}

	/** Signs up a user through a guest connection, then logs in with it. */
	public static Client signUpAndLogin(Host host, String label, String email) {
		Client guest = host.client(label + "-signup");
		guest.login("", "", null);
		guest.send("$SignUp", json("{\"email\":\"" + email + "\",\"password\":\"secret123\",\"registerGuest\":false,\"registerNickname\":\""
				+ label + "\"}"));
		guest.disconnect();
		Client client = host.client(label);
		client.login(email, "secret123", json("{\"registerGuest\":false}"));
		return client;
	}
}
