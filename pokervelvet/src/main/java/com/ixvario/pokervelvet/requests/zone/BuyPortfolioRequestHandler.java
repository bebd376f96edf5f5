/*
 * Buys a portfolio gift for the sender and places it in the portfolio of the user given by
 * giftOwner, who may be the sender. GiftHandler.buyGift performs the purchase for the sender's
 * database id, and PortfolioDao adds the returned gift to the owner's portfolio. If the owner is
 * online, the owner's fresh portfolio and resource variables are then pushed. When buyer and owner
 * differ, the buyer also gets refreshed resource variables and the owner gets a
 * resp_PortfolioBought message. Failures are logged and sent to the buyer with code E007.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.assets.GiftHandler;
import com.ixvario.pokervelvet.dao.PortfolioDao;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.ArrayList;
import java.util.List;

public class BuyPortfolioRequestHandler extends BaseClientRequestHandler 
{

	@Override
	public void handleClientRequest(User sender, ISFSObject params) 
	{
		VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
		// These are read outside the try block, so a missing giftId or giftOwner is not turned
		// into an E007 reply.
		long giftId = params.getLong("giftId");
		long ownerDbId = params.getLong("giftOwner");
		String logPfx = "ZONE BuyPortfolioRequestHandler handleClientRequest User=" + sender.getName() + " giftId=" + giftId + " ownerDbId=" + ownerDbId
				+ " - ";
		trace(ExtensionLogLevel.DEBUG, logPfx + " start");
		
		try
		{
			long senderDbId = sender.getVariable("dbID").getDoubleValue().longValue();	
			// Quantity is fixed at 1; the returned Gift is the one added to the portfolio and
			// whose id is reported to the owner.
			Gift bought = GiftHandler.buyGift(senderDbId, giftId, 1);
			UserDao userDao = new UserDao();
			// this is the owner of the portfolio - the one that must be updated
			UserData receiver = userDao.findById(ownerDbId); 
			PortfolioDao.addNewPortfolio(receiver, bought);
			// Online users are looked up by name, which is the owner's e-mail here; null means the
			// owner is not logged in.
			User receiverUser = getApi().getUserByName(receiver.getEmail());
			trace(ExtensionLogLevel.DEBUG, logPfx + " successfully bought portfolio gift for " + receiver.getEmail() + "!");

			ISFSArray portfolio = PlayerDataHandling.getPortfolioItems(ownerDbId);
			List<UserVariable> userVars = new ArrayList<UserVariable>();
			userVars.add(new SFSUserVariable("portfolio", portfolio, false));
			// The owner's resource variables go out with the portfolio; when the owner is the
			// buyer, this also delivers the buyer's updated balance.
			userVars.addAll(receiver.getUserResourceVariables());
			if (receiverUser != null) // an offline owner sees the portfolio at the next login
				getApi().setUserVariables(receiverUser, userVars, true, false);
			
        	// and inform receiver about the transaction - but only if different than 
			// the buyer (which does not need notification); the buyer sees the charged resources
			if (ownerDbId != senderDbId)			
			{
				// The buyer is read again by id so that the variables reflect the purchase made
				// above.
				getApi().setUserVariables(sender, userDao.findById(senderDbId).getUserResourceVariables(), true, false);
				ISFSObject informNewGift = new SFSObject();
				informNewGift.putLong("giftId", bought.getId());
				informNewGift.putLong("giftBuyer", sender.getId());
				if (receiverUser != null)
					extension.send("resp_PortfolioBought", informNewGift, receiverUser, false);
			}

			
		}
		catch (Exception e)
		{
			trace(ExtensionLogLevel.ERROR, "ZONE BuyPortfolioRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR,Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E007");
			send("exception", resObj, sender);
		}
		
	}

}
