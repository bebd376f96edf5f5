package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.UserFriends;

import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Data access object (DAO) for domain model
 * 
 */
public class UserFriendsDAO {

	/**
	 * This method provides EntityManager reference for this DAO class. The
	 * EntityManager is fetched from the EntityManagerHelper, according to the
	 * given persistence unit.
	 * 
	 * @return - the EntityManager associated with this class DAO.
	 */
	public EntityManager getEntityManager() {

		// Every DAO call goes through the shared helper, so all methods here use whatever
		// EntityManager the helper currently hands out.
		return EntityManagerHelper.getEntityManager();
	}

	/**
	 * Save an existing UserFriends entity
	 * 
	 * @param entity
	 *            -the UserFriends entity to be saved
	 * @throws DaoException
	 */
	public void save(UserFriends entity) throws DaoException {
		EntityManagerHelper.log("saving UserFriends instance", Level.INFO, null);
		try {
			getEntityManager().persist(entity);
			EntityManagerHelper.log("save successful", Level.INFO, null);
		} catch (Exception re) {
			EntityManagerHelper.log("save failed", Level.SEVERE, re);
			// Any failure, checked or unchecked, reaches the caller wrapped in a DaoException.
			throw new DaoException(re);
		}
	}

	/**
	 * Delete an existing UserFriends entity
	 * 
	 * @param entity
	 *            -the UserFriends entity to be deleted.
	 */
	public void delete(UserFriends entity) {
		EntityManagerHelper.log("deleting UserFriends instance", Level.INFO, null);
		try {
			// remove() only accepts managed instances, so a reference is looked up by id first;
			// this lets a detached entity be passed in. Only its id is read.
			entity = getEntityManager().getReference(UserFriends.class, entity.getId());
			getEntityManager().remove(entity);
			EntityManagerHelper.log("delete successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("delete failed", Level.SEVERE, re);
			// Unlike the other methods, delete rethrows the original unchecked exception instead
			// of wrapping it in a DaoException.
			throw re;
		}
	}

	/**
	 * Update an existing UserFriends entity
	 * 
	 * @param entity
	 *            -the UserFriends entity to be updated
	 * @throws DaoException
	 */
	public UserFriends update(UserFriends entity) throws DaoException {
		EntityManagerHelper.log("updating UserFriends instance", Level.INFO, null);
		try {
			// merge returns the managed copy while the argument stays detached, so callers must
			// continue with the returned instance.
			UserFriends result = getEntityManager().merge(entity);
			EntityManagerHelper.log("update successful", Level.INFO, null);
			return result;
		} catch (Exception re) {
			EntityManagerHelper.log("update failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	/**
	 * Find an existing UserFriends entity by its id
	 * 
	 * @param id
	 *            -the id of the UserFriends entity
	 * @return UserFriends entity
	 * @throws DaoException
	 */
	public UserFriends findById(Integer id) throws DaoException {
		EntityManagerHelper.log("finding UserFriends instance with id: " + id, Level.INFO, null);
		try {
			// Returns null when no row has this id; that is not treated as a failure.
			return getEntityManager().find(UserFriends.class, id);
		} catch (Exception re) {
			EntityManagerHelper.log("find failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	/**
	 * Find an existing UserFriends entity entity by its propertyName and
	 * propertyValue.
	 * 
	 * @param propertyName
	 *            -the name of the UserFriends property
	 * @param value
	 *            -the value of the UserFriends property.
	 * @return The matching UserFriends entity
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserFriends> findByProperty(String propertyName, Object value) throws DaoException {
		EntityManagerHelper.log("finding UserFriends instance with property: " + propertyName + ", value: " + value,
				Level.INFO, null);
		try {
			// the property name is put into the query text, so only plain property paths are accepted
			if (propertyName == null || !propertyName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				throw new IllegalArgumentException("invalid property name: " + propertyName);
			}
			// The pattern also admits dotted paths, so nested properties such as a related
			// entity's field can be queried. The value itself is always bound as a parameter.
			final String queryString = "select model from UserFriends model where model." + propertyName
					+ "= :propertyValue";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("propertyValue", value);
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find by property name failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}

	/**
	 * Find all UserFriends entities.
	 * 
	 * @return the List of all UserFriends entities
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserFriends> findAll() throws DaoException {
		EntityManagerHelper.log("finding all UserFriends instances", Level.INFO, null);
		try {
			final String queryString = "select model from UserFriends model";
			Query query = getEntityManager().createQuery(queryString);
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find all failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}
	
	/**
	 * Find all UserFriends entities for a given userId
	 * 
	 * @param userId - the logged user id
	 * @return the List of all UserFriends entities
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<UserFriends> findAllUserFriends(long userId) throws DaoException {
		EntityManagerHelper.log("finding all UserFriends instances for userId=" + userId, Level.INFO, null);
		try {
			// Matches on the owning user's dbId; an unknown user yields an empty list, not an
			// exception.
			final String queryString = "select model from UserFriends model where model.user.dbId=:userId";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("userId", userId);
			return query.getResultList();
		} catch (Exception re) {
			EntityManagerHelper.log("find all failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}
	
	/**
	 * Find a UserFriend entry for a given userId and friendId
	 * 
	 * @param userId  - the logged user id
	 * @param buddyId - the friend user id
	 * @return the single matching UserFriends entity
	 * @throws DaoException
	 */
	public UserFriends findUserFriendEntry(long userId, long buddyId) throws DaoException {
		EntityManagerHelper.log("finding a UserFriend entry userId=" + userId + ", buddyId=" + buddyId, Level.INFO, null);
		try {
			final String queryString = "select model from UserFriends model where model.user.dbId=:userId and model.userFriend.dbId=:friendId";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("userId", userId);
			query.setParameter("friendId", buddyId);
			// getSingleResult throws when no row matches or when the pair occurs more than once.
			// Both cases arrive as a DaoException, so "not friends" is never returned as null.
			return (UserFriends) query.getSingleResult();
		} catch (Exception re) {
			EntityManagerHelper.log("find all failed", Level.SEVERE, re);
			throw new DaoException(re);
		}
	}
}
