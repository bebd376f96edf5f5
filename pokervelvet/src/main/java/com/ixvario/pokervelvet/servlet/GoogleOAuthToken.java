package com.ixvario.pokervelvet.servlet;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The token answer of Google's OAuth token endpoint
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class GoogleOAuthToken {

	/**
	 * Names match the token response's JSON keys. Private fields bind because of the visibility
	 * setting.
	 */
	private String access_token;
	private String refresh_token;
	/**
	 * The access token's lifetime in seconds.
	 */
	private Integer expires_in;
	private String token_type;
	private String id_token;

	public String getRefresh_token() {
		return refresh_token;
	}

	@Override
	public String toString() {
		// the tokens themselves are secrets: only whether they came is shown
		return "GoogleOAuthToken [access_token=" + (access_token != null) + ", refresh_token=" + (refresh_token != null) + ", expires_in="
				+ expires_in + ", token_type=" + token_type + ", id_token=" + (id_token != null) + "]";
	}
}
