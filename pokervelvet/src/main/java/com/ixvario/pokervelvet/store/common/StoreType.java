package com.ixvario.pokervelvet.store.common;

/**
 * The platform store of a purchase, as stored in the product transactions
 */
public enum StoreType {
	AppleStore("AppleStore"),
	PlayStore("PlayStore");

	private final String value;

	StoreType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
