package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.assets.GiftHandler;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles a room gift purchase: charges the buyer for one gift per recipient and announces it to
 * everyone in the room. After the animation delay, it sets each recipient's gift variables.
 */
public class BuyGiftsRequestHandler extends BaseClientRequestHandler {

	
	@Override
	public void handleClientRequest(User user, ISFSObject params) {
		
		VelvetPokerRoomExtension extension = (VelvetPokerRoomExtension) getParentExtension();
		Room room = extension.getParentRoom();
		
		long giftId = params.getLong("giftId");
		long ownerDbId = params.getLong("giftOwner");
		// The key is spelled "giftBuyyAll" as the client sends it, and the response reuses the
		// same key.
		boolean buyAll = params.getBool("giftBuyyAll");
		
		/*
		 * ownerDbId is the normal scenario => gift sent to a specific user: if buyAll == true + ownerDbId have no
		 * importance because GiftBuy command may have been sent by a Player OR by a Spectator
		 */
		
		
		//build description of this method execution for logging
		StringBuffer sbExecution = new StringBuffer("");
		sbExecution.append("ROOM BuyGiftsRequestHandler")
				   .append(" handleClientRequest ")
				   .append(" RoomId=").append(room.getId())
				   .append(", User=").append(user.getName())
				   .append(", giftId=").append(giftId)
				   .append(", ownerDbId=").append(ownerDbId)
				   .append(", buyAll=").append(buyAll)
				   .append(" - ");
		String method = sbExecution.toString();
		
		
		
		trace(ExtensionLogLevel.DEBUG, method + " start" );

		
		try
		{
			//get the dbId belonging to this SFS user
			long dbId = user.getVariable("dbID").getDoubleValue().longValue();
			
			//List of the gift(s) receptor(s)
			List<User> users = new ArrayList<User>();
			UserDao dao = new UserDao();
			if(buyAll)
			{	
				//we buy the gift for all the players of the game
				users = room.getPlayersList();
			} 
			else 
			{
				//we buy the gift for a specific owner
				UserData ownerUserData = dao.findById(ownerDbId);
				
				// When the buyer is also the owner, no lookup is needed because the sender is the
				// recipient.
				if(dbId != ownerDbId)
				{
					//the sender of the gift is NOT the recipient => get the SFS user corresponding to the DB user for whom we bought this gift
					User otherUser = getApi().getUserByName(ownerUserData.getEmail());
					if(otherUser == null)
					{
						//should not happen
						throw new Exception(method + "user with id " + ownerDbId + " and email " + ownerUserData.getEmail() + " has not being found by SmartFoxServer!");
					} else {
						users.add(getApi().getUserByName(ownerUserData.getEmail()));
					}
				} else {
					//the sender of the gift is also the recipient - use the 'user' as the recipient
					users.add(user);
				}
			}
			
			/*
			 * BUY the GIFT by calling the GiftHandler.buyGift method
			 */
			Gift gift = GiftHandler.buyGift(dbId, giftId, users.size());
			
			// A gold price above zero marks a gold gift. This decides the expiration and whether
			// the gift can become temporary.
			boolean goldGift = (gift.getGoldPrice() > 0);
			boolean tempGift = false;
			
			trace(ExtensionLogLevel.DEBUG, method + " successfully bought gifts!" );
			
			
			/*
			 * Gift was bought, now let's dispatch notification event to all users of the room, so that
			 * they may display a specific animation => 
			 * 
			 * we send back the 'list' of recipient ids in the event SFS message, together with the buyer id
			 */
			Date goldGiftExpiration = new Date(new Date().getTime()+(PokerVelvetConfig.getLongValue("game.gifts.gold.expiration")*3600*1000));
			Date chipsGiftExpiration = new Date(new Date().getTime()+(PokerVelvetConfig.getLongValue("game.gifts.chips.expiration")*3600*1000));
			
			// Used as milliseconds by Thread.sleep below.
			int animationDuration = PokerVelvetConfig.getIntValue("game.gifts.animation.duration");
			
			//Notify all users of the room (including current user and any spectators) of the Game Event "GIFT Bought" - send ids of buyer and recipients
			ISFSArray array = SFSArray.newInstance();
			for(User ownerUser: users)
			{
				// These are SFS session ids, not database ids, so clients can match them to users
				// in the room.
				array.addLong(ownerUser.getId());
			}
			ISFSObject resObj = new SFSObject();
			resObj.putLong("giftId", gift.getId());
			resObj.putLong("giftBuyer", user.getId());
			resObj.putSFSArray("giftOwner", array);	//array with SFS user ids of the gift recipients
			resObj.putBool("giftBuyyAll", buyAll);
			
			//send GiftBought event to all users from the room
			extension.send("resp_GiftBought", resObj, room.getUserList(), false);
			
			/*
			 * wait for the client side animation to complete, then
			 * update corresponding game variables for the 'gift owners' 
			 */
			Thread.sleep(animationDuration);
			
			// This runs after the sleep, which holds this request thread for the animation time.
			// Each recipient has its own try, so one failure does not stop the others; the buyer
			// has already been charged by then.
			for(User ownerUser: users)
			{
				try {
					List<UserVariable> vars = new ArrayList<UserVariable>();
					
					long userId = ownerUser.getVariable("dbID").getDoubleValue().longValue();
					dao = new UserDao();
					UserData ownerUserData = dao.findById(userId);
					
					// With no active gift or no expiration, the new gift always replaces the
					// current one.
					if(ownerUserData.getActiveGift() == null || ownerUserData.getActiveGiftExpiration() == null)
					{
						//NO active gift => store directly in UserData
						tempGift = false;
						
					} else {
						//ACTIVE gift - a chips gift is only temporary while an active gold gift is still valid
						tempGift = (!goldGift && ownerUserData.getActiveGift().getGoldPrice()>0 && ownerUserData.getActiveGiftExpiration().after(new Date()));
					}
					
					/*
					 * CASE 1 : we may persist the gift right away
					 */
					if(!tempGift)
					{
						//persist gift into user data
						ownerUserData.setActiveGift(gift);
						ownerUserData.setActiveGiftExpiration(goldGift? goldGiftExpiration : chipsGiftExpiration);
						
						dao.update();
						
						trace(ExtensionLogLevel.DEBUG, method + " bought gift " + gift.getName() + " stored as active gift for user " + ownerUser.getName() );
						
						// Gift variables are read from the just-updated UserData.
						vars = ownerUserData.getUserGiftVariable();
					}
					/*
					 * CASE 2 : We need to give the gift temporary, an active gold gift is still usable
					 */
					else 
					{
						//save temporary gift
						vars.add(new SFSUserVariable("tempGift", Long.valueOf(gift.getId()), false));
						
						trace(ExtensionLogLevel.DEBUG, method + " bought gift " + gift.getName() + " set as temporary gift for user " + ownerUser.getName() );
					}
					
					/*
					 * Store client user gift / light resources variables
					 */
					if(userId == dbId)
					{
						// Only the buyer's resources changed, so only the buyer gets resource
						// variables.
						vars.addAll(ownerUserData.getUserResourceVariables());
					}
					
					getApi().setUserVariables(ownerUser, vars, true, false);
				}catch(Exception e) {
					
					trace(ExtensionLogLevel.ERROR, method, e);
				}
			}
			// a buyer who got no gift sees the charged resources too
			if(!users.contains(user))
			{
				getApi().setUserVariables(user, new UserDao().findById(dbId).getUserResourceVariables(), true, false);
			}
			
		}
		catch(Exception e) 
		{
			trace(ExtensionLogLevel.ERROR, "ROOM BuyGiftsRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			
			// Every failure, including a failed purchase, reports E008 to the requester only.
			ISFSObject errorObj = new SFSObject();
			errorObj.putUtfString("exceptionCode", "E008");
			send("exception", errorObj, user);
		}
	}

}
