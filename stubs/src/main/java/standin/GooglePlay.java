// Stand-in for Google's OAuth 2.0 token endpoint and the Google Play Developer API purchase lookup
// (androidpublisher v3 products), not the real services. Access tokens are random and remembered;
// a purchase is not purchased (purchaseState 1) unless a test marked it with markPurchased.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GooglePlay {
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	// "productId/token" of the purchases a test marked
	private static final Set<String> purchased = ConcurrentHashMap.newKeySet();
	private static HttpServer server;

	public static void markPurchased(String productId, String token) {
		purchased.add(productId + "/" + token);
	}

	static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/o/oauth2/token", GooglePlay::token);
		server.createContext("/androidpublisher/v3/applications/", GooglePlay::purchase);
		server.start();
	}

	static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String grant = form.get("grant_type");
		// Any non-null code or refresh token is accepted here, without the client id and secret
		// check that Google's endpoint makes.
		boolean known = ("authorization_code".equals(grant) && form.get("code") != null)
				|| ("refresh_token".equals(grant) && form.get("refresh_token") != null);
		if (!known) {
			json(exchange, 400, Map.of("error", "invalid_grant"));
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		accessTokens.add(accessToken);
		Map<String, Object> answer = new HashMap<>();
		answer.put("access_token", accessToken);
		answer.put("expires_in", 3600);
		answer.put("token_type", "Bearer");
		if ("authorization_code".equals(grant)) {
			answer.put("refresh_token", UUID.randomUUID().toString());
		}
		json(exchange, 200, answer);
	}

	// /androidpublisher/v3/applications/{package}/purchases/products/{productId}/tokens/{token}?access_token=...
	private static void purchase(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		// Only the access_token query parameter is read, and an Authorization bearer header, which
		// Google's API accepts, is ignored; issued tokens never expire even though expires_in says
		// 3600.
		if (!accessTokens.contains(parse(query == null ? "" : query).get("access_token"))) {
			json(exchange, 401, Map.of("error", "unauthorized"));
			return;
		}
		// The package name in the path is not checked, so any package gives the same answer.
		String[] path = exchange.getRequestURI().getPath().split("/");
		String productId = path[path.length - 3];
		String token = path[path.length - 1];
		json(exchange, 200, Map.of("purchaseState", purchased.contains(productId + "/" + token) ? 0 : 1));
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void json(HttpExchange exchange, int status, Object answer) throws IOException {
		AppleStore.send(exchange, status, "application/json", mapper.writeValueAsBytes(answer));
	}
}
