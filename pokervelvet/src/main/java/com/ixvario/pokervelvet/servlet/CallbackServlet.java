/*
 * Completes the OAuth authorization-code flow that the sign-in redirect starts. The authorization
 * server sends the browser back here with either an error or a one-time code. The code, the client
 * id and the secret are posted to the configured token URL, and the JSON reply is read into a
 * GoogleOAuthToken and shown as an HTML page. A refresh token in that reply is handed to the game
 * zone's extension as an internal refreshtoken command.
 */
package com.ixvario.pokervelvet.servlet;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.html.HtmlEscapers;
import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CallbackServlet extends HttpServlet {
	private static final long serialVersionUID = -4373134757644756358L;
	/**
	 * One Jackson mapper is shared by all requests; ObjectMapper is thread-safe once configured,
	 * and it is never reconfigured here.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	public CallbackServlet() {
		super();
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String method = "doGet() - ";
		// An error parameter ends the request at once. Only the HTML-escaped error text is
		// returned, and no token exchange is tried.
		if (req.getParameter("error") != null) {
			resp.getWriter().println(HtmlEscapers.htmlEscaper().escape(req.getParameter("error")));
			return;
		}
		// Callback from Google. From error or valid token.
		String hostname = PokerVelvetConfig.getStringValue("store.play.oauth.hostname");
		String clientId = PokerVelvetConfig.getStringValue("store.play.oauth.clientId");
		String clientSecret = PokerVelvetConfig.getStringValue("store.play.oauth.clientSecret");
		System.out.println(method + "hostname=" + hostname + 
				", clientId=" + clientId);

		// Google callback will have an extra field, “code”
		String code = req.getParameter("code");
		System.out.println(method + "returned code=" + code);
		
		// Now a post is needed to get access_token
		String body = post(PokerVelvetConfig.getStringValue("store.play.oauth.tokenUrl"), 
				ImmutableMap.<String,String>builder()
				.put("code", code)
				.put("client_id", clientId)
				.put("client_secret", clientSecret)
				.put("redirect_uri", "http://"+ hostname + ":8080/PokerVelvet/callback")
				.put("grant_type", "authorization_code")
				.build()
				);
		
		// The token request above runs outside the try block. A non-200 reply or network failure
		// thrown by execute therefore leaves doGet as an exception instead of reaching the error
		// page below.
		System.out.println(method + " received response body of length " + body.length());
		GoogleOAuthToken token = null;
		try {
			token = mapper.readValue(body, GoogleOAuthToken.class);
			System.out.println(method + "received token=" + token.toString());

			PrintWriter  pw = resp.getWriter();
			
			pw.println("<html>");
			pw.println("<head><title>CarpoGames</title></title>");
			pw.println("<body>");
			pw.println("<h1>Received token: " + token.toString() + "</h1>");
			pw.println("</body></html>");
			
			// Without a refresh token nothing is stored. The sign-in redirect asks for offline
			// access with a forced prompt so that one is normally issued.
			if (token.getRefresh_token() == null) {
				System.out.println(method + "received refresh token is null!!");
				return;
			}
			
			System.out.println(method + "storing refresh token to db" );
			// Built with the same keys as the internal requests the zone extension takes from the
			// admin servlet, with the token carried as parameter.
			SFSObject soRequest = new SFSObject();
			soRequest.putUtfString("username", "ignored");			// we ignore the username and password parameters
			soRequest.putUtfString("password", "ignore");
			soRequest.putUtfString("command", "refreshtoken");
			soRequest.putUtfString("parameter", token.getRefresh_token());

			// A missing or inactive zone becomes an exception for the catch below. The token page
			// already written stays in the response, ahead of the error page.
			Zone myZone = SmartFoxServer.getInstance().getZoneManager().getZoneByName("VelvetPoker");
			// Check is Zone is running and that it is active (can accept connections)
			if (myZone == null) {
				throw new Exception("Zone is not running!");
			}
			else if (!myZone.isActive()) {
				throw new Exception("Zone is not active!");
			}
			
			myZone.getExtension().handleClientRequest("InternalRequest", null, soRequest);
			
		} 
		catch (Exception e) {
			PrintWriter  pw = resp.getWriter();

			pw.println("<html>");
			pw.println("<head><title>CarpoGames</title></title>");
			pw.println("<body>");
			pw.println("<h1>Execution encountered the following problem: " + e.getLocalizedMessage());
			pw.println("</body></html>");
		}
	}
	
	public String get(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url));
	}
	
	/**
	 * Each map entry becomes one application/x-www-form-urlencoded field, and an ImmutableMap
	 * keeps the fields in insertion order.
	 */
	public String post(String url, Map<String, String> formParameters) throws ClientProtocolException, IOException {
		HttpPost request = new HttpPost(url);
		List <NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : formParameters.keySet()) {
	        nvps.add(new BasicNameValuePair(key, formParameters.get(key)));
		}
		request.setEntity(new UrlEncodedFormEntity(nvps));
		return execute(request);
	}

	/**
	 * Opens a new default client for every call. It reads the whole body as text before checking
	 * the status, so the exception for any code other than 200, for example 400, can include the
	 * server's explanation.
	 */
	private String execute (HttpRequestBase request) throws ClientProtocolException, IOException {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();
        final String body = EntityUtils.toString(entity);
	    if (response.getStatusLine().getStatusCode() != 200) {
	        throw new RuntimeException("Expected 200 but got " + response.getStatusLine().getStatusCode() +", with body " + body);
	    }
	    return body;
	}

}
