/*
 * Sets the sender's location from the request. A missing userLocation is refused; otherwise the
 * sender and the value go to PlayerDataHandling.updateUserLocation, and the value is then
 * published as the location user variable. Any exception, the null check included, is logged and
 * answered with exception code E004.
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

public class UserSetLocationRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE UserSetLocationRequestHandler UserId=" + sender.getId() + " - ";
		try {
			String location = params.getUtfString("userLocation");
			trace(ExtensionLogLevel.DEBUG, logPfx + "location=" + location);
			// Null is the only value refused; an empty string passes through unchanged.
			if (location == null) {
				throw new Exception(logPfx + "userLocation is null");
			}
			PlayerDataHandling.updateUserLocation(sender, location);
			List<UserVariable> vars = Collections.singletonList(new SFSUserVariable("location", location));
			// Set only after the store call returned, so a failed update leaves the variable as it
			// was; client event on, server event off.
			getApi().setUserVariables(sender, vars, true, false);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE UserSetLocationRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E004");
			send("exception", resObj, sender);
		}
	}
}
