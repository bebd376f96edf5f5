/*
 * On zone login, the handler sets up a registered user's session state, then moves the user into
 * the Lobby room. Guests return at once. Everyone else goes through these steps in order: the
 * UserData object cached in the session under "userData" is read, the avatar bytes, portfolio and
 * notifications are loaded from it, and all of these are packed into user variables. Only after
 * that is the user joined to "Lobby" and are products updated. Any failure is logged and rethrown
 * as an SFSException with GENERIC_ERROR.
 */
package com.ixvario.pokervelvet.events.zone;

import com.ixvario.pokervelvet.assets.AssetHandler;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.ProductHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;
import com.smartfoxserver.v2.security.DefaultPermissionProfile;

public class ZoneJoinEventHandler extends BaseServerEventHandler {

	@Override
	public void handleServerEvent(ISFSEvent event) throws SFSException {
		try {
			User user = (User) event.getParameter(SFSEventParam.USER);

			VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension) getParentExtension();
			String message = "ZONE ZoneJoinEventHandler" + " UserId="
					+ user.getId() + " - ";

			// Guests stop here. They get no user variables, no lobby join and no product update
			// from this handler.
			if (user.getPrivilegeId() == DefaultPermissionProfile.GUEST.getId()) {
				trace(ExtensionLogLevel.DEBUG, message
						+ " guest access - start");
				return;
			}

			trace(ExtensionLogLevel.DEBUG, message + " start");

			// Step 1: Read the user data cached in the session
			UserData userData = (UserData) user.getSession().getProperty(
					"userData");

			trace(ExtensionLogLevel.DEBUG, message + "user=" + userData);

			// The empty array is the fallback. If the avatar load below fails, the user variables
			// are still built, with no image bytes.
			byte[] avatar = new byte[0];
			// Only a VelvetPokerException is absorbed here. Any other exception, or a missing
			// "userData" session property, escapes to the outer catch and aborts the login
			// handling.
			try {
				avatar = AssetHandler.loadAvatarImageToByteArray(userData);
			} catch (VelvetPokerException ve) {
				trace(ExtensionLogLevel.ERROR,
						"Exception happened during reading avatar image from file - "
								+ ve.getLocalizedMessage(), ve);

				// Continue without an avatar image
			}

			// Step 2: Load user portfolio
			ISFSArray userPortfolio = PlayerDataHandling
					.getPortfolioItems(userData.getDbId());

			// Step 3: Load user notifications
			ISFSArray userNotifications = NotificationHandling
					.getUserNotifications(userData.getDbId(), false);

			// Update user variables
			getApi().setUserVariables(
					user,
					userData.getUserVariables(avatar, userPortfolio,
							userNotifications));

			// The lobby is looked up by the exact name "Lobby". The user variables are already set
			// by this point, so they stay set even if the join below fails.
			Room lobby = getParentExtension().getParentZone().getRoomByName(
					"Lobby");

			if (lobby == null) {
				throw new SFSException(
						message
								+ "Fatal error! The Lobby Room was not found!");

			}

			// Make the user join the lobby
			getApi().joinRoom(user, lobby);

			// Update products
			ProductHandling.updateProducts(extension, user);

		} catch (Exception e) {
			// This catch also wraps the SFSException thrown for a missing lobby, so its message
			// ends up nested inside the generic one.
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			throw new SFSException("ZONE ZoneJoinEventHandler Error occurred: "
					+ e.getMessage(), errData);
		}
	}
}
