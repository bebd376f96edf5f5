// Stand-in for SmartFoxServer 2X (not the real product): a refused sign-up; the message goes to the client.
package com.smartfoxserver.v2.components.signup;

public class SignUpValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public SignUpValidationException(String message) {
		super(message);
	}
}
