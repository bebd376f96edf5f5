/*
 * Turns the caller's guest account into a registered one. The email, password and nickname come
 * from the request; the handler first checks that the named guest account is the caller's own,
 * then hands everything, with the configured chip and gold awards, to
 * PlayerDataHandling.migrateAccount, announces the award and replies "resp_MigrateGuestOK". Any
 * exception is logged and answered with an "exception" message coded E013.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class MigrateGuestAccountRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User user, ISFSObject params) {
		try {
			VelvetPokerZoneExtension ext = (VelvetPokerZoneExtension) getParentExtension();

			String email = params.getUtfString("email");
			String password = params.getUtfString("password");
			String nickname = params.getUtfString("registerNickname");
			String migratedUserEmail = params.getUtfString("migratedGuestAccount");

			String log = "ZONE MigrateGuestAccountRequestHandler " + "email=" + email + ", nickname=" + nickname + ", guestAccount=" + migratedUserEmail + " - ";
			trace(ExtensionLogLevel.DEBUG, log);
			// The match ignores case, so "Guest1" and "guest1" pass; a missing
			// migratedGuestAccount gives false here and ends in the E013 reply.
			if (!user.getName().equalsIgnoreCase(migratedUserEmail)) {
				throw new VelvetPokerException(log + "the guest account is not the user's own");
			}

			// Both awards are read once and passed to the migration and to the notification, so
			// the announced amounts equal the credited ones.
			Integer userChipsAward = PokerVelvetConfig.getIntValue("migration.guest.award.chips");
			Integer userGoldAward = PokerVelvetConfig.getIntValue("migration.guest.award.gold");

			// do transaction and modify data in database
			UserData userData = PlayerDataHandling.migrateAccount(email, password, nickname, migratedUserEmail, userChipsAward, userGoldAward);
			
			// notify that the player has migrated the guest account and was awarded for it
			NotificationHandling.notifyUserMigratedAwarded(ext, userData, userChipsAward, userGoldAward);

			// send request OK message to client
			getApi().sendExtensionResponse("resp_MigrateGuestOK", null, user, null, false);

		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE MigrateGuestAccountRequestHandler handleClientRequest() " + "Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR,	Utils.getStackTrace(e));

			// The client gets only the code, not the exception text, so the message above survives
			// only in the log.
			ISFSObject errObj = new SFSObject();
			errObj.putUtfString("exceptionCode", "E013");
			send("exception", errObj, user);

			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());			
		}

	}

}
