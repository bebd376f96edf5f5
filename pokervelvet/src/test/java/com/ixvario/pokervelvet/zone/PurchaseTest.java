package com.ixvario.pokervelvet.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.standin.Client;

import standin.AppleStore;
import standin.GooglePlay;

/** Apple and Google Play purchases: refused unpaid, credited once when paid, refused as a duplicate. */
class PurchaseTest extends ZoneTestBase {

	static final String CHIPS = "com.ixvario.pokervelvet.chips10000";
	static final String GOLD = "com.ixvario.pokervelvet.gold50";
	/**
	 * Yields quantity, receipt_validated and tid_validated as one string, such as '10000 1 1'.
	 */
	static final String TRANS = "SELECT CONCAT_WS(' ', quantity, receipt_validated, tid_validated) FROM product_trans WHERE store_type = ";

	Client ann;

	@BeforeEach
	void start() throws Exception {
		// Seeds a play.refreshToken row in store_config, the same setting the OAuth callback
		// stores.
		startHost(userRow("ann"), "INSERT INTO store_config (name, value) VALUES ('play.refreshToken', 'refresh-1')");
		ann = login("ann");
	}

	String refusal() {
		ISFSObject e = ann.last("exception").params;
		// Clearing after the read keeps the next refusal check from seeing this exception again.
		ann.clear();
		return e.getUtfString("exceptionCode") + " " + e.getUtfString("exceptionText");
	}

	void apple(String receipt, String transaction) {
		ann.send("req_InAppPurchase", json("{\"purchaseProduct\":\"" + CHIPS + "\",\"purchaseReceipt\":\"" + receipt
				+ "\",\"purchaseTransactionId\":\"" + transaction + "\"}"));
	}

	/**
	 * purchaseJsonAnd is itself a JSON string, escaped inside the request, carrying the order id,
	 * product and token.
	 */
	void play(String token, String order) {
		ann.send("req_InAppPurchaseAnd", json("{\"purchaseProduct\":\"" + GOLD + "\",\"purchaseReceipt\":\"" + token
				+ "\",\"purchaseTimeAnd\":1700000000000,\"purchaseSignatureAnd\":\"sig\",\"purchaseJsonAnd\":\"{\\\"orderId\\\":\\\"" + order
				+ "\\\",\\\"productId\\\":\\\"" + GOLD + "\\\",\\\"purchaseToken\\\":\\\"" + token + "\\\"}\"}"));
	}

	@Test
	void applePurchase() throws Exception {
		apple("receipt-a1", "apple-t1");
		// An unmarked receipt is refused with E010, and the chips stay at 5000.
		assertEquals("E010 Purchase validation failed - purchase receipt invalid!!", refusal());
		// The refusal is still logged, with quantity 0, receipt_validated 0 and tid_validated 1.
		assertEquals("0 0 1", query(TRANS + "'AppleStore' AND transaction_id = 'apple-t1'"));
		assertEquals(5000, num("ann", "chips"));

		AppleStore.markPaid("receipt-a2", CHIPS, "apple-t2");
		apple("receipt-a2", "apple-t2");
		ISFSObject ok = ann.last("resp_InAppPurchaseOK").params;
		assertEquals(10000, ok.getInt("productQuantity"));
		assertFalse(ok.getBool("productIsGold"));
		assertEquals(15000, chips(ann));
		// 5000 + 10000 = 15000.
		assertEquals("10000 1 1", query(TRANS + "'AppleStore' AND transaction_id = 'apple-t2'"));

		apple("receipt-a2", "apple-t2");
		// The same receipt and transaction again are refused as already done, and nothing is
		// credited.
		assertEquals("E010 Purchase validation failed - purchase already done!!", refusal());
		assertEquals(15000, num("ann", "chips"));
		// Every attempt leaves a row, the duplicate included.
		assertEquals(3, count("SELECT COUNT(*) FROM product_trans"));
	}

	@Test
	void playPurchase() throws Exception {
		play("token-p1", "order-1");
		// Play refusals use E018 where Apple uses E010.
		assertEquals("E018 Purchase validation failed - purchase receipt invalid!!", refusal());
		assertEquals("0 0 1", query(TRANS + "'PlayStore' AND transaction_id = 'order-1'"));
		assertEquals(0, num("ann", "gold"));

		GooglePlay.markPurchased(GOLD, "token-p2");
		play("token-p2", "order-2");
		ISFSObject ok = ann.last("resp_InAppPurchaseAndOK").params;
		assertEquals(50, ok.getInt("productQuantity"));
		// Gold goes from 0 to 50.
		assertEquals(50, vars(ann, "gold").getInt("gold"));
		assertEquals("50 1 1", query(TRANS + "'PlayStore' AND transaction_id = 'order-2'"));

		play("token-p2", "order-2");
		assertEquals("E018 Purchase validation failed - purchase already done!!", refusal());
		assertEquals(50, num("ann", "gold"));
		assertEquals(3, count("SELECT COUNT(*) FROM product_trans"));
	}
}
