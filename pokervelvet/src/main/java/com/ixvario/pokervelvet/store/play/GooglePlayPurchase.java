/*
 * Jackson target for the purchase JSON: every field is bound directly and undeclared keys are
 * skipped. Only the order and product ids have getters, while toString prints every field.
 */
package com.ixvario.pokervelvet.store.play;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The Google Play purchase data (JSON) the client sends with an in-app purchase
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class GooglePlayPurchase {

	private String orderId;
	private String packageName;
	private String productId;
	private long purchaseTime;
	/**
	 * Primitive, so a missing key leaves 0.
	 */
	private int purchaseState;
	private String purchaseToken;
	private String developerPayload;

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "GooglePlayPurchase [orderId=" + orderId + ", packageName=" + packageName + ", productId=" + productId
				+ ", purchaseTime=" + purchaseTime + ", purchaseState=" + purchaseState + ", purchaseToken=" + purchaseToken
				+ ", developerPayload=" + developerPayload + "]";
	}
}
