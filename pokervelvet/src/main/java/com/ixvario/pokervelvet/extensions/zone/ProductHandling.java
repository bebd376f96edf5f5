/*
 * Builds the store catalogue for one connected user and sends it as a single
 * resp_ProductListUpdate message. Active gift groups, active gifts and active in-app products are
 * each loaded through their own DAO. Each list is turned into an SFSArray under its own key. The
 * message is sent last, so any failure while loading or building means nothing is sent; the error
 * is logged and rethrown.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.GiftDao;
import com.ixvario.pokervelvet.dao.GiftGroupDao;
import com.ixvario.pokervelvet.dao.ProductsDAO;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.GiftGroup;
import com.ixvario.pokervelvet.dao.entity.Products;
import com.ixvario.pokervelvet.entity.GiftData;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductHandling {

	private static Logger trace = LoggerFactory.getLogger(ProductHandling.class);
	
	/**
	 * Send the active gifts, gift groups and in-app product ids to the user
	 * 
	 * @throws Exception 
	 */
	public static void updateProducts(VelvetPokerZoneExtension ext, User user) throws Exception {
		String method = "ZONE ProductHandling updateProducts() User="+user.getName()+" - ";
		trace.debug("{} start", method);
		try {
			// get all active gift groups
			GiftGroupDao giftGroupDao = new GiftGroupDao();
			// Groups are loaded first but added to the message after the gifts; the key order in
			// the message does not depend on this.
			List<GiftGroup> giftGroupList = giftGroupDao.getActiveGroups();
			trace.debug("{} retrieved a gift groups - {}", method, giftGroupList);

			// get all active gifts
			GiftDao giftDao = new GiftDao();
			List<Gift> giftList = giftDao.getActiveGifts();
			trace.debug("{} retrieved a {} gifts", method, giftList.size());


			ISFSObject updateProductListMsg = new SFSObject();

			// Gifts
			ISFSArray giftArray = SFSArray.newInstance();
			for (Gift gift : giftList) {
				// Gifts use the same GiftData to SFSObject conversion as portfolio items, so the
				// client can read both with one format.
				GiftData giftData = new GiftData(gift);
				ISFSObject giftObj = giftData.toSFSObject();
				giftArray.addSFSObject(giftObj);
			}
			updateProductListMsg.putSFSArray("giftList", giftArray);

			// Groups
			ISFSArray giftGroupArray = SFSArray.newInstance();
			for (GiftGroup giftGroup : giftGroupList) {
				ISFSObject giftGroupObj = giftGroup.toSFSObject();
				giftGroupArray.addSFSObject(giftGroupObj);
			}
			updateProductListMsg.putSFSArray("giftGroupList", giftGroupArray);

			// Products
			String appleProductIdPrefix = PokerVelvetConfig.getStringValue("store.apple.inapp.product.prefix");

			ProductsDAO productsDao = new ProductsDAO();
			List<Products> allProducts = productsDao.getAllActiveProducts();

			ISFSArray appleProductIdArray = SFSArray.newInstance();
			for (Products product : allProducts) {
				// Each id sent is the configured prefix joined directly to the product id, so
				// prefix P and product id 5 give "P5"; no separator is added.
				appleProductIdArray.addUtfString(appleProductIdPrefix + product.getProductId());
			}
			updateProductListMsg.putSFSArray("inAppProductList", appleProductIdArray);

			// The fourth argument is SmartFox's UDP flag, so the catalogue is sent over the normal
			// TCP connection to this user only.
			ext.send("resp_ProductListUpdate", updateProductListMsg, user, false);
		} catch (Exception e) {
			trace.error("{} exception happened", method, e);
			throw e;
		}
	}
}
