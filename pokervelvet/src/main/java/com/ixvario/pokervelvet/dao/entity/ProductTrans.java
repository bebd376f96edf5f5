/*
 * JPA entity for one in-app purchase as received from a store: product, user, price, quantity, the
 * raw receipt, the store's transaction id and two validation flags. It is built whole through its
 * constructor, and only the generated id is read back.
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
 * An in-app purchase as received from a platform store, valid or not
 */
@Entity
@Table(name = "product_trans")
public class ProductTrans implements Model {

	/**
	 * Null until the database assigns it, so getTransId is only meaningful after the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long transId;

	@ManyToOne
	@JoinColumn(name = "product_id")
	private Products product;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserData user;

	/**
	 * Wrapper types here and below let a column stay null when the store gave no value.
	 */
	@Column(name = "price")
	private Double price;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "trans_date")
	private Date transDate;

	@Column(name = "quantity")
	private Integer quantity;

	/**
	 * Mapped to a TEXT column because receipts can be longer than a normal string column.
	 */
	@Column(name = "receipt", columnDefinition = "TEXT")
	private String receipt;

	@Column(name = "transaction_id")
	private String transactionId;

	/**
	 * The two flags are separate: the receipt check and the transaction id check can each be true,
	 * false or null.
	 */
	@Column(name = "receipt_validated")
	private Boolean receiptValidated;

	@Column(name = "tid_validated")
	private Boolean tidValidated;

	@Column(name = "store_type")
	private String storeType;

	/**
	 * No-argument constructor needed by JPA to load rows.
	 */
	public ProductTrans() {
	}

	/**
	 * Takes every column except the id; the caller supplies transDate rather than it being stamped
	 * here.
	 */
	public ProductTrans(Products product, UserData user, Double price, Date transDate, Integer quantity, String receipt,
			String transactionId, Boolean receiptValidated, Boolean tidValidated, String storeType) {
		this.product = product;
		this.user = user;
		this.price = price;
		this.transDate = transDate;
		this.quantity = quantity;
		this.receipt = receipt;
		this.transactionId = transactionId;
		this.receiptValidated = receiptValidated;
		this.tidValidated = tidValidated;
		this.storeType = storeType;
	}

	public Long getTransId() {
		return transId;
	}

}
