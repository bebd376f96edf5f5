/*
 * JPA entity recording chips sent from one user to another, with the amount and the moment the
 * transfer object was created.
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
 * Chips sent by one user to another
 */
@Entity
@Table(name = "money_transfers")
public class MoneyTransfer implements Model {

	/**
	 * Integer rather than int, so it is null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "sender_id")
	private UserData senderUser;

	@ManyToOne
	@JoinColumn(name = "receiver_id")
	private UserData receiverUser;

	/**
	 * Chip count as int, unlike UserData, which holds chips as long.
	 */
	@Column(name = "amount")
	private int amount;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_created")
	private Date dateCreated;

	/**
	 * No-argument constructor needed by JPA; it leaves dateCreated null.
	 */
	public MoneyTransfer() {
	}

	/**
	 * The timestamp is taken here, at construction, not when the row is saved.
	 */
	public MoneyTransfer(UserData senderUser, UserData receiverUser, int amount) {
		this.senderUser = senderUser;
		this.receiverUser = receiverUser;
		this.amount = amount;
		this.dateCreated = new Date();
	}

	public Integer getId() {
		return id;
	}
}
