/*
 * Handles a client's avatar upload. It reads the image bytes, takes the sender's database id from
 * its dbID user variable, stores the bytes through AssetHandler and passes the id to
 * PlayerDataHandling.updateAvatar. It then publishes the same bytes, wrapped in an object, as the
 * avatar user variable. Any exception on the way is logged and answered to the sender with
 * exception code E005.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.assets.AssetHandler;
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

public class ProfileUpdateAvatarHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String logPfx = "ZONE ProfileUpdateAvatarHandler UserId=" + sender.getId() + " - ";
		try {
			byte[] avatar = params.getByteArray("userAvatar");
			// dbID holds the number as a double, so it is narrowed to long; a sender without this
			// variable throws here and receives E005.
			long dbId = sender.getVariable("dbID").getDoubleValue().longValue();
			trace(ExtensionLogLevel.DEBUG, logPfx + "dbId=" + dbId);
			AssetHandler.storeAvatarImage(dbId, avatar);
			PlayerDataHandling.updateAvatar(dbId);
			ISFSObject avatarObj = SFSObject.newInstance();
			avatarObj.putByteArray("avatar", avatar);
			List<UserVariable> vars = Collections.singletonList(new SFSUserVariable("avatar", avatarObj));
			// Reached only after both store calls succeeded, so a failed save never announces the
			// new avatar; client event on, server event off.
			getApi().setUserVariables(sender, vars, true, false);
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE ProfileUpdateAvatarHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E005");
			send("exception", resObj, sender);
		}
	}
}
