/*
 * Holds the product and transaction ids that Jackson reads from the receipt object of Apple's
 * answer. Fields are bound directly, without setters, and keys not declared here are skipped.
 */
package com.ixvario.pokervelvet.store.apple;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The receipt part of Apple's verification answer
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AppleReceipt {

	/**
	 * Snake-case names match the JSON keys as they arrive.
	 */
	private String product_id;
	private String transaction_id;

	public String getProduct_id() {
		return product_id;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	@Override
	public String toString() {
		return "AppleReceipt [product_id=" + product_id + ", transaction_id=" + transaction_id + "]";
	}
}
