/*
 * Handles a buddy being added: it finds the database ids of both users, tells the buddy if they
 * are online, and then saves the pair through BuddyStorageHandler. The event supplies the acting
 * User and the Buddy entry. The buddy's online User is looked up by name, and the database
 * supplies the adder's nickname and, when the buddy is offline, the buddy's id. Any exception is
 * logged and rethrown as an SFSException with a generic error code.
 */
package com.ixvario.pokervelvet.events.zone;

import com.ixvario.pokervelvet.dao.BuddyStorageHandler;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.buddylist.Buddy;
import com.smartfoxserver.v2.buddylist.SFSBuddyEventParam;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Event dispatched on User addBuddy API call
 * 
 */
public class AddBuddyEventHandler extends BaseServerEventHandler
{
	/**
	 * handleServerEvent
	 * This method is being executed when BUDDY_ADD event is dispatched
	 * 
	 * @param ISFSEvent event - event
	 * @throws SFSException
	 */
	@Override
	public void handleServerEvent(ISFSEvent event) throws SFSException
	{
		VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
		String method = "ZONE AddBuddyEventHandler ";
		try
		{
			// The acting user is the one who called addBuddy. The Buddy carries only the added
			// name, so the online User is fetched by that name and is null when the buddy is
			// offline.
			User user = (User) event.getParameter(SFSEventParam.USER);
			Buddy addedBuddy = (Buddy) event.getParameter(SFSBuddyEventParam.BUDDY);
			User buddy = extension.getApi().getUserByName(addedBuddy.getName());
			
			trace(ExtensionLogLevel.DEBUG, method+" user="+user.getName()+", buddy="+addedBuddy.getName());
			
        	// The id is kept in the dbID user variable as a double, so a value such as 42.0
        	// becomes 42.
        	long userId = user.getVariable("dbID").getDoubleValue().longValue();
        	// an offline buddy is looked up in the database
        	long buddyId = buddy != null ? buddy.getVariable("dbID").getDoubleValue().longValue() : new UserDao().findByEmail(addedBuddy.getName()).getDbId();
        	// The adder's record is read from the database only to supply the nickname shown in
        	// the buddy's notification.
        	UserDao dao = new UserDao();
    		UserData userData = dao.findById(userId);
    		
			// notify user about buddy added
        	if (buddy != null)
        		NotificationHandling.notifyUserAdded(extension, buddy, userData.getNickname());

            // store buddy
        	BuddyStorageHandler.addBuddy(userId, buddyId);
		}
		catch(Exception e)
		{
        	// Every exception from the lookups, the notification or the storage ends here and
        	// reaches the caller as GENERIC_ERROR carrying the original message.
        	SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
        	errData.addParameter("Error: "+e.getMessage());
        	trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
            throw new SFSException(method+" Error occurred: "+e.getMessage(), errData);
		}
	}
}
