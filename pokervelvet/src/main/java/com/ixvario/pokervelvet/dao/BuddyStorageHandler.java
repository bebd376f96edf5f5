package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.assets.AssetHandler;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.dao.entity.UserFriends;
import com.smartfoxserver.v2.buddylist.Buddy;
import com.smartfoxserver.v2.buddylist.BuddyList;
import com.smartfoxserver.v2.buddylist.BuddyListManager;
import com.smartfoxserver.v2.buddylist.BuddyVariable;
import com.smartfoxserver.v2.buddylist.SFSBuddy;
import com.smartfoxserver.v2.buddylist.SFSBuddyList;
import com.smartfoxserver.v2.buddylist.SFSBuddyVariable;
import com.smartfoxserver.v2.buddylist.storage.BuddyStorage;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSBuddyListException;
import com.smartfoxserver.v2.exceptions.SFSBuddyListNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BuddyStorage implementation backed by the user and user friends tables.
 * Buddy lists are loaded from the database; saving a list does nothing.
 * Offline buddy variables carry the user's chips, nickname and avatar.
 */
public class BuddyStorageHandler implements BuddyStorage
{
    private final static Logger trace = LoggerFactory.getLogger(BuddyStorageHandler.class);


    private BuddyListManager buddyListManager;

    public void init()
    {
        String method = "BuddyStorageHandler - init()";
        trace.debug(method);
    }


    public void destroy()
    {
    }

    /**
     * This method is called when the user logs-in, or it requests its buddy list.
     * The user's friends are looked up in the database and loaded into the Buddy List.
     * On failure the list built so far is returned.
     *
     */
    @Override
    public BuddyList loadList(String ownerEmail) throws SFSBuddyListNotFoundException, IOException
    {
        String method = "ZONE BuddyStorageHandler - loadList() - ownerEmail=" + ownerEmail + " - ";
        // Created before the lookup, so a failure still yields a list: empty, or holding the
        // buddies added before the failure.
        SFSBuddyList buddyList = new SFSBuddyList(ownerEmail, buddyListManager);
        trace.debug(method+"start");

        // Only DaoException and SFSBuddyListException are caught here; any other exception reaches
        // the caller.
        try {

            UserDao userDAO = new UserDao();
            UserData userData =  userDAO.findByEmail(ownerEmail);
            UserFriendsDAO userFriendsDAO = new UserFriendsDAO();
            List<UserFriends> friends = userFriendsDAO.findAllUserFriends(userData.getDbId());
            for(UserFriends friend:friends){
                // Buddies are named by the friend's email, the same identifier used for the list
                // owner.
                Buddy buddy = new SFSBuddy(friend.getUserFriend().getEmail());
                buddy.setParentBuddyList(buddyList);
                buddyList.addBuddy(buddy);
            }
        }catch (DaoException |SFSBuddyListException e) {
            trace.error(method+ "exception happened while retrieving buddy list", e );
        }


        return buddyList;
    }

    /**
     * This method is called when the User changes the Buddy List or a Buddy's state.
     * Nothing is persisted here.
     *
     * @param buddyList the Buddy List to be persisted
     */
    @Override
    public void saveList(BuddyList buddyList) throws IOException
    {

    }

