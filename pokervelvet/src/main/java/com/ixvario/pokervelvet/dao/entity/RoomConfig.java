/*
 * JPA entity for a game room configuration that turns its stored game type byte into a GameType,
 * forms base room names from that type and the id, and packs every setting into a SmartFoxServer
 * object for clients. Numeric settings are Integer wrappers, so each can be null when its column
 * is empty.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;
import com.ixvario.pokervelvet.entity.GameType;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A game room configuration: game type, table size, blinds, buy-ins, speed and fees
 */
@Entity
@Table(name = "room_configs")
public class RoomConfig implements Model {

	/**
	 * Null until saved; createRoomName and toSFSObject both read it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer configId;

	@Column(name = "status")
	private byte status;

	/**
	 * Stored as a raw byte; getGameType maps it through GameType.getGameType on every call.
	 */
	@Column(name = "game_type_id")
	private byte gameTypeId;

	/** seconds a player has for an action */
	@Column(name = "game_speed")
	private Integer gameSpeed;

	/**
	 * Exposed as getGameSize although the column is max_size.
	 */
	@Column(name = "max_size")
	private Integer maxSize;

	@Column(name = "small_blinds")
	private Integer smallBlinds;

	@Column(name = "big_blinds")
	private Integer bigBlinds;

	/**
	 * Minimum and maximum chips a player may bring in.
	 */
	@Column(name = "buy_in_min")
	private Integer buyInMin;

	@Column(name = "buy_in_max")
	private Integer buyInMax;

	/**
	 * Has no getter; it reaches clients only through toSFSObject.
	 */
	@Column(name = "sitngo_chips")
	private Integer sitNgoChips;

	@Column(name = "entry_fee")
	private Integer entryFee;

	public Integer getConfigId() {
		return configId;
	}

	/**
	 * Not cached, so a change to gameTypeId is seen at once.
	 */
	public GameType getGameType() {
		return GameType.getGameType(gameTypeId);
	}

	public Integer getGameSpeed() {
		return gameSpeed;
	}

	public Integer getGameSize() {
		return maxSize;
	}

	public Integer getSmallBlinds() {
		return smallBlinds;
	}

	public Integer getBigBlinds() {
		return bigBlinds;
	}

	public Integer getBuyInMin() {
		return buyInMin;
	}

	public Integer getBuyInMax() {
		return buyInMax;
	}

	public Integer getEntryFee() {
		return entryFee;
	}

	/**
	 * @return the base name of the rooms of this configuration, e.g. STD_1
	 */
	public String createRoomName() {
		// The short name depends on GameType; a configId still null is appended as the text null.
		return getGameType().getShortName() + "_" + configId;
	}

	/**
	 * Every Integer field is unboxed by putInt, so all must be non-null here or a
	 * NullPointerException follows; gameTypeId widens from byte to int. The status column is not
	 * sent.
	 */
	public ISFSObject toSFSObject() {
		ISFSObject sfsObj = SFSObject.newInstance();
		sfsObj.putInt("configId", configId);
		sfsObj.putInt("gameTypeId", gameTypeId);
		sfsObj.putInt("gameSpeed", gameSpeed);
		sfsObj.putInt("maxSize", maxSize);
		sfsObj.putInt("smallBlinds", smallBlinds);
		sfsObj.putInt("bigBlinds", bigBlinds);
		sfsObj.putInt("buyInMin", buyInMin);
		sfsObj.putInt("buyInMax", buyInMax);
		sfsObj.putInt("sitNgoChips", sitNgoChips);
		sfsObj.putInt("entryFee", entryFee);
		return sfsObj;
	}

	/**
	 * Blinds are shown as small/big and buy-ins as min-max.
	 */
	@Override
	public String toString() {
		return "RoomConfig [configId=" + configId + ", gameType=" + getGameType() + ", maxSize=" + maxSize + ", blinds="
				+ smallBlinds + "/" + bigBlinds + ", buyIn=" + buyInMin + "-" + buyInMax + ", gameSpeed=" + gameSpeed
				+ ", entryFee=" + entryFee + "]";
	}
}
