package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.MoneyTransfer;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Home object for domain model class MoneyTransfer.
 * 
 * @see com.ixvario.pokervelvet.dao.entity.MoneyTransfer
 */
public class MoneyTransferDAO {
	/**
	 * Every method uses the thread's shared EntityManager and none begins or commits a
	 * transaction; failures are logged and rethrown unchanged.
	 */
	private EntityManager getEntityManager() {
		return EntityManagerHelper.getEntityManager();
	}

	/**
	 * Perform an initial save of a previously unsaved MoneyTransfer entity. All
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
	 *            MoneyTransfer entity to persist
	 * @throws RuntimeException
	 *             when the operation fails
	 */
	public void save(MoneyTransfer entity) {
		EntityManagerHelper.log("saving MoneyTransfer instance", Level.INFO,
				null);
		try {
			getEntityManager().persist(entity);
			EntityManagerHelper.log("save successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("save failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Delete a persistent MoneyTransfer entity. This operation must be
	 * performed within the a database transaction context for the entity's data
	 * to be permanently deleted from the persistence store, i.e., database.
	 * This method uses the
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
	 *            MoneyTransfer entity to delete
	 * @throws RuntimeException
	 *             when the operation fails
	 */
	public void delete(MoneyTransfer entity) {
		EntityManagerHelper.log("deleting MoneyTransfer instance", Level.INFO,
				null);
		try {
			// Looked up by id so that a detached instance can be removed; an id with no row fails
			// with EntityNotFoundException, either here or later in the transaction.
			entity = getEntityManager().getReference(MoneyTransfer.class,
					entity.getId());
			getEntityManager().remove(entity);
			EntityManagerHelper.log("delete successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("delete failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Persist a previously saved MoneyTransfer entity and return it or a copy
	 * of it to the sender. A copy of the MoneyTransfer entity parameter is
	 * returned when the JPA persistence mechanism has not previously been
	 * tracking the updated entity. This operation must be performed within the
	 * a database transaction context for the entity's data to be permanently
	 * saved to the persistence store, i.e., database. This method uses the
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
	 *            MoneyTransfer entity to update
	 * @return MoneyTransfer the persisted MoneyTransfer entity instance, may
	 *         not be the same
	 * @throws RuntimeException
	 *             if the operation fails
	 */
	public MoneyTransfer update(MoneyTransfer entity) {
		EntityManagerHelper.log("updating MoneyTransfer instance", Level.INFO,
				null);
		try {
			// If the argument was detached it stays detached, so callers must continue with the
			// returned instance.
			MoneyTransfer result = getEntityManager().merge(entity);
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
	public MoneyTransfer findById(Integer id) {
		EntityManagerHelper.log("finding MoneyTransfer instance with id: "
				+ id, Level.INFO, null);
		try {
			return getEntityManager().find(
					MoneyTransfer.class, id);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find failed", Level.SEVERE, re);
			throw re;
		}
	}

	public List<MoneyTransfer> findAllLast24(Integer dbId) {
		// 86400000 ms is 24 × 60 × 60 × 1000, a rolling window back from the current server time,
		// not a calendar day. Called at 15:00, it covers transfers since 15:00 the previous day.
		final Date last24Hours = new Date(new Date().getTime() - 86400000);
		EntityManagerHelper
				.log("finding MoneyTransfer instance where userId = " + dbId
						+ " and dateCreated >= " + last24Hours.toString(),
						Level.INFO, null);
		try {
			// Matches on the sender only, so transfers the user received are not included; an
			// empty list means none were sent.
			final String queryString = "select model from MoneyTransfer model where model.senderUser.dbId = :dbId and model.dateCreated >= :last24Hours";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("dbId", dbId);
			query.setParameter("last24Hours", last24Hours);
			return query.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find by sendUser and date failed",
					Level.SEVERE, re);
			throw re;
		}
	}
	
	public List<MoneyTransfer> findAll(Integer dbId) {
		EntityManagerHelper.log("finding MoneyTransfer instance where userId = " + dbId,
				Level.INFO, null);
		try {
			// The same sender filter, without the time bound.
			final String queryString = "select model from MoneyTransfer model where model.senderUser.dbId = :dbId";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("dbId", dbId);
			return query.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find by sendUser failed",
					Level.SEVERE, re);
			throw re;
		}
	}

}
