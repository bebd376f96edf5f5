// Stand-in for SmartFoxServer 2X (not the real product): the sign-up component, a client request
// handler. It runs the pre plug-in, checks the lengths and duplicate user names, inserts the account
// over JDBC into the zone file's database, runs the post plug-in, prints the response e-mail and
// answers the client ("$SignUp": success, or success false with errorMessage).
package com.smartfoxserver.v2.components.signup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignUpAssistantComponent extends BaseClientRequestHandler {
	private static final ObjectMapper JSON = new ObjectMapper();

	private final SignUpConfiguration config = new SignUpConfiguration();

	public SignUpConfiguration getConfig() {
		return config;
	}

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		ISFSObject answer = new SFSObject();
		try {
			signUp(sender, params);
			answer.putBool("success", true);
		} catch (SignUpValidationException | SQLException | IOException e) {
			trace(ExtensionLogLevel.WARN, "Sign-up refused: " + e.getMessage());
			answer.putBool("success", false);
			answer.putUtfString("errorMessage", e.getMessage());
		}
		send("$SignUp", answer, sender);
	}

	private void signUp(User sender, ISFSObject params) throws SignUpValidationException, SQLException, IOException {
		if (config.preProcessPlugin != null) {
			config.preProcessPlugin.execute(sender, params, config);
		}
		String userName = params.getUtfString(config.usernameField);
		checkLength("User name", userName, config.minUserNameLength, config.maxUserNameLength);
		checkLength("Password", params.getUtfString(config.passwordField), config.minPasswordLength, config.maxPasswordLength);

		Zone zone = getParentExtension().getParentZone();
		// This stub opens its own JDBC connection from the zone settings database.url,
		// database.user and database.password, whereas SmartFoxServer's component goes through the
		// zone's database manager.
		try (Connection db = DriverManager.getConnection(zone.getSetting("database.url"),
				zone.getSetting("database.user"), zone.getSetting("database.password"))) {
			if (config.checkForDuplicateUserNames) {
				String sql = "SELECT 1 FROM " + config.signUpTable + " WHERE " + config.usernameField + " = ?";
				try (PreparedStatement query = db.prepareStatement(sql)) {
					query.setString(1, userName);
					if (query.executeQuery().next()) {
						throw new SignUpValidationException("User name already in use: " + userName);
					}
				}
			}
			List<String> fields = new ArrayList<>(List.of(config.usernameField, config.passwordField));
			fields.addAll(config.extraFields);
			// the parameters with their types (string, int, bool) as the client and the pre plug-in put them
			Map<?, ?> values = JSON.readValue(params.toJson(), Map.class);
			String sql = "INSERT INTO " + config.signUpTable + " (" + String.join(", ", fields) + ") VALUES ("
					+ "?, ".repeat(fields.size() - 1) + "?)";
			try (PreparedStatement insert = db.prepareStatement(sql)) {
				for (int i = 0; i < fields.size(); i++) {
					insert.setObject(i + 1, values.get(fields.get(i)));
				}
				insert.executeUpdate();
			}
		}

		if (config.postProcessPlugin != null) {
			config.postProcessPlugin.execute(sender, params, config);
		}
		if (config.emailResponse.isActive) {
			String text = config.emailResponse.template;
			for (Map.Entry<String, String> field : config.emailResponse.customEmailFields.entrySet()) {
				text = text.replace(field.getKey(), field.getValue());
			}
			// The e-mail is only written to the log here, whereas SmartFoxServer's component sends
			// it through the server's mail service.
			trace(ExtensionLogLevel.INFO, "Sign-up e-mail to: " + userName + ", from: " + config.emailResponse.fromAddress
					+ ", subject: " + config.emailResponse.subject + "\n" + text);
		}
	}

	private static void checkLength(String what, String value, int min, int max) throws SignUpValidationException {
		if (value == null || value.length() < min || value.length() > max) {
			throw new SignUpValidationException(what + " must be " + min + " to " + max + " characters long");
		}
	}
}
