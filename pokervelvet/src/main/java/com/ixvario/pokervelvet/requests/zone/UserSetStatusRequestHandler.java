/*
 * Sets the sender's status text. The request's userStatus is required and is passed with the
 * sender to PlayerDataHandling.updateUserStatus, then published as the userStatus user variable.
 * The explicit null check turns a missing field into an exception, so, like any other failure, it
 * is logged and the sender receives exception code E003.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.entities.variables.UserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.Collections;
import java.util.List;

public class UserSetStatusRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE UserSetStatusRequestHandler UserId=" + sender.getId() + " - ";
		try {
			String userStatus = params.getUtfString("userStatus");
			trace(ExtensionLogLevel.DEBUG, logPfx + "userStatus=" + userStatus);
			// An empty string is accepted; only an absent value is refused.
			if (userStatus == null) {
				throw new Exception(logPfx + "userStatus is null");
			}
			PlayerDataHandling.updateUserStatus(sender, userStatus);
			List<UserVariable> vars = Collections.singletonList(new SFSUserVariable("userStatus", userStatus));
			// Published only once the store call returned, so a failure leaves the old variable in
			// place.
			getApi().setUserVariables(sender, vars, true, false);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE UserSetStatusRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E003");
			send("exception", resObj, sender);
		}
	}
}
