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
import com.ixvario.pokervelvet.store.apple.AppleReceiptValidation;
import com.ixvario.pokervelvet.store.apple.AppleValidationResult;
import com.ixvario.pokervelvet.store.common.StoreType;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Handles an Apple in-app purchase: it rejects a transaction id already on record, validates the
 * receipt if enabled, credits gold or chips, records the attempt, then replies with
 * resp_InAppPurchaseOK or an E010 exception.
 */
public class InAppPurchaseRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User user, ISFSObject params) {
		VelvetPokerZoneExtension ext = (VelvetPokerZoneExtension) getParentExtension();

		// get request parameters
		String productId = params.getUtfString("purchaseProduct");
		String receipt = params.getUtfString("purchaseReceipt");
		String transactionId = params.getUtfString("purchaseTransactionId");
		// dbID is held as a double user variable, so it is narrowed to the long database key.
		long dbId = user.getVariable("dbID").getDoubleValue().longValue();
		
		String log = "ZONE InAppPurchaseRequestHandler handleClientRequest " + "User=" + user.getName() + ", dbId="+dbId+", product=" +  productId +", transactionID="+transactionId+" - ";
		trace(ExtensionLogLevel.INFO, log + " receipt="+receipt + " start");

		try {			
			UserDao dao = new UserDao();
			UserData ownerUserData = dao.findById(dbId);
	
			String productPrefix = PokerVelvetConfig.getStringValue("store.apple.inapp.product.prefix");
			// Every occurrence of the configured store prefix is removed to get the database id,
			// so "prefix.chips100" becomes "chips100".
			String dbProductId = productId.replace(productPrefix, "");
			trace(ExtensionLogLevel.INFO, log + " dbProductId=" + dbProductId);

			// find additional product data (actual product configuration in the platform store should be in sync with database!)
			ProductsDAO productDAO = new ProductsDAO();
			Products product = productDAO.findByProductId(dbProductId);
			trace(ExtensionLogLevel.DEBUG, log + " found product: "+product.toString());

			// check if given transactionId has been already processed
			Boolean validateTid = null;
			ProductTransDAO transDAO = new ProductTransDAO();
			// Any earlier row blocks this id, including rows from rejected attempts, because every
			// attempt is saved below.
			List<ProductTrans> transes = transDAO.findTransaction(transactionId, StoreType.AppleStore.getValue());
			if (transes.size() > 0) {
				// transaction already processed!
				validateTid = false;
			}
			else {
				validateTid = true;
			}
			
			// With verification disabled the receipt counts as valid, and only the duplicate check
			// applies.
			Boolean validateReceipt = true;

			// VALIDATE RECEIPT
			// now the receipt is validated in zone extension against configured server
			// (apple)
			boolean validateEnabled = PokerVelvetConfig.getBoolValue("store.apple.verification.enabled");
			if (validateEnabled) {
				AppleValidationResult validationResult = AppleReceiptValidation.validateReceipt(receipt);
				// Only status 0 is accepted. A null result fails validation.
				validateReceipt = (validationResult != null) && (validationResult.getStatus().equals(0) ? true : false);
				if (validateReceipt) {
					// if validation succeded - check if product id in sent receipt matches the one in transaction from SKPaymentQueue
					if (!productId.equals(validationResult.getReceipt().getProduct_id())) {
						trace(ExtensionLogLevel.ERROR,
								log + " productId " + productId + " doesn't match the one from receipt "
										+ validationResult.getReceipt().getProduct_id());
						validateReceipt = false;
					}
					// if validation succeded - check if transaction id in sent receipt matches the one in transaction from SKPaymentQueue
					if (!transactionId.equals(validationResult.getReceipt().getTransaction_id())) {
						trace(ExtensionLogLevel.ERROR,
								log + " transactionId " + transactionId + " doesn't match the one from receipt "
										+ validationResult.getReceipt().getTransaction_id());
						validateReceipt = false;
					}
				}
			}

			// If nothing is credited, quantity stays 0 and the saved row records 0.
			Integer quantity = 0;
			Integer multiplier = 1;
			if (validateTid && validateReceipt == true) {
				// in case of successful transaction id and receipt validation - credit purchased items to user account!
				quantity = product.getQuantity();
				if (product.getProductType() == true) {
					// purchased product are gold! (product type == true)
					multiplier = PokerVelvetConfig.getIntValue("store.quantity.multiplier.gold");
					// For example, quantity 100 with multiplier 3 credits 300.
					quantity = quantity * multiplier;
					ownerUserData.addGold(quantity);
				}
				else {
					// purchased product are chips! (product type == false)
					multiplier = PokerVelvetConfig.getIntValue("store.quantity.multiplier.chips");
					quantity = quantity * multiplier;
					ownerUserData.addChips(quantity);
				}
				// The balance is persisted before the user variables are pushed, so the client
				// sees the stored value.
				dao.update();
				// update user data variables for client!
				getApi().setUserVariables(user, ownerUserData.getUserResourceVariables());
			}

			// now add transaction to database, no matter if receipt check and tid check succeded or not
			// 0. have to open transaction!
			EntityManager em = transDAO.getEntityManager();
			// The row is saved whatever the outcome. Validation failures are raised only after the
			// commit, so they are still recorded.
			em.getTransaction().begin();
			// 1. create transaction entity object
			ProductTrans trans = new ProductTrans(product, ownerUserData, product.getPrice(), new Date(), quantity, receipt, transactionId, validateReceipt, validateTid, StoreType.AppleStore.getValue());
			// 2. persist transaction entity object
			transDAO.save(trans);
			// 3. force flush of changes to database NOW!
			em.flush();
			// 4. commit transaction!
			em.getTransaction().commit();

			if (validateTid && validateReceipt) {
				// notify other players only for multiplied purchases
				if (multiplier > 1) {
					NotificationHandling.notifyUserInappPurchase(ext, user, product, multiplier);
				}

				// send data back to user, so they can aquire this quantity of chips / gold money!
				ISFSObject data = SFSObject.newInstance();
				// This is the unmultiplied quantity. The client gets the multiplier separately,
				// and credited = quantity × multiplier.
				data.putInt("productQuantity", product.getQuantity());
				data.putBool("productIsGold", product.getProductType());
				data.putInt("productMultiplier", multiplier);
				ext.send("resp_InAppPurchaseOK", data, user, false);

				trace(ExtensionLogLevel.INFO, log + "in-app purchase successful!");
			}
			else {
				// If both checks failed, the duplicate error wins.
				if (!validateTid) {
					throw new VelvetPokerException("Purchase validation failed - purchase already done!!");
				}
				if (!validateReceipt) {
					throw new VelvetPokerException("Purchase validation failed - purchase receipt invalid!!");
				}
			}
		} 
		catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE InAppPurchaseRequestHandler handleClientRequest() " + "Exception happened - " + e.getMessage());
			
			String errMessage = null;
			// Only VelvetPokerException text reaches the client. Anything else, such as a null
			// parameter, gets the generic message.
			if (e instanceof VelvetPokerException) {
				errMessage = e.getMessage();
			}
			else {
				errMessage = "Purchase validation failed - unknown error!!"; 
			}
			
			trace(ExtensionLogLevel.ERROR,	Utils.getStackTrace(e));

			ISFSObject errObj = new SFSObject();
			errObj.putUtfString("exceptionCode", "E010");
			errObj.putUtfString("exceptionText", errMessage);
			send("exception", errObj, user);
		}
	}

}
