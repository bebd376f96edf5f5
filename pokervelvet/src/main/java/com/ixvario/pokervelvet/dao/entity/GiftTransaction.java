/*
 * JPA entity for one gift purchase: who bought which gift, how many, what was paid, and when. It
 * is filled only through setters and has no getters.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A purchase of gifts by a user
 */
@Entity
@Table(name = "gift_transactions")
public class GiftTransaction implements Model {

	/**
	 * Generated by the database on insert; stays 0 until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private long id;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserData user;

	@ManyToOne
	@JoinColumn(name = "gift_id")
	private Gift gift;

	/**
	 * Number of items in this purchase, not a running total for the user.
	 */
	@Column(name = "items_bought")
	private int itemsBought;

	/**
	 * Paid amounts are stored as given by the caller; nothing here derives them from the gift's
	 * prices.
	 */
	@Column(name = "paid_chips")
	private long paidChips;

	@Column(name = "paid_gold")
	private int paidGold;

	/**
	 * Set once when the object is constructed, so it records creation time, not when the row is
	 * saved.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_created")
	private Date dateCreated = new Date();

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

	public void setItemsBought(int itemsBought) {
		this.itemsBought = itemsBought;
	}

	public void setPaidChips(long paidChips) {
		this.paidChips = paidChips;
	}

	public void setPaidGold(int paidGold) {
		this.paidGold = paidGold;
	}
}
