/*
 * Posts a receipt to the URL configured as store.apple.verification.url and maps the reply. The
 * receipt is wrapped in a JSON object with the single key receipt-data and sent by a fresh HTTP
 * client, which is closed together with its response. The body is read into AppleValidationResult.
 * Any failure on the way is logged and becomes null.
 */
package com.ixvario.pokervelvet.store.apple;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;

import java.util.Collections;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies an in-app purchase receipt with Apple's verification server (store.apple.verification.url)
 */
public class AppleReceiptValidation {

	private static Logger trace = LoggerFactory.getLogger(AppleReceiptValidation.class);
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * @return Apple's answer, or null when the server can't be reached or answers nonsense
	 */
	public static AppleValidationResult validateReceipt(String receipt) {
		String url = PokerVelvetConfig.getStringValue("store.apple.verification.url");
		trace.debug("AppleReceiptValidation validateReceipt() - url={}", url);
		HttpPost post = new HttpPost(url);
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			String json = mapper.writeValueAsString(Collections.singletonMap("receipt-data", receipt));
			post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
			try (CloseableHttpResponse response = client.execute(post)) {
				String body = EntityUtils.toString(response.getEntity());
				trace.debug("AppleReceiptValidation validateReceipt() - answer={}", body);
				// The body is parsed whatever the HTTP status; a body that does not map throws,
				// and the catch below returns null.
				return mapper.readValue(body, AppleValidationResult.class);
			}
		} catch (Exception e) {
			trace.error("AppleReceiptValidation validateReceipt() - verification failed", e);
			return null;
		}
	}
}
