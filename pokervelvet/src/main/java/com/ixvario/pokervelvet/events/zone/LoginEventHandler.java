/*
 * Authenticates a zone login and prepares the session for the user. A login without extra data is
 * admitted as a guest. Otherwise the account is looked up by e-mail, and a Facebook login whose
 * lookup fails is registered on the spot through registerFacebookUser. After the password check,
 * the handler logs out any session already using the name and applies the first-login award, the
 * lost-chips handling and the daily bonus. It then stamps the last login, saves, and stores the
 * UserData and STANDARD permission on the session. Errors are thrown as SFSLoginException, which
 * refuses the login.
 */
package com.ixvario.pokervelvet.events.zone;

import com.ixvario.pokervelvet.assets.AssetHandler;
import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.dao.DaoException;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.entity.Status;
import com.ixvario.pokervelvet.entity.UserType;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSLoginException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;
import com.smartfoxserver.v2.security.DefaultPermissionProfile;

import java.util.Date;

/**
 * Event dispatched on Login Event
 * 
 */
public class LoginEventHandler extends BaseServerEventHandler
{
	/**
	 * handleServerEvent
	 * This method is being executed when a login event is dispatched
	 * 
	 * @param ISFSEvent event - event
	 * @throws SFSLoginException 
	 */
	@Override
	public void handleServerEvent(ISFSEvent event) throws SFSLoginException
	{
		VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension)getParentExtension();
        
		String userName = (String) event.getParameter(SFSEventParam.LOGIN_NAME);
		String password = (String) event.getParameter(SFSEventParam.LOGIN_PASSWORD);
		ISession session = (ISession) event.getParameter(SFSEventParam.SESSION);
		SFSObject inData = (SFSObject)event.getParameter(SFSEventParam.LOGIN_IN_DATA);
		
		// With no login data there is nothing to check against the database, so the session only
		// gets GUEST permission and the handler returns without setting a userData property.
		if (event.getParameter(SFSEventParam.LOGIN_IN_DATA) == null)
		{
			// no login data received -> automatically logging user as GUEST
			trace(ExtensionLogLevel.DEBUG, "ZONE LoginEventHandler GuestAccess - start");
			session.setProperty("$permission", DefaultPermissionProfile.GUEST);
			return;
		}

		// registerGuest is read unconditionally, while registerFacebook defaults to false when the
		// key is absent.
		boolean loginAsGuest = inData.getBool("registerGuest");
		boolean loginAsFacebook = false;
		if (inData.containsKey("registerFacebook"))
			loginAsFacebook = inData.getBool("registerFacebook").booleanValue();
		String facebookNickname = null;
		String facebookLocation = null;
		String facebookPassword = null;
		// Client-supplied fields are cut to fixed maximum lengths (50 characters, or 40 for the
		// password), so a 60-character nickname keeps only its first 50 characters before it is
		// logged or stored.
		if (inData.containsKey("registerNickname"))
		{
			facebookNickname = inData.getUtfString("registerNickname");
			if (facebookNickname.length() > 50)
				facebookNickname = facebookNickname.substring(0,50);
		}
		if (inData.containsKey("registerLocation"))
		{
			facebookLocation = inData.getUtfString("registerLocation");
			if (facebookLocation.length() > 50)
				facebookLocation = facebookLocation.substring(0,50);
		}
		if (inData.containsKey("password"))
		{
			facebookPassword = inData.getUtfString("password");
			if (facebookPassword.length() > 40)
				facebookPassword = facebookPassword.substring(0,40);
		}
		if (userName.length() > 50)
			userName = userName.substring(0,50);
		// The prefix uses the already truncated name, the same value that is passed to the lookup.
		String method = "ZONE LoginEventHandler Username/E-mail="+userName+" - ";
		trace(ExtensionLogLevel.DEBUG, method+" start - loginAsGuest="+loginAsGuest+", loginAsFacebook="+loginAsFacebook
				                         +", facebookNickname="+facebookNickname+", facebookLocation="+facebookLocation);

