package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.UserNotification;

import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for UserNotification. update and findById pass unchecked failures through unwrapped; the
 * other methods wrap every failure in a DaoException.
 */
public class UserNotificationDAO {
	
	
	/** property constant **/
	public static final String NOTIFICATION_TEXT = "notificationText";
	/** property constant **/
	public static final String READ = "read";

	
	/**
	 * This method provides EntityManager reference for this DAO class. The
	 * EntityManager is fetched from the EntityManagerHelper, according to the
	 * given persistence unit.
	 * 
	 * @return - the EntityManager associated with this class DAO.
	 * @throws DaoException 
	 */
	public EntityManager getEntityManager() throws DaoException {
		return EntityManagerHelper.getEntityManager();
	}

	
	/**
	 * Saves an entity in the database.
	 * 
	 * @param entity
	 *            The entity to save.
	 * @throws DaoException
	 */
	public void save(UserNotification entity) throws DaoException {
		EntityManagerHelper.log("saving UserNotification instance", Level.INFO,
				null);
		try {
			getEntityManager().persist(entity);
			EntityManagerHelper.log("save successful", Level.INFO, null);
		} catch (Exception re) {
			EntityManagerHelper.log("save failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	
	/**
	 * Deletes an entity from the database.
	 * 
	 * @param entity
	 *            The entity to delete.
	 * @throws DaoException
	 */
	public void delete(UserNotification entity) throws DaoException {
		EntityManagerHelper.log("deleting UserNotification instance", Level.INFO, null);
		try {
			// remove() needs a managed instance, so a reference is looked up by the entity's id
			// first.
			entity = getEntityManager().getReference(UserNotification.class, entity.getId());
			getEntityManager().remove(entity);
			EntityManagerHelper.log("delete successful", Level.INFO, null);
		} catch (Exception re) {
			EntityManagerHelper.log("delete failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	
	/**
	 * Updates an existing entity in the database.
	 * 
	 * @param entity
	 *            The entity to update.
	 * @throws DaoException
	 */
	public UserNotification update(UserNotification entity) throws DaoException {
		EntityManagerHelper.log("updating UserNotification instance", Level.INFO, null);
		try {
			UserNotification result = getEntityManager().merge(entity);
			EntityManagerHelper.log("update successful", Level.INFO, null);
			return result;
		} catch (Exception re) {
			EntityManagerHelper.log("update failed", Level.SEVERE, re);
			// Rethrows the exception as caught. Callers therefore see either the DaoException from
			// getEntityManager or the raw persistence exception, which is never wrapped.
			throw re;
		}
	}

	
	/**
	 * Finds the entity with the given primary key.
	 * 
	 * @param id
	 *            The primary key.
	 * @return The found entity.
	 * @throws DaoException
	 */
	public UserNotification findById(Long id) throws DaoException {
		EntityManagerHelper.log("finding UserNotification instance with id: " + id, Level.INFO, null);
		try {
			return getEntityManager().find(UserNotification.class, id);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find failed", Level.SEVERE, re);
			throw re;
		}
	}

	
	/**
	 * Finds all entities matching the given property value.
	 * 
	 * @param propertyName
	 *            The property name to search entities.
	 * @param value
	 *            The property value to search entities.
	 * @return The found entity/entities.
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserNotification> findByProperty(String propertyName, Object value) throws DaoException {
		EntityManagerHelper.log("finding UserNotification instance with property: " + propertyName + ", value: " + value, Level.INFO, null);
		try {
			// the property name is put into the query text, so only plain property paths are accepted
			if (propertyName == null || !propertyName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				throw new IllegalArgumentException("invalid property name: " + propertyName);
			}
			final String queryString = "select model from UserNotification model where model."
					+ propertyName + "= :propertyValue";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("propertyValue", value);
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find by property name failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	
	/**
	 * Returns the list of entities with the given notification text.
	 * 
	 * @param notificationText
	 *            The notification text to search entities.
	 * @return The found entity/entities.
	 * @throws DaoException
	 */
	public List<UserNotification> findByNotificationText(Object notificationText) throws DaoException {
		// Goes through findByProperty, so it gets the same property-name check and parameter
		// binding.
		return findByProperty(NOTIFICATION_TEXT, notificationText);
	}

	
	/**
	 * Returns the list of entities with the given read flag.
	 * 
	 * @param read
	 *            The read flag to search entities.
	 * @return The found entity/entities.
	 * @throws DaoException
	 */
	public List<UserNotification> findByRead(Object read) throws DaoException {
		return findByProperty(READ, read);
	}

	
	/**
	 * Find all UserNotification entities.
	 * 
	 * @return the List of all UserNotification entities
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserNotification> findAll() throws DaoException {
		EntityManagerHelper.log("finding all UserNotification instances", Level.INFO, null);
		try {
			final String queryString = "select model from UserNotification model";
			Query query = getEntityManager().createQuery(queryString);
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find all failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}
	

	/**
	 * Find the UserNotification entities for a given user.
	 * 
	 * @param userId - the id of user in session
	 * @param isRead - true if we are looking for read notifications, null for all
	 * 
	 * @return the List of UserNotification entities
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserNotification> findByUserId(long userId, Boolean isRead) throws DaoException {
		EntityManagerHelper.log("finding UserNotification instance for userId=" + userId + ", and isRead=" + isRead, Level.INFO, null);
		try {
			// The isRead clause and its setParameter call below must stay under the same
			// condition. Binding a parameter absent from the query text throws. With isRead ==
			// null, all of the user's notifications are returned.
			final String queryString = "select model from UserNotification model where model.users.dbId=:userId" + 
					(isRead != null ? " and model.isRead=:isRead" : "");
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("userId", userId);
			if(isRead != null) {
				query.setParameter("isRead", isRead);
			}
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find by userId failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}
}
