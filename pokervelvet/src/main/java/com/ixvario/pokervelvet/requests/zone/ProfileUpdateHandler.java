/*
 * Applies a client's profile edit. The name, surname and show-avatar flag from the request are
 * written onto the sender's UserData, which is loaded by the id in its dbID user variable and
 * saved with UserDao.update. The row's user variables are then pushed through the server API.
 * Failures are logged and answered with exception code E006.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class ProfileUpdateHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE ProfileUpdateHandler UserId=" + sender.getId() + " - ";
		try {
			String name = params.getUtfString("userName");
			String surname = params.getUtfString("userSurname");
			// getBool yields a Boolean, so a missing userShowAvatar fails when it is unboxed and
			// the client gets E006.
			boolean showAvatar = params.getBool("userShowAvatar");
			long dbId = sender.getVariable("dbID").getDoubleValue().longValue();
			trace(ExtensionLogLevel.DEBUG, logPfx + "name=" + name + ", surname=" + surname + ", showAvatar=" + showAvatar);
			UserDao userDao = new UserDao();
			UserData userData = userDao.findById(dbId);
			userData.setName(name);
			userData.setSurname(surname);
			userData.setShowAvatar(showAvatar);
			userDao.update();
			// Sent only after the update returned, so clients see the values that were saved;
			// client event on, server event off.
			getApi().setUserVariables(sender, userData.getUserVariables(), true, false);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE ProfileUpdateHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E006");
			send("exception", resObj, sender);
		}
	}
}
