// Stand-in for Apple's App Store receipt verification service (verifyReceipt), not the real service.
// Every receipt is unpaid (status 21003) unless a test marked it paid with markPaid.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppleStore {
	private static final ObjectMapper mapper = new ObjectMapper();
	// receipt -> {product_id, transaction_id}
	private static final Map<String, Map<String, String>> paid = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void markPaid(String receipt, String productId, String transactionId) {
		paid.put(receipt, Map.of("product_id", productId, "transaction_id", transactionId));
	}

	static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/verifyReceipt", AppleStore::verifyReceipt);
		server.start();
	}

	static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void verifyReceipt(HttpExchange exchange) throws IOException {
		JsonNode request = mapper.readTree(exchange.getRequestBody());
		Map<String, String> receipt = paid.get(request.path("receipt-data").asText());
		// Only receipts given to markPaid get status 0, and every other receipt gets 21003,
		// whereas Apple's service checks the receipt data itself.
		Object answer = receipt == null ? Map.of("status", 21003) : Map.of("status", 0, "receipt", receipt);
		send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