    /**
     * When the User requests an offline Buddy List this method is called to populate the buddy's
     * Buddy variables: chips, nickname and avatar, read from the database.
     * Returns null if offline Buddy variables are not allowed.
     *
     */
    @Override
    public List<BuddyVariable> getOfflineVariables(String usernameToLookFor) throws IOException
    {
        String method = "ZONE BuddyStorageHandler - getOfflineVariables() - buddyUserName=" + usernameToLookFor + " - ";
        trace.debug(method+"start");
        // Stays null when offline variables are disabled, and null is what the method then
        // returns.
        List<BuddyVariable> offlineBuddyVars = null;
        // If we allow persistent Buddy Variables...

        if (buddyListManager.allowOfflineBuddyVariables())
        {
            offlineBuddyVars = new ArrayList<>();
            try {
                byte[] avatarByteImg = null;
                UserData userData;
                try {
                    UserDao userDao = new UserDao();
                    userData = userDao.findByEmail(usernameToLookFor);
                } catch (DaoException e) {
                    trace.error("Cannot find any user with userName/email=" + usernameToLookFor);
                    // An empty list, not null, when the user cannot be looked up.
                    return new ArrayList<BuddyVariable>();
                }

                // Loaded before any variable is added, so a failure here returns an empty list; a
                // failure after this point returns the variables added so far.
                avatarByteImg = AssetHandler.loadAvatarImageToByteArray(userData);

                // add chips
                offlineBuddyVars.add(new SFSBuddyVariable("$chips", userData.getChips()));

                // add nickname
                offlineBuddyVars.add(new SFSBuddyVariable("$nickname", userData.getNickname()));

                // add avatar

                ISFSObject obj = SFSObject.newInstance();
                // The "$" prefix marks these as persistent buddy variables in SmartFoxServer, the
                // kind kept for offline users.
                obj.putByteArray("$avatar", avatarByteImg);
                offlineBuddyVars.add(new SFSBuddyVariable("$avatar", obj));

                trace.debug(method+"offlineBuddyVars count=" + offlineBuddyVars.size());
               } catch (Exception ex) {
                    trace.error(ex.toString(), ex);
            }

        }

        return offlineBuddyVars;
    }

    public BuddyListManager getBuddyListManager()
    {
        return buddyListManager;
    }

    @Override
    public void setBuddyListManager(BuddyListManager buddyListManager)
    {
        // Set once only; a second assignment throws.
        if (this.buddyListManager != null)
        {
            throw new IllegalStateException("Can't re-assign buddyListManager.");
        }

        this.buddyListManager = buddyListManager;
    }

    /**
     * Writes only the database row for the friend entry; the buddy list manager is not touched.
     */
    public static void addBuddy(long userId, long buddyId) throws DaoException {
        String method = "BuddyStorageHandler addBuddy - userId=" + userId + ", buddyId=" + buddyId;
        trace.debug(method);
        try {
            UserDao userDao = new UserDao();
            UserData userData = userDao.findById(userId);
            UserData buddyData = userDao.findById(buddyId);
            UserFriendsDAO userFriendsDAO = new UserFriendsDAO();
            EntityManager entityManager = userFriendsDAO.getEntityManager();
            // Both DAOs use the thread's EntityManager, so this transaction covers the save below.
            entityManager.getTransaction().begin();

            UserFriends userFriends = new UserFriends(userData, buddyData);
            userFriendsDAO.save(userFriends);
            entityManager.getTransaction().commit();

        } catch (DaoException e) {
            trace.error(method + "exception happened while adding buddy", e);
            // Rolls back and clears the thread's persistence context before rethrowing, so a later
            // commit on this thread does not write the failed entry.
            EntityManagerHelper.rollback();
            throw e;
        }
    }

    public static void removeBuddy(long userId, long buddyId) throws DaoException {
        String method = "BuddyStorageHandler removeBuddy - userId=" + userId + ", buddyId=" + buddyId;
        trace.debug(method);
        try {
            UserFriendsDAO userFriendsDAO = new UserFriendsDAO();
            EntityManager entityManager = userFriendsDAO.getEntityManager();
            // Begun before the lookup so that the find and the delete run in the same transaction.
            entityManager.getTransaction().begin();

            UserFriends userFriend = userFriendsDAO.findUserFriendEntry(userId, buddyId);
            userFriendsDAO.delete(userFriend);
            entityManager.getTransaction().commit();

        } catch (DaoException | RuntimeException e) {
            trace.error(method + "Exception happened while removing buddy", e);
            EntityManagerHelper.rollback();
            throw e;
        }
    }
}
