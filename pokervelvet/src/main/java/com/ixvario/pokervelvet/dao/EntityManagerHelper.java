package com.ixvario.pokervelvet.dao;

import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one EntityManager per thread, created from the "pokervelvet" persistence unit.
 * Every DAO used on a thread shares that EntityManager and its persistence context.
 */
public class EntityManagerHelper {

	private static final Logger trace = LoggerFactory.getLogger(EntityManagerHelper.class);

	private static final ThreadLocal<EntityManager> threadLocal = new ThreadLocal<>();

	private static EntityManagerFactory emf;

	/**
	 * Synchronized so that concurrent first calls create a single factory.
	 */
	private static synchronized EntityManagerFactory getFactory() {
		if (emf == null) {
			emf = Persistence.createEntityManagerFactory("pokervelvet");
		}
		return emf;
	}

	public static EntityManager getEntityManager() {
		EntityManager manager = threadLocal.get();
		// A manager closed elsewhere is replaced by a new one with an empty persistence context.
		if (manager == null || !manager.isOpen()) {
			manager = getFactory().createEntityManager();
			threadLocal.set(manager);
		}
		return manager;
	}

	/** Ends the thread's failed transaction and drops its changes, so that later commits on this thread do not repeat them */
	public static void rollback() {
		EntityManager manager = getEntityManager();
		if (manager.getTransaction().isActive()) {
			manager.getTransaction().rollback();
		}
		// Cleared even when no transaction was active, which detaches every entity the thread had
		// loaded.
		manager.clear();
	}

	public static void log(String info, Level level, Throwable ex) {
		// Only SEVERE is logged as an error; every other level, INFO included, goes to debug.
		if (level == Level.SEVERE) {
			trace.error(info, ex);
		} else {
			trace.debug(info, ex);
		}
	}
}
