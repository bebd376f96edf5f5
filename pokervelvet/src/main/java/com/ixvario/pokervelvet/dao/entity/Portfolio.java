/*
 * JPA entity linking one user to one gift they own as a portfolio item; it is written through
 * setters only.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A portfolio item owned by a user
 */
@Entity
@Table(name = "portfolios")
public class Portfolio implements Model {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private long id;

	/**
	 * Many portfolio rows may point to the same user, one per owned item.
	 */
	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserData user;

	/**
	 * The same gift may appear in many users' portfolios.
	 */
	@ManyToOne
	@JoinColumn(name = "gift_id")
	private Gift gift;

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}
}
