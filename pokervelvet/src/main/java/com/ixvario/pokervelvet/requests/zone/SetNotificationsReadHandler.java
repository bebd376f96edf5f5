/*
 * Asks NotificationHandling to mark the sender's notifications read, then reloads the ones still
 * unread and pushes them to the sender as user variables built by UserData.getUserVariables. The
 * database id comes from the dbID user variable; any failure is logged and answered with exception
 * code E011.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class SetNotificationsReadHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE SetNotificationsReadHandler UserId=" + sender.getId() + " - ";
		try {
			long dbId = sender.getVariable("dbID").getDoubleValue().longValue();
			trace(ExtensionLogLevel.DEBUG, logPfx + "dbId=" + dbId);
			// Must run before the reload below, which asks for unread notifications (false) after
			// this change.
			NotificationHandling.setUserNotificationsRead(dbId);
			// what is still unread
			getApi().setUserVariables(sender, UserData.getUserVariables(NotificationHandling.getUserNotifications(dbId, false)), true, false);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE SetNotificationsReadHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E011");
			send("exception", resObj, sender);
		}
	}
}
