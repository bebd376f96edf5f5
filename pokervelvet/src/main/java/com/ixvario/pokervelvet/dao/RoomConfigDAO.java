package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.RoomConfig;

import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Home object for domain model class RoomConfig.
 * 
 * @see com.ixvario.pokervelvet.dao.entity.RoomConfig
 */
public class RoomConfigDAO {
	/**
	 * Every method uses the thread's EntityManager and none begins or commits a transaction, so
	 * writes last only if the caller commits.
	 */
	private EntityManager getEntityManager() {
		return EntityManagerHelper.getEntityManager();
	}

	/**
	 * Perform an initial save of a previously unsaved RoomConfig entity. All
	 * subsequent persist actions of this entity should use the #update()
	 * method. This operation must be performed within the a database
	 * transaction context for the entity's data to be permanently saved to the
	 * persistence store, i.e., database. This method uses the
	 * {@link javax.persistence.EntityManager#persist(Object)
	 * EntityManager#persist} operation.
	 * 
	 * <pre>
	 * EntityManagerHelper.beginTransaction();
	 * MyEntity entity = new MyEntity();
	 * entity.doSomething();
	 * MyEntityDAO.save(entity);
	 * EntityManagerHelper.commit();
	 * </pre>
	 * 
	 * @param entity
	 *            RoomConfig entity to persist
	 * @throws RuntimeException
	 *             when the operation fails
	 */
	public void save(RoomConfig entity) {
		EntityManagerHelper.log("saving RoomConfig instance", Level.INFO, null);
		try {
			getEntityManager().persist(entity);
			EntityManagerHelper.log("save successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("save failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Delete a persistent RoomConfig entity. This operation must be performed
	 * within the a database transaction context for the entity's data to be
	 * permanently deleted from the persistence store, i.e., database. This
	 * method uses the
	 * {@link javax.persistence.EntityManager#remove(Object) EntityManager#delete}
	 * operation.
	 * 
	 * <pre>
	 * EntityManagerHelper.beginTransaction();
	 * MyEntity entity = MyEntityDAO.findById(id);
	 * MyEntityDAO.delete(entity);
	 * EntityManagerHelper.commit();
	 * entity = null;
	 * </pre>
	 * 
	 * @param entity
	 *            RoomConfig entity to delete
	 * @throws RuntimeException
	 *             when the operation fails
	 */
	public void delete(RoomConfig entity) {
		EntityManagerHelper.log("deleting RoomConfig instance", Level.INFO,
				null);
		try {
			// Looked up by config id so that a detached instance can be removed; an id with no row
			// fails with EntityNotFoundException, here or later in the transaction.
			entity = getEntityManager().getReference(RoomConfig.class,
					entity.getConfigId());
			getEntityManager().remove(entity);
			EntityManagerHelper.log("delete successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("delete failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Persist a previously saved RoomConfig entity and return it or a copy of
	 * it to the sender. A copy of the RoomConfig entity parameter is returned
	 * when the JPA persistence mechanism has not previously been tracking the
	 * updated entity. This operation must be performed within the a database
	 * transaction context for the entity's data to be permanently saved to the
	 * persistence store, i.e., database. This method uses the
	 * {@link javax.persistence.EntityManager#merge(Object) EntityManager#merge}
	 * operation.
	 * 
	 * <pre>
	 * EntityManagerHelper.beginTransaction();
	 * entity = MyEntityDAO.update(entity);
	 * EntityManagerHelper.commit();
	 * </pre>
	 * 
	 * @param entity
	 *            RoomConfig entity to update
	 * @return RoomConfig the persisted RoomConfig entity instance, may not be
	 *         the same
	 * @throws RuntimeException
	 *             if the operation fails
	 */
	public RoomConfig update(RoomConfig entity) {
		EntityManagerHelper.log("updating RoomConfig instance", Level.INFO,
				null);
		try {
			// Callers must continue with the returned instance, because the argument does not
			// become managed.
			RoomConfig result = getEntityManager().merge(entity);
			EntityManagerHelper.log("update successful", Level.INFO, null);
			return result;
		} catch (RuntimeException re) {
			EntityManagerHelper.log("update failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Returns null when no row has this id.
	 */
	public RoomConfig findById(Short id) {
		EntityManagerHelper.log(
				"finding RoomConfig instance with id: " + id, Level.INFO,
				null);
		try {
			return getEntityManager().find(
					RoomConfig.class, id);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Find RoomConfig entities with a specific property value.
	 * 
	 * @param propertyName
	 *            the name of the RoomConfig property to query
	 * @param value
	 *            the property value to match
	 * @return List<RoomConfig> found by query
	 */
	@SuppressWarnings("unchecked")
	public List<RoomConfig> findByProperty(String propertyName, final Object value
			) {
		EntityManagerHelper
				.log("finding RoomConfig instance with property: " + propertyName
						+ ", value: " + value, Level.INFO, null);
		try {
			// propertyName becomes part of the query text rather than a parameter, so pass only
			// RoomConfig property names, such as the constants at the end of this class. An
			// unknown name makes createQuery throw IllegalArgumentException.
			final String queryString = "select model from RoomConfig model where model."
					+ propertyName + "= :propertyValue";
			Query query = getEntityManager().createQuery(
					queryString);
			// The value is bound as a parameter, so its Java type has to match the property's
			// type. A null value matches no row, because "= null" is never true in JPQL.
			query.setParameter("propertyValue", value);
			return query.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find by property name failed",
					Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * These finders are shortcuts over findByProperty using the names below; the value's type is
	 * not checked until the query runs.
	 */
	public List<RoomConfig> findByStatus(Object status) {
		return findByProperty(STATUS, status);
	}

	public List<RoomConfig> findByGameTypeId(Object gameTypeId) {
		return findByProperty(GAME_TYPE_ID, gameTypeId);
	}

	public List<RoomConfig> findByGameSpeed(Object gameSpeed) {
		return findByProperty(GAME_SPEED, gameSpeed);
	}

	public List<RoomConfig> findByMaxSize(Object maxSize) {
		return findByProperty(MAX_SIZE, maxSize);
	}

	public List<RoomConfig> findBySmallBlinds(Object smallBlinds) {
		return findByProperty(SMALL_BLINDS, smallBlinds);
	}

	public List<RoomConfig> findByBigBlinds(Object bigBlinds) {
		return findByProperty(BIG_BLINDS, bigBlinds);
	}

	public List<RoomConfig> findByBuyInMin(Object buyInMin) {
		return findByProperty(BUY_IN_MIN, buyInMin);
	}

	public List<RoomConfig> findByBuyInMax(Object buyInMax) {
		return findByProperty(BUY_IN_MAX, buyInMax);
	}

	public List<RoomConfig> findBySitNgoChips(Object sitNgoChips) {
		return findByProperty(SIT_NGO_CHIPS, sitNgoChips);
	}

	public List<RoomConfig> findByEntryFee(Object entryFee) {
		return findByProperty(ENTRY_FEE, entryFee);
	}

	/**
	 * Find all RoomConfig entities.
	 * 
	 * @return List<RoomConfig> all RoomConfig entities
	 */
	@SuppressWarnings("unchecked")
	public List<RoomConfig> findAll() {
		EntityManagerHelper.log("finding all RoomConfig instances", Level.INFO,
				null);
		try {
			final String queryString = "select model from RoomConfig model";
			Query query = getEntityManager().createQuery(
					queryString);
			// There is no order by, so rows come back in whatever order the database returns.
			return query.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find all failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * These strings go into JPQL verbatim and must match RoomConfig's persistent property names
	 * exactly, including letter case.
	 */
	public static final String STATUS = "status";
	public static final String GAME_TYPE_ID = "gameTypeId";
	public static final String GAME_SPEED = "gameSpeed";
	public static final String MAX_SIZE = "maxSize";
	public static final String SMALL_BLINDS = "smallBlinds";
	public static final String BIG_BLINDS = "bigBlinds";
	public static final String BUY_IN_MIN = "buyInMin";
	public static final String BUY_IN_MAX = "buyInMax";
	public static final String SIT_NGO_CHIPS = "sitNgoChips";
	public static final String ENTRY_FEE = "entryFee";

}
