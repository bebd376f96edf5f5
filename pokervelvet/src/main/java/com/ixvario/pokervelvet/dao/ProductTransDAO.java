package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.ProductTrans;

import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * A data access object responsible for retrieving collect product transaction
 * entity from the data store.
 * 
 */
public class ProductTransDAO {
	public static final String PRICE = "price";
	public static final String QUANTITY = "quantity";
	public static final String RECEIPT = "receipt";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String RECEIPT_VALIDATED = "receiptValidated";
	public static final String TID_VALIDATED = "tidValidated";

	/**
	 * Returns the same thread-bound EntityManager these methods use, so a transaction begun on it
	 * covers them.
	 */
	public EntityManager getEntityManager() {
		return EntityManagerHelper.getEntityManager();
	}

	/**
	 * Perform an initial save of a previously unsaved ProductTrans entity. All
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
	 *            ProductTrans entity to persist
	 * @throws DaoException
	 *             when the operation fails
	 */
	public void save(final ProductTrans entity) throws DaoException {
		// save and update wrap any failure, checked or not, in DaoException, while delete rethrows
		// the RuntimeException as it is.
		EntityManagerHelper.log("saving ProductTrans instance", Level.INFO,
				null);
		try {
			getEntityManager().persist(entity);
			EntityManagerHelper.log("save successful", Level.INFO, null);
		} catch (Exception re) {
			EntityManagerHelper.log("save failed", Level.SEVERE, re);
			throw new DaoException("save failed" + re.getMessage(), re);
		}
	}

	/**
	 * Delete a persistent ProductTrans entity. This operation must be performed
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
	 *            ProductTrans entity to delete
	 * @throws RuntimeException
	 *             when the operation fails
	 */
	public void delete(ProductTrans entity) {
		EntityManagerHelper.log("deleting ProductTrans instance", Level.INFO,
				null);
		try {
			// Looked up by transaction id so that a detached instance can be removed; an id with
			// no row fails with EntityNotFoundException, here or later in the transaction.
			entity = getEntityManager().getReference(ProductTrans.class,
					entity.getTransId());
			getEntityManager().remove(entity);
			EntityManagerHelper.log("delete successful", Level.INFO, null);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("delete failed", Level.SEVERE, re);
			throw re;
		}
	}

	/**
	 * Persist a previously saved ProductTrans entity and return it or a copy of
	 * it to the sender. A copy of the ProductTrans entity parameter is returned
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
	 *            ProductTrans entity to update
	 * @return ProductTrans the persisted ProductTrans entity instance, may not
	 *         be the same
	 * @throws DaoException
	 *             when the operation fails
	 */
	public ProductTrans update(ProductTrans entity) throws DaoException {
		EntityManagerHelper.log("updating ProductTrans instance", Level.INFO,
				null);
		try {
			// Callers must continue with the returned instance, because the argument does not
			// become managed.
			ProductTrans result = getEntityManager().merge(entity);
			EntityManagerHelper.log("update successful", Level.INFO, null);
			return result;
		} catch (Exception re) {
			EntityManagerHelper.log("update failed", Level.SEVERE, re);
			throw new DaoException("update failed - " + re.getMessage(), re);
		}
	}

	/**
	 * Retrieve a ProductTrans instance based on its primary key.
	 * 
	 * @param id
	 *            the ProductTrans's ID
	 * @return ProductTrans corresponding primary key
	 * @throws DaoException
	 */
	public ProductTrans findById(Long id) throws DaoException {
		EntityManagerHelper.log("finding ProductTrans instance with id: " + id,
				Level.INFO, null);
		try {
			// Returns null when no row has this id; only a failing lookup raises DaoException.
			return getEntityManager().find(
					ProductTrans.class, id);
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find failed", Level.SEVERE, re);
			throw new DaoException("find failed - " + re.getMessage(), re);
		}
	}

	/**
	 * Find ProductTrans entities with the given transaction id and store type.
	 * 
	 * @param transactionId
	 *            the store transaction id to match
	 * @param storeType
	 *            the store type to match
	 * @return List<ProductTrans> found by query
	 * @throws DaoException
	 */
	public List<ProductTrans> findTransaction(String transactionId,
			String storeType) throws DaoException {
		EntityManagerHelper.log(
				"finding ProductTrans instance with transactionId: "
						+ transactionId + ", storeType: " + storeType,
				Level.INFO, null);
		try {
			// Both values are bound parameters. The result holds every matching row, so an empty
			// list means this transaction id was not recorded for the store type.
			final String queryString = "select model from ProductTrans model where model.transactionId = :transactionId and model.storeType = :storeType";
			Query query = getEntityManager().createQuery(queryString);
			query.setParameter("transactionId", transactionId);
			query.setParameter("storeType", storeType);
			return query.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log(
					"find by transactionId and storeType failed",
					Level.SEVERE, re);
			// The cause is attached, and the message names the searched values rather than the
			// cause's text.
			throw new DaoException("find by transactionId=" + transactionId
					+ ", and storeType=" + storeType + " failed", re);
		}
	}

}
