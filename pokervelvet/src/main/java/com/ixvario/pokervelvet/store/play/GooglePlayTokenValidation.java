/*
 * Decides in two HTTP steps whether a Play purchase token is a completed purchase. First the
 * stored play.refreshToken is traded at the configured OAuth token URL for an access token. Then
 * the purchases URL, filled with the package name, product id and token, is fetched with that
 * access token. A missing refresh token, an HTTP error or unreadable JSON gives false.
 */
package com.ixvario.pokervelvet.store.play;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.EntityManagerHelper;
import com.ixvario.pokervelvet.dao.entity.StoreConfig;
import com.ixvario.pokervelvet.servlet.CallbackServlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a Google Play purchase token with the Play purchases API, authorized by the stored refresh token
 */
public class GooglePlayTokenValidation {

	private static Logger trace = LoggerFactory.getLogger(GooglePlayTokenValidation.class);
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * @return true only when Google Play answers the token as purchased
	 */
	public static boolean validatePurchaseToken(String productId, String token) {
		String method = "GooglePlayTokenValidation validatePurchaseToken() productId=" + productId + " - ";
		try {
			StoreConfig refreshToken = EntityManagerHelper.getEntityManager().find(StoreConfig.class, "play.refreshToken");
			if (refreshToken == null) {
				trace.error(method + "no Google Play refresh token stored");
				return false;
			}
			// the callback servlet's plain HTTP helpers: an answer other than 200 throws
			CallbackServlet http = new CallbackServlet();
			String answer = http.post(PokerVelvetConfig.getStringValue("store.play.oauth.tokenUrl"), Map.of(
					"grant_type", "refresh_token",
					"refresh_token", refreshToken.getValue(),
					"client_id", PokerVelvetConfig.getStringValue("store.play.oauth.clientId"),
					"client_secret", PokerVelvetConfig.getStringValue("store.play.oauth.clientSecret")));
			// A missing access_token does not throw here; the purchases request is still sent.
			String accessToken = mapper.readTree(answer).path("access_token").asText();

			// MessageFormat fills the pattern's placeholders 0, 1 and 2 with the package name,
			// product id and token, in that order.
			String url = MessageFormat.format(PokerVelvetConfig.getStringValue("store.play.purchases.url"),
					PokerVelvetConfig.getStringValue("store.play.packageName"), productId, token)
					+ "?access_token=" + URLEncoder.encode(accessToken, StandardCharsets.UTF_8);
			String purchase = http.get(url);
			trace.debug(method + "answer=" + purchase);
			// asInt(-1) makes a missing or non-numeric purchaseState count as not purchased.
			return mapper.readTree(purchase).path("purchaseState").asInt(-1) == 0;
		} catch (Exception e) {
			trace.error(method + "validation failed", e);
			return false;
		}
	}
}
