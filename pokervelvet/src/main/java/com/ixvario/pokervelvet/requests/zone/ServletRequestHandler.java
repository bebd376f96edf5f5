/*
 * Executes commands chosen by the command field. refreshtoken saves the parameter as the
 * play.refreshToken StoreConfig row in its own transaction and returns before any credential
 * check. Every other command must first match an admin found by the username field and that
 * admin's password; then notification posts the parameter as a global notification, and anything
 * else is an error. Errors are only logged, after any still-active transaction is rolled back, and
 * the caller gets no reply.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.dao.EntityManagerHelper;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.StoreConfig;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import javax.persistence.EntityManager;

/*
 * Internal requests of the servlets (no user): the Google Play refresh token, and admin commands
 */
public class ServletRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		String username = params.getUtfString("username");
		String password = params.getUtfString("password");
		String command = params.getUtfString("command");
		String parameter = params.getUtfString("parameter");
		String logPfx = "ZONE ServletRequestHandler handleClientRequest() username=" + username + ", command=" + command + " - ";
		trace(ExtensionLogLevel.INFO, logPfx + "start");

		try {
			if ("refreshtoken".equals(command)) {
				// the callback servlet ignores the user name: store the Google Play refresh token
				EntityManager em = EntityManagerHelper.getEntityManager();
				em.getTransaction().begin();
				// merge inserts the row or overwrites the one with the same key, so a newer token
				// replaces the older one.
				em.merge(new StoreConfig("play.refreshToken", parameter));
				em.getTransaction().commit();
				trace(ExtensionLogLevel.INFO, logPfx + "refresh token stored");
				return;
			}

			UserData admin = new UserDao().findAdminByEmail(username);
			// Plain string equality with the stored password; a mismatch ends in the catch block
			// like any other error.
			if (!admin.getPassword().equals(password)) {
				throw new Exception(logPfx + "wrong admin password");
			}
			if ("notification".equals(command)) {
				NotificationHandling.addGlobalNotification((VelvetPokerZoneExtension) getParentExtension(), parameter);
				trace(ExtensionLogLevel.INFO, logPfx + "global notification sent");
			} else {
				throw new Exception(logPfx + "unknown command");
			}
		} catch (Exception e) {
			EntityManager em = EntityManagerHelper.getEntityManager();
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			trace(ExtensionLogLevel.ERROR, "ZONE ServletRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
		}
	}
}
