/*
 * Wraps a stored Gift as the view sent to clients. The constructor copies the identity and price
 * fields, adds the gift group's name and portfolio flag, and works out an image address.
 * toSFSObject then packs all of it into a SmartFoxServer object for the client.
 */
package com.ixvario.pokervelvet.entity;

import com.ixvario.pokervelvet.assets.AssetHandler;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

public class GiftData extends Gift implements SerializableSFSType {
	private String imageURL;	// either full url address if online store is used, or short relative address if File Store (assets) is used
	private String groupName;
	private boolean isPortfolio;
	
	/**
	 * Precondition: gift.getGiftGroup() must be non-null, because both its name and its portfolio
	 * flag are read here. A gift bundled with the client gets a relative path, so file name
	 * rose.png becomes assets/gifts/rose.png; any other gift gets the address AssetHandler builds.
	 */
	public GiftData(Gift gift) {
		super();
		this.id = gift.getId();
		this.name = gift.getName();
		this.chipsPrice = gift.getChipsPrice();
		this.goldPrice = gift.getGoldPrice();
		this.groupName = gift.getGiftGroup().getName();
		if (gift.isExistsInClient()) {
			this.imageURL = "assets/gifts/" + gift.getImageFileName();
		}
		else {
			this.imageURL = AssetHandler.getGiftFullPath(gift.getImageFileName());
		}
		this.isPortfolio = gift.getGiftGroup().isPortfolio();
	}
	
	public String getImageURL() {
		return imageURL;
	}

	public String getGroupName() {
		return groupName;
	}
	
	public boolean isPortfolio() {
		return isPortfolio;
	}
	
	/**
	 * Gold is written with putInt and chips with putLong, so a client must read them back at those
	 * widths. toString, unlike this method, leaves out the image address and the portfolio flag.
	 */
	public ISFSObject toSFSObject() {
		ISFSObject sfsObj = SFSObject.newInstance();
		sfsObj.putLong("giftId", this.id);
		sfsObj.putUtfString("giftName", this.name);
		sfsObj.putUtfString("giftURL", this.imageURL);
		sfsObj.putLong("giftChips", this.chipsPrice);
		sfsObj.putInt("giftGold", this.goldPrice);
		sfsObj.putUtfString("giftGroup", this.groupName);
		sfsObj.putBool("giftPortfolio", this.isPortfolio);
		
		return sfsObj;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GiftData [id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		builder.append(", goldPrice=");
		builder.append(goldPrice);
		builder.append(", chipsPrice=");
		builder.append(chipsPrice);
		builder.append(", giftGroup=");
		builder.append(groupName);
		builder.append("]");
		return builder.toString();
	}
}
