/*
 * JPA entity for an in-app product sold in the stores: its store identifier, the quantity it
 * gives, whether that is gold or chips, its price and a status that ProductsDAO uses to select
 * active products.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An in-app product: a quantity of chips or gold sold in the platform stores
 */
@Entity
@Table(name = "products")
public class Products implements Model {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	/**
	 * Looked up by ProductsDAO.findByProductId, which expects it to match exactly one row.
	 */
	@Column(name = "product_id")
	private String productId;

	/**
	 * How much of the currency chosen by productType the product gives.
	 */
	@Column(name = "quantity")
	private Integer quantity;

	/** true: gold, false: chips */
	@Column(name = "product_type")
	private Boolean productType;

	@Column(name = "price")
	private Double price;

	/**
	 * Compared against the active status value in ProductsDAO; no getter exposes it.
	 */
	@Column(name = "status")
	private byte status;

	public String getProductId() {
		return productId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	/**
	 * A Boolean object, so callers unboxing it must expect null when the column is empty.
	 */
	public Boolean getProductType() {
		return productType;
	}

	public Double getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "Products [id=" + id + ", productId=" + productId + ", quantity=" + quantity + ", productType=" + productType
				+ ", price=" + price + "]";
	}
}
