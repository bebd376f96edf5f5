/*
 * Grants a configured chip reward to a user who invited a friend, with a daily limit for each
 * invite channel (Facebook or e-mail). The handler reads the limits and the chip amount from
 * PokerVelvetConfig and loads the sender's UserData by the dbID user variable. It then decides
 * eligibility from the stored UserAwards counters and their last-update date. When the user is
 * eligible, it adds the chips, pushes the new resource variables and a notification to the client,
 * then creates or updates the UserAwards record. Any exception is logged and sent to the client as
 * an "exception" message with code E019.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserAwards;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AwardUserOnInviteRequestHandler extends BaseClientRequestHandler {


	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE AwardUserOnInviteRequestHandler handleClientRequest() user="
				+ sender.getName() + " - ";


		try 
		{			
			VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
			// Defaults to the e-mail channel when the client omits the flag, so the e-mail limit
			// applies.
			boolean inviteViaFacebook = false;
			if (params.containsKey("inviteFriendIsFacebook"))
			{
				inviteViaFacebook = params.getBool("inviteFriendIsFacebook");
			}
			// Both limits are counted per calendar day, and the chip amount is the same for either
			// channel.
			Integer maxAwardsEmail = PokerVelvetConfig.getIntValue("invite.friends.maxawarded.mail");
			Integer maxAwardsFacebook = PokerVelvetConfig.getIntValue("invite.friends.maxawarded.facebook");
			Integer chipsAward = PokerVelvetConfig.getIntValue("invite.friends.award.chips");
			
			trace(ExtensionLogLevel.DEBUG, logPfx + "inviteViaFacebook=" + inviteViaFacebook + ", award=" + chipsAward + 
					", maxAwardsEmail=" + maxAwardsEmail + ", maxAwardsFacebook=" + maxAwardsFacebook);
			// dbID is held as a double user variable and truncated to the long database id.
			long userDbID = sender.getVariable("dbID").getDoubleValue().longValue();
			UserDao userDAO = new UserDao();
			UserData currentUserData = userDAO.findById(userDbID);	
			boolean canAwardUser = false;
			
			// With no award record or no counter date the user has never been awarded, so the
			// first invite always pays.
			if (currentUserData.getUserAwards() == null || currentUserData.getUserAwards().getCounterUpdated() == null)
			{
				canAwardUser = true;
			}
			else
			{
				// check if the dates are OK
				Calendar calReference = Calendar.getInstance();
				Calendar calUpdated = Calendar.getInstance();
				calUpdated.setTime(currentUserData.getUserAwards().getCounterUpdated());
				calReference.setTime(new Date());
				// Same day means equal year and day-of-year in the server's default time zone;
				// e.g. a record updated on day 40 checked on day 41 of the same year counts as a
				// new day, so the counters are ignored and the award is granted.
				boolean sameDay = calUpdated.get(Calendar.YEAR) == calReference.get(Calendar.YEAR) && 
						          calUpdated.get(Calendar.DAY_OF_YEAR) == calReference.get(Calendar.DAY_OF_YEAR);
				if (!sameDay)
				{
					// ok to award
					canAwardUser = true;
				}
				else
				{
					// check counts for cx type
					if (inviteViaFacebook && currentUserData.getUserAwards().getFacebookAwards() < maxAwardsFacebook)
					{
						canAwardUser = true;
					}
					// Only the counter of the channel used is checked: with maxAwardsEmail 3 and
					// emailAwards 2 the user is awarded, while at 3 nothing happens and no reply
					// is sent.
					if (!inviteViaFacebook && currentUserData.getUserAwards().getEmailAwards() < maxAwardsEmail)
					{
						canAwardUser = true;
					}
				}
			}
			trace(ExtensionLogLevel.DEBUG, logPfx + "can award user= " + canAwardUser + 
							", current award data : " + (currentUserData.getUserAwards() != null ? currentUserData.getUserAwards().toString() : "null"));
			
			/** if can award the user - give those chips reward on top **/
			if (canAwardUser)
			{
				// Chips are granted and sent to the client before the award is recorded, so the
				// counters below catch up only once update() runs.
				currentUserData = PlayerDataHandling.addChipsToUser(currentUserData, chipsAward);  
				
				/** send variables update to user **/
	        	List<UserVariable> userVars = currentUserData.getUserResourceVariables();
	        	getApi().setUserVariables(sender, userVars);
				// notification
				NotificationHandling.notifyUserInviteAwarded(extension, sender, chipsAward);
				
				/** record award **/
				if (currentUserData.getUserAwards() == null)
				{
					// create entity
					userDAO = new UserDao();
					// The user is read again through a fresh UserDao, and the new award is
					// attached to that instance before update() persists it.
					currentUserData = userDAO.findById(userDbID);
					UserAwards newAward = new UserAwards(currentUserData, inviteViaFacebook, chipsAward);
					currentUserData.setUserAwards(newAward);
					userDAO.update();	
					trace(ExtensionLogLevel.DEBUG, logPfx + ", saved award data : " + 
									newAward.toString());
				}
				else
				{
					userDAO = new UserDao();
					currentUserData = userDAO.findById(userDbID);
					// The existing record is changed in place for the chosen channel and its
					// total, whether or not the last award was on the same day.
					currentUserData.getUserAwards().incrementInviteAwards(inviteViaFacebook);  
					currentUserData.getUserAwards().addToTotalAwardedInvites(chipsAward);
					// update entity
					userDAO.update();	
					trace(ExtensionLogLevel.DEBUG, logPfx + ", updated award data : " + 
							currentUserData.getUserAwards().toString());
				}
			}


		}
		catch (Exception e)
		{
			trace(ExtensionLogLevel.ERROR, logPfx + "Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E019");
			send("exception", resObj, sender);
			//Exception handling
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());


		}

	}


}
