/*
 * JPA entity for a gift row, carrying its chip and gold prices, its group, its image file name and
 * whether the client already has it. It is read-only from Java apart from what JPA loads.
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
 * A gift or portfolio item that can be bought with chips or gold
 */
@Entity
@Table(name = "gifts")
public class Gift implements Model {

	/**
	 * Filled in by the database on insert, so it stays 0 on a new, unsaved instance.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	protected long id;

	@Column(name = "name")
	protected String name;

	/**
	 * Chips are stored as long and gold as int, matching the chips and gold fields of UserData.
	 */
	@Column(name = "chips_price")
	protected long chipsPrice;

	@Column(name = "gold_price")
	protected int goldPrice;

	/**
	 * Each gift belongs to one group; several gifts may share a group.
	 */
	@ManyToOne
	@JoinColumn(name = "group_id")
	private GiftGroup giftGroup;

	/**
	 * File name only; AssetHandler.getGiftFullPath prefixes the configured store address to form a
	 * full address.
	 */
	@Column(name = "image_file_name")
	private String imageFileName;

	@Column(name = "exists_in_client")
	private boolean existsInClient;

	/**
	 * Mapped but exposed by no getter here.
	 */
	@Column(name = "status")
	private byte status;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getChipsPrice() {
		return chipsPrice;
	}

	public int getGoldPrice() {
		return goldPrice;
	}

	public GiftGroup getGiftGroup() {
		return giftGroup;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public boolean isExistsInClient() {
		return existsInClient;
	}

	/**
	 * Shows identity and prices only, leaving out group, image and status.
	 */
	@Override
	public String toString() {
		return "Gift [id=" + id + ", name=" + name + ", chipsPrice=" + chipsPrice + ", goldPrice=" + goldPrice + "]";
	}
}
