/*
 * Static helpers read and change a player's stored record and a few derived values for the zone
 * extension. Most methods open a fresh UserDao, load the record by email (the SmartFox user name)
 * or by database id, change one or more fields, and call update() on that same DAO instance with
 * no entity argument. The chip methods reload the record by id before changing it, so a stale
 * caller copy is never the base. DaoException is logged and rethrown unchanged.
 * handleUserLostChips instead swallows every exception and only changes the in-memory object it is
 * given.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.DaoException;
import com.ixvario.pokervelvet.dao.PortfolioDao;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.entity.GiftData;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerDataHandling {

	private static Logger trace = LoggerFactory.getLogger(PlayerDataHandling.class);

	/**
	 * Update user status in the database
	 * 
	 * @throws DaoException 
	 */
	public static void updateUserStatus(User user, String userStatus) throws DaoException {
		String method = "ZONE PlayerDataHandling updateUserStatus UserId=" + user.getId() + ", userStatus=" + userStatus + " - ";
		trace.debug(method, "start");
		try {
			UserDao userDao = new UserDao();
			// The SmartFox user name is used as the email key, so this only finds a record when
			// the login name is the stored email.
			UserData userData = userDao.findByEmail(user.getName());
			userData.setUserStatus(userStatus);
			// update() receives no entity, so the changed status is saved through the same UserDao
			// instance that loaded the record; a new DAO here would not see the change.
			userDao.update();
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}

	}

	/**
	 * Update user location on the map in the database
	 * 
	 * @throws DaoException 
	 */
	public static void updateUserLocation(User user, String location) throws DaoException {
		String method = "ZONE PlayerDataHandling updateUserLocation UserId=" + user.getId() + ", location=" + location + " - ";
		trace.debug(method, "start");
		try {
			UserDao userDao = new UserDao();
			UserData userData = userDao.findByEmail(user.getName());
			userData.setLocation(location);
			userDao.update();
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}

	}

	/**
	 * Update user avatar file name in the database
	 * 
	 * @throws DaoException 
	 */
	public static UserData updateAvatar(long userDbId) throws DaoException {
		String method = "ZONE PlayerDataHandling updateAvatar UserId=" + userDbId + " - ";
		trace.debug(method, "start");
		UserData userData = null;
		try {
			UserDao userDao = new UserDao();
			userData = userDao.findById(userDbId);
			// The avatar name is built from the database id, so user 42 gets "42.jpg"; calling
			// this again writes the same name.
			userData.setAvatarFileName(String.valueOf(userDbId) + ".jpg");
			userDao.update();		
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
		return userData;
	}

	/**
	 * Get user information from the database
	 * 
	 * @throws DaoException 
	 */
	public static UserData getUserData(VelvetPokerZoneExtension ext, User user) throws DaoException {
		String method = "ZONE PlayerDataHandling getUserData UserId=" + user.getId() + ", Username=" + user.getName() + " - ";
		trace.debug(method, "start");
		UserData userData = null;
		try {
			UserDao userDao = new UserDao();
			// The returned object is whatever the DAO yields for this email; no null check is made
			// here.
			userData = userDao.findByEmail(user.getName());
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
		return userData;
	}

	/**
	 * Get user information from the database
	 * 
	 * @throws DaoException 
	 */
	public static UserData getUserData(long userDbId) throws DaoException {
		String method = "ZONE PlayerDataHandling getUserData UserDbId=" + userDbId + " - ";
		trace.debug(method, "start");
		UserData userData = null;
		try {
			UserDao userDao = new UserDao();
			userData = userDao.findById(userDbId);
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
		return userData;
	}

	/**
	 * Get portfolio items of a user
	 * 
	 * @throws DaoException 
	 */
	public static ISFSArray getPortfolioItems(long userDbId) throws DaoException {
		String method = "ZONE PlayerDataHandling getPortfolioItems User dbId=" + userDbId;
		trace.debug(method, "start");
		ISFSArray portfolioArray = null;
		try {
			PortfolioDao portDao = new PortfolioDao();

			List<Gift> portfolioList = portDao.getUserPortfolio(userDbId);
			trace.debug(method, " retrieved a list of own portfolio items - ", portfolioList.toString());

			// An empty portfolio gives an empty array, not null, so clients can always iterate the
			// result.
			portfolioArray = SFSArray.newInstance();
			for (Gift portfolio : portfolioList) {
				// Each Gift goes through GiftData to get its client-side SFSObject form, and the
				// DAO's list order is kept.
				GiftData portData = new GiftData(portfolio);
				ISFSObject portfolioObj = portData.toSFSObject();
				portfolioArray.addSFSObject(portfolioObj);
			}
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
		return portfolioArray;
	}

	/**
	 * Add chips to user
	 * 
	 * @throws Exception 
	 */
	public static UserData addChipsToUser(UserData userData, long chips) throws Exception {
		UserDao userDao = new UserDao();
		// The passed object is used only for its dbId; the record is reloaded so chips are added
		// to the current stored stack, and the returned object is this fresh copy, not the
		// argument.
		userData = userDao.findById(userData.getDbId());
		long chipStack = userData.getChips();
		String method = "ZONE PlayerDataHandling addChipsToUser() UserId=" + userData.getDbId() + ", chipStack=" + chipStack + " - ";
		trace.debug(method + "chips to add:" + chips);
		// No bounds check is made on the amount here, and no exception is caught, so any DAO
		// failure reaches the caller.
		userData.addChips(chips);
		userDao.update();
		return userData;
	}

	/**
	 * Remove chips from user
	 * 
	 * @throws Exception 
	 */
	public static UserData removeChipsFromUser(UserData userData, long chips) throws Exception {
		UserDao userDao = new UserDao();
		userData = userDao.findById(userData.getDbId());
		long chipStack = userData.getChips();
		String method = "ZONE PlayerDataHandling removeChipsToUser() UserId=" + userData.getDbId() + ", chipStack=" + chipStack + " - ";
		trace.debug(method + "chips to remove:" + chips);
		// Removing exactly the whole stack is allowed: stack 500, remove 500 leaves 0, while
		// remove 501 throws before any change is saved.
		if (chips > chipStack) {
			throw new Exception(method + "chips to remove is more than a chipstack");
		} else {
			userData.removeChips(chips);
			userDao.update();
			return userData;
		}
	}

	/**
	 * Change user name
	 * 
	 * @throws DaoException 
	 */
	public static UserData changeUserNickname(Long userDbId, String newNickname) throws DaoException {
		String method = "ZONE PlayerDataHandling changeUserNickname() user dbId=" + userDbId + ", newNickname=" + newNickname + " - ";
		try {
			UserDao userDao = new UserDao();
			UserData userData = userDao.findById(userDbId);
			// The old nickname is logged before it is overwritten, so the log keeps both values.
			trace.debug(method + "oldNickname=" + userData.getNickname());
			userData.setNickname(newNickname);
			userDao.update();
			return userData;
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
	}

	/**
	 * Migrate a user account to use it as standard account
	 * 
	 * @throws DaoException 
	 */
	public static UserData migrateAccount(String email, String hashPassword, String userNickname, String guestEmail, int chipsReward,
			int goldReward) throws DaoException {
		String method = "ZONE PlayerDataHandling migrateAccount() email=" + email + ", guestEmail=" + guestEmail + " - ";
		trace.debug(method + "chipsReward=" + chipsReward + ", goldReward=" + goldReward);
		try {
			UserDao userDao = new UserDao();
			// The guest record is found by the guest email; the two flags are passed to the DAO as
			// they stand.
			UserData migratedUser = userDao.findByEmail(guestEmail, true, false);
			trace.debug(method + "user to be migrated to standard user: " + migratedUser.toString());
			migratedUser.setEmail(email);
			// The password is stored exactly as given; no hashing happens in this method.
			migratedUser.setPassword(hashPassword);
			migratedUser.setNickname(userNickname);
			// Rewards are added to the guest's existing chips and gold, so progress made as a
			// guest is kept. A single update() then saves the new email, password, nickname,
			// rewards and cleared guest flag together.
			migratedUser.addChips(chipsReward);
			migratedUser.addGold(goldReward);
			migratedUser.setGuest(false);
			userDao.update();
			trace.debug(method + "successfully migrated account to " + migratedUser.toString());
			return migratedUser;
		} catch (DaoException e) {
			trace.error(method, "exception happened: ", e);
			throw e;
		}
	}
	
	/**
	 * Tops up a player who has run out of chips, for at most two occasions tracked by
	 * lostChipsCounter. Counter 0 uses the first key and counter 1 the second, each chosen by
	 * guest or registered status; counter 2 or more changes nothing. No DAO is called here, so the
	 * caller gets the changed object back and decides what to persist.
	 */
	public static UserData handleUserLostChips(VelvetPokerZoneExtension ext, UserData user){
		
		String method = "ZONE PlayerDataHandling handleUserLostChips() userId="+ user.getDbId()+" - ";

		trace.debug(method);
		// award help chips for the first two times the user ran out of chips
		try {
		if (user.getLostChipsCounter() < 2){
			int helpChips = 0;
			String key;
			if (user.isGuest()){	
				if (user.getLostChipsCounter() == 0){
					key = "lostgame1.guest.award.chips";
				}else{
					key = "lostgames2.guest.award.chips";
				}
			}else{ 
				if (user.getLostChipsCounter() == 0){	
					key = "lostgame1.user.award.chips";
				}else{					
					key = "lostgames2.user.award.chips";
				}
			}
			// The amount comes from configuration. If the lookup throws, the catch below leaves
			// the user unchanged.
			helpChips = PokerVelvetConfig.getIntValue(key);
			user.addChips(helpChips);
			// The counter is raised after the chips are added, so a guest at counter 1 gets the
			// second award and moves to 2, which blocks further awards.
			user.incrementLostChipsCounter();
			// If the notification throws, the chips and counter are already changed; the error is
			// only logged, and the changed user is still returned.
			NotificationHandling.notifyUserLostChipsAwarded(ext, user, helpChips);
		}	
		} catch (Exception e) {
			trace.error(method, "exception happened: ", e);
		}
		return user;
	}
}
