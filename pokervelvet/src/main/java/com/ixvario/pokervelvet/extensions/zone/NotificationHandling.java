/*
 * Stores, reads and marks read per-user notifications through UserNotificationDAO, and turns game
 * events such as registration, purchases, buddy changes, the daily bonus, migration, transfers,
 * lost chips and invites into notification text. Each notify method takes a template from
 * PokerVelvetConfig and fills its {0}/{1} placeholders, with chip amounts wrapped as $n$ and gold
 * as %n%, then stores it. The private addUserNotification writes one row in its own transaction;
 * addUserNotificationAndUpdate and addGlobalNotification then reload the unread list with
 * getUserNotifications and push it to the connected user as user variables. The notify methods and
 * giveDailyBonus log and swallow exceptions, while the lower-level methods let them propagate.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.DaoException;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.UserNotificationDAO;
import com.ixvario.pokervelvet.dao.entity.Products;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.dao.entity.UserNotification;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationHandling {

	private static Logger trace = LoggerFactory.getLogger(NotificationHandling.class);
	
	/**
	 * Builds one SFSObject per row with keys notifyId, notifyText, notifyDateCreated and
	 * notifyIsRead; isRead goes straight to findByUserId, and callers here pass false for the
	 * unread list. No rows gives an empty array, and a DaoException is logged and rethrown.
	 */
	public static ISFSArray getUserNotifications(long dbId, Boolean isRead) throws DaoException {

		// Prepare SFS Array of the user's notifications
			String method = "ZONE "+"NotificationHandling getNotifications " +"User dbId="+dbId;
			
			trace.debug(method, "start");

			SFSArray array = SFSArray.newInstance();
			
			try {
				
				UserNotificationDAO notifyDao = new UserNotificationDAO();
				List<UserNotification> notifications = notifyDao.findByUserId(dbId,isRead);
				
				for (UserNotification notify : notifications) {
					ISFSObject param = SFSObject.newInstance();
					param.putLong("notifyId", notify.getId());
					param.putUtfString("notifyText", notify.getNotificationText());
					// Sent as epoch milliseconds, since SFSObject has no date type.
					param.putLong("notifyDateCreated", notify.getDateCreated().getTime());
					param.putBool("notifyIsRead", notify.getIsRead());
					array.addSFSObject(param);	
				}
			}
			catch(DaoException e) {
				trace.error(method,"exception happened: ", e);
				throw e;
			}
			
			return array;
	}
	
	/**
	 * Loads the user's unread rows, then sets each one read and updates it inside a single
	 * transaction on the DAO's entity manager. The query runs before begin(), so it is not part of
	 * the transaction.
	 */
	public static void setUserNotificationsRead(long dbId) throws DaoException {

			String method = "ZONE "+"NotificationHandling setUserNotificationsRead " +"User dbId="+dbId;
			
			trace.debug(method, "start");

			EntityManager entityManager = null;
			
			try {
				
				UserNotificationDAO notifyDao = new UserNotificationDAO();
				List<UserNotification> notifications = notifyDao.findByUserId(dbId,false);
				
				entityManager = notifyDao.getEntityManager();
				entityManager.getTransaction().begin();
				
				for (UserNotification notify : notifications) {
					notify.setIsRead(true);
					notifyDao.update(notify);
				}
				
				entityManager.getTransaction().commit();
			}
			catch(DaoException e) {
				
				// The entity manager is null when the failure came before getEntityManager(); in
				// that case there is nothing to roll back.
				if (entityManager != null && entityManager.getTransaction().isActive()) {
					entityManager.getTransaction().rollback();
				}
	
				trace.error(method,"exception happened: ", e);
				throw e;
			}
	}

	/**
	 * Writes one notification for every active user in a single transaction, then refreshes the
	 * unread list of every user currently in the zone. Any failure is wrapped in a
	 * VelvetPokerException.
	 */
	public static void addGlobalNotification(VelvetPokerZoneExtension extension, String notification) throws VelvetPokerException {
		
	
		String method = "ZONE "+"NotificationHandling addGlobalNotification " + "notification="+ notification;
		trace.debug(method, "start");
		
		EntityManager entityManager = null;
		
		try {
			
			// load all active users from DB
			UserDao userDao = new UserDao();
			List<UserData> userList = userDao.findAllActiveUsers();
			
			UserNotificationDAO notifyDao = new UserNotificationDAO();

			entityManager = notifyDao.getEntityManager();
			entityManager.getTransaction().begin();
			
			for (UserData user : userList) {
				UserNotification notify = new UserNotification(user, new Timestamp(new Date().getTime()), notification, false);
				notifyDao.save(notify);
			}
			
			// Flushes before commit so that the getUserNotifications queries below can see the new
			// rows.
			entityManager.flush();
			entityManager.getTransaction().commit();
			
			Collection<User> sfsUserList = extension.getParentZone().getUserList();
			for(User user : sfsUserList) {
				// find user DB ID
				Long dbId = user.getVariable("dbID").getDoubleValue().longValue();
				
				// Load all unread notifications into an array
				ISFSArray notifications = getUserNotifications(dbId,false);
	
				// Finally push the notifications to the user variables
				extension.getApi().setUserVariables(user, UserData.getUserVariables(notifications), true,false);		
			}
		}
		catch(Exception e) {
			
			// If the push loop fails, the commit has already happened: isActive() is false, so the
			// saved rows stay and only the exception is reported.
			if (entityManager != null && entityManager.getTransaction().isActive()) {
				entityManager.getTransaction().rollback();
			}
			
			trace.error(method,"exception happened: ", e);
			throw new VelvetPokerException("Global notification Failed - " + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Loads the user entity, then saves one new notification for it in its own transaction. It has
	 * no catch or rollback, so callers handle any failure.
	 */
	private static void addUserNotification(long dbId, String notification) throws Exception {
		// get user from DB by ID. Create a database-user-entity
		UserDao userDao = new UserDao();
		UserData userData = userDao.findById(dbId);
		
		UserNotificationDAO notifyDao = new UserNotificationDAO();

		EntityManager entityManager = notifyDao.getEntityManager();
		entityManager.getTransaction().begin();
		
		UserNotification notify = new UserNotification(userData, new Timestamp(new Date().getTime()), notification, false);
		notifyDao.save(notify);
		
		entityManager.flush();
		entityManager.getTransaction().commit();
	}
	
	/**
	 * Only stores the row and pushes nothing to a client, which is why it is used for offline
	 * users. A null dbId fails on longValue() and is logged and rethrown.
	 */
	public static void addUserNotification(VelvetPokerZoneExtension extension, String notification,Long dbId) throws Exception {
		
		String method = "ZONE "+"NotificationHandling addUserNotification " + "notification="+ notification + " dbId="+dbId+ " - ";
		trace.debug(method, "start");
		
		try {
			addUserNotification(dbId.longValue(), notification);
		}
		catch(Exception e) {
			trace.error(method,"exception happened: ", e);
			throw e;
		}
	}
	
	/**
	 * Stores the row and then pushes the full unread list, not just the new entry, so the client's
	 * notification variables are replaced as a whole.
	 */
	public static void addUserNotificationAndUpdate(VelvetPokerZoneExtension extension, String notification,User user) throws Exception {
		
		String method = "ZONE "+"NotificationHandling addUserNotificationAndUpdate " + "notification="+ notification + ", user="+ user + " - ";
		trace.debug(method, "start");

		try {
			// find user DB ID
			long dbId = user.getVariable("dbID").getDoubleValue().longValue();
			
			addUserNotification(dbId, notification);
			
			// Load all unread notifications into an array
			ISFSArray notifications = getUserNotifications(dbId,false);

			// Finally push the notifications to the user variables
			extension.getApi().setUserVariables(user, UserData.getUserVariables(notifications), true,false);		
		}
		catch(Exception e) {
			trace.error(method,"exception happened: ", e);
			throw e;
		}
	}
	
	
	/**
	 * Only builds and stores the message text; the award amounts are read here for the text alone.
	 * Guest is tested before Facebook, so a user who is both gets the guest amounts.
	 */
	public static void notifyUserRegistrationAwarded(VelvetPokerZoneExtension extension, UserData user) {

		String method = "ZONE "+"NotificationHandling notifyUserRegistrationAwarded - " + "user="+ user + " - ";

		try {
			
			Integer awardedChips;
			Integer awardedGold;
			
			// award chips and probably gold
			if(user.isGuest()) {
				awardedChips = PokerVelvetConfig.getIntValue("registration.guest.award.chips");
				awardedGold = PokerVelvetConfig.getIntValue("registration.guest.award.gold");
			}
			else if(user.isFacebookUser()) {
				awardedChips = PokerVelvetConfig.getIntValue("registration.facebook.award.chips");
				awardedGold = PokerVelvetConfig.getIntValue("registration.facebook.award.gold");
			}
			else {
				awardedChips = PokerVelvetConfig.getIntValue("registration.user.award.chips");
				awardedGold = PokerVelvetConfig.getIntValue("registration.user.award.gold");
			}
			
			//1. replace {0} - with chips
			String replaceChips = "$" +awardedChips +"$";
			String replaceGold = "%" +awardedGold +"%";
			trace.debug(method+"awardedGold=" +replaceGold+ ", awardedChips="+replaceChips);
			
			//2. replace {1} - with gold (only if gold >0)
			String notification;
			// Example: chips 5000 and gold 0 select the chips-only template, and {0} becomes
			// "$5000$". With gold 10, the chipsgold template also has {1} replaced with "%10%". A
			// null gold value fails on unboxing and is only logged.
			if(awardedGold>0) {
				notification = PokerVelvetConfig.getStringValue("notification.registration.chipsgold");
				notification=notification.replace("{1}", replaceGold);
			}
			else {
				notification = PokerVelvetConfig.getStringValue("notification.registration.chips");
			}
			
			notification=notification.replace("{0}", replaceChips);
			trace.debug(method+"notification=" + notification);
			
			addUserNotification(extension, notification, user.getDbId());
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	
	public static void notifyUserInappPurchase(VelvetPokerZoneExtension extension, User user, Products product, Integer multiplier) {
		
		String method = "ZONE "+"NotificationHandling notifyUserPurchase - " + "user="+ user + " - ";
		try {

			String notification;
			Integer addQuantity;
			String replace;
			
			// Reports only the extra amount beyond the base quantity, e.g. quantity 100 with
			// multiplier 3 gives 200, and multiplier 1 gives 0.
			addQuantity = product.getQuantity() * (multiplier-1);
			
			// A true product type is handled as gold and uses %n%; false is handled as chips and
			// uses $n$.
			if(product.getProductType()) {
				// gold
				replace="%"+addQuantity.toString() +"%";
				notification = PokerVelvetConfig.getStringValue("notification.inapp.purchase.gold");
			}
			else {
				// chips 
				replace="$"+addQuantity +"$";
				notification = PokerVelvetConfig.getStringValue("notification.inapp.purchase.chips");
			}

			notification=notification.replace("{0}", replace);
			trace.debug(method+"notification=" + notification);
			
			addUserNotificationAndUpdate(extension, notification, user);
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	

	public static void notifyUserAdded(VelvetPokerZoneExtension extension,User user,String name) {
		
		String method = "ZONE "+"NotificationHandling notifyUserAdded - " + "user="+ user + ", buddyName="+ name +" - ";
		try {
			String notification;
			
			notification = PokerVelvetConfig.getStringValue("notification.buddy.added");
			// A null name makes String.replace throw, which ends up in the catch below, so nothing
			// is stored.
			notification=notification.replace("{0}", name);

			trace.debug(method+"notification=" + notification);
			
			addUserNotificationAndUpdate(extension, notification, user);
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	
	public static void notifyUserRemoved(VelvetPokerZoneExtension extension,User user,String name) {
		
		// Works the same way as notifyUserAdded, using the buddy-removed template.
		String method = "ZONE "+"NotificationHandling notifyUserAdded - " + "user="+ user + ", buddyName="+ name +" - ";
		try {
			String notification;
			
			notification = PokerVelvetConfig.getStringValue("notification.buddy.removed");
			notification=notification.replace("{0}", name);

			trace.debug(method+"notification=" + notification);
			
			addUserNotificationAndUpdate(extension, notification, user);
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	

	/**
	 * Grants a random chip bonus on the first login of a new calendar day and stores a
	 * notification for it. The same UserData object is always returned; this method does not save
	 * it.
	 */
	public static UserData giveDailyBonus(VelvetPokerZoneExtension extension, UserData user) {
		
		String method = "ZONE "+"NotificationHandling giveDailyBonus - " + "user="+ user + " - ";
		
		try {
	
			// check if user should be rewarded
			boolean rewardUser = false;
			
			if(user.getLastLogin()!=null) {
				// get year and day from dates
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				cal1.setTime(user.getLastLogin());
				cal2.setTime(new Date());
	
				// Compares year and day-of-year in the default time zone, so a login at 23:59 and
				// another at 00:01 the next day count as different days. A null last login means
				// no bonus.
				rewardUser = (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) || cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR));
			}
	
			if(rewardUser) {
				
				// add daily bonus - random 1000, 2000, 3000 or 4000 chips
				Long bonusChips = (long)((Math.random() * 4)+1) * 1000;
				trace.debug(method +"bonusChips=" + bonusChips);
				
				// prepare notification
				String notification;
				notification = PokerVelvetConfig.getStringValue("notification.dailybonus.prize");
				String replace="$"+ bonusChips.toString() +"$";
				notification=notification.replace("{0}", replace);

				trace.debug(method +"notification=" + notification);
				
				// add chips
				user.addChips(bonusChips);
				
				// send notification
				addUserNotification(extension, notification, user.getDbId());
			}
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
		return user;
	}
	
	/**
	 * Follows the registration logic, but the amounts come from the caller and the migration
	 * templates are used.
	 */
	public static void notifyUserMigratedAwarded(VelvetPokerZoneExtension extension, UserData userData, Integer awardedChips, Integer awardedGold) {

		String method = "ZONE "+"NotificationHandling notifyUserMigratedAwarded - " + "user="+ userData + " - ";

		try {
			// award chips and probably gold
			
			//1. replace {0} - with chips 
			String replaceChips = "$" +awardedChips +"$";
			String replaceGold = "%" +awardedGold +"%";
			trace.debug(method+"awardedGold=" +replaceGold+ ", awardedChips="+replaceChips);
			
			//2. replace {1} - with gold (only if gold >0)
			String notification;
			if(awardedGold>0) {
				notification = PokerVelvetConfig.getStringValue("notification.migration.chipsgold");
				notification=notification.replace("{1}", replaceGold);
			}
			else {
				notification = PokerVelvetConfig.getStringValue("notification.migration.chips");
			}
			
			notification=notification.replace("{0}", replaceChips);
			trace.debug(method+"notification=" + notification);
			
			addUserNotification(extension, notification, userData.getDbId());
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	
	
	public static void notifyUserMoneyTransfer(VelvetPokerZoneExtension extension, User user, UserData userReceiver,UserData userTransferrer, int transferAmount) {
		
		String method = "ZONE "+"NotificationHandling notifyUserMoneyTransfer - " + "userReceiver="+ userReceiver + ", userTransferrer="+ userTransferrer +", transferAmount="+transferAmount +" - ";
		try {
			String notification;
			String transferredChips = "$"+transferAmount+"$";

			trace.debug(method);
			notification = PokerVelvetConfig.getStringValue("notification.moneytransfer.receiver");
			// {0} is the sender's nickname and {1} is the amount as $n$, e.g. 500 becomes "$500$".
			notification=notification.replace("{0}", userTransferrer.getNickname());
			notification=notification.replace("{1}", transferredChips);

			trace.debug(method+"notification=" + notification);
			
			// A null user means the receiver is not connected, so the notification is only stored;
			// otherwise it is stored and pushed.
			if (user == null) // an offline receiver reads it at the next login
				addUserNotification(extension, notification, userReceiver.getDbId());
			else
				addUserNotificationAndUpdate(extension, notification, user);
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	
	public static void notifyUserLostChipsAwarded(VelvetPokerZoneExtension extension, UserData userData, Integer awardedChips) {

		String method = "ZONE "+"NotificationHandling notifyUserLostChipsAwarded - " + "user="+ userData + " - ";

		try {
			// send notification to user
			String notification;
			String replaceChips = "$" +awardedChips +"$";
			trace.debug(method+"awardedChips=" + replaceChips);
			
			// Only a counter of exactly 1 uses the first template; any other value, including 0,
			// uses the second.
			if(userData.getLostChipsCounter()==1) {
				notification = PokerVelvetConfig.getStringValue("notification.lostchips1.chips");
			}
			else {
				notification = PokerVelvetConfig.getStringValue("notification.lostchips2.chips");
			}
			
			notification=notification.replace("{0}", replaceChips);
			
			trace.debug(method+"notification=" + notification);
			
			addUserNotification(extension, notification, userData.getDbId());
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
	
	public static void notifyUserInviteAwarded(VelvetPokerZoneExtension extension, User user, Integer awardedChips) {

		// Built before the try, so a null user throws out of this method instead of being logged.
		String method = "ZONE "+"NotificationHandling notifyUserInviteAwarded - " + "user name="+ user.getName() + " - ";

		try {
			// send notification to user
			String notification;
			String replaceChips = "$" +awardedChips +"$";
			trace.debug(method+"awardedChips=" + replaceChips);
			
			notification = PokerVelvetConfig.getStringValue("notification.invite.award");
			notification=notification.replace("{0}", replaceChips);
			
			trace.debug(method+"notification=" + notification);
			
			addUserNotificationAndUpdate(extension, notification, user);
		}
		catch(Exception e) {
			trace.error(method +" exception happened!",e);
		}
	}
}
