/*
 * Starts the OAuth sign-in by redirecting the browser to the authorization endpoint. It asks for
 * the Android publisher scope and offline access so the callback can obtain a refresh token.
 */
package com.ixvario.pokervelvet.servlet;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SigninServlet extends HttpServlet {
	private static final long serialVersionUID = 3382093263093737207L;

	public SigninServlet() {
		super();
	}
	
    /**
     * How we handle GET requests
     */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String hostname = PokerVelvetConfig.getStringValue("store.play.oauth.hostname");
		String clientId = PokerVelvetConfig.getStringValue("store.play.oauth.clientId");
		// This redirect_uri must match, character for character, the one CallbackServlet sends
		// when exchanging the code. Both are built from the same hostname setting, port and path,
		// so a change to one needs the same change in the other.
		StringBuilder oauthUrl = new StringBuilder()
		.append("https://accounts.google.com/o/oauth2/auth")
		.append("?scope=https://www.googleapis.com/auth/androidpublisher")
		.append("&response_type=code")
		.append("&access_type=offline")		// required to get a refresh_token
		.append("&redirect_uri=" + "http://"+ hostname + ":8080/PokerVelvet/callback")
		.append("&client_id=" + clientId)
		.append("&approval_prompt=force")	// forces prompt to reappear at each request
		;
		resp.sendRedirect(oauthUrl.toString());
	}
}
