/*
 * JPA entity for a gift group, with a flag marking portfolio groups and a conversion to a
 * SmartFoxServer object for sending to clients.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A group of gifts; portfolio groups hold the items users collect
 */
@Entity
@Table(name = "gift_groups")
public class GiftGroup implements Model {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private long id;

	@Column(name = "name")
	private String name;

	/**
	 * Mapped but exposed neither by a getter nor in toSFSObject.
	 */
	@Column(name = "status")
	private byte status;

	/**
	 * When true, the group's gifts are portfolio items.
	 */
	@Column(name = "is_portfolio")
	private boolean isPortfolio;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isPortfolio() {
		return isPortfolio;
	}

	/**
	 * Builds a fresh object each call with keys groupId, groupName and groupPortfolio; the status
	 * column is not sent.
	 */
	public ISFSObject toSFSObject() {
		ISFSObject sfsObj = SFSObject.newInstance();
		sfsObj.putLong("groupId", id);
		sfsObj.putUtfString("groupName", name);
		sfsObj.putBool("groupPortfolio", isPortfolio);
		return sfsObj;
	}

	@Override
	public String toString() {
		return "GiftGroup [id=" + id + ", name=" + name + ", isPortfolio=" + isPortfolio + "]";
	}
}
