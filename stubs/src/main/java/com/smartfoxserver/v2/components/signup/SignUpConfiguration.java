// Stand-in for SmartFoxServer 2X (not the real product): the sign-up component's settings, the fields
// the zone extension sets.
package com.smartfoxserver.v2.components.signup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpConfiguration {
	public String signUpTable;
	public String usernameField;
	public String passwordField;
	public boolean isEmailRequired;
	public boolean checkForDuplicateUserNames;
	public boolean checkForDuplicateEmails;
	public List<String> extraFields = new ArrayList<>();
	public int minUserNameLength;
	public int maxUserNameLength;
	public int minPasswordLength;
	public int maxPasswordLength;
	public final EmailResponse emailResponse = new EmailResponse();
	public ISignUpAssistantPlugin preProcessPlugin;
	public ISignUpAssistantPlugin postProcessPlugin;

	public static class EmailResponse {
		public boolean isActive;
		public String fromAddress;
		public String subject;
		// the mail text; each key of customEmailFields in it is replaced by its value
		public String template;
		public Map<String, String> customEmailFields = new HashMap<>();
	}
}
