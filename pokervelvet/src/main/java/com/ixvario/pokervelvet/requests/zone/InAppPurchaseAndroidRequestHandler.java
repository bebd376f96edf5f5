/*
 * Credits a Google Play in-app purchase to the sender. The client sends the product id, the
 * purchase token and the purchase JSON, which is parsed into GooglePlayPurchase. The handler
 * checks the JSON product against the requested one, maps it to a Products row and rejects orders
 * already recorded for the Play store. When enabled in config, it also validates the token with
 * Google Play. A valid purchase adds gold or chips times a configured multiplier and pushes the
 * new balance. The purchase is then stored as a ProductTrans whether accepted or rejected, and
 * rejections and errors reach the client as code E018 with a message.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.ProductTransDAO;
import com.ixvario.pokervelvet.dao.ProductsDAO;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.ProductTrans;
import com.ixvario.pokervelvet.dao.entity.Products;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.store.common.StoreType;
import com.ixvario.pokervelvet.store.play.GooglePlayPurchase;
import com.ixvario.pokervelvet.store.play.GooglePlayTokenValidation;
import com.ixvario.pokervelvet.util.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

public class InAppPurchaseAndroidRequestHandler extends BaseClientRequestHandler 
{
	/**
	 * One ObjectMapper is reused for every request on this handler; Jackson mappers may be shared
	 * for reading once configured.
	 */
	ObjectMapper mapper = new ObjectMapper();

	@Override
	public void handleClientRequest(User sender, ISFSObject params) 
	{
		VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
		String productId = params.getUtfString("purchaseProduct");
		String token = params.getUtfString("purchaseReceipt");
		// purchaseTime is only logged; the order id comes from the JSON and the token from
		// purchaseReceipt.
		long purchaseTime = params.getLong("purchaseTimeAnd");
		String json = params.getUtfString("purchaseJsonAnd");
		String signature = params.getUtfString("purchaseSignatureAnd");
		// Read before the try, so a missing dbID variable is not reported with E018.
		long dbId = sender.getVariable("dbID").getDoubleValue().longValue();
		String logPfx = "ZONE InAppPurchaseAndroidRequestHandler handleClientRequest User=" + sender.getName()
				+ ", dbId=" + dbId + ", product=" + productId + " - ";
		
		trace(ExtensionLogLevel.INFO, logPfx + ", token=" + token + ", json=" + json + ", signature=" + signature + ", purchaseTime=" + purchaseTime + " - start");
		try
		{
			GooglePlayPurchase playPurchaseData = (GooglePlayPurchase) mapper.readValue(json, GooglePlayPurchase.class);
			trace(ExtensionLogLevel.INFO, logPfx + " playPurchaseData: " + playPurchaseData.toString());
			// The comparison ignores case; a mismatch is thrown as VelvetPokerException, so the
			// client receives this exact message.
			if (!playPurchaseData.getProductId().equalsIgnoreCase(productId))
			{
				trace(ExtensionLogLevel.ERROR, logPfx + " client sent productId: " + productId + 
						" different to purchase productId " + playPurchaseData.getProductId());
				throw new VelvetPokerException("Purchase validation failed - productId " + productId + " is invalid!"); 
			}
			UserDao userDAO = new UserDao();
			UserData userData = userDAO.findById(dbId);
	       	// fast compute amount of gold/chips based on product id
	       	String productIdPrefix = PokerVelvetConfig.getStringValue("store.play.inapp.product.prefix");
	       	// replace removes every occurrence of the prefix; with prefix P, the store id P100
	       	// becomes the database product id 100.
	       	String dbProductId = productId.replace(productIdPrefix, "");
	       	trace(ExtensionLogLevel.INFO, logPfx + " dbProductId=" + dbProductId);
	       	ProductsDAO productDAO = new ProductsDAO();
	       	Products product = productDAO.findByProductId(dbProductId);
	       	// If findByProductId returns null, this line throws and the client sees the
	       	// unknown-error message.
	       	trace(ExtensionLogLevel.DEBUG, logPfx + " found product: " + product.toString());
	       	Boolean validateTid = null;
	       	ProductTransDAO transDAO = new ProductTransDAO();
	       	// check for duplicate transaction
	       	List<ProductTrans> dupTransactions = transDAO.findTransaction(playPurchaseData.getOrderId(), StoreType.PlayStore.getValue());
	       	// An order id already stored for the Play store marks the purchase as a duplicate; it
	       	// is still recorded below but never credited.
	       	if (dupTransactions.size() > 0)
	       	{
	       		validateTid = false;
	       	}
	       	else
	       	{
	       		validateTid = true;
	       	}
	       	Boolean validateReceipt = true; // stays true when verification is disabled in the config
	       	boolean validateEnabled = PokerVelvetConfig.getBoolValue("store.play.verification.enabled");
	       	if (validateEnabled)
	       	{
		       	validateReceipt = GooglePlayTokenValidation.validatePurchaseToken(productId, token);
		       	if (!validateReceipt)
		       	{
		       		trace(ExtensionLogLevel.ERROR, logPfx + " google play validation of receipt token failed! ");
		       	}
		       	else
		       	{
		       		trace(ExtensionLogLevel.INFO, logPfx + " google play validation of receipt token successful! ");
		       	}
	       	}
	       	Integer iapQuantity = 0;
	       	Integer multiplier = 1;
	       	// Credit happens only when both checks pass; e.g. quantity 100 with a gold multiplier
	       	// of 2 adds 200 gold.
	       	if (validateTid && validateReceipt)
	       	{
	       		// add to receiver
	       		iapQuantity = product.getQuantity();
	       		// getProductType() true selects gold and its multiplier, false selects chips.
	       		if (product.getProductType())
	       		{
	       			// in game currency!
	       			multiplier = PokerVelvetConfig.getIntValue("store.quantity.multiplier.gold");
	       			iapQuantity = iapQuantity * multiplier;
	       			userData.addGold(iapQuantity);
	       		}
	       		else
	       		{
	       			// in game currency
	       			multiplier = PokerVelvetConfig.getIntValue("store.quantity.multiplier.chips");
	       			iapQuantity = iapQuantity * multiplier;
	       			userData.addChips(iapQuantity);
	       		}
	       		// The balance is saved through userDAO before the transaction row, which uses
	       		// transDAO's own EntityManager and transaction.
	       		userDAO.update();
	    		/** send variables update to user **/
	        	List<UserVariable> userVars = userData.getUserResourceVariables();
	        	getApi().setUserVariables(sender, userVars);

	       	}
	       	// save transaction
	       	EntityManager transactionEm = transDAO.getEntityManager();
	    	transactionEm.getTransaction().begin();
	       	// On a rejected purchase iapQuantity stays 0 and multiplier 1, so the stored record
	       	// shows nothing credited, and its receipt and duplicate flags show which check failed.
	       	ProductTrans transaction = new ProductTrans(product, userData, product.getPrice(), new Date(), 
	       											iapQuantity, json, playPurchaseData.getOrderId(), validateReceipt, validateTid, StoreType.PlayStore.getValue());
	       	transDAO.save(transaction);
	       	transactionEm.flush();
	       	transactionEm.getTransaction().commit();
    		
	       	if (validateTid && validateReceipt)
	       	{
	       		// notification
	       		if (multiplier > 1)
	       		{
	       			NotificationHandling.notifyUserInappPurchase(extension, sender, product, multiplier);
	       		}
	       		ISFSObject outParams = SFSObject.newInstance();
	       		// The unmultiplied quantity is sent together with the multiplier rather than the
	       		// credited total.
	       		outParams.putInt("productQuantity", product.getQuantity());
	       		outParams.putBool("productIsGold", product.getProductType()); // true if gold, false if chips
	       		outParams.putInt("productMultiplier", multiplier);
	       		extension.send("resp_InAppPurchaseAndOK", outParams, sender, false);
	       		trace(ExtensionLogLevel.INFO, logPfx + "in-app purchase successful!");
	       	}
	       	else
	       	{
	       		// When both checks fail, the duplicate is reported rather than the bad receipt;
	       		// either exception reaches the catch only after the record has been committed.
	       		if (!validateTid)
	       			throw new VelvetPokerException("Purchase validation failed - purchase already done!!");
	       		if (!validateReceipt)
	       			throw new VelvetPokerException("Purchase validation failed - purchase receipt invalid!!");
	       	}

		}
		catch (Exception e)
		{
			trace(ExtensionLogLevel.ERROR, "ZONE InAppPurchaseAndroidRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			String errorMsg = null;
			// Only VelvetPokerException messages reach the client; any other exception text stays
			// in the log.
			if (e instanceof VelvetPokerException)
				errorMsg = e.getMessage();
			else
				errorMsg = "Purchase validation failed - unknown error!!";
			trace(ExtensionLogLevel.ERROR,Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E018");
			resObj.putUtfString("exceptionText", errorMsg);
			send("exception", resObj, sender);

		}

	} // end handle request

}