		boolean registerFacebookUser = false;
		try
        {
			// get user from DB based on user name and login information
			UserData user = null;
			UserDao userDao = new UserDao();
        	try
        	{
        		// The guest and Facebook flags are passed to the lookup along with the e-mail.
        		user = userDao.findByEmail(userName, loginAsGuest, loginAsFacebook);
			}
			catch (DaoException e)
			{
				// A DaoException from the lookup is answered with LOGIN_BAD_USERNAME for an
				// ordinary login, while for a Facebook login it switches to registration instead.
				if (!loginAsFacebook)
				{
	        		SFSErrorData data = new SFSErrorData(SFSErrorCode.LOGIN_BAD_USERNAME);
	                data.addParameter(userName);
	                throw new SFSLoginException("Provided e-mail: "+userName+" is invalid", data);
				}
				else
				{
					// new or old facebook user? 
					registerFacebookUser = true;
				}
			}

        	// Only a newly registered Facebook account skips the password check below. Every
        	// account found by the lookup, Facebook ones included, must pass it.
        	if (registerFacebookUser)
        	{
                // get user based on facebook registration info
        		user = registerFacebookUser(userName, facebookPassword, facebookNickname, facebookLocation);
        		// The freshly created account is reloaded by its id through this handler's userDao
        		// rather than using the object returned by registration.
        		user = userDao.findById(user.getDbId());
        	}
        	else
        	{
	            // check user id/password
	            if (!getApi().checkSecurePassword(session, user.getPassword(), password))
	            {
	                // A wrong password is reported as LOGIN_BAD_PASSWORD with the name as its
	                // parameter, and it passes through the outer catch unchanged.
	                SFSErrorData data = new SFSErrorData(SFSErrorCode.LOGIN_BAD_PASSWORD);
	                data.addParameter(userName);
	                throw new SFSLoginException(method+"Login failed for user: " + userName, data);
	            }
        	}
            
            // if there is already existing user connected with that nick, disconnect them
    		User checkUser = getParentExtension().getParentZone().getUserByName(userName);
            // A User already connected under the same name is logged out, so the new login
            // replaces the earlier connection.
            if (checkUser != null)
            	getParentExtension().getApi().logout(checkUser);
            
            // check registration award
            if (user.getLastLogin() == null && user.getDateRegistered() == null)
            {
			    // set new registration date
		        user.setDateRegistered(new Date());
            	// A null value in both dates marks a first login. lastLogin is only set further
            	// down, so this check sees the stored value rather than the current one.
            	NotificationHandling.notifyUserRegistrationAwarded(extension, user);
            }
            
            // check if player does not have any chips left
            if (user.getChips() == 0)
            	user = PlayerDataHandling.handleUserLostChips(extension, user);
            
            // daily award
            user = NotificationHandling.giveDailyBonus(extension, user);

            // set last login to current date
            user.setLastLogin(new Date());
            
            // store any potential changes 
            userDao.update();

		    // store user data to session
	        session.setProperty("userData", user);
            // The session keeps the UserData as it stands after the lost-chips and daily-bonus
            // handling, either of which may return a different instance, together with STANDARD
            // permission.
            session.setProperty("$permission", DefaultPermissionProfile.STANDARD);
        }
		catch (SFSLoginException e) { throw e;}
        catch(Exception e)
        {
        	// SFSLoginException is rethrown as it is, so specific codes such as LOGIN_BAD_USERNAME
        	// or LOGIN_BAD_PASSWORD reach the client. Any other exception becomes a GENERIC_ERROR
        	// login failure, with its stack trace logged.
        	SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
        	errData.addParameter(" LoginEventHandler Error: "+e.getMessage());
        	trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
            throw new SFSLoginException("LoginEventHandler Exception occurred: "+e.getMessage(), errData);
        }
	}

	/**
	 * Method registers facebook user
	 *
	 * @param userName
	 * @param password
	 * @param facebookNickname
	 * @param facebookLocation
	 * @return UserData - registered user
	 * @throws SFSLoginException 
	 */
	private UserData registerFacebookUser(String userName, String password, String facebookNickname, String facebookLocation) throws SFSLoginException
	{
		// Creates and persists a new Facebook account from the login data and returns it. Nickname
		// and password are required. The starting chips and gold come from the Facebook
		// registration award settings. The avatar is fetched after creation and saved only when
		// AssetHandler returns a file name.
		String method = "ZONE LoginEventHandler registerFacebookUser - ";
		trace(ExtensionLogLevel.DEBUG, method+" start - userName="+userName+", facebookNickname="+facebookNickname+", facebookLocation="+facebookLocation);
		
		if (facebookNickname == null || password == null)
		{
			// we have been unable to get these data from the actual facebook login procedure
			trace(ExtensionLogLevel.ERROR, method+"registration aborted - missing data from actual facebook login!!");
    		// Missing Facebook data refuses the login with LOGIN_BAD_PASSWORD before anything is
    		// written.
    		SFSErrorData errData = new SFSErrorData(SFSErrorCode.LOGIN_BAD_PASSWORD);
            throw new SFSLoginException("Facebook registration data missing", errData);
		}
		int chips = PokerVelvetConfig.getIntValue("registration.facebook.award.chips");
		int gold = PokerVelvetConfig.getIntValue("registration.facebook.award.gold");
		try
		{
			// Name, surname and avatar file start empty, and the location stays null when the
			// client sent none.
			UserData user = new UserData();
			user.setEmail(userName);
			user.setFacebookUser(true);
			user.setPassword(password);
			user.setNickname(facebookNickname);
			user.setGuest(false);
			user.setChips(chips);
			user.setGold(gold);
			user.setAvatarFileName("");
			user.setShowAvatar(true);
			user.setLocation(facebookLocation);
			user.setName("");
			user.setSurname("");
			user.setStatus(Status.ACTIVE);
			user.setUserType(UserType.GAME);
			UserDao userDao = new UserDao(user);
			userDao.create();
			
			trace(ExtensionLogLevel.DEBUG, method+" finished successfully - created user "+userName);

			// An empty e-mail skips the avatar download. When no file comes back, the account
			// keeps its empty avatar name.
			if (!userName.equals(""))
			{
	            // update avatar
				String avatarFile = AssetHandler.updateUserAvatarFromFacebook(user, userName);
				if (avatarFile != null)
				{
					user.setAvatarFileName(avatarFile);
					userDao.update();
					trace(ExtensionLogLevel.DEBUG, method+" successfully stored user's avatar to "+avatarFile);
				}
			}
			return user;
		}
		catch (Exception e)
		{
    		// Any exception while creating the account or storing its avatar becomes
    		// LOGIN_BAD_USERNAME, and the original exception's message is not passed on.
    		SFSErrorData errData = new SFSErrorData(SFSErrorCode.LOGIN_BAD_USERNAME);
            throw new SFSLoginException("Facebook registration", errData);
		}
	}
}
