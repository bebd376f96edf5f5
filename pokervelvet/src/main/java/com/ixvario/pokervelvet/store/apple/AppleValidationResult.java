/*
 * Binds Apple's verification reply through Jackson field access: the numeric status and the nested
 * receipt, with other keys skipped.
 */
package com.ixvario.pokervelvet.store.apple;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Apple's answer to a receipt verification: status 0 is a valid receipt
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AppleValidationResult {

	/**
	 * Boxed, so a reply without a status leaves null rather than 0, which would read as valid.
	 */
	private Integer status;
	private AppleReceipt receipt;

	public Integer getStatus() {
		return status;
	}

	public AppleReceipt getReceipt() {
		return receipt;
	}

	@Override
	public String toString() {
		return "AppleValidationResult [status=" + status + ", receipt=" + receipt + "]";
	}
}
