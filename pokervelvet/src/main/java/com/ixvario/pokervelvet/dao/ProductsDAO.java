/*
 * Reads in-app products through JPA queries on the shared entity manager, logging each lookup and
 * wrapping any runtime failure of the query in a DaoException that keeps the cause.
 */
package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.Products;
import com.ixvario.pokervelvet.entity.Status;

import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;

/**
 * Data access object for the in-app {@link Products}
 */
public class ProductsDAO {

	public EntityManager getEntityManager() {
		return EntityManagerHelper.getEntityManager();
	}

	/**
	 * Only rows whose status byte equals the active status value are returned; an empty list means
	 * none are active.
	 */
	public List<Products> getAllActiveProducts() throws DaoException {
		EntityManagerHelper.log("finding all active Products", Level.INFO, null);
		try {
			return getEntityManager()
					.createQuery("select model from Products model where model.status = :status", Products.class)
					.setParameter("status", Status.ACTIVE.getValue())
					.getResultList();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find all active failed", Level.SEVERE, re);
			throw new DaoException("getAllActiveProducts failed - " + re.getMessage(), re);
		}
	}

	/**
	 * getSingleResult throws when no product or more than one product has this id; both cases
	 * arrive as a DaoException.
	 */
	public Products findByProductId(String productId) throws DaoException {
		EntityManagerHelper.log("finding Products instance with productId: " + productId, Level.INFO, null);
		try {
			return getEntityManager()
					.createQuery("select model from Products model where model.productId = :productId", Products.class)
					.setParameter("productId", productId)
					.getSingleResult();
		} catch (RuntimeException re) {
			EntityManagerHelper.log("find by productId failed", Level.SEVERE, re);
			throw new DaoException("findByProductId=" + productId + " failed - " + re.getMessage(), re);
		}
	}
}
