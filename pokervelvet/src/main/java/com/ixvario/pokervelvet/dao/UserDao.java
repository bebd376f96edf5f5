/*
 * Looks up UserData records: findById by key, findAdminByEmail for admin-type users, two
 * findByEmail variants for active game-type users, and findAllActiveUsers for the full list. Each
 * single-user lookup stores its result in the inherited model field, which getModel returns cast
 * to UserData. Every failure is rethrown as DaoException.
 */
package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.entity.Status;
import com.ixvario.pokervelvet.entity.UserType;

import java.util.List;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDao extends AbstractDao {

	private static Logger trace = LoggerFactory.getLogger(UserDao.class);

	public UserDao() {
		super();
	}

	public UserDao(UserData model) {
		super(model);
		this.model = model;
	}

	@Override
	public UserData getModel() {
		return (UserData) model;
	}

	@Override
	public UserData findById(long dbId) throws DaoException {

		trace.debug("findById() - start - dbId=" + dbId);

		try {
			// Overwrites the shared model field; a failed lookup leaves the previous user there.
			model = (UserData) super.findById(UserData.class, dbId);

		} catch (Exception e) {
			trace.error("findById() - Failed", e);
			throw new DaoException("Find by id Failed - " + e.getMessage(), e);
		}

		trace.debug("findById() - end - userData=" + model);
		return (UserData) model;
	}

	public UserData findAdminByEmail(String email) throws DaoException {
		trace.debug("findAdminByEmail() - start - email=" + email);

		try {
			// Matches only the email and the ADMIN type value, with no status filter.
			// getSingleResult throws when no row or more than one row matches, and either case is
			// wrapped in DaoException without an error log.
			model = (UserData) super
					.getEntityManager()
					.createQuery(
							"SELECT user FROM UserData user WHERE user.email = :email and user.type = :type")
							.setParameter("email", email)
							.setParameter("type", UserType.ADMIN.getValue()).getSingleResult();

		} catch (Exception e) {
			throw new DaoException("findAdminByEmail Failed - " + e.getMessage(), e);
		}

		trace.debug("findAdminByEmail() - end - userData=" + model);
		return (UserData) model;
	}

	/**
	 * looks for users with the following criteria:
	 * active status, game type (type), and the given
	 * email
	 * @param email user's email
	 * @throws DaoException 
	 */
	public UserData findByEmail(String email) throws DaoException {
		trace.debug("findByEmail() - start - email=" + email);

		try {
			// Status and type are passed as the enums' stored values, so only ACTIVE game-type
			// accounts match; a missing or duplicate email surfaces as DaoException.
			model = (UserData) super
					.getEntityManager()
					.createQuery(
							"SELECT user FROM UserData user WHERE user.email = :email " +
							" and user.status = :status and user.type = :type")
							.setParameter("email", email)
							.setParameter("status", Status.ACTIVE.getValue()).
							setParameter("type", UserType.GAME.getValue()).getSingleResult();

		} catch (Exception e) {
			throw new DaoException("Find by email Failed - " + e.getMessage(), e);
		}

		trace.debug("findByEmail() - end - userData=" + model);
		return (UserData) model;
	}
	
	/**
	 * looks for users with the following criteria:
	 * active status, game type (type), and the given
	 * email, guest status, Facebook user status
	 * @param email - user's email
	 * @param isGuest - is guest user
	 * @param isFacebookUser - is Facebook user
	 * @throws DaoException 
	 */
	public UserData findByEmail(String email, boolean isGuest, boolean isFacebookUser) 
		throws DaoException 
	{
		trace.debug("findByEmail() - start - email=" + email + ", isGuest=" + isGuest
				+", isFacebook=" + isFacebookUser);

		try {
			// Adds the guest and Facebook flags to the match, e.g. isGuest=false with
			// isFacebookUser=true finds only an active, non-guest Facebook game account.
			model = (UserData) super
					.getEntityManager()
					.createQuery(
							"SELECT user FROM UserData user WHERE user.email = :email "
							+ " and user.status = :status and user.type = :type "
							+ "and user.guest = :guest and user.facebookUser = :facebookUser")
							.setParameter("email", email)
							.setParameter("status", Status.ACTIVE.getValue()).
							setParameter("type", UserType.GAME.getValue()).
							setParameter("guest", isGuest).
							setParameter("facebookUser", isFacebookUser).getSingleResult();

		} catch (NoResultException nre) {
			// NoResultException must be caught before the general Exception clause, or this clause
			// would be unreachable and fail to compile; it gives a fixed no-such-e-mail message.
			trace.error("findByEmail() - no results!");
			throw new DaoException("Find by email Failed - no such e-mail", nre);
		} catch (Exception e) {
			trace.error("findByEmail() - Failed", e);
			throw new DaoException("Find by email Failed - " + e.getMessage(), e);
		}

		trace.debug("findByEmail() - end - userData=" + model);
		return (UserData) model;
	}

	@SuppressWarnings("unchecked")
	public List<UserData> findAllActiveUsers() throws DaoException {
		trace.debug("findAllActiveUsers() - start - ");
		List<UserData> userList = null;
		try {
			// Returns every active game-type user, or an empty list if none; unlike the single
			// lookups it leaves the model field untouched.
			userList = super
					.getEntityManager()
					.createQuery(
							"SELECT user FROM UserData user WHERE user.status = :status and user.type = :type")
							.setParameter("status", Status.ACTIVE.getValue()).
							setParameter("type", UserType.GAME.getValue()).getResultList();
		} catch (Exception e) {
			trace.error("findAllActiveUsers() - Failed", e);
			throw new DaoException("findAllActiveUsers Failed - " + e.getMessage(), e);
		}

		trace.debug("findAllActiveUsers() - end - users returned=" + userList.size());
		return userList;
	}

}
