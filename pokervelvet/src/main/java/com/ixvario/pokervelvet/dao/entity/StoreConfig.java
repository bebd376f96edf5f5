/*
 * JPA entity for a named store setting held as a key and a text value.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A named store setting (e.g. "play.refreshToken")
 */
@Entity
@Table(name = "store_config")
public class StoreConfig implements Model {

	/**
	 * The name is the primary key, so each setting has one row, and it holds at most 64
	 * characters.
	 */
	@Id
	@Column(name = "name", length = 64)
	private String name;

	/**
	 * TEXT column, so long values such as tokens fit.
	 */
	@Column(name = "value", columnDefinition = "TEXT")
	private String value;

	/**
	 * No-argument constructor needed by JPA.
	 */
	public StoreConfig() {
	}

	public StoreConfig(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
