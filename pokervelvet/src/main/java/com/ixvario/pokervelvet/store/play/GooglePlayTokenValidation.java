package com.ixvario.pokervelvet.store.play;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.EntityManagerHelper;
import com.ixvario.pokervelvet.dao.entity.StoreConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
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
			HttpPost post = new HttpPost(PokerVelvetConfig.getStringValue("store.play.oauth.tokenUrl"));
			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
					new BasicNameValuePair("grant_type", "refresh_token"),
					new BasicNameValuePair("refresh_token", refreshToken.getValue()),
					new BasicNameValuePair("client_id", PokerVelvetConfig.getStringValue("store.play.oauth.clientId")),
					new BasicNameValuePair("client_secret", PokerVelvetConfig.getStringValue("store.play.oauth.clientSecret")))));
			String accessToken = mapper.readTree(execute(post)).path("access_token").asText();

			String url = MessageFormat.format(PokerVelvetConfig.getStringValue("store.play.purchases.url"),
					PokerVelvetConfig.getStringValue("store.play.packageName"), productId, token)
					+ "?access_token=" + URLEncoder.encode(accessToken, StandardCharsets.UTF_8);
			String purchase = execute(new HttpGet(url));
			trace.debug(method + "answer=" + purchase);
			return mapper.readTree(purchase).path("purchaseState").asInt(-1) == 0;
		} catch (Exception e) {
			trace.error(method + "validation failed", e);
			return false;
		}
	}

	private static String execute(HttpRequestBase request) throws Exception {
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("Expected 200 but got " + response.getStatusLine().getStatusCode() + ", with body " + body);
			}
			return body;
		}
	}
}
