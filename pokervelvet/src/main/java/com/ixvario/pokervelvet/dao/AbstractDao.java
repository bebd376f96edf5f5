/*
 * Runs each persistence call on the model through inTransaction, using the thread's shared
 * EntityManager, and turns any runtime failure into a DaoException after rolling back only a
 * transaction it began itself.
 */
package com.ixvario.pokervelvet.dao;

import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Base of the DAOs that work on one model object. create(), update() and delete()
 * commit by themselves when no transaction is active, and join the caller's otherwise.
 */
public abstract class AbstractDao implements BaseDao {

	protected Model model;

	public AbstractDao() {
	}

	public AbstractDao(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return model;
	}

	public EntityManager getEntityManager() {
		return EntityManagerHelper.getEntityManager();
	}

	public Model findById(Class<? extends Model> type, long id) {
		return getEntityManager().find(type, id);
	}

	@Override
	public void create() throws DaoException {
		inTransaction(em -> em.persist(model));
	}

	@Override
	public void update() throws DaoException {
		// merge returns the managed copy, and keeping it means later calls work on that managed
		// instance.
		inTransaction(em -> model = em.merge(model));
	}

	@Override
	public void delete() throws DaoException {
		// remove accepts only managed entities, so a detached model is merged first.
		inTransaction(em -> em.remove(em.contains(model) ? model : em.merge(model)));
	}

	private void inTransaction(Consumer<EntityManager> work) throws DaoException {
		EntityManager em = getEntityManager();
		EntityTransaction tx = em.getTransaction();
		boolean own = !tx.isActive();
		try {
			if (own) {
				tx.begin();
			}
			work.accept(em);
			if (own) {
				tx.commit();
			}
		} catch (RuntimeException e) {
			// A joined transaction is left for its owner to roll back.
			if (own) {
				EntityManagerHelper.rollback();
			}
			throw new DaoException(e.getMessage(), e);
		}
	}
}
